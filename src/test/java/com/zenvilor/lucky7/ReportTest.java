/*
 * Checks the Report and Weekly Report screens against the stub server's 2026-01-05 AM draw, in
 * which the number 45 is the lucky number. The final amount is sales minus commission minus the
 * prize, and the prize is the amount on the lucky number times the payout rate. For agent1 that is
 * 300 - 30 - 100 × 80 = -7730. For the unit agent agent2 it is 100 - 5 - 50 × 85 = -4155. The
 * helpers open a drawer item, set a date in the picker, and read a screen's labels or list rows
 * into one string to compare.
 */
package com.zenvilor.lucky7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class ReportTest extends AppTestBase {

    static Fragment open(POS pos, int item) {
        ((NavigationView) pos.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Idling runs the fragment transaction, so the fragment found in content_frame is the one
        // just picked.
        shadowOf(Looper.getMainLooper()).idle();
        return pos.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static void pick(View label, String date) {
        label.performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        String[] p = date.split("-");
        // The picker's month is zero-based, so 1 is subtracted. For example, "2026-01-10" becomes
        // updateDate(2026, 0, 10).
        d.updateDate(Integer.parseInt(p[0]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[2]));
        d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String labels(View v, String sep, int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            // The separator follows every label, the last one included. report trims the trailing
            // space, while weekly keeps the final newline.
            sb.append(((TextView) v.findViewById(id)).getText()).append(sep);
        }
        return sb.toString();
    }

    /** Lucky number, total, commission, prize bet and final amount as the Report shows them. */
    private static String report(POS pos) {
        return labels(open(pos, R.id.nav_report_layout).getView(), " ", R.id.luckyNumberLabel, R.id.totalAmtLabel,
                R.id.commiAmtLabel, R.id.prizeAmtLabel, R.id.finalAmtLabel).trim();
    }

    /** Gets the weekly report of the range; returns its rows and totals. */
    private static String weekly(POS pos, String from, String to) {
        View v = open(pos, R.id.nav_weekly_report_layout).getView();
        pick(v.findViewById(R.id.dateFromLabel), from);
        pick(v.findViewById(R.id.dateToLabel), to);
        v.findViewById(R.id.getReportBtn).performClick();
        // The report has arrived once the all-final label has text, because it stays empty until
        // then.
        waitFor(() -> ((TextView) v.findViewById(R.id.allFinalAmtLabel)).getText().length() > 0);
        ListView list = v.findViewById(R.id.listView);
        String rows = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built straight from the adapter, so rows that are not laid out are still
            // read.
            rows += texts(list.getAdapter().getView(i, null, list));
        }
        return rows + labels(v, "\n", R.id.allFinalGrandLabel, R.id.allCommiAmtLabel, R.id.allPrizeAmtLabel, R.id.allFinalAmtLabel);
    }

    @Test
    public void amPmReportShowsTotalCommissionPrizeAndFinal() throws Exception {
        POS pos = openPos("agent1", "pass1", "2026-01-05", "am");
        // 300 sold, 10% commission, 100 on the lucky 45 paid 80 times: 300 - 30 - 8000.
        assertEquals("45 300 30 100 -7,730", report(pos));
        assertEquals("Commission (10%) : ", ((TextView) pos.findViewById(R.id.commiTitleLabel)).getText().toString());
    }

    @Test
    public void weeklyReportListsTheDrawsOfTheRangeWithTotals() throws Exception {
        POS pos = openPos("agent1", "pass1", day(1), "am");
        View v = open(pos, R.id.nav_weekly_report_layout).getView();
        v.findViewById(R.id.getReportBtn).performClick();
        // Each missing date is reported by a toast before any request is sent.
        assertEquals("Enter Date From!", toast());
        pick(v.findViewById(R.id.dateFromLabel), "2026-01-01");
        v.findViewById(R.id.getReportBtn).performClick();
        assertEquals("Enter Date To!", toast());
        assertEquals("2026-01-05 AM\nTotal Amount: 300\nCommission Percent: 10\nPrize Amount: 100\nFinal Amount: -7,730\n"
                + "All Total Amount: 300\nAll Commission Amount: 30\nAll Prize Amount: 8,000\nAll Final Amount: -7,730\n",
                weekly(pos, "2026-01-01", "2026-01-10"));
        // No draw falls in 2026-01-06 to 2026-01-10, so the list adds no rows and every total is
        // 0.
        assertEquals("All Total Amount: 0\nAll Commission Amount: 0\nAll Prize Amount: 0\nAll Final Amount: 0\n",
                weekly(pos, "2026-01-06", "2026-01-10"));
    }

    @Test
    public void unitAgentReportsAreInUnits() throws Exception {
        POS pos = openPos("agent2", "pass2", "2026-01-05", "am");
        // Stored x100: 100 units sold, 5% commission, 50 on 45 paid 85 times.
        assertEquals("45 100 5 50 -4,155", report(pos));
        assertEquals("2026-01-05 AM\nTotal Amount: 100\nCommission Percent: 5\nPrize Amount: 50\nFinal Amount: -4,155\n"
                + "All Total Amount: 100\nAll Commission Amount: 5\nAll Prize Amount: 4,250\nAll Final Amount: -4,155\n",
                weekly(pos, "2026-01-05", "2026-01-05"));
    }

    @Test
    public void drawWithoutLuckyNumberHasNoPrize() throws Exception {
        // With the lucky number removed, the report shows "-" and no prize: 300 - 30 = 270.
        server.draw("2026-01-05", "am").remove("lucky");
        POS pos = openPos("agent1", "pass1", "2026-01-05", "am");
        assertEquals("- 300 30 0 270", report(pos));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void unitReportUnderACommaDecimalLocale() throws Exception {
        POS pos = openPos("agent2", "pass2", "2026-01-05", "am");
        // Under the German locale the thousands separator becomes a period, so -4155 is shown as
        // "-4.155".
        assertEquals("45 100 5 50 -4.155", report(pos));
    }

    @Test
    public void weeklyReportThatFailsLetsGoOfTheSpinner() throws Exception {
        POS pos = openPos("agent1", "pass1", day(1), "am");
        View v = open(pos, R.id.nav_weekly_report_layout).getView();
        pick(v.findViewById(R.id.dateFromLabel), "2026-01-01");
        pick(v.findViewById(R.id.dateToLabel), "2026-01-10");
        server.stop();
        v.findViewById(R.id.getReportBtn).performClick();
        waitFor(() -> "No internet connection!".equals(toast()));
        // The request failure must also close the spinner dialog opened for the report.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}

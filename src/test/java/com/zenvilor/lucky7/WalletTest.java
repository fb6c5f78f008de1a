/*
 * Robolectric tests of the wallet screen and its transaction history. Each test signs in, reaches
 * POS, opens Wallet from the drawer through ReportTest.open, and checks the balance text,
 * pull-to-refresh, the Transaction list for a date range and TransactionDetail. Server replies are
 * steered by editing the server's live user records, and through reflection its private
 * transaction list.
 */
package com.zenvilor.lucky7;

import static com.zenvilor.lucky7.ReportTest.open;
import static com.zenvilor.lucky7.ReportTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.zenvilor.lucky7.stubs.ApiServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

public class WalletTest extends AppTestBase {

    /** Pulls the wallet down, as the swipe gesture does. */
    private static void pull(Wallet w) throws Exception {
        // SwipeRefreshLayout keeps its listener in the private mListener field and offers no
        // getter, so reflection reads it. The refreshing flag is set before onRefresh is called
        // directly, as the gesture does.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        w.pullToRefresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(w.pullToRefresh)).onRefresh();
    }

    @Test
    public void walletShowsBalanceAndPullRefreshesItFromTheServer() throws Exception {
        POS pos = openPos("agent1", "pass1", day(1), "am");
        Wallet w = (Wallet) open(pos, R.id.nav_wallet_layout);
        // The stored 70000 is shown with a grouping separator.
        assertEquals("70,000", w.balanceValueLabel.getText().toString());
        // Editing the live user record makes the next wallet reply carry 85000.
        server.user("agent1").put("bz_wallet_amount", "85000");
        pull(w);
        waitFor(() -> w.balanceValueLabel.getText().toString().equals("85,000"));
        assertEquals("Successfully updated Wallet Amount.", toast());
        // The stored value keeps plain digits; only the label is grouped.
        assertEquals("85000", rows("SELECT wallet_amount FROM ps_wallets").get(0)[0]);
        w.historyBtn.performClick();
        follow(Transaction.class);
    }

    @Test
    public void transactionsOfTheRangeNewestFirstAndOneInDetail() throws Exception {
        POS pos = openPos("agent1", "pass1", day(1), "am");
        View sell = open(pos, R.id.nav_sell_layout).getView();
        // This key sequence enters one line of numbers, saves it and sends it. The -100 deduction
        // asserted below is the resulting sale.
        for (int key : new int[] {R.id.button1Action, R.id.button2Action, R.id.button1Action, R.id.buttonZeroZeroAction, R.id.buttonSaveAction, R.id.buttonSendAction}) {
            sell.findViewById(key).performClick();
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Successfully sent number list.".equals(toast()));
        ((Wallet) open(pos, R.id.nav_wallet_layout)).historyBtn.performClick();
        Transaction t = follow(Transaction.class);
        // The range runs from 2026-01-05 to today.
        pick(t.dateFromLabel, "2026-01-05");
        pick(t.dateToLabel, day(0));
        t.getReportBtn.performClick();
        waitFor(() -> "Successfully updated report.".equals(toast()));
        ListView list = t.listView;
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Times of day differ from run to run, so each hh:mm:ss AM/PM is replaced by T before
            // the list texts are compared.
            shown.append(texts(list.getAdapter().getView(i, null, list)).replaceAll("\\d\\d:\\d\\d:\\d\\d [AP]M", "T"));
        }
        // The sale's order number comes from ps_orders. The category 4 transaction row gives the
        // number the list shows for the deduction.
        String sale = rows("SELECT order_number FROM ps_orders WHERE ordered_date = ?", day(1)).get(0)[0];
        String tr = rows("SELECT order_number FROM ps_transaction WHERE category = '4'").get(0)[0];
        // The 2026-01-04 top up is out of range; the sale is newest.
        assertEquals(tr + "\nPlay Deducted\n" + day(0) + " T\n-100\nTR2\nTop Up\n" + day(-1) + " T\n+20,000\n", shown.toString());
        // Position 0 is the newest entry, the sale's deduction. Its detail must show the linked
        // order, date, period and play amount.
        list.performItemClick(null, 0, 0);
        TransactionDetail d = follow(TransactionDetail.class);
        assertEquals("-100: Play Deducted: #" + sale + ": " + day(1) + ": AM: +100: Play Deducted",
                "" + d.tranAmountLabel.getText() + d.categoryLabel.getText() + d.orderNumbLabel.getText() + d.orderDateLabel.getText()
                        + d.orderPeriodLabel.getText() + d.orderPlayAmtLabel.getText() + d.noteLabel.getText());
        // Position 1 is the top-up TR2. It has a payment method and no order, so its order-number
        // label is INVISIBLE, whose int value is appended to the string.
        list.performItemClick(null, 1, 1);
        d = follow(TransactionDetail.class);
        assertEquals("+20,000: Top Up: WavePay: Top up" + View.INVISIBLE, "" + d.tranAmountLabel.getText() + d.categoryLabel.getText()
                + d.payMethodLabel.getText() + d.noteLabel.getText() + d.orderNumbLabel.getVisibility());
    }

    @Test
    public void refreshThatFailsStopsTheSpinnerAndSaysSo() throws Exception {
        POS pos = openPos("agent1", "pass1", day(1), "am");
        Wallet w = (Wallet) open(pos, R.id.nav_wallet_layout);
        // With the server stopped, the refresh request fails.
        server.stop();
        pull(w);
        // The refreshing flag must clear, and the balance keeps its earlier value.
        waitFor(() -> !w.pullToRefresh.isRefreshing());
        assertEquals("No internet connection!", toast());
        assertEquals("70,000", w.balanceValueLabel.getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void transactionReplyMissingAKeyKeepsTheStoredRows() throws Exception {
        POS pos = openPos("agent1", "pass1", day(1), "am");
        ((Wallet) open(pos, R.id.nav_wallet_layout)).historyBtn.performClick();
        Transaction t = follow(Transaction.class);
        // group_concat joins every stored order number into one string, so a single comparison
        // covers all rows.
        String stored = rows("SELECT group_concat(order_number) FROM ps_transaction").get(0)[0];
        // The server's transaction list is private, so reflection reaches it. Removing tran_notes
        // from each entry makes the next history reply lack that key.
        Field f = ApiServer.class.getDeclaredField("trans");
        f.setAccessible(true);
        for (JSONObject tr : (List<JSONObject>) f.get(server)) {
            tr.remove("tran_notes");
        }
        t.getReportBtn.performClick();
        waitFor(() -> "Please try again!".equals(toast()));
        // The last dialog shown must no longer be showing after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Only TR2 was stored before the refresh, and the failed reply must leave it unchanged.
        assertEquals("TR2", stored);
        assertEquals(stored, rows("SELECT group_concat(order_number) FROM ps_transaction").get(0)[0]);
    }
}

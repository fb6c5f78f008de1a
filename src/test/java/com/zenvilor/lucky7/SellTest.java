/*
 * Robolectric tests drive the Sell POS screen through its keypad, its Send confirmation and its
 * drawer menus, against the test server and the app's SQLite database. Each test first opens POS
 * with the base-class helpers. It types entries with save and confirms them with send. It then
 * reads the outcome through alert, toast, listed, stored and raw rows queries. The field pos holds
 * the current POS activity and must be set before any instance helper that reads it. alert
 * dismisses the dialog it reads, so each alert can be read only once.
 */
package com.zenvilor.lucky7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvilor.lucky7.stubs.BluetoothPrinter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BiPredicate;

/**
 * Native graphics mode makes drawing produce real pixels, which the printer checks (darkDots,
 * printed) compare against.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SellTest extends AppTestBase {

    /**
     * The POS activity under test. Each test assigns it before the instance helpers use it, and
     * reassigns it when a flow returns to a fresh POS.
     */
    private POS pos;

    @Test
    public void sellNumbersSendsTheOrderAndPrintsTheReceipt() throws Exception {
        // A printer row with auto print set is stored here, so the send below also prints a
        // receipt.
        BluetoothPrinter printer = openPosWithAutoPrint("agent1", "pass1");
        // The hot number label can only be checked once the hot numbers have been written to the
        // local table.
        waitFor(() -> !rows("SELECT * FROM hot_numbers").isEmpty());
        // Advancing the main looper clock by one second lets delayed UI updates run before the
        // labels are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(day(1) + " AM|Lock Time: 11:55|77", text(R.id.selectDateAMPMLabel) + "|" + text(R.id.lockTimeLabel) + "|" + text(R.id.hotNumberLabel));

        save("12R5");  // 5 is no multiple of 50: mended with Del and 50
        assertEquals("Numbers: Invalid Number!", alert());
        // Delete removes the last typed character "5", leaving "12R", so typing "50" next
        // completes "12R50".
        pos.findViewById(R.id.buttonDeleteAction).performClick();
        save("50");
        save("5B100");
        save("45100");
        // The list shows the newest entry first. 5B100 is shown as 5/15B100 and costs 1,000
        // because it expands to ten numbers at 100 each (see the stored line below). The total is
        // 100 + 1,000 + 100 = 1,200.
        assertEquals("45100 100|5/15B100 1,000|12R50 100|", listed());
        assertEquals("Total: 1,200", text(R.id.totalTextLabel));
        // Crossing out row 0 removes the newest entry, 45100, so the total drops by 100 to 1,100.
        row(0).findViewById(R.id.crossIcon).performClick();
        assertEquals("Deleted: 45100", toast());
        assertEquals("5/15B100 1,000|12R50 100|", listed());
        assertEquals("Total: 1,100", text(R.id.totalTextLabel));
        save("11R50");  // a double has no reverse
        assertEquals("Numbers: Invalid Number!", alert());
        // A long press on Delete clears the refused entry from the keypad before sending.
        pos.findViewById(R.id.buttonDeleteAction).performLongClick();

        send();
        assertEquals("Successfully sent number list.", toast());
        assertEquals("", listed());
        assertEquals("Total: 0", text(R.id.totalTextLabel));
        // A successful send empties the list, so a second Send is refused locally with an alert.
        pos.findViewById(R.id.buttonSendAction).performClick();
        assertEquals("Numbers: No numbers to send!", alert());
        // The grand total is 100 for 12R50 plus 1,000 for 5/15B100.
        assertEquals("1100", rows("SELECT grandTotal FROM ps_orders").get(0)[0]);
        // Lines come back in desc_id order and their numbers in product_code order. 12R50 expands
        // to 12 and its reverse 21.
        assertEquals("12R50 = 100: 12-50 21-50|5/15B100 = 1000: 05-100 14-100 23-100 32-100 41-100 50-100 69-100 78-100 87-100 96-100|", stored());
        assertEquals("1100", rows("SELECT total_amount FROM ps_orders_each_user_limit").get(0)[0]);
        // The refusal test finds one live order when no send is accepted, so two here means this
        // send added exactly one.
        assertEquals(2, server.liveOrders("agent1"));
        waitFor(printer::done);
        // Requiring more than 1000 dark dots tells a real printed receipt apart from a blank one.
        assertTrue(printer.darkDots() > 1000);
    }

    @Test
    public void everyBetFormExpandsToItsNumbersAndMalformedOnesAreRefused() throws Exception {
        pos = openPos("agent1", "pass1", day(1), "pm");
        // The predicate passed to all gets the tens and units digits. For X50, |t−u| % 8 == 1
        // holds for differences 1 and 9, for example 01, 10, 09 and 90, which gives 20 numbers.
        String[][] forms = {  // typed, the key stored if other, the numbers staked at 50 or as given
                {"X50", null, all((t, u) -> Math.abs(t - u) % 8 == 1)},
                {"N50", null, "07-50 18-50 24-50 35-50 42-50 53-50 69-50 70-50 81-50 96-50"},
                {"W50", null, all((t, u) -> Math.abs(t - u) == 5)},
                {"A50", null, all((t, u) -> t == u)},
                {"F550", null, all((t, u) -> u == 5)},
                {"5F50", null, all((t, u) -> t == 5)},
                {"++50", null, all((t, u) -> t % 2 == 0 && u % 2 == 0)},
                {"--50", null, all((t, u) -> t % 2 == 1 && u % 2 == 1)},
                {"+-50", null, all((t, u) -> t % 2 == 0 && u % 2 == 1)},
                {"-+50", null, all((t, u) -> t % 2 == 1 && u % 2 == 0)},
                {"+A50", null, all((t, u) -> t == u && t % 2 == 0)},
                {"-A50", null, all((t, u) -> t == u && t % 2 == 1)},
                {"5B50", "5/15B50", all((t, u) -> (t + u) % 10 == 5)},
                {"9B50", null, all((t, u) -> t + u == 9)},
                {"5P50", null, all((t, u) -> t == 5 || u == 5)},
                {"12R50", null, "12-50 21-50"},
                {"12100R50", null, "12-100 21-50"},
                {"123ZZ50", null, all((t, u) -> in(t, "123") && in(u, "123"))},
                {"123Z50", null, all((t, u) -> in(t, "123") && in(u, "123") && t != u)},
                {"123J45=50", null, all((t, u) -> in(t, "123") && in(u, "45") || in(t, "45") && in(u, "123"))},
                {"1234=50", "12-34=50", "12-50 34-50"},
                {"1234=R50", "12-34=R50", "12-50 21-50 34-50 43-50"},
                {"1234=100R50", "12-34=100R50", "12-100 21-50 34-100 43-50"},
                {"45100", null, "45-100"},
        };
        // expected is built in the same order as the forms are saved, which matches stored()'s
        // ascending desc_id order.
        StringBuilder expected = new StringBuilder();
        for (String[] f : forms) {
            save(f[0]);
            long total = 0;
            for (String pair : f[2].split(" ")) {
                // The amount starts after "NN-", at index 3. For 12100R50, "12-100" and "21-50"
                // give a total of 150.
                total += Long.parseLong(pair.substring(3));
            }
            // The typed form is used as the stored key unless the table gives another, so 1234=50
            // is expected as 12-34=50.
            expected.append(f[1] == null ? f[0] : f[1]).append(" = ").append(total).append(": ").append(f[2]).append('|');
        }
        // 2nd amount not of 50; J digit in both groups, twice in one; odd pair digits; amount 0; R before =
        for (String bad : new String[] {"12100R40", "123J34=50", "122J34=50", "123=50", "F50", "1234R=50"}) {
            save(bad);
            // The refused entry serves as the assertion message, so a failure names it.
            assertEquals(bad, "Numbers: Invalid Number!", alert());
            pos.findViewById(R.id.buttonDeleteAction).performLongClick();
        }
        // Refused entries add no rows, so the adapter holds exactly one row per valid form.
        assertEquals(forms.length, listView().getAdapter().getCount());
        send();
        assertEquals("Successfully sent number list.", toast());
        assertEquals(expected.toString(), stored());
    }

    @Test
    public void serverRefusalsShowTheirAlertsAndKeepTheList() throws Exception {
        pos = openPos("agent1", "pass1", day(1), "am");
        // The returned JSON is the server's live record. Changing a flag here affects the next
        // send, and each flag is set back before the next one is tested.
        JSONObject agent = server.user("agent1");
        agent.put("active", "0");
        assertEquals("Sell Numbers: Your account is NOT Active!", refused("12100"));
        agent.put("active", "1").put("agent_active", "0");
        assertEquals("Sell Numbers: Agent is NOT Active!", refused("12100"));
        agent.put("agent_active", "1").put("member_agent_active", "0");
        assertEquals("Sell Numbers: Member Agent is NOT Active!", refused("12100"));
        agent.put("member_agent_active", "1");
        // 12R100 expands to 12 and 21. Only 21 is blocked, so only 21 is reported.
        server.draw(day(1), "am").put("blocked", new JSONArray().put("21").put("66"));
        assertEquals("Over Limit Numbers: 21", refused("12R100"));
        server.draw(day(1), "am").remove("blocked");
        // limits 100,000 a draw and 10,000 a number; hot 77 limit 1,000; wallet 70,000
        assertEquals("Sell Numbers: Over limit than allow limit!", refused("X5050"));  // 20 x 5,050
        // 1210050 stakes 10,050 on number 12, which is over the 10,000 per-number limit.
        assertEquals("Sell Numbers: Over limit than allow limit!", refused("1210050"));
        // 771050 stakes 1,050 on hot number 77, which is over its 1,000 limit.
        assertEquals("Sell Numbers: Hot Number: 77 is over limit!", refused("771050"));
        // 20 × 3,550 = 71,000. That is within the draw and number limits but above the 70,000
        // wallet.
        assertEquals("Sell Numbers: Can not send numbers! Not enough Wallet Amount!", refused("X3550"));  // 71,000
        // Nothing refused is stored locally, the server keeps its one order, and the wallet is not
        // charged.
        assertEquals(0, rows("SELECT * FROM ps_orders").size());
        assertEquals(1, server.liveOrders("agent1"));
        assertEquals("70000", agent.getString("bz_wallet_amount"));
    }

    @Test
    public void closedDrawAndClosedLoginAreRefused() throws Exception {
        // A draw from yesterday's date, whose sales are over.
        pos = openPos("agent1", "pass1", day(-1), "am");
        assertEquals("Over: Ordered Date & AM/PM is over!", refused("12100"));

        SQLiteDatabase db = app().openOrCreateDatabase("Bzluckda", 0, null);  // a login the server no longer holds
        // Points the saved login at a server id the server does not hold, so the next request is
        // rejected.
        db.execSQL("UPDATE login_logs SET server_id = ?", new Object[] {"999999"});
        db.close();
        ((NavigationView) pos.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_sell_layout, 0);
        waitFor(() -> true);
        save("12100");
        send();
        waitFor(() -> "Error on sending number! Please login again!".equals(toast()));
        // A rejected login sends the user back to InitialVC.
        assertEquals(InitialVC.class.getName(), started());
        shadowOf(pos).clickMenuItem(R.id.change_date_time);
        chooseDraw(follow(SellChangeDate.class), day(1), "am");
        waitFor(() -> "Please login again!".equals(toast()));
        assertEquals(InitialVC.class.getName(), started());
        // The failed draw change leaves the saved draw on the old date.
        assertEquals(day(-1), rows("SELECT selected_date FROM sessionselected").get(0)[0]);
        assertEquals(0, rows("SELECT * FROM ps_orders").size());
        assertEquals(1, server.liveOrders("agent1"));
    }

    @Test
    public void changeDrawOpensPosOnTheNewDrawWithItsOrders() throws Exception {
        pos = openPos("agent1", "pass1", day(1), "am");
        shadowOf(pos).clickMenuItem(R.id.change_date_time);
        // On this draw the server already holds agent1's orders 45100 and 12200, which the new POS
        // loads.
        chooseDraw(follow(SellChangeDate.class), "2026-01-05", "am");
        waitFor(() -> "Successfully changed Date & AM/PM.".equals(toast()));
        follow(InitialVC.class);
        pos = follow(POS.class);
        assertEquals("2026-01-05 AM", text(R.id.selectDateAMPMLabel));
        assertEquals("45100 = 100: 45-100|12200 = 200: 12-200|", stored());
        assertEquals("45", rows("SELECT number FROM lucky_numbers WHERE date = '2026-01-05' AND period = 'am'").get(0)[0]);
        // 100 + 200 = 300.
        assertEquals("300", rows("SELECT total_amount FROM ps_orders_each_user_limit").get(0)[0]);
    }

    @Test
    public void soldNumbersShowEachNumbersTotalAndTheOrdersHoldingIt() throws Exception {
        pos = openPos("agent1", "pass1", "2026-01-05", "am");
        shadowOf(pos).clickMenuItem(R.id.number_lists);
        SellSoldNumbers sold = follow(SellSoldNumbers.class);
        assertEquals("Total: 300", text(sold, R.id.totalSoldAmtLabel));
        assertEquals("Max Limit for Each Numb : 10,000", text(sold, R.id.eachNumbMaxLimitLabel));
        ListView list = sold.findViewById(R.id.listView);
        // The list has one row per number, 00 to 99, so 13 appears with 0 even though it was never
        // sold.
        assertEquals(100, list.getAdapter().getCount());
        // Of the three cells checked, only 45 has a red background. 45 is also the number stored
        // in lucky_numbers for this draw.
        assertEquals("12 200 white|13 0 white|45 100 red|", cell(list, 12) + cell(list, 13) + cell(list, 45));

        // Tapping number 45 lists every order that contains it. Here that is one order.
        shadowOf(list).performItemClick(45);
        EachSoldNumber each = follow(EachSoldNumber.class);
        ListView orders = each.findViewById(R.id.listView);
        String numb = rows("SELECT order_number FROM ps_orders").get(0)[0];
        assertEquals(1, orders.getAdapter().getCount());
        // A row shows the order number prefixed with "#", the line description and its amount,
        // each on its own line.
        assertEquals("#" + numb + "\n45100\n100\n", texts(orders.getAdapter().getView(0, null, orders)));
        assertEquals("Total: 100", text(each, R.id.finalAmountLabel));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void soldNumbersOfAUnitUserInACommaDecimalLocale() throws Exception {
        pos = openPos("agent2", "pass2", "2026-01-05", "am");  // 45R50, stored x100
        shadowOf(pos).clickMenuItem(R.id.number_lists);
        SellSoldNumbers sold = follow(SellSoldNumbers.class);
        // The two 50 stakes of 45R50 are shown in units, although they are stored ×100.
        assertEquals("Total: 100", text(sold, R.id.totalSoldAmtLabel));
        ListView list = sold.findViewById(R.id.listView);
        assertEquals(100, list.getAdapter().getCount());
        assertEquals("45 50 red|54 50 white|", cell(list, 45) + cell(list, 54));
        shadowOf(list).performItemClick(54);
        EachSoldNumber each = follow(EachSoldNumber.class);
        ListView orders = each.findViewById(R.id.listView);
        assertEquals(1, orders.getAdapter().getCount());
        // Only the end is compared, because the order number at the start varies.
        assertTrue(texts(orders.getAdapter().getView(0, null, orders)).endsWith("\n45R50\n50\n"));
        assertEquals("Total: 50", text(each, R.id.finalAmountLabel));
    }

    @Test
    public void failedRequestsLeaveNoSpinnerAndSaySo() throws Exception {
        pos = openPos("agent1", "pass1", "2026-01-05", "am");
        // The first stored line on this draw is 45100.
        EditSoldNumber edit = editFirstLine();
        // Clears the description the edit screen was opened with, so the invalid form is typed
        // from an empty keypad.
        edit.findViewById(R.id.buttonDeleteAction).performLongClick();
        save(edit, "1234R=50");
        assertEquals("Numbers: Invalid Number!", alert());
        // From here every request fails to reach the server.
        server.stop();
        save("12100");
        send();
        assertEquals("No internet connection!", toast());
        // After the failed request, no spinner remains and the unsent line is still listed.
        assertFalse(spinning(pos));
        assertEquals(1, listView().getAdapter().getCount());

        edit.findViewById(R.id.buttonDeleteAction).performLongClick();
        save(edit, "45150");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Save is enabled again once the failed request ends, so the wait ends on that rather than
        // on a toast.
        waitFor(() -> edit.findViewById(R.id.buttonSaveAction).isEnabled());
        assertFalse(spinning(edit));
        assertEquals("Numbers: Please try again!", alert());

        shadowOf(pos).clickMenuItem(R.id.change_date_time);
        SellChangeDate change = follow(SellChangeDate.class);
        chooseDraw(change, day(1), "am");
        waitFor(() -> "Please try again!".equals(toast()));
        assertFalse(spinning(change));
        // The failed draw change leaves the saved date as it was.
        assertEquals("2026-01-05", rows("SELECT selected_date FROM sessionselected").get(0)[0]);
    }

    @Test
    public void burmeseLocaleSellsEditsAndChangesDrawInAsciiDigits() throws Exception {
        pos = openPos("agent1", "pass1", day(1), "am");
        Locale was = Locale.getDefault();
        Locale.setDefault(new Locale("my", "MM"));  // the device language turned to Burmese: its own digits
        try {
            save("X50");
            send();
            assertEquals("Successfully sent number list.", toast());
            // X50 expands to 20 numbers at 50 each, so the grand total is 1,000.
            assertEquals("1000", rows("SELECT grandTotal FROM ps_orders").get(0)[0]);
            shadowOf(pos).clickMenuItem(R.id.number_lists);
            SellSoldNumbers sold = follow(SellSoldNumbers.class);
            // The expected amount is formatted under the Burmese default, matching how the label
            // formats it. The number code stays "12".
            assertEquals("12 " + String.format("%,.0f", 50d) + " white|", cell(sold.findViewById(R.id.listView), 12));

            EditSoldNumber edit = editFirstLine();
            edit.findViewById(R.id.buttonDeleteAction).performLongClick();
            save(edit, "12R50");
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> "Successfully Edit Sold Number.".equals(toast()));
            // Editing the line to 12R50 replaces its 1,000 with 2 × 50 = 100.
            assertEquals("100", rows("SELECT grandTotal FROM ps_orders").get(0)[0]);

            shadowOf(pos).clickMenuItem(R.id.change_date_time);
            SellChangeDate change = follow(SellChangeDate.class);  // today's date shown
            change.findViewById(R.id.amTitleLabel).performClick();
            change.findViewById(R.id.startSellBtn).performClick();
            waitFor(() -> "Successfully changed Date & AM/PM.".equals(toast()));
            // The stored date is expected in ASCII digits, so the expected value is formatted with
            // Locale.US.
            assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), rows("SELECT selected_date FROM sessionselected").get(0)[0]);
        } finally {
            // The default locale is restored so later tests are not affected by it.
            Locale.setDefault(was);
        }
    }

    @Test
    public void unitPlayTakesAnyAmountStoredTimes100AndShownBack() throws Exception {
        BluetoothPrinter printer = openPosWithAutoPrint("agent2", "pass2");
        save("1215");  // refused in Kyat: not a multiple of 50
        send();
        assertEquals("Successfully sent number list.", toast());
        // The unit user's 15 is stored ×100 as 1500.
        assertEquals("1215 = 1500: 12-1500|", stored());
        waitFor(printer::done);  // the receipt's total in units, as shown
        // Builds the grand-total line with Sell's own drawing and byte conversion. The check is
        // that this exact byte run reached the printer, which proves the total was printed as 15.
        Bitmap total = Sell.autoHeightDrawTextOpposite("Grand Total: 15", 370, 25);
        assertTrue(printer.printed(Sell.bitmap2PrinterBytes(total, Sell.getCenterLeft(48, total))));
        shadowOf(pos).clickMenuItem(R.id.number_lists);
        SellSoldNumbers sold = follow(SellSoldNumbers.class);
        // The amount is shown back in units, 1500 / 100 = 15.
        assertEquals("Total: 15", text(sold, R.id.totalSoldAmtLabel));
        assertEquals("12 15 white|", cell(sold.findViewById(R.id.listView), 12));
    }

    // ---- helpers ----

    /** Opens POS on tomorrow's AM draw with a paired printer stored for auto print. */
    private BluetoothPrinter openPosWithAutoPrint(String user, String password) throws Exception {
        // The device is paired before launch, so the app finds it among the bonded devices.
        BluetoothPrinter printer = BluetoothPrinter.pair("BT-58");
        launch();
        SQLiteDatabase db = app().openOrCreateDatabase("Bzluckda", 0, null);
        // The series name matches the paired device and auto_print is "yes", so a successful send
        // prints.
        db.execSQL("INSERT INTO printers (name, series_name, auto_print, interface, paper_size) VALUES ('Counter', 'BT-58', 'yes', '3', '58')");
        db.close();
        chooseDraw(signIn(user, password), day(1), "am");
        pos = follow(POS.class);
        return printer;
    }

    /** Types the entry on the Sell keypad ("00" on its own key), then Save. */
    private void save(String entry) {
        save(pos, entry);
    }

    /** The same on the keypad of the screen (Sell's POS or EditSoldNumber). */
    private static void save(Activity screen, String entry) {
        for (int i = 0; i < entry.length(); i++) {
            char c = entry.charAt(i);
            // Each character is mapped to the name of its button. A run of "00" uses the single
            // ZeroZero key. For example, "12100" presses 1, 2, 1 and ZeroZero, while "1050"
            // presses 1, Zero, 5 and Zero.
            String name = entry.startsWith("00", i) ? "ZeroZero" : c == '0' ? "Zero" : c == '+' ? "Plus" : c == '-' ? "Minus" : c == '=' ? "Equal" : String.valueOf(c);
            // Skips the second zero that the ZeroZero key already covered.
            i += name.equals("ZeroZero") ? 1 : 0;
            // The button id is looked up by name, for example buttonRAction or buttonPlusAction.
            screen.findViewById(screen.getResources().getIdentifier("button" + name + "Action", "id", screen.getPackageName())).performClick();
        }
        screen.findViewById(R.id.buttonSaveAction).performClick();
    }

    /** Opens EditSoldNumber on the first stored line, with the extras a ReceiptDetail tap gives. */
    private static EditSoldNumber editFirstLine() {
        // desc_id is compared as an integer so that "10" sorts after "2". This picks the earliest
        // stored line.
        String[] d = rows("SELECT d.desc_id, d.description, d.total_amount, o.orders_id, o.order_number FROM ps_orders_items_desc d"
                + " JOIN ps_orders o ON o.orders_id = d.orders_id ORDER BY CAST(d.desc_id AS INTEGER)").get(0);
        Intent i = new Intent(app(), EditSoldNumber.class).putExtra("descId", d[0]).putExtra("descDesc", d[1])
                .putExtra("descAmt", d[2]).putExtra("order_id", d[3]).putExtra("order_numb", d[4]);
        return Robolectric.buildActivity(EditSoldNumber.class, i).setup().get();
    }

    /** Whether the screen still shows its request spinner. */
    private static boolean spinning(FragmentActivity screen) {
        // Idling first applies any pending fragment transactions before the spinner fragment is
        // looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.getSupportFragmentManager().findFragmentByTag("") != null;
    }

    /** Send, "Yes", and the server's answer. */
    private void send() {
        pos.findViewById(R.id.buttonSendAction).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Send is enabled again once the request has ended, which the wait uses as its finish
        // signal.
        waitFor(() -> pos.findViewById(R.id.buttonSendAction).isEnabled());
    }

    /** Sends the entry alone; the alert shown. The line stays listed until crossed out. */
    private String refused(String entry) {
        save(entry);
        send();
        String shown = alert();
        // A refused send keeps its line. Crossing it out leaves the list empty for the next
        // refused entry.
        assertEquals(1, listView().getAdapter().getCount());
        row(0).findViewById(R.id.crossIcon).performClick();
        return shown;
    }

    /** The showing alert as "title: message", dismissed. */
    private static String alert() {
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Fails if no alert is showing. Because the dialog is dismissed, a second call without a
        // new alert also fails.
        assertTrue(d != null && d.isShowing());
        d.dismiss();
        return shadowOf(d).getTitle() + ": " + shadowOf(d).getMessage();
    }

    private static String started() {
        // Takes the next started activity from the queue, so each start can be read once.
        return shadowOf(app()).getNextStartedActivity().getComponent().getClassName();
    }

    private String text(int id) {
        return text(pos, id);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private ListView listView() {
        return pos.findViewById(R.id.listView);
    }

    private View row(int i) {
        return listView().getAdapter().getView(i, null, listView());
    }

    /** Sell's entry list as shown, newest first: "key amount|" (after the delete cross "X"). */
    private String listed() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < listView().getAdapter().getCount(); i++) {
            // substring(2) drops the "X" cross and its line break. The remaining lines are joined
            // by spaces.
            sb.append(texts(row(i)).substring(2).replace('\n', ' ').trim()).append('|');
        }
        return sb.toString();
    }

    /** A Sold Numbers row: "code amount colour|". */
    private static String cell(ListView list, int i) {
        View r = list.getAdapter().getView(i, null, list);
        // Any background other than red is reported as white.
        return ((TextView) r.findViewById(R.id.productCodeLabel)).getText() + " " + ((TextView) r.findViewById(R.id.productAmountLabel)).getText()
                + (((ColorDrawable) r.getBackground()).getColor() == Color.RED ? " red|" : " white|");
    }

    /** The stored lines: "description = total: code-amount ..." (codes in order), "|"-joined. */
    private static String stored() {
        StringBuilder sb = new StringBuilder();
        for (String[] d : rows("SELECT desc_id, description, total_amount FROM ps_orders_items_desc ORDER BY CAST(desc_id AS INTEGER)")) {
            List<String> items = new ArrayList<>();
            // The items of each line are listed by product_code, as "code-amount".
            for (String[] i : rows("SELECT product_code || '-' || amount FROM ps_orders_items WHERE desc_id = ? ORDER BY product_code", d[0])) {
                items.add(i[0]);
            }
            sb.append(d[1]).append(" = ").append(d[2]).append(": ").append(String.join(" ", items)).append('|');
        }
        return sb.toString();
    }

    private static boolean in(int digit, String digits) {
        // '0' + digit is the character code of that digit, so for example in(3, "123") finds '3'.
        return digits.indexOf('0' + digit) >= 0;
    }

    /** "NN-50" for every number whose tens and units digits match, in order. */
    private static String all(BiPredicate<Integer, Integer> digits) {
        List<String> list = new ArrayList<>();
        for (int n = 0; n < 100; n++) {
            // n / 10 is the tens digit and n % 10 the units digit. The format pads, so 5 becomes
            // "05-50".
            if (digits.test(n / 10, n % 10)) {
                list.add(String.format("%02d-50", n));
            }
        }
        return String.join(" ", list);
    }
}

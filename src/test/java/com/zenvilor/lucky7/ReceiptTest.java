/*
 * Drives the receipt screens end to end: selling on the POS keypad, the Receipts list,
 * ReceiptDetail with print and carry, editing one line in EditSoldNumber, and deleting lines in
 * ReceiptEdit. Each test checks the UI, the local tables and the stub server's orders and wallet.
 * A line typed as "12100" is number 12 for 100. An "R" line such as "34R100" also covers the
 * reversed number, so it adds two numbers (34 and 43) and a total of 200. The helpers at the end
 * wrap keypad typing, confirmation dialogs and the waits for toasts and alerts.
 */
package com.zenvilor.lucky7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvilor.lucky7.stubs.BluetoothPrinter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** Receipts list, detail (print, carry), edit a line, delete lines. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReceiptTest extends AppTestBase {

    /**
     * KEYS and KEY_IDS are parallel: a character's index in KEYS picks its button. For example,
     * 'R' is at index 10 and maps to buttonRAction. A character not in KEYS gives index -1 and an
     * ArrayIndexOutOfBoundsException.
     */
    private static final String KEYS = "0123456789R+-";
    private static final int[] KEY_IDS = {R.id.buttonZeroAction, R.id.button1Action, R.id.button2Action,
            R.id.button3Action, R.id.button4Action, R.id.button5Action, R.id.button6Action, R.id.button7Action,
            R.id.button8Action, R.id.button9Action, R.id.buttonRAction, R.id.buttonPlusAction, R.id.buttonMinusAction};
    private static final String OVER = "Ordered Date & AM/PM is over!";
    /**
     * Each pair holds the server user field to switch off and the alert the app must show while it
     * is off.
     */
    private static final String[][] INACTIVE = {{"active", "Your account is NOT Active!"},
            {"agent_active", "Agent is NOT Active!"}, {"member_agent_active", "Member Agent is NOT Active!"}};

    @Test
    public void receiptsListTheDrawsOrdersNewestFirstWithTotal() throws Exception {
        POS pos = openPos("agent2", "pass2", day(1), "am");  // Unit user: stored x100, shown /100
        sell(pos, "12100");
        // Without this pause both orders could share the same second, and ORDER BY
        // created_datetime DESC would not fix which one comes first.
        Thread.sleep(1100);  // created_datetime has whole seconds
        sell(pos, "34R100");
        ListView list = receipts(pos);
        List<String[]> o = rows("SELECT orders_id, order_number FROM ps_orders ORDER BY created_datetime DESC");
        // The newest order (34R100, shown as 200) must come first, followed by the older one
        // (12100, shown as 100). The list total is 100 + 200 = 300.
        assertTrue(texts(list), texts(list).matches("#" + o.get(0)[1] + "\n\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d [AP]M\n200\n#"
                + o.get(1)[1] + "\n.*\n100\n"));
        assertTrue(texts(pos).contains("Total: 300"));
        shadowOf(list).performItemClick(0);
        ReceiptDetail detail = follow(ReceiptDetail.class);
        assertEquals(o.get(0)[0], detail.getIntent().getStringExtra("order_id"));
        assertTrue(texts(detail), texts(detail).contains("#" + o.get(0)[1] + "\n") && texts(detail).contains("34R100\n200\n")
                && texts(detail).contains("Total: 200"));
    }

    @Test
    public void receiptDetailPrintsAndCarriesAnAmVoucherToPm() throws Exception {
        POS pos = openPos("agent2", "pass2", day(1), "am");
        sell(pos, "12100", "34R100");
        ListView list = receipts(pos);
        shadowOf(list).performItemClick(0);
        ReceiptDetail detail = follow(ReceiptDetail.class);
        assertTrue(texts(detail), texts(detail).contains("AM\nTotal: 300\nNumber\nAmount\n12100\n100\n34R100\n200\n"));
        detail.findViewById(R.id.printBtn).performClick();
        // With no row in printers, printing stops at this toast.
        assertEquals("Please add printer first!", toast());

        BluetoothPrinter printer = BluetoothPrinter.pair("BT-58");
        SQLiteDatabase db = app().openOrCreateDatabase("Bzluckda", 0, null);
        // A printers row naming the paired stub device. A fresh ReceiptDetail is opened afterwards
        // to print with it.
        db.execSQL("INSERT INTO printers VALUES ('BT-58', 'BT-58', '0', '3', '58')");
        db.close();
        shadowOf(list).performItemClick(0);
        detail = follow(ReceiptDetail.class);
        detail.findViewById(R.id.printBtn).performClick();
        waitFor(printer::done);
        printer.save(new File("target/receipt-print.png"));
        // More than 1000 dark dots shows the receipt was actually rendered to the printer, not
        // just sent empty.
        assertTrue(printer.darkDots() > 1000);

        detail.onOptionsItemSelected(new RoboMenuItem(R.id.carry_btn));
        yes();
        expectToast("Successfully sent number list.");
        assertEquals(3, server.liveOrders("agent2"));

        // The carried voucher, in the PM draw (reached through Sell's change of date/AM-PM).
        ((NavigationView) pos.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_sell_layout, 0);
        waitFor(() -> pos.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof Sell);
        pos.getSupportFragmentManager().findFragmentById(R.id.content_frame).onOptionsItemSelected(new RoboMenuItem(R.id.change_date_time));
        // Switching the draw to PM of the same day goes back through InitialVC and into a new POS,
        // mirroring the app's restart path.
        chooseDraw(follow(SellChangeDate.class), day(1), "pm");
        follow(InitialVC.class);
        POS pm = follow(POS.class);
        shadowOf(receipts(pm)).performItemClick(0);
        detail = follow(ReceiptDetail.class);
        assertTrue(texts(detail), texts(detail).contains("PM\nTotal: 300\nNumber\nAmount\n12100\n100\n34R100\n200\n"));
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.carry_btn));
        // Carry is refused on the PM copy because only an AM voucher may be carried.
        assertEquals("Only AM Sale Voucher can carry to PM!", toast());
    }

    @Test
    public void editingALineStoresItOnServerAndLocally() throws Exception {
        POS pos = openPos("agent1", "pass1", day(1), "am");
        sell(pos, "12100");
        shadowOf(receipts(pos)).performItemClick(0);
        // next keeps the controller so the detail can later be paused and resumed to reload its
        // data.
        ActivityController<ReceiptDetail> detail = next(ReceiptDetail.class);
        ListView lines = list(detail.get());
        shadowOf(lines).performItemClick(0);
        EditSoldNumber edit = follow(EditSoldNumber.class);
        assertEquals("12100", ((EditText) edit.findViewById(R.id.inputTextLabel)).getText().toString());
        retype(edit, "34R100");
        yes();
        expectToast("Successfully Edit Sold Number.");
        assertTrue(edit.isFinishing());
        // Pausing and resuming the detail makes it show the edited line, which is then checked
        // against the reloaded list.
        detail.pause().resume();
        assertEquals("34R100\n200\n", texts(list(detail.get())));
        assertTrue(texts(detail.get()).contains("Total: 200"));
        // The edited "34R100" is stored as two item rows of 100 each, 34 and its reverse 43.
        assertEquals("34-100 43-100", join(rows("SELECT product_code || '-' || amount FROM ps_orders_items")));
        assertEquals("200", rows("SELECT total_amount FROM ps_orders_each_user_limit").get(0)[0]);
        assertEquals("69800", server.user("agent1").getString("bz_wallet_amount"));  // 70000 - 100 - 100
    }

    @Test
    public void deletingCheckedLinesRemovesThemOnServerAndLocally() throws Exception {
        POS pos = openPos("agent1", "pass1", day(1), "am");
        sell(pos, "12100", "34R100");
        shadowOf(receipts(pos)).performItemClick(0);
        ActivityController<ReceiptDetail> detail = next(ReceiptDetail.class);
        detail.get().onOptionsItemSelected(new RoboMenuItem(R.id.edit_btn));
        ReceiptEdit edit = follow(ReceiptEdit.class);
        edit.findViewById(R.id.deleteBtn).performClick();
        assertEquals("Please select the item you want to delete!", toast());
        // Clicking descId checks the first line ("12100") for deletion. Deleting with nothing
        // checked only shows the toast asserted above.
        list(edit).getChildAt(0).findViewById(R.id.descId).performClick();
        edit.findViewById(R.id.deleteBtn).performClick();
        yes();
        expectToast("Successfully deleted selected numbers.");
        assertEquals("34R100\n200\n", texts(list(edit)));
        assertEquals("200", rows("SELECT grandTotal FROM ps_orders").get(0)[0]);
        // After deleting "12100", the description table keeps "34R100" and the item table keeps
        // its two numbers, 34 and 43.
        assertEquals("34R100 34 43", join(rows("SELECT description FROM ps_orders_items_desc "
                + "UNION ALL SELECT product_code FROM ps_orders_items")));
        assertEquals("200", rows("SELECT total_amount FROM ps_orders_each_user_limit").get(0)[0]);
        assertEquals("69800", server.user("agent1").getString("bz_wallet_amount"));  // 70000 - 300 + 100
        detail.pause().resume();
        assertTrue(texts(detail.get()).contains("Total: 200"));
    }

    @Test
    public void pastTheLockTimeCarryEditAndDeleteAreRefused() throws Exception {
        // The 2026-01-05 AM draw already holds the server's order, and its lock time has passed,
        // so every change must be refused with OVER.
        POS pos = openPos("agent1", "pass1", "2026-01-05", "am");
        shadowOf(receipts(pos)).performItemClick(0);
        ReceiptDetail detail = follow(ReceiptDetail.class);
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.carry_btn));
        yes();
        expectAlert(OVER);
        shadowOf(list(detail)).performItemClick(0);
        EditSoldNumber edit = follow(EditSoldNumber.class);
        retype(edit, "45150");
        yes();
        expectAlert(OVER);
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.edit_btn));
        ReceiptEdit del = follow(ReceiptEdit.class);
        list(del).getChildAt(0).findViewById(R.id.descId).performClick();
        del.findViewById(R.id.deleteBtn).performClick();
        yes();
        expectAlert(OVER);
        assertEquals(1, server.liveOrders("agent1"));
        assertEquals("70000", server.user("agent1").getString("bz_wallet_amount"));
        // The refused carry, edit and delete leave the server's single live order, the 70000
        // wallet and both local lines unchanged.
        assertEquals("45100 12200", join(rows("SELECT description FROM ps_orders_items_desc ORDER BY desc_id")));
    }

    @Test
    public void serverRefusalsOfEditsAndDeletesAreShown() throws Exception {
        POS pos = openPos("agent1", "pass1", "2099-12-31", "am");  // 66 and 67 blocked
        sell(pos, "12100");
        shadowOf(receipts(pos)).performItemClick(0);
        ReceiptDetail detail = follow(ReceiptDetail.class);
        shadowOf(list(detail)).performItemClick(0);
        EditSoldNumber edit = follow(EditSoldNumber.class);
        String limit = "Over limit than allow limit!";
        // blocked code; single limit 10000; allow limit 100000 (-+ = 25 numbers); hot 77 over 1000
        String[][] edits = {{"66100", "66"}, {"1210050", limit}, {"-+4050", limit}, {"771050", limit}};
        for (String[] e : edits) {
            retype(edit, e[0]);
            yes();
            expectAlert(e[1]);
        }
        // An empty wallet must stop the edit. It is restored to 69900, which is 70000 minus the
        // 100 already sold.
        server.user("agent1").put("bz_wallet_amount", "0");
        retype(edit, "12150");
        yes();
        expectAlert("Can not send numbers! Not enough Wallet Amount!");
        server.user("agent1").put("bz_wallet_amount", "69900");
        for (String[] f : INACTIVE) {
            server.user("agent1").put(f[0], "0");
            retype(edit, "12150");
            yes();
            expectAlert(f[1]);
            // Each flag is turned back on after its check, so only one account check fails at a
            // time.
            server.user("agent1").put(f[0], "1");
        }
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.edit_btn));
        ReceiptEdit del = follow(ReceiptEdit.class);
        list(del).getChildAt(0).findViewById(R.id.descId).performClick();
        for (String[] f : INACTIVE) {
            server.user("agent1").put(f[0], "0");
            del.findViewById(R.id.deleteBtn).performClick();
            yes();
            expectAlert(f[1]);
            server.user("agent1").put(f[0], "1");
        }
        assertEquals(2, server.liveOrders("agent1"));
        assertEquals("69900", server.user("agent1").getString("bz_wallet_amount"));
        // After every refusal, the line is still "12100", with one item 12 of 100.
        assertEquals("12100 12-100", join(rows("SELECT description FROM ps_orders_items_desc "
                + "UNION ALL SELECT product_code || '-' || amount FROM ps_orders_items")));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void receiptScreensWorkWithACommaDecimalLocale() throws Exception {
        POS pos = openPos("agent2", "pass2", day(1), "am");  // Unit user: stored x100, shown /100
        sell(pos, "12100", "34R100");
        ListView list = receipts(pos);
        assertTrue(texts(list), texts(list).endsWith("\n300\n") && texts(pos).contains("Total: 300"));
        shadowOf(list).performItemClick(0);
        ReceiptDetail detail = follow(ReceiptDetail.class);
        assertTrue(texts(detail), texts(detail).contains("Total: 300\nNumber\nAmount\n12100\n100\n34R100\n200\n"));
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.carry_btn));
        yes();
        expectToast("Successfully sent number list.");
        assertEquals(3, server.liveOrders("agent2"));
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.edit_btn));
        assertEquals("12100\n100\n34R100\n200\n", texts(list(follow(ReceiptEdit.class))));
    }

    @Test
    public void aCarryOrDeleteThatCannotGoThroughClosesTheSpinner() throws Exception {
        POS pos = openPos("agent1", "pass1", day(1), "am");
        sell(pos, "12100");
        shadowOf(receipts(pos)).performItemClick(0);
        ReceiptDetail detail = follow(ReceiptDetail.class);
        // Stopping the stub makes every request fail, which the app reports as "No internet
        // connection!".
        server.stop();  // requests now fail
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.carry_btn));
        yes();
        expectToast("No internet connection!");
        // Each failure path must also dismiss the spinner; a non-cancelable spinner left open
        // would block the screen.
        assertFalse(spinning(detail));
        SQLiteDatabase db = app().openOrCreateDatabase("Bzluckda", 0, null);
        // Emptying ps_orders_items leaves the order with nothing to carry, which must trigger the
        // "No numbers to send!" alert instead of a request.
        db.execSQL("DELETE FROM ps_orders_items");  // the line has no numbers left to carry
        db.close();
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.carry_btn));
        yes();
        expectAlert("No numbers to send!");
        assertFalse(spinning(detail));
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.edit_btn));
        ReceiptEdit del = follow(ReceiptEdit.class);
        list(del).getChildAt(0).findViewById(R.id.descId).performClick();
        del.findViewById(R.id.deleteBtn).performClick();
        yes();
        expectToast("Please try again!");
        assertFalse(spinning(del));
    }

    // ---- helpers ----

    /** follow, keeping the controller to take the screen through pause and resume. */
    private static <T extends Activity> ActivityController<T> next(Class<T> expected) {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, next[0]).setup();
    }

    /** Types on the keypad (Sell or EditSoldNumber), then Save. */
    private static void type(Activity a, String keys) {
        for (char c : keys.toCharArray()) {
            // The keypad builds the line one key at a time, and Save adds it as a line.
            a.findViewById(KEY_IDS[KEYS.indexOf(c)]).performClick();
        }
        a.findViewById(R.id.buttonSaveAction).performClick();
    }

    /** Clears EditSoldNumber's input (long press on delete) and types a new line. */
    private static void retype(EditSoldNumber edit, String keys) {
        // A long press on delete clears the whole input, so the new keys are not appended to
        // "12100".
        edit.findViewById(R.id.buttonDeleteAction).performLongClick();
        type(edit, keys);
    }

    /** Enters the lines on the Sell keypad and sends them as one order. */
    private static void sell(POS pos, String... lines) {
        for (String l : lines) {
            type(pos, l);
        }
        pos.findViewById(R.id.buttonSendAction).performClick();
        // Sending asks for confirmation first. The success toast then confirms the server accepted
        // the order.
        yes();
        expectToast("Successfully sent number list.");
    }

    /** Picks Receipts in the drawer; returns its list. */
    private static ListView receipts(POS pos) {
        ((NavigationView) pos.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_receipt_layout, 0);
        waitFor(() -> pos.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof Receipt);
        return list(pos);
    }

    private static ListView list(Activity a) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView lv = a.findViewById(R.id.listView);
        // populateItems makes the adapter's rows into child views, so texts and getChildAt can see
        // them without a real layout pass.
        shadowOf(lv).populateItems();
        return lv;
    }

    /** Yes on the latest confirmation (support AlertDialog). */
    private static void yes() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void expectToast(String text) {
        waitFor(() -> text.equals(toast()));
        // Resetting makes a following expectToast with the same text wait for a new toast rather
        // than match this one.
        ShadowToast.reset();
    }

    /** Waits for an alert showing the message, then closes it. */
    private static void expectAlert(String message) {
        waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
        });
        // Dismissing makes a following expectAlert with the same message wait for a new dialog
        // rather than match this one, which isShowing would otherwise still accept.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }

    /** True while the screen shows its non-cancelable spinner. */
    private static boolean spinning(AppCompatActivity a) {
        shadowOf(Looper.getMainLooper()).idle();
        // MySpinnerDialog is shown under the empty tag, as in Logout, so a fragment found under ""
        // means the spinner is still up.
        return a.getSupportFragmentManager().findFragmentByTag("") instanceof MySpinnerDialog;
    }

    private static String join(List<String[]> rows) {
        StringBuilder sb = new StringBuilder();
        for (String[] r : rows) {
            // A space goes between the first column of each row, none before the first. No rows
            // gives "".
            sb.append(sb.length() > 0 ? " " : "").append(r[0]);
        }
        return sb.toString();
    }
}

/*
 * Robolectric tests of launching the app, signing in, choosing a draw, relaunching and logging
 * out. Each test drives real activities by setting text and clicking views. It then checks the
 * toast shown, the screen reached and the rows left in the app's SQLite tables. Server replies are
 * changed per path with server.patch, and patching null restores the normal reply, so the rest of
 * a test sees complete replies again. The two private helpers read the drawer header's texts and
 * tell whether a spinner dialog is still attached after the main looper has run.
 */
package com.zenvilor.lucky7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class StartAndSignInTest extends AppTestBase {

    /**
     * Returns texts() of the navigation drawer's first header view. The tests search that text for
     * the agent's name and limits.
     */
    private static String header(POS pos) {
        return texts(((NavigationView) pos.findViewById(R.id.nav_view)).getHeaderView(0));
    }

    /** Whether the screen still shows a spinner, once the main looper has run. */
    private static boolean spinning(AppCompatActivity screen) {
        // Runs the queued main-looper tasks first, so that a dismiss which was posted but not yet
        // run has removed the dialog before the fragment list is searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // Only a MySpinnerDialog counts. Other fragments, such as the screen in the content
            // frame, are skipped.
            if (f instanceof MySpinnerDialog) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void freshLaunchSignsInAndOpensPosOnTheDraw() throws Exception {
        launch();
        SelectDate selectDate = signIn("agent1", "pass1");
        // One sign-in must leave exactly one session row and one login log. The 100 products are
        // the fixed list of codes 00 to 99 that the server builds. The other counts are agent1's
        // seeded figures.
        assertEquals(1, rows("SELECT * FROM session").size());
        assertEquals(1, rows("SELECT * FROM login_logs").size());
        assertEquals("70000", rows("SELECT wallet_amount FROM ps_wallets").get(0)[0]);
        assertEquals(2, rows("SELECT * FROM payment_method").size());
        assertEquals(1, rows("SELECT * FROM ps_transaction").size());
        assertEquals(100, rows("SELECT * FROM products").size());

        chooseDraw(selectDate, "2026-01-05", "am");
        POS pos = follow(POS.class);
        assertEquals("Successfully choosed Date & AM/PM.", toast());
        // Choosing the draw stores the seeded lines of agent1's existing order for that date and
        // period.
        assertEquals(2, rows("SELECT * FROM ps_orders_items_desc").size());
        assertEquals("45", rows("SELECT number FROM lucky_numbers").get(0)[0]);
        String shown = header(pos);
        assertTrue(shown, shown.contains("Aung Aung"));
        assertTrue(shown, shown.contains("Maximum Limit: 100,000 Kyat"));
        assertTrue(shown, shown.contains("Single Limit: 10,000 Kyat"));
        assertTrue(pos.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof Sell);

        // the launch's timer refreshes the draw's hot number and the wallet
        server.user("agent1").put("bz_wallet_amount", "65000");
        // server.user returns the live record, so the changed balance is what the app's next timed
        // refresh receives. The condition becomes true only once the app has stored it.
        waitFor(() -> rows("SELECT * FROM ps_wallets WHERE wallet_amount = '65000'").size() == 1);
        // The existing comment places the hot number in the same timed refresh, so it is read here
        // without a second wait.
        assertEquals("77", rows("SELECT number FROM hot_numbers").get(0)[0]);
    }

    @Test
    public void signInRefusals() {
        launch();
        LogIn logIn = follow(LogIn.class);
        EditText user = logIn.findViewById(R.id.usernameLabel);
        EditText password = logIn.findViewById(R.id.passwordLabel);
        // With both fields empty the username is reported first. The password message appears only
        // after a username is set.
        logIn.findViewById(R.id.loginBtn).performClick();
        assertEquals("Enter the username!", toast());
        user.setText("agent1");
        logIn.findViewById(R.id.loginBtn).performClick();
        assertEquals("Enter the password!", toast());
        password.setText("wrong");
        logIn.findViewById(R.id.loginBtn).performClick();
        // A wrong password is refused by the server rather than on the device, so the toast is
        // awaited. No session row may be written.
        waitFor(() -> "Incorrect username or password!".equals(toast()));
        assertEquals(0, rows("SELECT * FROM session").size());

        password.setText("pass1");
        logIn.findViewById(R.id.loginBtn).performClick();
        // The right password opens a login on the server, and the app moves on to InitialVC.
        follow(InitialVC.class);
        // the same agent on a second device
        LogIn other = Robolectric.buildActivity(LogIn.class).setup().get();
        ((EditText) other.findViewById(R.id.usernameLabel)).setText("agent1");
        ((EditText) other.findViewById(R.id.passwordLabel)).setText("pass1");
        // agent1's login from the first activity is still open on the server, so this second
        // activity's sign-in is refused.
        other.findViewById(R.id.loginBtn).performClick();
        waitFor(() -> "Already logged in at another device!".equals(toast()));
    }

    @Test
    public void signInRepliesThatCannotBeStoredEndTheSpinner() throws Exception {
        launch();
        LogIn logIn = follow(LogIn.class);
        EditText user = logIn.findViewById(R.id.usernameLabel);
        EditText password = logIn.findViewById(R.id.passwordLabel);
        user.setText("agent1");
        password.setText("pass1");
        // a login reply without its transaction list stores none of its rows
        server.patch("authen/vghqzwqjmg", new JSONObject().put("transaction_list", JSONObject.NULL));
        // The server opens the login before the patch empties transaction_list. The app must then
        // drop the whole reply, and the loop below checks that none of the four tables kept a row.
        logIn.findViewById(R.id.loginBtn).performClick();
        // The spinner has to close even though storing failed; otherwise the screen would stay
        // blocked behind it.
        waitFor(() -> !spinning(logIn));
        assertEquals("Please try again!", toast());
        for (String table : new String[] {"session", "ps_wallets", "payment_method", "login_logs"}) {
            assertEquals(table, 0, rows("SELECT * FROM " + table).size());
        }

        // Patching null removes the override, so later login replies are complete again.
        server.patch("authen/vghqzwqjmg", null);
        // This time the product download fails with its own message, which the app must show
        // before it closes the spinner.
        server.patch("products/pwarcudmeiic", new JSONObject().put("status", "failure").put("errorMsg", "No products yet!"));
        // The server still holds agent1's login from the patched attempt, so signing in as agent1
        // again would be refused as already logged in. agent2 avoids that.
        user.setText("agent2");
        password.setText("pass2");
        logIn.findViewById(R.id.loginBtn).performClick();
        waitFor(() -> "No products yet!".equals(toast()));
        assertFalse(spinning(logIn));
    }

    @Test
    public void drawReplyWithoutItemsKeepsNoPartOfIt() throws Exception {
        launch();
        SelectDate selectDate = signIn("agent1", "pass1");
        // A draw reply whose order_item_list is null must make the app keep nothing from it.
        server.patch("orders/imeroytnefeg", new JSONObject().put("order_item_list", JSONObject.NULL));
        chooseDraw(selectDate, "2026-01-05", "am");
        // Selecting the draw fails as a whole, so neither a selected-session row nor any order may
        // remain.
        waitFor(() -> "Please try again!".equals(toast()));
        assertFalse(spinning(selectDate));
        assertEquals(0, rows("SELECT * FROM sessionselected").size());
        assertEquals(0, rows("SELECT * FROM ps_orders").size());

        server.patch("orders/imeroytnefeg", null);
        // The retry from the same screen now gets a full reply. Its two stored items show that the
        // failed attempt left nothing in the way.
        selectDate.findViewById(R.id.startSellBtn).performClick();
        follow(POS.class);
        assertEquals(2, rows("SELECT * FROM ps_orders_items").size());
    }

    @Test
    @Config(qualifiers = "my-rMM")
    public void prefilledDateIsSentInAsciiDigits() {
        // The qualifier runs the app in the Burmese language and Myanmar region, where locale
        // number formatting can produce non-ASCII digits.
        launch();
        // Start is clicked without choosing a date, so the date field's prefilled value is what
        // gets sent.
        signIn("agent2", "pass2").findViewById(R.id.startSellBtn).performClick();
        waitFor(() -> rows("SELECT * FROM sessionselected").size() == 1);
        String date = rows("SELECT selected_date FROM sessionselected").get(0)[0];
        // [0-9] matches only ASCII digits, so any Myanmar digit in the stored date fails this
        // match.
        assertTrue(date, date.matches("[0-9]{4}-[0-9]{2}-[0-9]{2}"));
    }

    @Test
    public void chooseDrawRefusesAnEmptyDate() {
        launch();
        SelectDate selectDate = signIn("agent2", "pass2");
        ((EditText) selectDate.findViewById(R.id.dateLabel)).setText("");
        // An empty date must be refused before any request is made. That is why the toast is read
        // at once, without waiting.
        selectDate.findViewById(R.id.startSellBtn).performClick();
        assertEquals("Please choose the date!", toast());
        assertEquals(0, rows("SELECT * FROM sessionselected").size());
    }

    @Test
    public void relaunchRoutesBySessionAndLogin() throws Exception {
        launch();
        signIn("agent2", "pass2");
        // With a session but no draw chosen, a relaunch is expected to reach SelectDate.
        launch();
        chooseDraw(follow(SelectDate.class), day(1), "pm");
        follow(POS.class);
        // Once a draw is chosen, a relaunch goes straight to POS.
        launch();
        POS pos = follow(POS.class);
        // agent2's header shows its limit in Unit, not Kyat, and its drawer hides the wallet
        // entry. agent1's drawer shows that entry.
        assertTrue(header(pos), header(pos).contains("Maximum Limit: 20,000 Unit"));
        assertFalse(((NavigationView) pos.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.nav_wallet_layout).isVisible());

        // a login the server no longer holds open is logged out on the next launch
        SQLiteDatabase db = app().openOrCreateDatabase("Bzluckda", 0, null);
        // Every login log now points at an id the server has not issued, so the server's login
        // check finds no open login for it.
        db.execSQL("UPDATE login_logs SET server_id = ?", new Object[] {"999999"});
        db.close();
        launch();
        // The app then logs out: it passes InitialVC to reach LogIn and clears the session and
        // orders.
        follow(InitialVC.class);
        follow(LogIn.class);
        assertEquals(0, rows("SELECT * FROM session").size());
        assertEquals(0, rows("SELECT * FROM ps_orders").size());
    }

    @Test
    public void launchWithTheServerDownEndsTheSpinner() throws Exception {
        openPos("agent2", "pass2", day(1), "pm");
        // Stopping the server after POS is reached makes every request of the next launch fail.
        server.stop();
        InitialVC initialVC = launch();
        // The spinner must still close, and the session row stays, because a failed check is not
        // treated as a logout.
        waitFor(() -> !spinning(initialVC));
        assertEquals(1, rows("SELECT * FROM session").size());
    }

    @Test
    public void drawerOpensEachScreen() throws Exception {
        POS pos = openPos("agent1", "pass1", day(1), "am");
        Menu menu = ((NavigationView) pos.findViewById(R.id.nav_view)).getMenu();
        assertTrue(menu.findItem(R.id.nav_wallet_layout).isVisible());
        // items and screens are parallel arrays. Sell comes last, so the loop also checks
        // returning to it from another screen.
        int[] items = {R.id.nav_receipt_layout, R.id.nav_report_layout, R.id.nav_weekly_report_layout,
                R.id.nav_wallet_layout, R.id.nav_setting_layout, R.id.nav_help_layout, R.id.nav_sell_layout};
        Class<?>[] screens = {Receipt.class, Report.class, WeeklyReport.class, Wallet.class, Setting.class,
                Help.class, Sell.class};
        for (int i = 0; i < items.length; i++) {
            menu.performIdentifierAction(items[i], 0);
            waitFor(() -> true);
            Fragment shown = pos.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertEquals(screens[i], shown.getClass());
            // isShown also requires every ancestor to be visible, so a fragment that is attached
            // but hidden fails here.
            assertTrue(shown.getView().isShown());
        }
    }

    @Test
    public void logOutClosesTheLoginAndKeepsSettings() throws Exception {
        POS pos = openPos("agent1", "pass1", day(1), "am");
        SQLiteDatabase db = app().openOrCreateDatabase("Bzluckda", 0, null);
        // A language row is inserted so the test can check that logout keeps settings while it
        // clears the login data.
        db.execSQL("INSERT INTO pos_language VALUES ('eng')");
        db.close();
        // openLogins counts the server's open login logs for agent1's id. A count of 1 before and
        // 0 after shows the app closed the login on the server.
        assertEquals(1, server.openLogins("agent1"));
        ((NavigationView) pos.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout_layout, 0);
        follow(InitialVC.class);
        assertEquals(0, server.openLogins("agent1"));
        // Login data, the chosen draw, products and wallet rows must all be cleared.
        for (String table : new String[] {"session", "login_logs", "sessionselected", "products", "ps_wallets"}) {
            assertEquals(table, 0, rows("SELECT * FROM " + table).size());
        }
        assertEquals(1, rows("SELECT * FROM pos_language").size());
        // Signing in again must succeed, which is possible only because the server login was
        // closed.
        signIn("agent1", "pass1");
    }
}

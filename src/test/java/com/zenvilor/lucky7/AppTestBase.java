/*
 * Base for the Robolectric tests. Each test gets a fresh stub ApiServer and helpers that drive the
 * real screens. Navigation pops the intents the app has started and builds each target activity
 * from them, so helper calls must match the app's own order of screens. For example, signIn
 * expects LogIn, then InitialVC, then SelectDate. waitFor is where time passes: it idles the main
 * looper and sleeps, so Volley's background answers reach the UI. rows and texts read the app's
 * SQLite database and view trees for assertions.
 */
package com.zenvilor.lucky7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvilor.lucky7.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs the app from its launcher against the stub API server on this machine, following each
 * started activity as the system would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        // the host's media: keypad clicks and alerts play the app's raw sounds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Port 443 is used because the app builds its HTTPS requests from its configured URL. The
        // server is started before each test and stopped after it, so no state carries between
        // tests.
        server = ApiServer.start(443);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Lets the main looper run, with Volley's threads answering, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) {
        // Polls up to 300 times with a 50 ms sleep, which gives about 15 seconds before the test
        // fails with "timed out".
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.call()) {
                    return;
                }
                Thread.sleep(50);
            } catch (Exception e) {
                // An exception thrown by the condition fails the test at once rather than being
                // retried.
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Waits for the next started activity, checks its class and brings it up. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Class<T> expected) {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent from the queue. Each follow therefore consumes
        // exactly one started activity, in the order the app started them.
        waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        // setup takes the activity through create, start and resume, so its views are ready to
        // click.
        return (T) Robolectric.buildActivity(expected, next[0]).setup().get();
    }

    /** The launcher, as a fresh start of the app. */
    protected static InitialVC launch() {
        return Robolectric.buildActivity(InitialVC.class).setup().get();
    }

    protected static SelectDate signIn(String user, String password) {
        LogIn logIn = follow(LogIn.class);
        ((EditText) logIn.findViewById(R.id.usernameLabel)).setText(user);
        ((EditText) logIn.findViewById(R.id.passwordLabel)).setText(password);
        logIn.findViewById(R.id.loginBtn).performClick();
        // After a successful login the app goes back through InitialVC, which then routes to
        // SelectDate. Both hops must be consumed.
        follow(InitialVC.class);
        return follow(SelectDate.class);
    }

    /** Picks the date in the date dialog and the period, then starts selling. */
    protected static void chooseDraw(Activity screen, String date, String period) throws Exception {
        Calendar c = Calendar.getInstance();
        // Parsing to a Calendar yields a zero-based month, which is what updateDate expects. For
        // example, "2026-01-05" becomes updateDate(2026, 0, 5).
        c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
        View dateLabel = screen.findViewById(R.id.dateLabel);
        // A single ACTION_DOWN event at (0,0) is dispatched to the date label, and the picker it
        // opens is taken as the latest dialog.
        dateLabel.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the date-set callback update the screen before the period is chosen.
        shadowOf(Looper.getMainLooper()).idle();
        // Any period other than "am" selects PM.
        screen.findViewById(period.equals("am") ? R.id.amTitleLabel : R.id.pmTitleLabel).performClick();
        screen.findViewById(R.id.startSellBtn).performClick();
    }

    /** Signs in from a fresh launch and opens POS on the draw. */
    protected POS openPos(String user, String password, String date, String period) throws Exception {
        launch();
        chooseDraw(signIn(user, password), date, period);
        return follow(POS.class);
    }

    protected static String day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, fromToday);
        // Produces dates in the same yyyy-MM-dd form chooseDraw parses. For example, day(1) is
        // tomorrow's date.
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    protected static List<String[]> rows(String sql, String... args) {
        // This is the app's database name. Mode 0 is MODE_PRIVATE. It is opened and closed on
        // every call, so each query sees what the app has committed so far.
        SQLiteDatabase db = app().openOrCreateDatabase("Bzluckda", 0, null);
        List<String[]> rows = new ArrayList<>();
        Cursor c = db.rawQuery(sql, args);
        while (c.moveToNext()) {
            String[] row = new String[c.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                // Every column is read as a string, so numbers compare as text in the assertions,
                // for example "200".
                row[i] = c.getString(i);
            }
            rows.add(row);
        }
        c.close();
        db.close();
        return rows;
    }

    protected static String toast() {
        // Idling first lets a toast posted from a callback be recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Every text the view tree shows, in order, joined by newlines. */
    protected static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews too, so their labels are part of the text. Empty texts add no
        // line.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    protected static String texts(Activity a) {
        assertNotNull(a);
        return texts(a.getWindow().getDecorView());
    }
}

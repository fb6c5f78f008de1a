/*
 * Robolectric tests of the drawer's Setting screens (keypad feedback, language, password,
 * printers) and of Help. Each checks both the UI and the rows saved in the app database. setting
 * opens the Setting list through ReportTest.open, taps a row and follows the screen that starts.
 * language picks a radio button, saves and returns the POS started afterwards. The printer tests
 * pair a BluetoothPrinter stub device before the screens look for it.
 */
package com.zenvilor.lucky7;

import static com.zenvilor.lucky7.ReportTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Vibrator;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvilor.lucky7.stubs.BluetoothPrinter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVibrator;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Native graphics mode makes test prints produce real pixels for darkDots to count.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest extends AppTestBase {

    /** Taps a row of the drawer's Setting list: 0 General, 1 ChangePassword, 2 Languages, 3 Printers. */
    private static <T extends Activity> T setting(POS pos, int row, Class<T> screen) {
        ((ListView) open(pos, R.id.nav_setting_layout).getView().findViewById(R.id.listViewLabel)).performItemClick(null, row, 0);
        // follow returns the screen that the tapped row started.
        return follow(screen);
    }

    private static POS language(POS pos, int radio) {
        Languages l = setting(pos, 2, Languages.class);
        l.findViewById(radio).performClick();
        l.setLangSaveBtn.performClick();
        // Saving a language starts a new POS, which callers must use from then on.
        return follow(POS.class);
    }

    @Test
    public void keypadFollowsTheSavedFeedbackOption() throws Exception {
        POS pos = openPos("agent1", "pass1", day(1), "am");
        ShadowVibrator vibrator = shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE));
        // Same index across the arrays. The option saved as v should be felt as a vibration, s as
        // a sound, and o as neither.
        String[] codes = {"v", "s", "o"}, felt = {"v", "s", ""};
        int[] radios = {R.id.gVibrate, R.id.gSound, R.id.gOff};
        for (int i = 0; i < codes.length; i++) {
            General g = setting(pos, 0, General.class);
            g.findViewById(radios[i]).performClick();
            g.setSaveBtn.performClick();
            assertEquals("Successfully changed Keypad Option.", toast());
            assertEquals(codes[i], rows("SELECT name FROM general_options").get(0)[0]);
            // A new POS follows each save, so the keypad is taken from the fresh Sell fragment.
            pos = follow(POS.class);
            Sell sell = (Sell) pos.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            // Clears the previous buzz so that only this key press is measured.
            ShadowVibrator.reset();
            sell.getView().findViewById(R.id.button5Action).performClick();
            // A 200 ms vibration counts as "v" and a playing mPlay counts as "s". Off expects an
            // empty string.
            assertEquals(felt[i], (vibrator.getMilliseconds() == 200 ? "v" : "") + (sell.mPlay.isPlaying() ? "s" : ""));
        }
    }

    @Test
    public void chosenLanguageIsSavedAndShownByDrawerAndSell() throws Exception {
        POS pos = language(openPos("agent1", "pass1", day(1), "am"), R.id.langMMZawgyi);
        assertEquals("mmz", rows("SELECT name FROM pos_language").get(0)[0]);
        String sell = "\u1031\u101b\u102c\u1004\u1039\u1038\u1001\u103a\u1019\u100a\u1039";
        // After saving Zawgyi, the drawer's Sell item and the action bar title must both show the
        // expected Zawgyi text.
        assertEquals(sell, ((NavigationView) pos.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_sell_layout).getTitle().toString());
        assertEquals(sell, pos.getTitle().toString());
        // Reopening Languages shows the saved choice checked.
        assertTrue(setting(pos, 2, Languages.class).langMMZawgyi.isChecked());
        pos = language(pos, R.id.langMMUnicode);
        assertEquals("\u101b\u1031\u102c\u1004\u103a\u1038\u1001\u103b\u1019\u100a\u103a", pos.getTitle().toString());
        pos = language(pos, R.id.langEnglish);
        assertEquals("Sell", pos.getTitle().toString());
    }

    @Test
    public void changedPasswordSignsInAndTheOldOneIsRefused() throws Exception {
        POS pos = openPos("agent1", "pass1", day(1), "am");
        ChangePassword c = setting(pos, 1, ChangePassword.class);
        // Checks run in order: an empty new password, then an empty confirmation, then a mismatch.
        // Each stops before reaching the server.
        c.submitBtn.performClick();
        assertEquals("Enter your new password!", toast());
        c.newPassLabel.setText("pw9");
        c.submitBtn.performClick();
        assertEquals("Enter your new confirm password!", toast());
        c.conPassLabel.setText("pw8");
        c.submitBtn.performClick();
        assertEquals("New Password & Confirm Password must be the same!", toast());
        // The refused attempts left the server's password unchanged.
        assertEquals("pass1", server.user("agent1").getString("password"));
        c.conPassLabel.setText("pw9");
        c.submitBtn.performClick();
        waitFor(() -> "Successfully changed new password.".equals(toast()));
        // A successful change clears the new-password field.
        assertEquals("", c.newPassLabel.getText().toString());
        open(pos, R.id.nav_logout_layout);
        follow(InitialVC.class);
        LogIn logIn = follow(LogIn.class);
        logIn.usernameLabel.setText("agent1");
        logIn.passwordLabel.setText("pass1");
        logIn.loginBtn.performClick();
        // After the change, the old password is refused and the new one leads on to SelectDate.
        waitFor(() -> "Incorrect username or password!".equals(toast()));
        logIn.passwordLabel.setText("pw9");
        logIn.loginBtn.performClick();
        follow(InitialVC.class);
        follow(SelectDate.class);
    }

    @Test
    public void printerIsAddedOnceEditedTestedAndDeleted() throws Exception {
        BluetoothPrinter printer = BluetoothPrinter.pair("BT-58");
        POS pos = openPos("agent1", "pass1", day(1), "am");
        // Printers is row 3. Add is reached from its menu.
        shadowOf(setting(pos, 3, Printers.class)).clickMenuItem(R.id.add_printer_btn);
        PrinterAdd add = follow(PrinterAdd.class);
        add.saveBtn.performClick();
        assertEquals("Please enter printer name!", toast());
        add.printerNameLabel.setText("Counter");
        add.saveBtn.performClick();
        // Saving needs a name first, then a chosen device.
        assertEquals("Please search bluetooth printer!", toast());
        add.searchBtn.performClick();
        // This tap turns auto print on, which is saved as "yes".
        add.autoPrintLabel.performClick();
        add.saveBtn.performClick();
        assertTrue(add.isFinishing());
        // The columns are name, series_name, auto_print, interface and paper_size.
        assertEquals("Counter BT-58 yes 3 58", String.join(" ", rows("SELECT * FROM printers").get(0)));
        Printers printers = setting(pos, 3, Printers.class);
        ListView list = printers.listView;
        assertEquals("Counter\nBT-58\n", texts(list.getAdapter().getView(0, null, list)));
        shadowOf(printers).clickMenuItem(R.id.add_printer_btn);
        // With one printer already stored, Add is refused and no screen starts.
        assertEquals("Please delete existing printer first before add new printer!", toast());
        assertNull(shadowOf(app()).getNextStartedActivity());

        list.performItemClick(null, 0, 0);
        PrinterEdit edit = follow(PrinterEdit.class);
        // The edit screen loads the saved name, device and auto print state.
        assertEquals("Counter BT-58 true", edit.printerNameLabel.getText() + " " + edit.btPrinterLabel.getText() + " " + edit.autoPrintLabel.isChecked());
        edit.printTestBtn.performClick();
        waitFor(printer::done);
        // Requiring more than 100 dark dots shows the test page really printed.
        assertTrue(printer.darkDots() > 100);
        edit.printerNameLabel.setText("Bar");
        // A second tap turns auto print off, which is saved as "no".
        edit.autoPrintLabel.performClick();
        edit.saveBtn.performClick();
        assertEquals("Successfully updated bluetooth printer.", toast());
        assertEquals("Bar BT-58 no", String.join(" ", rows("SELECT name, series_name, auto_print FROM printers").get(0)));

        list.performItemClick(null, 0, 0);
        edit = follow(PrinterEdit.class);
        shadowOf(edit).clickMenuItem(R.id.deletePrinter);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Successfully deleted printer.".equals(toast()));
        assertEquals(0, rows("SELECT * FROM printers").size());
    }

    /** Taps Search and picks the named device from the list of paired devices. */
    private static void pick(Button search, String name) {
        search.performClick();
        // With more than one paired device, Search shows a dialog listing their names.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Taps every row whose name matches. If none match, nothing is picked.
            if (name.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, 0);
            }
        }
    }

    @Test
    public void searchLetsTheUserPickThePrinterAmongPairedDevices() throws Exception {
        BluetoothPrinter.pair("BT-58");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice headset = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        shadowOf(headset).setName("Headset");
        // Copies the bonded set and adds a headset next to the stub printer, so two devices are
        // offered.
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(headset);
        shadowOf(adapter).setBondedDevices(bonded);
        launch();
        PrinterAdd add = Robolectric.buildActivity(PrinterAdd.class).setup().get();
        add.printerNameLabel.setText("Counter");
        // Each pick replaces the label, so the last one, BT-58, is what Save stores.
        for (String name : new String[] {"Headset", "BT-58"}) {
            pick(add.searchBtn, name);
            assertEquals(name, add.btPrinterLabel.getText().toString());
        }
        add.saveBtn.performClick();
        assertEquals("BT-58", rows("SELECT series_name FROM printers").get(0)[0]);
        PrinterEdit edit = Robolectric.buildActivity(PrinterEdit.class).setup().get();
        // The edit screen offers the same choice.
        pick(edit.searchBtn, "Headset");
        assertEquals("Headset", edit.btPrinterLabel.getText().toString());
    }

    @Test
    public void printerAddTestPrintReachesThePrinter() throws Exception {
        BluetoothPrinter printer = BluetoothPrinter.pair("BT-58");
        launch();
        PrinterAdd add = Robolectric.buildActivity(PrinterAdd.class).setup().get();
        add.findViewById(R.id.searchBtn).performClick();
        // Here BT-58 is the only paired device, and Search alone fills the label without a pick.
        waitFor(() -> ((EditText) add.findViewById(R.id.btPrinterLabel)).getText().toString().equals("BT-58"));
        add.findViewById(R.id.printTestBtn).performClick();
        waitFor(printer::done);
        // Writes the printed image under target so it can be looked at after the run.
        printer.save(new File("target/printer-test.png"));
        assertTrue(printer.darkDots() > 100);
    }

    @Test
    public void helpShowsHowToUseInTheChosenLanguage() throws Exception {
        POS pos = openPos("agent1", "pass1", day(1), "am");
        Help h = (Help) open(pos, R.id.nav_help_layout);
        // In English the title, heading and usage example read as given.
        assertEquals("Help How to use 12R1000", pos.getTitle() + " " + h.titleLabel.getText() + " " + h.middle2.getText());
        pos = language(pos, R.id.langMMUnicode);
        h = (Help) open(pos, R.id.nav_help_layout);
        // After switching to Myanmar Unicode, both the POS title and the Help heading change.
        assertEquals("အကူအညီ အသုံးပြုပုံ", pos.getTitle() + " " + h.titleLabel.getText());
    }
}

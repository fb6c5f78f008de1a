/*
 * Runs the sell screen. A custom keypad builds an entry string, Save parses it into one or more
 * two-digit numbers with stakes, and Send posts the collected list to the server, stores the
 * returned order in the local SQLite database and prints a voucher over Bluetooth. onCreateView
 * reads the language, session, login, keypad-feedback and printer settings from the database once,
 * wires every button, and starts a one-second ticker. The ticker shows the latest hot number and
 * makes the lock-time label blink as the lock time nears. Entries live in sellNumberList, taken
 * from the application object: assignValuetoMainObj appends to it, the adapter shows it newest
 * first and deletes from it, and loadSelectedNumber redraws it with its total. After a successful
 * send the voucher fields are set and printReceipt connects to the paired printer, where sendData
 * renders each line as a bitmap and bitmap2PrinterBytes packs it into printer row bytes.
 */
package com.zenvilor.lucky7;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.util.NumberUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * State is kept in fields so that the anonymous key listeners, the Volley callbacks, the dialog
 * listeners and the ticker runnable can all reach it. onCreateView resets the string fields and
 * reads them again from the database each time the view is built, so a rebuilt view always starts
 * from the stored settings rather than from the previous values.
 */
public class Sell extends Fragment {
    TextView selectDateAMPMLabel, lockTimeLabel, hotNumberLabel, totalTextLabel;
    EditText inputTextLabel;
    GlobalVariable gblVar;
    /**
     * keypad_options selects the feedback in keyPad, and loadedLang selects which text variant
     * every label, toast and dialog uses. logInServerId and logInUserId are copied from login_logs
     * and sent with every order. The three pVoucher fields are cleared when Send is pressed and
     * filled again only in the success branch, just before printReceipt, so that sendData can
     * print them.
     */
    String apiUrl, keypad_options, loadedLang, logInServerId, logInUserId, pVoucherDate, pVoucherPeriod, pVoucherGrandTotal;
    /**
     * order_id and order_numb identify the last order sent; sendData prints the number and uses
     * the id to look up the description rows. bt_printer_series_name is the paired device name
     * that findBT matches. bPlayLock and bPlayDate drive the lock-time ticker. sessPlayKU changes
     * both the stake rule in chkAmount and the divisor applied to the printed grand total.
     */
    String order_id, order_numb, bt_printer_series_name, bPlayLock, bPlayDate, sessPlayKU;
    ListView listView;
    View myView;
    /**
     * Replaced in onCreateView, on Send and in loadSelectedNumber by the list held on the
     * application object. loadSelectedNumber hands this same object to SellNumberListAdapter, so
     * the adapter's delete button and assignValuetoMainObj change the list that the screen draws
     * and totals.
     */
    ArrayList<SellNumberObj> sellNumberList = new ArrayList<>();
    Button buttonDeleteAction, buttonPAction, buttonRAction, buttonAAction, buttonFAction, buttonBAction, button7Action, button8Action;
    Button button9Action, buttonPlusAction, buttonWAction, buttonNAction, button4Action, button5Action, button6Action, buttonMinusAction;
    Button buttonXAction, buttonZAction, button1Action, button2Action, button3Action, buttonZeroAction, buttonZeroZeroAction, buttonSaveAction;
    Button buttonSendAction;
    Button buttonJAction, buttonEqualAction;
    MediaPlayer mPlay;
    /**
     * Text of the entry field, kept equal to it by setKeyInValue, by the two delete handlers and
     * by assignValuetoMainObj. The Save parser reads only this string and never the field, so any
     * path that edits the field must also update this value.
     */
    String localKeyInValue;
    /**
     * Lookup tables filled in onCreateView. Each shortcut in the Save handler walks one of them to
     * expand a single typed entry into many two-digit numbers, and the order of a table is the
     * order in which its parts are written.
     */
    String[] allNumberArray, evenNumberArray, oddNumberArray, WArray, NArray, XArray, plusPlusArray, minusMinusArray, plusMinusArray, minusPlusArray, plusAArray, minusAArray;
    /**
     * handler posts updateTask on the main thread once a second. The same pair is removed in
     * onDestroy and before the menu opens another screen, and posted again in onResume.
     */
    Handler handler;
    Runnable updateTask;
    Timer hotTimerObj = new Timer();
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Every findViewById call below goes through myView, so the layout has to be inflated
        // before any of them.
        myView = inflater.inflate(R.layout.sell_layout, container, false);

        // The application object supplies the API base URL and the list of entered numbers, which
        // this screen appends to, draws and clears.
        gblVar = (GlobalVariable) getActivity().getApplication();
        apiUrl = gblVar.apiUrlData();
        sellNumberList = gblVar.getSellNumberListData();

        // Defaults for when a table has no rows or a query fails. Keypad feedback falls back to
        // sound plus vibration, and every other value stays empty until a query below fills it.
        keypad_options = "sv";
        logInServerId = "";
        logInUserId = "";
        pVoucherDate = "";
        pVoucherPeriod = "";
        pVoucherGrandTotal = "";
        order_id = "";
        order_numb = "";
        bt_printer_series_name = "";
        bPlayLock = "";
        bPlayDate = "";
        sessPlayKU = "";

        // Reads the Bluetooth printer name from the rows of printers whose interface is '3'. A
        // failure is only logged and leaves the name empty.
        try {
            SQLiteDatabase myDB= getActivity().openOrCreateDatabase("Bzluckda", Context.MODE_PRIVATE, null);
            Cursor c = myDB.rawQuery("SELECT * FROM printers WHERE interface = '3'", null);
            int count = c.getCount();
            if (count > 0) {
                if (c.moveToFirst()) {
                    do {
                        // Each row overwrites the name, so with several matching rows the last one
                        // wins.
                        bt_printer_series_name = c.getString(1);
                    }
                    while (c.moveToNext());
                }
            }
            c.close();
            myDB.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        selectDateAMPMLabel = myView.findViewById(R.id.selectDateAMPMLabel);
        lockTimeLabel = myView.findViewById(R.id.lockTimeLabel);
        inputTextLabel = myView.findViewById(R.id.inputTextLabel);
        listView = myView.findViewById(R.id.listView);
        totalTextLabel = myView.findViewById(R.id.totalTextLabel);
        hotNumberLabel = myView.findViewById(R.id.hotNumberLabel);

        localKeyInValue = "";
        buttonDeleteAction = myView.findViewById(R.id.buttonDeleteAction);
        buttonPAction = myView.findViewById(R.id.buttonPAction);
        buttonRAction = myView.findViewById(R.id.buttonRAction);
        buttonAAction = myView.findViewById(R.id.buttonAAction);
        buttonFAction = myView.findViewById(R.id.buttonFAction);
        buttonBAction = myView.findViewById(R.id.buttonBAction);
        button7Action = myView.findViewById(R.id.button7Action);
        button8Action = myView.findViewById(R.id.button8Action);
        button9Action = myView.findViewById(R.id.button9Action);
        buttonPlusAction = myView.findViewById(R.id.buttonPlusAction);
        buttonWAction = myView.findViewById(R.id.buttonWAction);
        buttonNAction = myView.findViewById(R.id.buttonNAction);
        button4Action = myView.findViewById(R.id.button4Action);
        button5Action = myView.findViewById(R.id.button5Action);
        button6Action = myView.findViewById(R.id.button6Action);
        buttonMinusAction = myView.findViewById(R.id.buttonMinusAction);
        buttonXAction = myView.findViewById(R.id.buttonXAction);
        buttonZAction = myView.findViewById(R.id.buttonZAction);
        button1Action = myView.findViewById(R.id.button1Action);
        button2Action = myView.findViewById(R.id.button2Action);
        button3Action = myView.findViewById(R.id.button3Action);
        buttonZeroAction = myView.findViewById(R.id.buttonZeroAction);
        buttonZeroZeroAction = myView.findViewById(R.id.buttonZeroZeroAction);
        buttonSaveAction = myView.findViewById(R.id.buttonSaveAction);
        buttonSendAction = myView.findViewById(R.id.buttonSendAction);
        buttonJAction = myView.findViewById(R.id.buttonJAction);
        buttonEqualAction = myView.findViewById(R.id.buttonEqualAction);

        // A single player is created for the click sound and reused by keyPad on every press. The
        // error sound in the alert methods instead gets a new player per alert, which is released
        // when it finishes.
        mPlay = MediaPlayer.create(getActivity().getApplicationContext(), R.raw.uclick);

        // Single digits as strings. The A, F, B and P shortcuts join them into two-digit numbers,
        // so this order is the order of the expanded parts, for example 05, 15, ..., 95 for 'F5'.
        allNumberArray = new String [] {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
        evenNumberArray = new String [] {"0", "2", "4", "6", "8"};
        oddNumberArray = new String [] {"1", "3", "5", "7", "9"};
        // Ten numbers made of the five digit pairs that differ by 5, each followed by its reverse.
        // The W shortcut stakes every one of them, so 'W100' is charged 1000.
        WArray = new String[] {"05", "50", "16", "61", "27", "72", "38", "83", "49", "94"};
        // Ten fixed numbers, five digit pairs each followed by its reverse. The N shortcut stakes
        // all ten.
        NArray = new String[] {"07", "70", "18", "81", "24", "42", "35", "53", "69", "96"};
        // Twenty numbers whose two digits are neighbours on a 0 to 9 ring, 9 and 0 counting as
        // neighbours, each with its reverse. The X shortcut stakes all twenty, so 'X100' totals
        // 2000.
        XArray = new String[] {"12", "21", "23", "32", "34", "43", "45", "54", "56", "65", "67", "76", "78", "87", "89", "98", "09", "90", "01", "10"};
        // All 25 numbers whose two digits are both even; used by the '++' prefix.
        plusPlusArray = new String[] {"00", "02", "04", "06", "08", "20", "22", "24", "26", "28", "40", "42", "44", "46", "48", "60", "62", "64", "66", "68", "80", "82", "84", "86", "88"};
        // All 25 numbers whose two digits are both odd; used by the '--' prefix.
        minusMinusArray = new String[] {"11", "13", "15", "17", "19", "31", "33", "35", "37", "39", "51", "53", "55", "57", "59", "71", "73", "75", "77", "79", "91", "93", "95", "97", "99"};
        // All 25 numbers with an even first digit and an odd second digit; used by '+-'.
        plusMinusArray = new String[] {"01", "03", "05", "07", "09", "21", "23", "25", "27", "29", "41", "43", "45", "47", "49", "61", "63", "65", "67", "69", "81", "83", "85", "87", "89"};
        // All 25 numbers with an odd first digit and an even second digit; used by '-+'.
        minusPlusArray = new String[] {"10", "12", "14", "16", "18", "30", "32", "34", "36", "38", "50", "52", "54", "56", "58", "70", "72", "74", "76", "78", "90", "92", "94", "96", "98"};
        // The five doubles made of even digits; used by '+A'.
        plusAArray = new String[] {"00", "22", "44", "66", "88"};
        // The five doubles made of odd digits; used by '-A'.
        minusAArray = new String[] {"11", "33", "55", "77", "99"};

        // language setup
        loadedLang = "eng";
        // Takes column 0 of the last pos_language row. With no rows or on an error the code stays
        // 'eng', and because every language switch below tests only 'mmz' and 'mmu', any other
        // code also gets the English text.
        try {
            SQLiteDatabase myDB= getActivity().openOrCreateDatabase("Bzluckda", Context.MODE_PRIVATE, null);
            Cursor c = myDB.rawQuery("SELECT * FROM pos_language", null);
            int count = c.getCount();
            if (count > 0) {
                if (c.moveToFirst()) {
                    do {
                        loadedLang = c.getString(0);
                    }
                    while (c.moveToNext());
                }
            }
            c.close();
            myDB.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Sets the activity title in the font that matches the language code, with the span
        // covering the whole title. Only 'mmz' and 'mmu' get their own text and font; every other
        // code gets 'Sell' in the English font.
        if(loadedLang.equals("mmz")){
            Typeface zawgyifont = Typeface.createFromAsset(getActivity().getAssets(), "zawgyi_one.ttf");
            SpannableString spannableTitle = new SpannableString("\u1031\u101b\u102c\u1004\u1039\u1038\u1001\u103a\u1019\u100a\u1039");
            spannableTitle.setSpan (new CustomTypefaceSpan("" , zawgyifont), 0, spannableTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            getActivity().setTitle(spannableTitle);
        } else if(loadedLang.equals("mmu")) {
            Typeface zawgyifont = Typeface.createFromAsset(getActivity().getAssets(), "pyidaungsu.ttf");
            SpannableString spannableTitle = new SpannableString("\u101b\u1031\u102c\u1004\u103a\u1038\u1001\u103b\u1019\u100a\u103a");
            spannableTitle.setSpan (new CustomTypefaceSpan("" , zawgyifont), 0, spannableTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            getActivity().setTitle(spannableTitle);
        } else {
            Typeface numberfont = Typeface.createFromAsset(getActivity().getAssets(), "archivo_narrow.ttf");
            SpannableString spannableTitle = new SpannableString("Sell");
            spannableTitle.setSpan (new CustomTypefaceSpan("" , numberfont), 0, spannableTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            getActivity().setTitle(spannableTitle);
        }

        // One database pass reads the selected date and period, the lock time for that period, the
        // login ids and the keypad option. An exception anywhere skips the rest of the pass and
        // leaves the defaults set above, so, for example, a missing session table leaves bPlayLock
        // empty and the ticker's parse then fails each second, which is caught.
        try {
            SQLiteDatabase myDB= getActivity().openOrCreateDatabase("Bzluckda", Context.MODE_PRIVATE, null);
            Cursor c = myDB.rawQuery("SELECT * FROM sessionselected", null);
            if (c.moveToFirst()) {
                do {
                    String session_selected_date = c.getString(0);
                    String session_selected_am_pm = c.getString(1);

                    // Upper-casing affects only the label. bPlayDate keeps the stored date string,
                    // which the ticker compares with today's date formatted as 'yyyy-MM-dd', so
                    // the date is expected to be stored in that form.
                    selectDateAMPMLabel.setText(session_selected_date + " " + session_selected_am_pm.toUpperCase());
                    bPlayDate = session_selected_date;

                    // Runs once for each selected-session row. With several session rows, the last
                    // row's values win for sessPlayKU and for the lock time.
                    Cursor s = myDB.rawQuery("SELECT * FROM session", null);
                    if (s.moveToFirst()) {
                        do {
                            // Columns 11 and 12 hold the AM and PM lock times, and column 16 holds
                            // the value kept in sessPlayKU. The ticker later parses the chosen
                            // lock time with 'HH:mm:ss'.
                            String am_block_time = s.getString(11);
                            String pm_block_time = s.getString(12);
                            sessPlayKU = s.getString(16);

                            // A period other than 'am' or 'pm' leaves both the label and bPlayLock
                            // unchanged. Taking the first five characters turns '14:30:00' into
                            // '14:30' for display; a value shorter than five characters throws,
                            // and the outer catch absorbs it, skipping the rest of the pass.
                            if (session_selected_am_pm.equals("am")) {
                                lockTimeLabel.setText("Lock Time: " + am_block_time.substring(0, 5));
                                bPlayLock = am_block_time;
                            } else if (session_selected_am_pm.equals("pm")) {
                                lockTimeLabel.setText("Lock Time: " + pm_block_time.substring(0, 5));
                                bPlayLock = pm_block_time;
                            }
                        }
                        while (s.moveToNext());
                    }
                    s.close();

                    // Keeps the first two columns of the last login_logs row; both are sent in the
                    // body of every order.
                    Cursor l = myDB.rawQuery("SELECT * FROM login_logs", null);
                    if (l.moveToFirst()) {
                        do {
                            String serverid = l.getString(0);
                            String userid = l.getString(1);
                            logInServerId = serverid;
                            logInUserId = userid;
                        }
                        while (l.moveToNext());
                    }
                    l.close();
                }
                while (c.moveToNext());
            }
            c.close();

            // Column 0 of the last general_options row becomes the mode that keyPad checks: 's',
            // 'v', 'sv' or 'o'.
            Cursor k = myDB.rawQuery("SELECT * FROM general_options", null);
            int count = k.getCount();
            if (count > 0) {
                if (k.moveToFirst()) {
                    do {
                        keypad_options = k.getString(0);
                    }
                    while (k.moveToNext());
                }
            }
            k.close();

            myDB.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Every key handler calls keyPad before doing anything else, so the feedback plays even
        // when the key then changes nothing, as a delete with the caret at the start does.
        buttonDeleteAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keyPad();
                // Deletes the character just before the caret. `localKeyInValue` mirrors the field
                // text (see `setKeyInValue`), so the caret index lines up with the string index.
                // `deleteIndex` is −1 when the caret is at position 0, and nothing is deleted in that
                // case.
                int cursorPos = inputTextLabel.getSelectionStart();

                int deleteIndex = cursorPos - 1;
                if(deleteIndex >= 0 && localKeyInValue.length() > 0) {
                    StringBuilder strBuilder = new StringBuilder();
                    strBuilder.append(localKeyInValue);
                    strBuilder.deleteCharAt(deleteIndex);
                    localKeyInValue = strBuilder.toString();
                    inputTextLabel.setText(localKeyInValue);
                    inputTextLabel.setSelection(deleteIndex);
                }
            }
        });

        // Long-pressing delete empties the entry and puts the caret at position 0. Returning false
        // leaves the long press unconsumed, so the ordinary click also runs when the finger lifts;
        // with the field already empty, that click deletes nothing but still plays the keypad
        // feedback.
        buttonDeleteAction.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                localKeyInValue = "";
                inputTextLabel.setText(localKeyInValue);
                inputTextLabel.setSelection(inputTextLabel.getText().length());
                return false;
            }
        });

        // Each character key inserts its text at the caret through setKeyInValue, so a character
        // can be added in the middle of an entry. The letter and symbol keys only add characters;
        // they take on meaning when Save parses the string.
        buttonPAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keyPad();
                setKeyInValue("P");
            }
        });

        buttonRAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keyPad();
                setKeyInValue("R");
            }
        });

        buttonAAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keyPad();
                setKeyInValue("A");
            }
        });

        buttonFAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keyPad();
                setKeyInValue("F");
            }
        });

        buttonBAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keyPad();
                setKeyInValue("B");
            }
        });

        button7Action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keyPad();
                setKeyInValue("7");
            }
        });

        button8Action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keyPad();
                setKeyInValue("8");
            }
        });

        button9Action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keyPad();
                setKeyInValue("9");
            }
        });

        buttonPlusAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keyPad();
                setKeyInValue("+");
            }
        });

        buttonWAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keyPad();
                setKeyInValue("W");
            }
        });

        buttonNAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keyPad();
                setKeyInValue("N");
            }
        });

        button4Action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keyPad();
                setKeyInValue("4");
            }
        });

        button5Action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keyPad();
                setKeyInValue("5");
            }
        });

        button6Action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keyPad();
                setKeyInValue("6");
            }
        });

        buttonMinusAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keyPad();
                setKeyInValue("-");
            }
        });

        buttonXAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keyPad();
                setKeyInValue("X");
            }
        });

        buttonZAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keyPad();
                setKeyInValue("Z");
            }
        });

        button1Action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keyPad();
                setKeyInValue("1");
            }
        });

        button2Action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keyPad();
                setKeyInValue("2");
            }
        });

        button3Action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keyPad();
                setKeyInValue("3");
            }
        });

        buttonZeroAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keyPad();
                setKeyInValue("0");
            }
        });

        // The double-zero key inserts two characters in one step, while one delete press removes
        // only one character.
        buttonZeroZeroAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keyPad();
                setKeyInValue("00");
            }
        });

        // Save parses the whole entry and picks a form by its first character, then its first two
        // characters, then its second or third character, then the position of R, ZZ, Z, J or '=',
        // in that order. A valid entry becomes one list item through assignValuetoMainObj, built
        // from the key shown to the user, a comma-separated list of 'number-amount' parts and the
        // subtotal. An invalid entry plays the error sound and shows wrongKeyInAlert, and the
        // entry stays in the field so it can be corrected.
        buttonSaveAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keyPad();
                // An empty entry skips parsing and goes to the toast in the final else branch.
                if(localKeyInValue.length() > 0) {
                    String firstValue = localKeyInValue.substring(0, 1);
                    // An entry starting with '@' matches no branch, so Save does nothing for it,
                    // not even an alert.
                    if (!firstValue.equals("@")) {
                        // X followed by an amount stakes every number in XArray. Worked: 'X100'
                        // yields twenty parts '12-100,21-100,...,10-100', loopCount 20, and a
                        // subtotal of 100 × 20 = 2000. A bare 'X', a non-numeric amount, or an
                        // amount that chkAmount rejects each show the invalid-number alert.
                        if (firstValue.equals("X")) {
                            if(localKeyInValue.length() > 1) {
                                String keyAmountValue = localKeyInValue.substring(1);
                                if(NumberUtils.isNumeric(keyAmountValue)) {
                                    if(chkAmount(keyAmountValue)) {
                                        String allNumb = "";
                                        int loopCount = 0;
                                        // Each pass appends one 'number-amount,' part and counts
                                        // it. loopCount is the multiplier for the subtotal, so it
                                        // must grow exactly once per appended part, as it does in
                                        // every expanding loop below.
                                        for (int i = 0; i < XArray.length; i++) {
                                            allNumb += XArray[i] + "-" + keyAmountValue + ",";
                                            loopCount += 1;
                                        }
                                        // Removes the trailing comma left by the loop; the same
                                        // trim follows every expanding loop below.
                                        if (allNumb.length() > 0) {
                                            allNumb = allNumb.substring(0, allNumb.length() - 1);
                                        }
                                        // The subtotal is amount × parts, formatted with no
                                        // decimals in the US locale. The stored string therefore
                                        // has no grouping separators and parses back with
                                        // Double.parseDouble when Send and loadSelectedNumber add
                                        // up the totals.
                                        Double dblSubTotal = (Double.parseDouble(keyAmountValue)) * loopCount;
                                        String subTotal = String.format(Locale.US, "%.0f", dblSubTotal);
                                        assignValuetoMainObj(localKeyInValue, allNumb, subTotal);
                                    } else {
                                        wrongKeyInAlert();
                                        Log.e("Status", "NOT OK");
                                    }
                                } else {
                                    wrongKeyInAlert();
                                    Log.e("Status", "NOT OK");
                                }
                            } else {
                                wrongKeyInAlert();
                                Log.e("Status", "NOT OK");
                            }
                        } else if (firstValue.equals("N")) {
                            if(localKeyInValue.length() > 1) {
                                String keyAmountValue = localKeyInValue.substring(1);
                                if(NumberUtils.isNumeric(keyAmountValue)) {
                                    if(chkAmount(keyAmountValue)) {
                                        String allNumb = "";
                                        int loopCount = 0;
                                        for (int i = 0; i < NArray.length; i++) {
                                            allNumb += NArray[i] + "-" + keyAmountValue + ",";
                                            loopCount += 1;
                                        }
                                        if (allNumb.length() > 0) {
                                            allNumb = allNumb.substring(0, allNumb.length() - 1);
                                        }
                                        Double dblSubTotal = (Double.parseDouble(keyAmountValue)) * loopCount;
                                        String subTotal = String.format(Locale.US, "%.0f", dblSubTotal);
                                        assignValuetoMainObj(localKeyInValue, allNumb, subTotal);
                                    } else {
                                        wrongKeyInAlert();
                                        Log.e("Status", "NOT OK");
                                    }
                                } else {
                                    wrongKeyInAlert();
                                    Log.e("Status", "NOT OK");
                                }
                            } else {
                                wrongKeyInAlert();
                                Log.e("Status", "NOT OK");
                            }
                        } else if (firstValue.equals("W")) {
                            if(localKeyInValue.length() > 1) {
                                String keyAmountValue = localKeyInValue.substring(1);
                                if(NumberUtils.isNumeric(keyAmountValue)) {
                                    if(chkAmount(keyAmountValue)) {
                                        String allNumb = "";
                                        int loopCount = 0;
                                        for (int i = 0; i < WArray.length; i++) {
                                            allNumb += WArray[i] + "-" + keyAmountValue + ",";
                                            loopCount += 1;
                                        }
                                        if (allNumb.length() > 0) {
                                            allNumb = allNumb.substring(0, allNumb.length() - 1);
                                        }
                                        Double dblSubTotal = (Double.parseDouble(keyAmountValue)) * loopCount;
                                        String subTotal = String.format(Locale.US, "%.0f", dblSubTotal);
                                        assignValuetoMainObj(localKeyInValue, allNumb, subTotal);
                                    } else {
                                        wrongKeyInAlert();
                                        Log.e("Status", "NOT OK");
                                    }
                                } else {
                                    wrongKeyInAlert();
                                    Log.e("Status", "NOT OK");
                                }
                            } else {
                                wrongKeyInAlert();
                                Log.e("Status", "NOT OK");
                            }
                        } else if (firstValue.equals("A")) {
                            if(localKeyInValue.length() > 1) {
                                String keyAmountValue = localKeyInValue.substring(1);
                                if(NumberUtils.isNumeric(keyAmountValue)) {
                                    if(chkAmount(keyAmountValue)) {
                                        String allNumb = "";
                                        int loopCount = 0;
                                        for (int i = 0; i < allNumberArray.length; i++) {
                                            // Repeating the digit builds '00', '11' and so on, so
                                            // no separate table of doubles is needed for this
                                            // form.
                                            String twoDigit = allNumberArray[i] + allNumberArray[i];
                                            allNumb += twoDigit + "-" + keyAmountValue + ",";
                                            loopCount += 1;
                                        }
                                        if (allNumb.length() > 0) {
                                            allNumb = allNumb.substring(0, allNumb.length() - 1);
                                        }
                                        Double dblSubTotal = (Double.parseDouble(keyAmountValue)) * loopCount;
                                        String subTotal = String.format(Locale.US, "%.0f", dblSubTotal);
                                        assignValuetoMainObj(localKeyInValue, allNumb, subTotal);
                                    } else {
                                        wrongKeyInAlert();
                                        Log.e("Status", "NOT OK");
                                    }
                                } else {
                                    wrongKeyInAlert();
                                    Log.e("Status", "NOT OK");
                                }
                            } else {
                                wrongKeyInAlert();
                                Log.e("Status", "NOT OK");
                            }
                        } else if (firstValue.equals("F")) {
                            if(localKeyInValue.length() > 2) {
                                String numberValue = String.valueOf(localKeyInValue.charAt(1));
                                String keyAmountValue = localKeyInValue.substring(2);
                                if(NumberUtils.isNumeric(numberValue)) {
                                    if(NumberUtils.isNumeric(keyAmountValue)) {
                                        if(chkAmount(keyAmountValue)) {
                                            String allNumb = "";
                                            int loopCount = 0;
                                            for (int i = 0; i < allNumberArray.length; i++) {
                                                String twoDigit = allNumberArray[i] + numberValue;
                                                allNumb += twoDigit + "-" + keyAmountValue + ",";
                                                loopCount += 1;
                                            }
                                            if (allNumb.length() > 0) {
                                                allNumb = allNumb.substring(0, allNumb.length() - 1);
                                            }
                                            Double dblSubTotal = (Double.parseDouble(keyAmountValue)) * loopCount;
                                            String subTotal = String.format(Locale.US, "%.0f", dblSubTotal);
                                            assignValuetoMainObj(localKeyInValue, allNumb, subTotal);
                                        } else {
                                            wrongKeyInAlert();
                                            Log.e("Status", "NOT OK");
                                        }
                                    } else {
                                        wrongKeyInAlert();
                                        Log.e("Status", "NOT OK");
                                    }
                                } else {
                                    wrongKeyInAlert();
                                    Log.e("Status", "NOT OK");
                                }
                            } else {
                                wrongKeyInAlert();
                                Log.e("Status", "NOT OK");
                            }
                        } else if (localKeyInValue.length() > 1) {
                            String secondValue = String.valueOf(localKeyInValue.charAt(1));
                            String plusPlusValue = localKeyInValue.substring(0, 2);
                            // '++' followed by an amount stakes the 25 numbers whose digits are
                            // both even; '++10' gives 25 parts and a subtotal of 250.
                            if (plusPlusValue.equals("++")) {
                                if(localKeyInValue.length() > 2) {
                                    String keyAmountValue = localKeyInValue.substring(2);
                                    if(NumberUtils.isNumeric(keyAmountValue)) {
                                        if(chkAmount(keyAmountValue)) {
                                            String allNumb = "";
                                            int loopCount = 0;
                                            for (int i = 0; i < plusPlusArray.length; i++) {
                                                allNumb += plusPlusArray[i] + "-" + keyAmountValue + ",";
                                                loopCount += 1;
                                            }
                                            if (allNumb.length() > 0) {
                                                allNumb = allNumb.substring(0, allNumb.length() - 1);
                                            }
                                            Double dblSubTotal = (Double.parseDouble(keyAmountValue)) * loopCount;
                                            String subTotal = String.format(Locale.US, "%.0f", dblSubTotal);
                                            assignValuetoMainObj(localKeyInValue, allNumb, subTotal);
                                        } else {
                                            wrongKeyInAlert();
                                            Log.e("Status", "NOT OK");
                                        }
                                    } else {
                                        wrongKeyInAlert();
                                        Log.e("Status", "NOT OK");
                                    }
                                } else {
                                    wrongKeyInAlert();
                                    Log.e("Status", "NOT OK");
                                }
                            } else if (plusPlusValue.equals("--")) {
                                if(localKeyInValue.length() > 2) {
                                    String keyAmountValue = localKeyInValue.substring(2);
                                    if(NumberUtils.isNumeric(keyAmountValue)) {
                                        if(chkAmount(keyAmountValue)) {
                                            String allNumb = "";
                                            int loopCount = 0;
                                            for (int i = 0; i < minusMinusArray.length; i++) {
                                                allNumb += minusMinusArray[i] + "-" + keyAmountValue + ",";
                                                loopCount += 1;
                                            }
                                            if (allNumb.length() > 0) {
                                                allNumb = allNumb.substring(0, allNumb.length() - 1);
                                            }
                                            Double dblSubTotal = (Double.parseDouble(keyAmountValue)) * loopCount;
                                            String subTotal = String.format(Locale.US, "%.0f", dblSubTotal);
                                            assignValuetoMainObj(localKeyInValue, allNumb, subTotal);
                                        } else {
                                            wrongKeyInAlert();
                                            Log.e("Status", "NOT OK");
                                        }
                                    } else {
                                        wrongKeyInAlert();
                                        Log.e("Status", "NOT OK");
                                    }
                                } else {
                                    wrongKeyInAlert();
                                    Log.e("Status", "NOT OK");
                                }
                            } else if (plusPlusValue.equals("+-")) {
                                if(localKeyInValue.length() > 2) {
                                    String keyAmountValue = localKeyInValue.substring(2);
                                    if(NumberUtils.isNumeric(keyAmountValue)) {
                                        if(chkAmount(keyAmountValue)) {
                                            String allNumb = "";
                                            int loopCount = 0;
                                            for (int i = 0; i < plusMinusArray.length; i++) {
                                                allNumb += plusMinusArray[i] + "-" + keyAmountValue + ",";
                                                loopCount += 1;
                                            }
                                            if (allNumb.length() > 0) {
                                                allNumb = allNumb.substring(0, allNumb.length() - 1);
                                            }
                                            Double dblSubTotal = (Double.parseDouble(keyAmountValue)) * loopCount;
                                            String subTotal = String.format(Locale.US, "%.0f", dblSubTotal);
                                            assignValuetoMainObj(localKeyInValue, allNumb, subTotal);
                                        } else {
                                            wrongKeyInAlert();
                                            Log.e("Status", "NOT OK");
                                        }
                                    } else {
                                        wrongKeyInAlert();
                                        Log.e("Status", "NOT OK");
                                    }
                                } else {
                                    wrongKeyInAlert();
                                    Log.e("Status", "NOT OK");
                                }
                            } else if (plusPlusValue.equals("-+")) {
                                if(localKeyInValue.length() > 2) {
                                    String keyAmountValue = localKeyInValue.substring(2);
                                    if(NumberUtils.isNumeric(keyAmountValue)) {
                                        if(chkAmount(keyAmountValue)) {
                                            String allNumb = "";
                                            int loopCount = 0;
                                            for (int i = 0; i < minusPlusArray.length; i++) {
                                                allNumb += minusPlusArray[i] + "-" + keyAmountValue + ",";
                                                loopCount += 1;
                                            }
                                            if (allNumb.length() > 0) {
                                                allNumb = allNumb.substring(0, allNumb.length() - 1);
                                            }
                                            Double dblSubTotal = (Double.parseDouble(keyAmountValue)) * loopCount;
                                            String subTotal = String.format(Locale.US, "%.0f", dblSubTotal);
                                            assignValuetoMainObj(localKeyInValue, allNumb, subTotal);
                                        } else {
                                            wrongKeyInAlert();
                                            Log.e("Status", "NOT OK");
                                        }
                                    } else {
                                        wrongKeyInAlert();
                                        Log.e("Status", "NOT OK");
                                    }
                                } else {
                                    wrongKeyInAlert();
                                    Log.e("Status", "NOT OK");
                                }
                            } else if (plusPlusValue.equals("+A")) {
                                String keyAmountValue = localKeyInValue.substring(2);
                                if(NumberUtils.isNumeric(keyAmountValue)) {
                                    if(chkAmount(keyAmountValue)) {
                                        String allNumb = "";
                                        int loopCount = 0;
                                        for (int i = 0; i < plusAArray.length; i++) {
                                            allNumb += plusAArray[i] + "-" + keyAmountValue + ",";
                                            loopCount += 1;
                                        }
                                        if (allNumb.length() > 0) {
                                            allNumb = allNumb.substring(0, allNumb.length() - 1);
                                        }
                                        Double dblSubTotal = (Double.parseDouble(keyAmountValue)) * loopCount;
                                        String subTotal = String.format(Locale.US, "%.0f", dblSubTotal);
                                        assignValuetoMainObj(localKeyInValue, allNumb, subTotal);
                                    } else {
                                        wrongKeyInAlert();
                                        Log.e("Status", "NOT OK");
                                    }
                                } else {
                                    wrongKeyInAlert();
                                    Log.e("Status", "NOT OK");
                                }
                            } else if (plusPlusValue.equals("-A")) {
                                String keyAmountValue = localKeyInValue.substring(2);
                                if(NumberUtils.isNumeric(keyAmountValue)) {
                                    if(chkAmount(keyAmountValue)) {
                                        String allNumb = "";
                                        int loopCount = 0;
                                        for (int i = 0; i < minusAArray.length; i++) {
                                            allNumb += minusAArray[i] + "-" + keyAmountValue + ",";
                                            loopCount += 1;
                                        }
                                        if (allNumb.length() > 0) {
                                            allNumb = allNumb.substring(0, allNumb.length() - 1);
                                        }
                                        Double dblSubTotal = (Double.parseDouble(keyAmountValue)) * loopCount;
                                        String subTotal = String.format(Locale.US, "%.0f", dblSubTotal);
                                        assignValuetoMainObj(localKeyInValue, allNumb, subTotal);
                                    } else {
                                        wrongKeyInAlert();
                                        Log.e("Status", "NOT OK");
                                    }
                                } else {
                                    wrongKeyInAlert();
                                    Log.e("Status", "NOT OK");
                                }
                            } else if (secondValue.equals("F")) {
                                if(localKeyInValue.length() > 2) {
                                    String numberValue = String.valueOf(localKeyInValue.charAt(0));
                                    String keyAmountValue = localKeyInValue.substring(2);
                                    if(NumberUtils.isNumeric(numberValue)) {
                                        if(NumberUtils.isNumeric(keyAmountValue)) {
                                            if(chkAmount(keyAmountValue)) {
                                                String allNumb = "";
                                                int loopCount = 0;
                                                for (int i = 0; i < allNumberArray.length; i++) {
                                                    String twoDigit = numberValue + allNumberArray[i];
                                                    allNumb += twoDigit + "-" + keyAmountValue + ",";
                                                    loopCount += 1;
                                                }
                                                if (allNumb.length() > 0) {
                                                    allNumb = allNumb.substring(0, allNumb.length() - 1);
                                                }
                                                Double dblSubTotal = (Double.parseDouble(keyAmountValue)) * loopCount;
                                                String subTotal = String.format(Locale.US, "%.0f", dblSubTotal);
                                                assignValuetoMainObj(localKeyInValue, allNumb, subTotal);
                                            } else {
                                                wrongKeyInAlert();
                                                Log.e("Status", "NOT OK");
                                            }
                                        } else {
                                            wrongKeyInAlert();
                                            Log.e("Status", "NOT OK");
                                        }
                                    } else {
                                        wrongKeyInAlert();
                                        Log.e("Status", "NOT OK");
                                    }
                                } else {
                                    wrongKeyInAlert();
                                    Log.e("Status", "NOT OK");
                                }
                            } else if (secondValue.equals("B")) {
                                if(localKeyInValue.length() > 2) {
                                    // indexOf finds the first B, which in this branch is the
                                    // second character, so the amount is everything after it.
                                    int stringLocation = localKeyInValue.indexOf("B");
                                    String sumValue = localKeyInValue.substring(0, 1);
                                    String keyAmountValue = localKeyInValue.substring(stringLocation + 1);
                                    if(NumberUtils.isNumeric(sumValue)) {
                                        if(NumberUtils.isNumeric(keyAmountValue)) {
                                            if(chkAmount(keyAmountValue)) {
                                                // The double loop visits all 100 ordered pairs. The
                                                // first test keeps pairs whose sum equals the digit,
                                                // and each later test adds pairs whose sum is ten
                                                // higher for one particular digit. No test covers a
                                                // sum of 19, so '9B' collects only the ten pairs
                                                // that sum to 9.
                                                int sumIntValue = Integer.parseInt(sumValue);
                                                String allNumb = "";
                                                int loopCount = 0;
                                                for (int i = 0; i < allNumberArray.length; i++) {
                                                    for (int h = 0; h < allNumberArray.length; h++) {
                                                        String firstDigit = allNumberArray[i];
                                                        String secondVal = allNumberArray[h];
                                                        int addValue = Integer.parseInt(firstDigit) + Integer.parseInt(secondVal);
                                                        if (addValue == sumIntValue) {
                                                            String twoDigit = firstDigit + secondVal;
                                                            allNumb += twoDigit + "-" + keyAmountValue + ",";
                                                            loopCount += 1;
                                                        }
                                                        // For a given entry only the test for its own digit
                                                        // can fire, and a pair's sum can't equal both the
                                                        // digit and ten more than it, so no pair is written
                                                        // twice.
                                                        if (sumValue.equals("0") && addValue == 10) {
                                                            String twoDigit = firstDigit + secondVal;
                                                            allNumb += twoDigit + "-" + keyAmountValue + ",";
                                                            loopCount += 1;
                                                        }
                                                        if (sumValue.equals("1") && addValue == 11) {
                                                            String twoDigit = firstDigit + secondVal;
                                                            allNumb += twoDigit + "-" + keyAmountValue + ",";
                                                            loopCount += 1;
                                                        }
                                                        if (sumValue.equals("2") && addValue == 12) {
                                                            String twoDigit = firstDigit + secondVal;
                                                            allNumb += twoDigit + "-" + keyAmountValue + ",";
                                                            loopCount += 1;
                                                        }
                                                        if (sumValue.equals("3") && addValue == 13) {
                                                            String twoDigit = firstDigit + secondVal;
                                                            allNumb += twoDigit + "-" + keyAmountValue + ",";
                                                            loopCount += 1;
                                                        }
                                                        if (sumValue.equals("4") && addValue == 14) {
                                                            String twoDigit = firstDigit + secondVal;
                                                            allNumb += twoDigit + "-" + keyAmountValue + ",";
                                                            loopCount += 1;
                                                        }
                                                        if (sumValue.equals("5") && addValue == 15) {
                                                            String twoDigit = firstDigit + secondVal;
                                                            allNumb += twoDigit + "-" + keyAmountValue + ",";
                                                            loopCount += 1;
                                                        }
                                                        if (sumValue.equals("6") && addValue == 16) {
                                                            String twoDigit = firstDigit + secondVal;
                                                            allNumb += twoDigit + "-" + keyAmountValue + ",";
                                                            loopCount += 1;
                                                        }
                                                        if (sumValue.equals("7") && addValue == 17) {
                                                            String twoDigit = firstDigit + secondVal;
                                                            allNumb += twoDigit + "-" + keyAmountValue + ",";
                                                            loopCount += 1;
                                                        }
                                                        if (sumValue.equals("8") && addValue == 18) {
                                                            String twoDigit = firstDigit + secondVal;
                                                            allNumb += twoDigit + "-" + keyAmountValue + ",";
                                                            loopCount += 1;
                                                        }
                                                    }
                                                }
                                                if (allNumb.length() > 0) {
                                                    allNumb = allNumb.substring(0, allNumb.length() - 1);
                                                }

                                                // Rewrites the shown key to name both sums, so
                                                // '5B100' is listed as '5/15B100'. Digit 9 has no
                                                // case here and keeps the key as typed.
                                                if(sumValue.equals("0")){
                                                    localKeyInValue = "0/10B" + keyAmountValue;
                                                } else if(sumValue.equals("1")){
                                                    localKeyInValue = "1/11B" + keyAmountValue;
                                                } else if(sumValue.equals("2")){
                                                    localKeyInValue = "2/12B" + keyAmountValue;
                                                } else if(sumValue.equals("3")){
                                                    localKeyInValue = "3/13B" + keyAmountValue;
                                                } else if(sumValue.equals("4")){
                                                    localKeyInValue = "4/14B" + keyAmountValue;
                                                } else if(sumValue.equals("5")){
                                                    localKeyInValue = "5/15B" + keyAmountValue;
                                                } else if(sumValue.equals("6")){
                                                    localKeyInValue = "6/16B" + keyAmountValue;
                                                } else if(sumValue.equals("7")){
                                                    localKeyInValue = "7/17B" + keyAmountValue;
                                                } else if(sumValue.equals("8")){
                                                    localKeyInValue = "8/18B" + keyAmountValue;
                                                }

                                                // The subtotal uses the number of pairs actually
                                                // found, which works out to 10 for every digit. For
                                                // example, 0 gives 00 plus nine pairs summing to 10,
                                                // 4 gives five pairs plus five summing to 14, and 8
                                                // gives nine pairs plus 99.
                                                Double dblSubTotal = (Double.parseDouble(keyAmountValue)) * loopCount;
                                                String subTotal = String.format(Locale.US, "%.0f", dblSubTotal);
                                                assignValuetoMainObj(localKeyInValue, allNumb, subTotal);
                                            } else {
                                                wrongKeyInAlert();
                                                Log.e("Status", "NOT OK");
                                            }
                                        } else {
                                            wrongKeyInAlert();
                                            Log.e("Status", "NOT OK");
                                        }
                                    } else {
                                        wrongKeyInAlert();
                                        Log.e("Status", "NOT OK");
                                    }
                                } else {
                                    wrongKeyInAlert();
                                    Log.e("Status", "NOT OK");
                                }
                            } else if (secondValue.equals("P")) {
                                if(localKeyInValue.length() > 2) {
                                    int stringLocation = localKeyInValue.indexOf("P");
                                    String referValue = localKeyInValue.substring(0, 1);
                                    String keyAmountValue = localKeyInValue.substring(stringLocation + 1);
                                    if(NumberUtils.isNumeric(referValue)) {
                                        if(NumberUtils.isNumeric(keyAmountValue)) {
                                            if(chkAmount(keyAmountValue)) {
                                                // The double is skipped in both loops and appended
                                                // once at the end, so it is neither written nor
                                                // charged twice.
                                                String referValueDbl = referValue + referValue;
                                                String allNumb = "";
                                                int loopCount = 0;
                                                for (int i = 0; i < allNumberArray.length; i++) {
                                                    String pairValue = allNumberArray[i] + referValue;
                                                    if (!pairValue.equals(referValueDbl)) {
                                                        allNumb += pairValue + "-" + keyAmountValue + ",";
                                                        loopCount += 1;
                                                    }
                                                }
                                                for (int i = 0; i < allNumberArray.length; i++) {
                                                    String pairValue = referValue + allNumberArray[i];
                                                    if (!pairValue.equals(referValueDbl)) {
                                                        allNumb += pairValue + "-" + keyAmountValue + ",";
                                                        loopCount += 1;
                                                    }
                                                }
                                                // Appended last with no trailing comma, which is why
                                                // this branch has no trim step.
                                                allNumb += referValueDbl + "-" + keyAmountValue;
                                                loopCount += 1;
                                                Double dblSubTotal = (Double.parseDouble(keyAmountValue)) * loopCount;
                                                String subTotal = String.format(Locale.US, "%.0f", dblSubTotal);
                                                assignValuetoMainObj(localKeyInValue, allNumb, subTotal);
                                            } else {
                                                wrongKeyInAlert();
                                                Log.e("Status", "NOT OK");
                                            }
                                        } else {
                                            wrongKeyInAlert();
                                            Log.e("Status", "NOT OK");
                                        }
                                    } else {
                                        wrongKeyInAlert();
                                        Log.e("Status", "NOT OK");
                                    }
                                } else {
                                    wrongKeyInAlert();
                                    Log.e("Status", "NOT OK");
                                }
                            } else if(localKeyInValue.length() > 2) {
                                String thirdValue = String.valueOf(localKeyInValue.charAt(2));
                                // Two digits, then R, then the amount stakes the number and its
                                // reverse at the same amount. '12R100' gives '12-100,21-100' and a
                                // subtotal of 200. A double such as '11R100' has no distinct
                                // reverse and is rejected.
                                if (thirdValue.equals("R")) {
                                    if(localKeyInValue.length() > 3) {
                                        String numberValue = localKeyInValue.substring(0, 2);
                                        String keyAmountValue = localKeyInValue.substring(3);
                                        if(NumberUtils.isNumeric(numberValue)) {
                                            if(NumberUtils.isNumeric(keyAmountValue)) {
                                                if(chkAmount(keyAmountValue)) {
                                                    String firstVal = String.valueOf(numberValue.charAt(0));
                                                    String secondVal = String.valueOf(numberValue.charAt(1));
                                                    if (firstVal.equals(secondVal)) {
                                                        wrongKeyInAlert();
                                                        Log.e("Status", "NOT OK");
                                                    } else {
                                                        String firstPrint = secondVal + firstVal;
                                                        // The factor is fixed at 2 because exactly two parts
                                                        // are written.
                                                        Double rSubTotal = (Double.parseDouble(keyAmountValue)) * 2;
                                                        String subTotal = String.format(Locale.US, "%.0f", rSubTotal);
                                                        String allNumb = numberValue + "-" + keyAmountValue + "," + firstPrint + "-" + keyAmountValue;
                                                        assignValuetoMainObj(localKeyInValue, allNumb, subTotal);
                                                    }
                                                } else {
                                                    wrongKeyInAlert();
                                                    Log.e("Status", "NOT OK");
                                                }
                                            } else {
                                                wrongKeyInAlert();
                                                Log.e("Status", "NOT OK");
                                            }
                                        } else {
                                            wrongKeyInAlert();
                                            Log.e("Status", "NOT OK");
                                        }
                                    } else {
                                        wrongKeyInAlert();
                                        Log.e("Status", "NOT OK");
                                    }
                                } else if (!thirdValue.equals("B")) {
                                    int checkRValue = localKeyInValue.indexOf("R");
                                    int checkEqualValue = localKeyInValue.indexOf("=");

                                    // An R after the first two digits, with no '=', means two
                                    // digits, a first amount, R, then a second amount for the
                                    // reverse. Worked: '12100R50' gives '12-100,21-50' and a
                                    // subtotal of 150. Both amounts must pass chkAmount, and the
                                    // two digits must differ.
                                    if (checkRValue >= 2 && checkEqualValue == -1) {
                                        String numberValue = localKeyInValue.substring(0, 2);
                                        if(NumberUtils.isNumeric(numberValue)) {
                                            String firstVal = String.valueOf(numberValue.charAt(1));
                                            String secondVal = String.valueOf(numberValue.charAt(0));
                                            String firstPrint = firstVal + secondVal;

                                            // The first amount runs from index 2 up to the R, and
                                            // the second runs from just after the R to the end.
                                            String keyAmountValue = localKeyInValue.substring(2, checkRValue);
                                            String keySecondAmountValue = localKeyInValue.substring(checkRValue + 1);
                                            if(NumberUtils.isNumeric(keyAmountValue)) {
                                                if(NumberUtils.isNumeric(keySecondAmountValue)) {
                                                    if(chkAmount(keyAmountValue)) {
                                                        if(chkAmount(keySecondAmountValue)) {
                                                            if (firstVal.equals(secondVal)) {
                                                                wrongKeyInAlert();
                                                                Log.e("Status", "NOT OK");
                                                            } else {
                                                                Double dblOne = Double.parseDouble(keyAmountValue);
                                                                Double dblTwo = Double.parseDouble(keySecondAmountValue);
                                                                // Each amount is used once, so the subtotal is
                                                                // simply their sum.
                                                                Double rSubTotal = dblOne + dblTwo;
                                                                String subTotal = String.format(Locale.US, "%.0f", rSubTotal);
                                                                String allNumb = numberValue + "-" + keyAmountValue + "," + firstPrint + "-" + keySecondAmountValue;
                                                                assignValuetoMainObj(localKeyInValue, allNumb, subTotal);
                                                            }
                                                        } else {
                                                            wrongKeyInAlert();
                                                            Log.e("Status", "NOT OK");
                                                        }
                                                    } else {
                                                        wrongKeyInAlert();
                                                        Log.e("Status", "NOT OK");
                                                    }
                                                } else {
                                                    wrongKeyInAlert();
                                                    Log.e("Status", "NOT OK");
                                                }
                                            } else {
                                                wrongKeyInAlert();
                                                Log.e("Status", "NOT OK");
                                            }
                                        } else {
                                            wrongKeyInAlert();
                                            Log.e("Status", "NOT OK");
                                        }
                                    } else {
                                        // With no R form matched, digits followed by 'ZZ' and an
                                        // amount stake every ordered pair of the typed digits,
                                        // doubles included. Worked: '123ZZ100' gives 11, 12, 13,
                                        // 21, 22, 23, 31, 32, 33, which is nine parts and 900. At
                                        // least three characters must come before 'ZZ'.
                                        int checkZZValue = localKeyInValue.indexOf("ZZ");
                                        if (checkZZValue > 2) {
                                            String allInputValue = localKeyInValue.substring(0, checkZZValue);
                                            String keySecondAmountValue = localKeyInValue.substring(checkZZValue + 2);
                                            if(NumberUtils.isNumeric(allInputValue)) {
                                                if(NumberUtils.isNumeric(keySecondAmountValue)) {
                                                    if(chkAmount(keySecondAmountValue)) {
                                                        // The characters are copied into an array so the
                                                        // nested loops below can index the first and second
                                                        // positions independently.
                                                        char[] allInputCharValue = new char[allInputValue.length()];
                                                        String allNumb = "";
                                                        int loopCount = 0;
                                                        for (int d = 0; d < allInputValue.length(); d++) {
                                                            allInputCharValue[d] = allInputValue.charAt(d);
                                                        }
                                                        for (int k = 0; k < allInputCharValue.length; k++) {
                                                            String firstVal = String.valueOf(allInputCharValue[k]);
                                                            for (int j = 0; j < allInputCharValue.length; j++) {
                                                                String secondVal = String.valueOf(allInputCharValue[j]);
                                                                String firstPrint = firstVal + secondVal;
                                                                allNumb += firstPrint + "-" + keySecondAmountValue + ",";
                                                                loopCount += 1;
                                                            }
                                                        }
                                                        if (allNumb.length() > 0) {
                                                            allNumb = allNumb.substring(0, allNumb.length() - 1);
                                                        }
                                                        Double dblSubTotal = (Double.parseDouble(keySecondAmountValue)) * loopCount;
                                                        String subTotal = String.format(Locale.US, "%.0f", dblSubTotal);
                                                        assignValuetoMainObj(localKeyInValue, allNumb, subTotal);
                                                    } else {
                                                        wrongKeyInAlert();
                                                        Log.e("Status", "NOT OK");
                                                    }
                                                } else {
                                                    wrongKeyInAlert();
                                                    Log.e("Status", "NOT OK");
                                                }
                                            } else {
                                                wrongKeyInAlert();
                                                Log.e("Status", "NOT OK");
                                            }
                                        } else {
                                            // Digits followed by a single 'Z' and an amount stake
                                            // every ordered pair of two different typed digits.
                                            // '123Z100' gives 12, 13, 21, 23, 31, 32, which is six
                                            // parts and 600. 'ZZ' is tested first because an entry
                                            // containing 'ZZ' also contains 'Z'.
                                            int checkZValue = localKeyInValue.indexOf("Z");
                                            if (checkZValue > 2) {
                                                String allInputValue = localKeyInValue.substring(0, checkZValue);
                                                String keySecondAmountValue = localKeyInValue.substring(checkZValue + 1);
                                                if(NumberUtils.isNumeric(allInputValue)) {
                                                    if(NumberUtils.isNumeric(keySecondAmountValue)) {
                                                        if(chkAmount(keySecondAmountValue)) {
                                                            char[] allInputCharValue = new char[allInputValue.length()];
                                                            String allNumb = "";
                                                            int loopCount = 0;
                                                            for (int d = 0; d < allInputValue.length(); d++) {
                                                                allInputCharValue[d] = allInputValue.charAt(d);
                                                            }
                                                            for (int k = 0; k < allInputCharValue.length; k++) {
                                                                String firstVal = String.valueOf(allInputCharValue[k]);
                                                                for (int j = 0; j < allInputCharValue.length; j++) {
                                                                    String secondVal = String.valueOf(allInputCharValue[j]);
                                                                    // Digits are compared by value, so a digit typed
                                                                    // twice never pairs with itself, but its pairs with
                                                                    // the other digits appear once per copy. '112Z100'
                                                                    // writes 12, 12, 21, 21 and is charged for four
                                                                    // parts.
                                                                    if (!firstVal.equals(secondVal)) {
                                                                        String firstPrint = firstVal + secondVal;
                                                                        allNumb += firstPrint + "-" + keySecondAmountValue + ",";
                                                                        loopCount += 1;
                                                                    }
                                                                }
                                                            }
                                                            if (allNumb.length() > 0) {
                                                                allNumb = allNumb.substring(0, allNumb.length() - 1);
                                                            }
                                                            Double dblSubTotal = (Double.parseDouble(keySecondAmountValue)) * loopCount;
                                                            String subTotal = String.format(Locale.US, "%.0f", dblSubTotal);
                                                            assignValuetoMainObj(localKeyInValue, allNumb, subTotal);
                                                        } else {
                                                            wrongKeyInAlert();
                                                            Log.e("Status", "NOT OK");
                                                        }
                                                    } else {
                                                        wrongKeyInAlert();
                                                        Log.e("Status", "NOT OK");
                                                    }
                                                } else {
                                                    wrongKeyInAlert();
                                                    Log.e("Status", "NOT OK");
                                                }
                                            } else {
                                                // Digits, then J, more digits, '=', then the amount
                                                // pairs every digit of the first group with every
                                                // digit of the second, both ways round. Worked:
                                                // '123J45=100' gives 14, 41, 15, 51, 24, 42, 25, 52,
                                                // 34, 43, 35, 53, which is twelve parts and 1200.
                                                int checkJValue = localKeyInValue.indexOf("J");
                                                int checkJEqualValue = localKeyInValue.indexOf("=");
                                                // J must be at index 3 or later and '=' at index 5
                                                // or later, so the first group has at least three
                                                // characters and the second at least one.
                                                if (checkJValue > 2) {
                                                    if(checkJEqualValue > 4){
                                                        String firstGroup = localKeyInValue.substring(0, checkJValue);
                                                        String secondGroup = localKeyInValue.substring(checkJValue + 1, checkJEqualValue);
                                                        String amtValue = localKeyInValue.substring(checkJEqualValue + 1);
                                                        if(NumberUtils.isNumeric(firstGroup)) {
                                                            if(NumberUtils.isNumeric(secondGroup)) {
                                                                if(NumberUtils.isNumeric(amtValue)) {
                                                                    if(chkAmount(amtValue)) {
                                                                        char[] firstValueChar = new char[firstGroup.length()];
                                                                        for (int d = 0; d < firstGroup.length(); d++) {
                                                                            firstValueChar[d] = firstGroup.charAt(d);
                                                                        }
                                                                        char[] secondValueChar = new char[secondGroup.length()];
                                                                        // Counts the digits that appear in both groups; any
                                                                        // shared digit rejects the entry with the
                                                                        // invalid-number alert.
                                                                        int checkKeyInValue = 0;
                                                                        for (int d = 0; d < secondGroup.length(); d++) {
                                                                            secondValueChar[d] = secondGroup.charAt(d);
                                                                            char checkSameValue = secondGroup.charAt(d);
                                                                            for (int a = 0; a < firstValueChar.length; a++) {
                                                                                if (checkSameValue == firstValueChar[a]) {
                                                                                    checkKeyInValue += 1;
                                                                                }
                                                                            }
                                                                        }
                                                                        if (checkKeyInValue > 0) {
                                                                            wrongKeyInAlert();
                                                                            Log.e("Status", "NOT OK");
                                                                        } else {
                                                                            // Next, counts repeats inside each group separately.
                                                                            // A repeat in either group also rejects the entry,
                                                                            // so with disjoint groups every part written below
                                                                            // is distinct.
                                                                            int checkSameKeyInValue = 0;
                                                                            for (int k = 0; k < firstValueChar.length; k++) {
                                                                                String checkValue = String.valueOf(firstValueChar[k]);
                                                                                for (int j = k + 1; j < firstValueChar.length; j++) {
                                                                                    String secondValueCheck = String.valueOf(firstValueChar[j]);
                                                                                    if (checkValue.equals(secondValueCheck)) {
                                                                                        checkSameKeyInValue += 1;
                                                                                    }
                                                                                }
                                                                            }
                                                                            for (int k = 0; k < secondValueChar.length; k++) {
                                                                                String checkValue = String.valueOf(secondValueChar[k]);
                                                                                for (int j = k + 1; j < secondValueChar.length; j++) {
                                                                                    String secondValueCheck = String.valueOf(secondValueChar[j]);
                                                                                    if (checkValue.equals(secondValueCheck)) {
                                                                                        checkSameKeyInValue += 1;
                                                                                    }
                                                                                }
                                                                            }
                                                                            if (checkSameKeyInValue > 0) {
                                                                                wrongKeyInAlert();
                                                                                Log.e("Status", "NOT OK");
                                                                            } else {
                                                                                String allNumb = "";
                                                                                int loopCount = 0;
                                                                                // Each pair of digits adds two parts, so loopCount
                                                                                // ends at twice the product of the group sizes: 2 ×
                                                                                // 3 × 2 = 12 in the example above.
                                                                                for (int k = 0; k < firstValueChar.length; k++) {
                                                                                    String firstVal = String.valueOf(firstValueChar[k]);
                                                                                    for (int j = 0; j < secondValueChar.length; j++) {
                                                                                        String secondVal = String.valueOf(secondValueChar[j]);
                                                                                        String firstPrint = firstVal + secondVal;
                                                                                        String secondPrint = secondVal + firstVal;
                                                                                        allNumb += firstPrint + "-" + amtValue + ",";
                                                                                        loopCount += 1;
                                                                                        allNumb += secondPrint + "-" + amtValue + ",";
                                                                                        loopCount += 1;
                                                                                    }
                                                                                }
                                                                                if (allNumb.length() > 0) {
                                                                                    allNumb = allNumb.substring(0, allNumb.length() - 1);
                                                                                }
                                                                                Double dblSubTotal = (Double.parseDouble(amtValue)) * loopCount;
                                                                                String subTotal = String.format(Locale.US, "%.0f", dblSubTotal);
                                                                                assignValuetoMainObj(localKeyInValue, allNumb, subTotal);
                                                                            }
                                                                        }
                                                                    } else {
                                                                        wrongKeyInAlert();
                                                                        Log.e("Status", "NOT OK");
                                                                    }
                                                                } else {
                                                                    wrongKeyInAlert();
                                                                    Log.e("Status", "NOT OK");
                                                                }
                                                            } else {
                                                                wrongKeyInAlert();
                                                                Log.e("Status", "NOT OK");
                                                            }
                                                        } else {
                                                            wrongKeyInAlert();
                                                            Log.e("Status", "NOT OK");
                                                        }
                                                    } else {
                                                        wrongKeyInAlert();
                                                        Log.e("Status", "NOT OK");
                                                    }
                                                } else {
                                                    // The last form is digits in pairs, '=', then the
                                                    // amount, with an optional R giving a reverse
                                                    // amount. Entries with no '=' beyond the fourth
                                                    // character fall to the plain single-number form in
                                                    // the else below.
                                                    int checkAMTValue = localKeyInValue.indexOf("=");
                                                    int checkRTwoValue = localKeyInValue.indexOf("R");
                                                    // An '=' at index 4 or later means at least four
                                                    // digits before it, that is, two or more pairs.
                                                    if (checkAMTValue > 3) {
                                                        String allInputValue = localKeyInValue.substring(0, checkAMTValue);
                                                        String keyAmountValue;
                                                        String keySecondAmountValue;
                                                        // This sets up the "R" variants. "1234=100R50"
                                                        // stakes each pair at 100 and its reverse at 50.
                                                        // "1234=R50" uses 50 for both the pair and its
                                                        // reverse. An "R" before "=" sets both amounts to
                                                        // "0", and `chkAmount` then rejects them.
                                                        if (checkRTwoValue == -1) {
                                                            keyAmountValue = localKeyInValue.substring(checkAMTValue + 1);
                                                            keySecondAmountValue = localKeyInValue.substring(checkAMTValue + 1);
                                                        } else if (checkRTwoValue > checkAMTValue) {
                                                            if (checkAMTValue + 1 == checkRTwoValue) {
                                                                keyAmountValue = localKeyInValue.substring(checkRTwoValue + 1);
                                                                keySecondAmountValue = localKeyInValue.substring(checkRTwoValue + 1);
                                                            } else {
                                                                keyAmountValue = localKeyInValue.substring(checkAMTValue + 1, checkRTwoValue);
                                                                keySecondAmountValue = localKeyInValue.substring(checkRTwoValue + 1);
                                                            }
                                                        } else {
                                                            keyAmountValue = "0";
                                                            keySecondAmountValue = "0";
                                                        }

                                                        // A digit count that can't be split into pairs, such
                                                        // as '123=100', is rejected.
                                                        int oddValue = allInputValue.length() % 2;
                                                        if (String.valueOf(oddValue).equals("0")) {
                                                            if (NumberUtils.isNumeric(allInputValue)) {
                                                                if (NumberUtils.isNumeric(keyAmountValue)) {
                                                                    if (NumberUtils.isNumeric(keySecondAmountValue)) {
                                                                        if (chkAmount(keyAmountValue)) {
                                                                            if (chkAmount(keySecondAmountValue)) {
                                                                                char[] allInputCharValue = new char[allInputValue.length()];
                                                                                for (int d = 0; d < allInputValue.length(); d++) {
                                                                                    allInputCharValue[d] = allInputValue.charAt(d);
                                                                                }
                                                                                Double subTotal = 0.0;
                                                                                String allNumb = "";
                                                                                // Steps through the digits two at a time. '1234=100'
                                                                                // yields 12 and 34 at 100 each, for a subtotal of
                                                                                // 200. With an R after '=', each non-double pair
                                                                                // also gets its reverse at the second amount:
                                                                                // '1234=100R50' adds 21 and 43 at 50 for a total of
                                                                                // 300, and '1234=R50' stakes all four numbers at 50
                                                                                // for a total of 200.
                                                                                for (int d = 0; d < allInputCharValue.length; d += 2) {
                                                                                    String allNumbFirst = String.valueOf(allInputCharValue[d]);
                                                                                    String allNumbSecond = String.valueOf(allInputCharValue[d + 1]);
                                                                                    String totalNum = allNumbFirst + allNumbSecond;
                                                                                    allNumb += totalNum + "-" + keyAmountValue + ",";
                                                                                    Double dblAmtValueOne = Double.parseDouble(keyAmountValue);
                                                                                    subTotal = dblAmtValueOne + subTotal;
                                                                                    // Reverses are added only when an R was typed after
                                                                                    // '='. A double pair such as 33 has no reverse and
                                                                                    // is written and charged once.
                                                                                    if (checkRTwoValue > 3) {
                                                                                        if (!allNumbFirst.equals(allNumbSecond)) {
                                                                                            String totalNumSecond = allNumbSecond + allNumbFirst;
                                                                                            allNumb += totalNumSecond + "-" + keySecondAmountValue + ",";
                                                                                            Double dblAmtValueTwo = Double.parseDouble(keySecondAmountValue);
                                                                                            subTotal = dblAmtValueTwo + subTotal;
                                                                                        }
                                                                                    }
                                                                                }
                                                                                if (allNumb.length() > 0) {
                                                                                    allNumb = allNumb.substring(0, allNumb.length() - 1);
                                                                                }
                                                                                // Builds the shown key from the pairs joined by '-'
                                                                                // and then appends everything from '=' onward, so
                                                                                // '1234=100R50' is listed as '12-34=100R50'.
                                                                                String keyValue = "";
                                                                                for (int d = 0; d < allInputCharValue.length; d = d + 2) {
                                                                                    String charOne = String.valueOf(allInputCharValue[d]);
                                                                                    String charTwo = String.valueOf(allInputCharValue[d + 1]);
                                                                                    keyValue += charOne + charTwo + "-";
                                                                                }
                                                                                if (keyValue.length() > 0) {
                                                                                    keyValue = keyValue.substring(0, keyValue.length() - 1);
                                                                                }
                                                                                keyValue += localKeyInValue.substring(checkAMTValue);
                                                                                String subTotalValue = String.format(Locale.US, "%.0f", subTotal);
                                                                                assignValuetoMainObj(keyValue, allNumb, subTotalValue);
                                                                            } else {
                                                                                wrongKeyInAlert();
                                                                                Log.e("Status", "NOT OK");
                                                                            }
                                                                        } else {
                                                                            wrongKeyInAlert();
                                                                            Log.e("Status", "NOT OK");
                                                                        }
                                                                    } else {
                                                                        wrongKeyInAlert();
                                                                        Log.e("Status", "NOT OK");
                                                                    }
                                                                } else {
                                                                    wrongKeyInAlert();
                                                                    Log.e("Status", "NOT OK");
                                                                }
                                                            } else {
                                                                wrongKeyInAlert();
                                                                Log.e("Status", "NOT OK");
                                                            }
                                                        } else {
                                                            wrongKeyInAlert();
                                                            Log.e("Status", "NOT OK");
                                                        }
                                                    } else {
                                                        // Plain form: two digits followed by the amount.
                                                        // '12100' becomes the single part '12-100', the
                                                        // amount itself is the subtotal, and the key is kept
                                                        // exactly as typed.
                                                        String allNumb = localKeyInValue.substring(0, 2);
                                                        String keyAmountValue = localKeyInValue.substring(2);
                                                        if (NumberUtils.isNumeric(allNumb)) {
                                                            if (NumberUtils.isNumeric(keyAmountValue)) {
                                                                if (chkAmount(keyAmountValue)) {
                                                                    String allInputDesp = allNumb + "-" + keyAmountValue;
                                                                    assignValuetoMainObj(localKeyInValue, allInputDesp, keyAmountValue);
                                                                } else {
                                                                    wrongKeyInAlert();
                                                                    Log.e("Status", "NOT OK");
                                                                }
                                                            } else {
                                                                wrongKeyInAlert();
                                                                Log.e("Status", "NOT OK");
                                                            }
                                                        } else {
                                                            wrongKeyInAlert();
                                                            Log.e("Status", "NOT OK");
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Shown when Save is pressed with an empty entry; the toast text follows the
                    // language code.
                    if(loadedLang.equals("mmz")) {
                        Toast.makeText(getActivity().getApplicationContext(), "\u1031\u101b\u102c\u1004\u1039\u1038\u1001\u103a\u1019\u100a\u1039\u1037 \u1014\u1036\u1015\u102b\u1010\u1039\u1000\u102d\u102f\u103b\u1016\u100a\u1039\u1037\u1005\u103c\u1000\u1039\u1031\u1015\u1038\u1015\u102b\u104b", Toast.LENGTH_SHORT).show();
                    } else if(loadedLang.equals("mmu")) {
                        Toast.makeText(getActivity().getApplicationContext(), "\u101b\u1031\u102c\u1004\u103a\u1038\u1001\u103b\u1019\u100a\u1037\u103a \u1014\u1036\u1015\u102b\u1010\u103a\u1000\u102d\u102f\u1016\u103c\u100a\u1037\u103a\u1005\u103d\u1000\u103a\u1015\u1031\u1038\u1015\u102b\u104b", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), "Enter selling number!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Send totals the current list, asks for confirmation, and on Yes posts the whole list as
        // one order. The button stays disabled from here until the outcome of this attempt (No, no
        // network, a response, an error or an exception) turns it back on, so a repeated tap can't
        // start a second send while one is pending.
        buttonSendAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keyPad();
                buttonSendAction.setEnabled(false);
                // The voucher and order fields are cleared first; only the success branch fills
                // them again, just before printing.
                pVoucherDate = "";
                pVoucherPeriod = "";
                pVoucherGrandTotal = "";
                order_id = "";
                order_numb = "";

                // Rereads the list from the application object and sums its amount strings. An
                // empty list or a zero total shows noItemAlert instead of the confirmation dialog
                // and re-enables the button.
                sellNumberList = gblVar.getSellNumberListData();
                Double totalAmount = 0d;
                for (int i = 0; i < sellNumberList.size(); i++) {
                    totalAmount += Double.parseDouble(sellNumberList.get(i).getEachNumberAmount());
                }
                if(totalAmount > 0){
                    if(sellNumberList.size() > 0) {
                        String grandTotal = String.format(Locale.US, "%.0f", totalAmount);
                        String allNumber = "";
                        // Serializes each item as key, list and amount separated by 'whh-whh',
                        // with items separated by 'amh-amh'. Worked: items 'N50' and '12100' give
                        // 'N50whh-whh07-50,...,96-50whh-whh500amh-amh12100whh-whh12-100whh-whh100'.
                        for (int i = 0; i < sellNumberList.size(); i++) {
                            allNumber += sellNumberList.get(i).getEachNumberKey() + "whh-whh" + sellNumberList.get(i).getEachNumberList() + "whh-whh" + sellNumberList.get(i).getEachNumberAmount() + "amh-amh";
                        }
                        if(allNumber.length() > 0) {
                            // Removes the seven-character 'amh-amh' separator left after the last
                            // item.
                            allNumber = allNumber.substring(0, allNumber.length() - 7);
                        }

                        Log.e("Grand", grandTotal);
                        Log.e("Numb List", allNumber);
                        String dialogSendNumberTitle = "";
                        String dialogSendNumberMsg = "";

                        if(loadedLang.equals("mmz")){
                            dialogSendNumberTitle = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038\u1014\u1036\u1015\u102b\u1010\u1039";
                            dialogSendNumberMsg = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038\u1014\u1036\u1015\u102b\u1010\u1039\u1019\u103a\u102c\u1038\u1000\u102d\u102f \u1015\u102d\u102f\u1094\u101b\u1014\u1039 \u1031\u101e\u1001\u103a\u102c\u1015\u102b\u101e\u101c\u102c\u1038?";
                        } else if(loadedLang.equals("mmu")){
                            dialogSendNumberTitle = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038\u1014\u1036\u1015\u102b\u1010\u103a";
                            dialogSendNumberMsg = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038\u1014\u1036\u1015\u102b\u1010\u103a\u1019\u103b\u102c\u1038\u1000\u102d\u102f \u1015\u102d\u102f\u1037\u101b\u1014\u103a \u101e\u1031\u1001\u103b\u102c\u1015\u102b\u101e\u101c\u102c\u1038?";
                        } else {
                            dialogSendNumberTitle = "Selling Number";
                            dialogSendNumberMsg = "Are you confirm to send number lists?";
                        }

                        // A copy that is never reassigned, so the dialog's anonymous listener can
                        // capture it; allNumber itself is reassigned above and can't be captured.
                        String finalAllNumber = allNumber;
                        new AlertDialog.Builder(getActivity())
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle(dialogSendNumberTitle)
                                .setMessage(dialogSendNumberMsg)
                                .setCancelable(false)
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Connectivity is checked when Yes is tapped, not when
                                        // Send is pressed. With no active connection the button is
                                        // re-enabled and a toast is shown instead.
                                        if (isNetworkAvailable()) {
                                            FragmentManager fm = getActivity().getSupportFragmentManager();
                                            // The spinner is made non-cancelable and stays up
                                            // until a response branch or the error listener
                                            // dismisses it.
                                            final MySpinnerDialog mySpin = new MySpinnerDialog();
                                            mySpin.show(fm, "");
                                            mySpin.setCancelable(false);
                                            try {
                                                // The database is left open here and is closed in the
                                                // success and failure responses and on a request
                                                // error. The request is asynchronous, so the response
                                                // still needs this handle to store the order.
                                                final SQLiteDatabase myDB = getActivity().openOrCreateDatabase("Bzluckda", Context.MODE_PRIVATE, null);
                                                // Sends one request for each combination of a
                                                // session row and a sessionselected row. The member,
                                                // role, admin, agent and member-agent ids come from
                                                // fixed session columns, and column 16 is sent as
                                                // playku.
                                                Cursor s = myDB.rawQuery("SELECT * FROM session", null);
                                                if (s.moveToFirst()) {
                                                    do {
                                                        String session_member_id = s.getString(0);
                                                        String session_role_id = s.getString(3);
                                                        String session_admin_id = s.getString(4);
                                                        String session_agent_id = s.getString(5);
                                                        String session_member_agent_id = s.getString(6);
                                                        String session_playku = s.getString(16);

                                                        Cursor c = myDB.rawQuery("SELECT * FROM sessionselected", null);
                                                        if (c.moveToFirst()) {
                                                            do {
                                                                String session_selected_date = c.getString(0);
                                                                String session_selected_am_pm = c.getString(1);

                                                                Log.e("Member", session_member_id);
                                                                Log.e("Role", session_role_id);
                                                                Log.e("Admin", session_admin_id);
                                                                Log.e("Agent Id", session_agent_id);
                                                                Log.e("Mem Age", session_member_agent_id);
                                                                Log.e("Date", session_selected_date);
                                                                Log.e("AM/PM", session_selected_am_pm);

                                                                try {
                                                                    RequestQueue requestQueue;

                                                                    // A new Volley queue is built for each send, using
                                                                    // HurlStack with the factory from getSocketFactory,
                                                                    // so HTTPS connections accept only server
                                                                    // certificates that chain to the bundled one.
                                                                    requestQueue = Volley.newRequestQueue(getActivity(), new HurlStack(null, getSocketFactory()));
                                                                    String url = apiUrl + "orders/wgnozfxelzie";
                                                                    // The body carries the session ids, the selected
                                                                    // date and period, the grand total formatted without
                                                                    // decimals, the serialized list, the two login ids
                                                                    // and the playku value.
                                                                    JSONObject jsonBody = new JSONObject();
                                                                    jsonBody.put("admin_id", session_admin_id);
                                                                    jsonBody.put("agent_id", session_agent_id);
                                                                    jsonBody.put("member_agent_id", session_member_agent_id);
                                                                    jsonBody.put("member_id", session_member_id);
                                                                    jsonBody.put("ordered_role_id", session_role_id);
                                                                    jsonBody.put("ordered_date", session_selected_date);
                                                                    jsonBody.put("ordered_am_pm", session_selected_am_pm);
                                                                    jsonBody.put("ordered_grandTotal", grandTotal);
                                                                    jsonBody.put("ordered_number_list", finalAllNumber);
                                                                    jsonBody.put("logInServerId", logInServerId);
                                                                    jsonBody.put("logInUserId", logInUserId);
                                                                    jsonBody.put("playku", session_playku);

                                                                    JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody, new com.android.volley.Response.Listener<JSONObject>() {
                                                                        @Override
                                                                        public void onResponse(JSONObject response) {
                                                                            try {
                                                                                // status and errorMsg are both read first, so a
                                                                                // response missing either key throws into the catch
                                                                                // below, which re-enables the button and logs the
                                                                                // error.
                                                                                String status = response.getString("status");
                                                                                String errorMsg = response.getString("errorMsg");

                                                                                // On success, the order header, the per-user limits,
                                                                                // the description lines and the item lines from the
                                                                                // response are copied into local tables. The list is
                                                                                // then cleared and the voucher printed.
                                                                                if (status.equals("success")) {
                                                                                    // These locals shadow the fields of the same name;
                                                                                    // the field copies are set through Sell.this further
                                                                                    // down.
                                                                                    String order_id = response.getString("res_order_id");
                                                                                    String order_numb = response.getString("res_order_numb");
                                                                                    String admin_id = response.getString("res_admin_id");
                                                                                    String agent_id = response.getString("res_agent_id");
                                                                                    String member_agent_id = response.getString("res_member_agent_id");
                                                                                    String member_id = response.getString("res_member_id");
                                                                                    String ordered_role_id = response.getString("res_ordered_role_id");
                                                                                    String ordered_date = response.getString("res_ordered_date");
                                                                                    String ordered_period = response.getString("res_ordered_period");
                                                                                    String subTotal = response.getString("res_subTotal");
                                                                                    String taxTotal = response.getString("res_taxTotal");
                                                                                    String grandTotal = response.getString("res_grandTotal");
                                                                                    String created_user_id = response.getString("res_created_user_id");
                                                                                    String created_datetime = response.getString("res_created_datetime");
                                                                                    String ord_status = response.getString("res_order_status");

                                                                                    String eachUserTotal = response.getString("euTotalAmt");
                                                                                    String eachUserNumbLimit = response.getString("euNumbLimit");
                                                                                    String eachUserBorrowAmt = response.getString("euBorrow");
                                                                                    String eachUserGaveAmt = response.getString("euGive");

                                                                                    // Empties the per-user limit table and refills it
                                                                                    // with one row from this response, with the role
                                                                                    // written as the constant '4'.
                                                                                    myDB.execSQL("DELETE FROM ps_orders_each_user_limit");
                                                                                    ContentValues eUser = new ContentValues();
                                                                                    eUser.put("ps_users_id", member_id);
                                                                                    eUser.put("ps_users_role_id", "4");
                                                                                    eUser.put("ordered_date", ordered_date);
                                                                                    eUser.put("ordered_period", ordered_period);
                                                                                    eUser.put("total_amount", eachUserTotal);
                                                                                    eUser.put("each_numb_limit", eachUserNumbLimit);
                                                                                    eUser.put("borrow_limit", eachUserBorrowAmt);
                                                                                    eUser.put("give_limit", eachUserGaveAmt);
                                                                                    myDB.insert("ps_orders_each_user_limit", null, eUser);

                                                                                    Log.e("Total Amt", eachUserTotal);
                                                                                    Log.e("Numb Limit", eachUserNumbLimit);
                                                                                    Log.e("Borrow Amt", eachUserBorrowAmt);
                                                                                    Log.e("Gave Amt", eachUserGaveAmt);

                                                                                    // Stores the order header exactly as the response
                                                                                    // returned it.
                                                                                    ContentValues ordVal = new ContentValues();
                                                                                    ordVal.put("orders_id", order_id);
                                                                                    ordVal.put("order_number", order_numb);
                                                                                    ordVal.put("admin_id", admin_id);
                                                                                    ordVal.put("agent_id", agent_id);
                                                                                    ordVal.put("member_agent_id", member_agent_id);
                                                                                    ordVal.put("member_id", member_id);
                                                                                    ordVal.put("ordered_role_id", ordered_role_id);
                                                                                    ordVal.put("ordered_date", ordered_date);
                                                                                    ordVal.put("ordered_period", ordered_period);
                                                                                    ordVal.put("subTotal", subTotal);
                                                                                    ordVal.put("taxTotal", taxTotal);
                                                                                    ordVal.put("grandTotal", grandTotal);
                                                                                    ordVal.put("created_user_id", created_user_id);
                                                                                    ordVal.put("created_datetime", created_datetime);
                                                                                    ordVal.put("status", ord_status);
                                                                                    myDB.insert("ps_orders", null, ordVal);
                                                                                    Log.e("PS Orders", "Success Inserted");

                                                                                    // One ps_orders_items_desc row per description.
                                                                                    // sendData later reads these rows by orders_id,
                                                                                    // ordered by desc_id, to print the voucher body, so
                                                                                    // they must be inserted before printReceipt runs.
                                                                                    JSONArray itemDescList = response.getJSONArray("item_desc_list");
                                                                                    for (int i = 0; i < itemDescList.length(); i++) {
                                                                                        JSONObject itemlistObj = itemDescList.getJSONObject(i);
                                                                                        String desc_id = itemlistObj.getString("desc_id");
                                                                                        String desc_orders_id = itemlistObj.getString("desc_orders_id");
                                                                                        String desc_description = itemlistObj.getString("desc_description");
                                                                                        String desc_total_amount = itemlistObj.getString("desc_total_amount");
                                                                                        String desc_ordered_date = itemlistObj.getString("desc_ordered_date");
                                                                                        String desc_ordered_period = itemlistObj.getString("desc_ordered_period");
                                                                                        String desc_admin_id = itemlistObj.getString("desc_admin_id");
                                                                                        String desc_agent_id = itemlistObj.getString("desc_agent_id");
                                                                                        String desc_member_agent_id = itemlistObj.getString("desc_member_agent_id");
                                                                                        String desc_member_id = itemlistObj.getString("desc_member_id");
                                                                                        String desc_ordered_role_id = itemlistObj.getString("desc_ordered_role_id");
                                                                                        String desc_created_user_id = itemlistObj.getString("desc_created_user_id");
                                                                                        String desc_created_datetime = itemlistObj.getString("desc_created_datetime");
                                                                                        ContentValues desVal = new ContentValues();
                                                                                        desVal.put("desc_id", desc_id);
                                                                                        desVal.put("orders_id", desc_orders_id);
                                                                                        desVal.put("description", desc_description);
                                                                                        desVal.put("total_amount", desc_total_amount);
                                                                                        desVal.put("ordered_date", desc_ordered_date);
                                                                                        desVal.put("ordered_period", desc_ordered_period);
                                                                                        desVal.put("admin_id", desc_admin_id);
                                                                                        desVal.put("agent_id", desc_agent_id);
                                                                                        desVal.put("member_agent_id", desc_member_agent_id);
                                                                                        desVal.put("member_id", desc_member_id);
                                                                                        desVal.put("ordered_role_id", desc_ordered_role_id);
                                                                                        desVal.put("created_user_id", desc_created_user_id);
                                                                                        desVal.put("created_datetime", desc_created_datetime);
                                                                                        myDB.insert("ps_orders_items_desc", null, desVal);
                                                                                        Log.e("Item Desc", "Success Inserted");
                                                                                    }

                                                                                    // One ps_orders_items row per entry in
                                                                                    // order_item_list, linked to its description by
                                                                                    // desc_id.
                                                                                    JSONArray orderlistItem = response.getJSONArray("order_item_list");
                                                                                    for (int l = 0; l < orderlistItem.length(); l++) {
                                                                                        JSONObject orderlistObj = orderlistItem.getJSONObject(l);
                                                                                        String item_id = orderlistObj.getString("item_id");
                                                                                        String item_order_id = orderlistObj.getString("item_order_id");
                                                                                        String item_desc_id = orderlistObj.getString("item_desc_id");
                                                                                        String item_pcode = orderlistObj.getString("item_pcode");
                                                                                        String item_pamt = orderlistObj.getString("item_pamt");
                                                                                        String item_ordered_date = orderlistObj.getString("item_ordered_date");
                                                                                        String item_ordered_period = orderlistObj.getString("item_ordered_period");
                                                                                        String item_admin_id = orderlistObj.getString("item_admin_id");
                                                                                        String item_agent_id = orderlistObj.getString("item_agent_id");
                                                                                        String item_member_agent_id = orderlistObj.getString("item_member_agent_id");
                                                                                        String item_member_id = orderlistObj.getString("item_member_id");
                                                                                        String item_ordered_role_id = orderlistObj.getString("item_ordered_role_id");
                                                                                        String item_created_user_id = orderlistObj.getString("item_created_user_id");
                                                                                        String item_created_datetime = orderlistObj.getString("item_created_datetime");
                                                                                        ContentValues oitemVal = new ContentValues();
                                                                                        oitemVal.put("items_id", item_id);
                                                                                        oitemVal.put("orders_id", item_order_id);
                                                                                        oitemVal.put("desc_id", item_desc_id);
                                                                                        oitemVal.put("product_code", item_pcode);
                                                                                        oitemVal.put("amount", item_pamt);
                                                                                        oitemVal.put("ordered_date", item_ordered_date);
                                                                                        oitemVal.put("ordered_period", item_ordered_period);
                                                                                        oitemVal.put("admin_id", item_admin_id);
                                                                                        oitemVal.put("agent_id", item_agent_id);
                                                                                        oitemVal.put("member_agent_id", item_member_agent_id);
                                                                                        oitemVal.put("member_id", item_member_id);
                                                                                        oitemVal.put("ordered_role_id", item_ordered_role_id);
                                                                                        oitemVal.put("created_user_id", item_created_user_id);
                                                                                        oitemVal.put("created_datetime", item_created_datetime);
                                                                                        myDB.insert("ps_orders_items", null, oitemVal);
                                                                                        Log.e("Order Items", "Success Inserted");
                                                                                    }

                                                                                    // The handle opened before the request is closed
                                                                                    // here, once all the inserts are done.
                                                                                    myDB.close();
                                                                                    mySpin.dismiss();
                                                                                    // Clears the list that was just sent and redraws the
                                                                                    // now-empty list with a total of 0.
                                                                                    sellNumberList.clear();
                                                                                    loadSelectedNumber();
                                                                                    // The voucher fields must be set before
                                                                                    // printReceipt, because the print path reads them
                                                                                    // once the Bluetooth connection opens.
                                                                                    Sell.this.order_id = order_id;
                                                                                    Sell.this.order_numb = order_numb;
                                                                                    pVoucherDate = ordered_date;
                                                                                    pVoucherPeriod = ordered_period;
                                                                                    // The grand total is divided by 100 when sessPlayKU
                                                                                    // is '1', then grouped with no decimals in the
                                                                                    // default locale. Worked: '150000' prints as '1,500'
                                                                                    // in that mode and as '150,000' otherwise, where the
                                                                                    // locale groups with commas.
                                                                                    pVoucherGrandTotal = String.format("%,.0f", Double.parseDouble(grandTotal) / (sessPlayKU.equals("1") ? 100 : 1));
                                                                                    printReceipt();

                                                                                    Log.e("Order Id", order_id);
                                                                                    Log.e("Order Numb", order_numb);
                                                                                    Log.e("V Date", pVoucherDate);
                                                                                    Log.e("V Period", pVoucherPeriod);
                                                                                    Log.e("V Grand", pVoucherGrandTotal);

                                                                                    if(loadedLang.equals("mmz")) {
                                                                                        Toast.makeText(getActivity().getApplicationContext(), "\u1021\u1031\u101b\u102c\u1004\u1039\u1038\u1014\u1036\u1015\u102b\u1010\u1039\u1019\u103a\u102c\u1038\u1000\u102d\u102f \u1031\u1021\u102c\u1004\u1039\u103b\u1019\u1004\u1039\u1005\u103c\u102c\u1015\u102d\u102f\u1094\u103b\u1015\u102e\u1038\u1015\u102b\u101e\u100a\u1039\u104b", Toast.LENGTH_SHORT).show();
                                                                                    } else if(loadedLang.equals("mmu")) {
                                                                                        Toast.makeText(getActivity().getApplicationContext(), "\u1021\u101b\u1031\u102c\u1004\u103a\u1038\u1014\u1036\u1015\u102b\u1010\u103a\u1019\u103b\u102c\u1038\u1000\u102d\u102f \u1021\u1031\u102c\u1004\u103a\u1019\u103c\u1004\u103a\u1005\u103d\u102c\u1015\u102d\u102f\u1037\u1015\u103c\u102e\u1038\u1015\u102b\u101e\u100a\u103a\u104b", Toast.LENGTH_SHORT).show();
                                                                                    } else {
                                                                                        Toast.makeText(getActivity().getApplicationContext(), "Successfully sent number list.", Toast.LENGTH_SHORT).show();
                                                                                    }
                                                                                    buttonSendAction.setEnabled(true);
                                                                                } else if (status.equals("failure")) {
                                                                                    // On "failure" the user is sent back to `InitialVC`.
                                                                                    buttonSendAction.setEnabled(true);
                                                                                    myDB.close();
                                                                                    mySpin.dismiss();
                                                                                    if (loadedLang.equals("mmz")) {
                                                                                        Toast.makeText(getActivity().getApplicationContext(), "\u1021\u1031\u101b\u102c\u1004\u1039\u1038\u1021\u1000\u103c\u1000\u1039\u1015\u102d\u102f\u1094\u104d \u1019\u101b\u1015\u102b\u104b \u1021\u1031\u1000\u102c\u1004\u1039\u1037\u1011\u1032\u101e\u102d\u102f\u1094 \u1031\u1014\u102c\u1000\u1039\u1010\u1005\u1039\u107e\u1000\u102d\u1019\u1039\u103b\u1015\u1014\u1039\u101d\u1004\u1039\u1031\u1015\u1038\u1015\u102b\u104b", Toast.LENGTH_LONG).show();
                                                                                    } else if (loadedLang.equals("mmu")) {
                                                                                        Toast.makeText(getActivity().getApplicationContext(), "\u1021\u101b\u1031\u102c\u1004\u103a\u1038\u1021\u1000\u103d\u1000\u103a\u1015\u102d\u102f\u1037\u104d \u1019\u101b\u1015\u102b\u104b \u1021\u1000\u1031\u102c\u1004\u1037\u103a\u1011\u1032\u101e\u102d\u102f\u1037 \u1014\u1031\u102c\u1000\u103a\u1010\u1005\u103a\u1000\u103c\u102d\u1019\u103a\u1015\u103c\u1014\u103a\u101d\u1004\u103a\u1015\u1031\u1038\u1015\u102b\u104b", Toast.LENGTH_LONG).show();
                                                                                    } else {
                                                                                        Toast.makeText(getActivity().getApplicationContext(), "Error on sending number! Please login again!", Toast.LENGTH_LONG).show();
                                                                                    }
                                                                                    Intent intent = new Intent(getActivity().getApplicationContext(), InitialVC.class);
                                                                                    startActivity(intent);
                                                                                } else if(status.equals("blocked")) {
                                                                                    buttonSendAction.setEnabled(true);
                                                                                    mySpin.dismiss();
                                                                                    blockNumbAlert(errorMsg);
                                                                                } else if(status.equals("overdatetime")) {
                                                                                    buttonSendAction.setEnabled(true);
                                                                                    mySpin.dismiss();
                                                                                    overDateTimeAlert();
                                                                                } else if(status.equals("notactive")) {
                                                                                    buttonSendAction.setEnabled(true);
                                                                                    mySpin.dismiss();
                                                                                    notActiveAlert();
                                                                                } else if(status.equals("agentnotactive")) {
                                                                                    buttonSendAction.setEnabled(true);
                                                                                    mySpin.dismiss();
                                                                                    agentNotActiveAlert();
                                                                                } else if(status.equals("memberagentnotactive")) {
                                                                                    buttonSendAction.setEnabled(true);
                                                                                    mySpin.dismiss();
                                                                                    membAgentNotActiveAlert();
                                                                                } else if(status.equals("barlimit")) {
                                                                                    buttonSendAction.setEnabled(true);
                                                                                    mySpin.dismiss();
                                                                                    barLimitAlert();
                                                                                } else if(status.equals("singlebarlimit")) {
                                                                                    buttonSendAction.setEnabled(true);
                                                                                    mySpin.dismiss();
                                                                                    singleBarLimitAlert(errorMsg);
                                                                                } else if(status.equals("hotnumbBarLimit")) {
                                                                                    buttonSendAction.setEnabled(true);
                                                                                    mySpin.dismiss();
                                                                                    hotNumberBarLimitAlert(errorMsg);
                                                                                } else if(status.equals("notenoughwallet")) {
                                                                                    buttonSendAction.setEnabled(true);
                                                                                    mySpin.dismiss();
                                                                                    notEnoughWalletAlert();
                                                                                } else {
                                                                                    buttonSendAction.setEnabled(true);
                                                                                    mySpin.dismiss();
                                                                                    Toast.makeText(getActivity().getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                                                                                }
                                                                            } catch (Exception ex) {
                                                                                buttonSendAction.setEnabled(true);
                                                                                ex.printStackTrace();
                                                                            }
                                                                        }
                                                                    }, new com.android.volley.Response.ErrorListener() {
                                                                        @Override
                                                                        public void onErrorResponse(VolleyError error) {
                                                                            // A network or HTTP error closes the database and
                                                                            // uses dismissAllowingStateLoss, which doesn't throw
                                                                            // if the fragment's state has already been saved.
                                                                            buttonSendAction.setEnabled(true);
                                                                            myDB.close();
                                                                            mySpin.dismissAllowingStateLoss();
                                                                            if (loadedLang.equals("mmz")) {
                                                                                Toast.makeText(getActivity().getApplicationContext(), "\u1021\u1004\u1039\u1010\u102c\u1014\u1000\u1039 \u1001\u103a\u102d\u1010\u1039\u1006\u1000\u1039\u1011\u102c\u1038\u1019\u1088 \u1019\u101b\u103d\u102d\u1015\u102b\u104b", Toast.LENGTH_LONG).show();
                                                                            } else if (loadedLang.equals("mmu")) {
                                                                                Toast.makeText(getActivity().getApplicationContext(), "\u1021\u1004\u103a\u1010\u102c\u1014\u1000\u103a \u1001\u103b\u102d\u1010\u103a\u1006\u1000\u103a\u1011\u102c\u1038\u1019\u103e\u102f \u1019\u101b\u103e\u102d\u1015\u102b\u104b", Toast.LENGTH_LONG).show();
                                                                            } else {
                                                                                Toast.makeText(getActivity().getApplicationContext(), "No internet connection!", Toast.LENGTH_LONG).show();
                                                                            }
                                                                            error.printStackTrace();
                                                                        }
                                                                    });

                                                                    // A 30-second timeout per attempt, with Volley's
                                                                    // default retry count and backoff multiplier.
                                                                    objectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                                                    requestQueue.add(objectRequest);

                                                                } catch (Exception ex) {
                                                                    buttonSendAction.setEnabled(true);
                                                                    ex.printStackTrace();
                                                                }
                                                            }
                                                            while (c.moveToNext());
                                                        }
                                                        c.close();
                                                    }
                                                    while (s.moveToNext());
                                                }
                                                s.close();

                                            } catch (Exception ex) {
                                                buttonSendAction.setEnabled(true);
                                                ex.printStackTrace();
                                            }
                                        } else {
                                            buttonSendAction.setEnabled(true);
                                            if (loadedLang.equals("mmz")) {
                                                Toast.makeText(getActivity().getApplicationContext(), "\u1021\u1004\u1039\u1010\u102c\u1014\u1000\u1039 \u1001\u103a\u102d\u1010\u1039\u1006\u1000\u1039\u1011\u102c\u1038\u1019\u1088 \u1019\u101b\u103d\u102d\u1015\u102b\u104b", Toast.LENGTH_LONG).show();
                                            } else if (loadedLang.equals("mmu")) {
                                                Toast.makeText(getActivity().getApplicationContext(), "\u1021\u1004\u103a\u1010\u102c\u1014\u1000\u103a \u1001\u103b\u102d\u1010\u103a\u1006\u1000\u103a\u1011\u102c\u1038\u1019\u103e\u102f \u1019\u101b\u103e\u102d\u1015\u102b\u104b", Toast.LENGTH_LONG).show();
                                            } else {
                                                Toast.makeText(getActivity().getApplicationContext(), "No internet connection!", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Choosing No only re-enables Send; the list and the entry
                                        // stay as they were.
                                        buttonSendAction.setEnabled(true);
                                    }
                                })
                                .show();
                    } else {
                        // Both of these branches end the same way: the no-items alert, then the
                        // button is enabled again.
                        noItemAlert();
                        buttonSendAction.setEnabled(true);
                    }
                } else {
                    noItemAlert();
                    buttonSendAction.setEnabled(true);
                }
            }
        });

        buttonJAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keyPad();
                setKeyInValue("J");
            }
        });

        buttonEqualAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keyPad();
                setKeyInValue("=");
            }
        });

        // Lets onCreateOptionsMenu add the sell menu items to the activity's menu.
        setHasOptionsMenu(true);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        handler = new Handler();
        // Runs once a second on the main thread. It shows the last hot_numbers row, and on the
        // play date it colours the lock-time label by how far the clock is from bPlayLock. The
        // repost is outside the try, so a failing pass doesn't stop later ones.
        updateTask = new Runnable() {
            @Override
            public void run() {
                try {
                    SQLiteDatabase myDB = getActivity().openOrCreateDatabase("Bzluckda", Context.MODE_PRIVATE, null);
                    Cursor t = myDB.rawQuery("SELECT * FROM hot_numbers", null);
                    int hotNumbCount = t.getCount();

                    if (hotNumbCount > 0) {
                        if (t.moveToFirst()) {
                            do {
                                // Column 2 of the last row wins; with no rows the label is
                                // cleared.
                                String hNumb = t.getString(2);
                                hotNumberLabel.setText(hNumb);
                            }
                            while (t.moveToNext());
                        }
                    } else {
                        hotNumberLabel.setText("");
                    }

                    Date currentDateTime = Calendar.getInstance().getTime();
                    String currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(currentDateTime);

                    // The lock time is checked only when today is the selected play date; on any
                    // other day the label is shown steadily in the normal colour.
                    if (currentDate.equals(bPlayDate)) {
                        Date sysDateTime = Calendar.getInstance().getTime();
                        // The current time and bPlayLock are parsed with the same time-only
                        // pattern, so both become times on one base day and their difference
                        // ignores the date.
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                        String sysTimeString = sdf.format(sysDateTime);

                        Date systemTime = sdf.parse(sysTimeString);
                        Date lockTime = sdf.parse(bPlayLock);

                        // Worked: at 11:57:30 with a lock time of '12:00:00', the gap is -150000
                        // ms, and toMinutes truncates toward zero to give -2.
                        Long milSeconds = systemTime.getTime() - lockTime.getTime();
                        int diffMinutes = Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(milSeconds)).intValue();

                        Log.e("System Time", sysTimeString);
                        Log.e("Lock Time", bPlayLock);
                        Log.e("Minutes Diff", String.valueOf(diffMinutes));

                        // From the point where the truncated gap first reads -4, just under five
                        // minutes before the lock, each tick flips visibility, so the label blinks
                        // on a two-second cycle. A gap of less than a minute on either side of the
                        // lock truncates to 0 and takes the next branch, which blinks in the
                        // brighter red.
                        if (diffMinutes >= -4 && diffMinutes < 0) {
                            if (lockTimeLabel.getVisibility() == View.VISIBLE) {
                                lockTimeLabel.setVisibility(View.INVISIBLE);
                            } else {
                                lockTimeLabel.setVisibility(View.VISIBLE);
                            }
                            lockTimeLabel.setTextColor(Color.parseColor("#c72a25"));
                        } else if (diffMinutes == 0) {
                            if (lockTimeLabel.getVisibility() == View.VISIBLE) {
                                lockTimeLabel.setVisibility(View.INVISIBLE);
                            } else {
                                lockTimeLabel.setVisibility(View.VISIBLE);
                            }
                            lockTimeLabel.setTextColor(Color.parseColor("#FF0000"));
                        } else if (diffMinutes > 0) {
                            lockTimeLabel.setVisibility(View.VISIBLE);
                            lockTimeLabel.setTextColor(Color.parseColor("#FF0000"));
                        } else {
                            lockTimeLabel.setVisibility(View.VISIBLE);
                            lockTimeLabel.setTextColor(Color.parseColor("#2e384d"));
                        }
                    } else {
                        lockTimeLabel.setVisibility(View.VISIBLE);
                        lockTimeLabel.setTextColor(Color.parseColor("#2e384d"));
                    }
                    t.close();
                    myDB.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                handler.postDelayed(this, 1000);
            }
        };
        // First run one second after the view is built. onResume posts again after removing this
        // pending copy.
        handler.postDelayed(updateTask, 1000);

        return myView;
    }

    /**
     * Stops the ticker so that it doesn't open the database or touch views after the fragment is
     * destroyed, and cancels the timer.
     */
    @Override
    public void onDestroy() {
        handler.removeCallbacks(updateTask);
        hotTimerObj.cancel();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the system keyboard hidden. Input comes from the on-screen keypad buttons only,
        // and the FLAG_ALT_FOCUSABLE_IM flag set in onCreateView stops the field from taking system
        // keyboard focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Redraws the list and the total from the application object every time the fragment
        // returns to the foreground.
        loadSelectedNumber();
        // The ticker is stopped when another screen is opened from the menu; it starts again here.
        handler.removeCallbacks(updateTask);
        // Removing before posting leaves only one pending copy, since onCreateView has already
        // posted one before the first onResume.
        handler.postDelayed(updateTask, 1000);
    }

    /**
     * Inserts at the caret rather than appending, then copies the whole field back, so
     * localKeyInValue matches what is shown. Worked: field '12100' with the caret after '12' and
     * key 'R' becomes '12R100'.
     */
    public void setKeyInValue (String keyNumb) {
        inputTextLabel.getText().insert(inputTextLabel.getSelectionStart(), keyNumb);
        localKeyInValue = inputTextLabel.getText().toString();
    }

    /**
     * Builds a new adapter on every call instead of notifying the old one, then sums the amount
     * strings. Each amount must parse as a number, or the sum throws.
     */
    public void loadSelectedNumber () {
        sellNumberList = gblVar.getSellNumberListData();
        Log.e("Size", String.valueOf(sellNumberList.size()));
        SellNumberListAdapter listAdapter;
        listAdapter = new SellNumberListAdapter(getActivity().getApplicationContext(), R.layout.sell_list_cell_layout, sellNumberList);
        listView.setAdapter(listAdapter);

        Double totalAmount = 0d;
        for (int i = 0; i < sellNumberList.size(); i++) {
            totalAmount += Double.parseDouble(sellNumberList.get(i).getEachNumberAmount());
        }

        // Grouped in the default locale with no decimals, so 12500 shows as '12,500' where commas
        // group.
        String dblTotal = String.format("%,.0f", totalAmount);

        if(loadedLang.equals("mmz")){
            totalTextLabel.setText("\u1005\u102f\u1005\u102f\u1031\u1015\u102b\u1004\u1039\u1038 " + dblTotal);
        } else if(loadedLang.equals("mmu")){
            totalTextLabel.setText("\u1005\u102f\u1005\u102f\u1015\u1031\u102b\u1004\u103a\u1038 " + dblTotal);
        } else {
            totalTextLabel.setText("Total: " + dblTotal);
        }
    }

    /**
     * Adds one item and resets the entry, redrawing the list before the field is cleared. Callers
     * pass the key to show, the comma-separated 'number-amount' parts, and the subtotal as a
     * whole-number string that loadSelectedNumber and Send can parse.
     */
    public void assignValuetoMainObj (String keyNumb, String allNumberKey, String eachNumbAmt) {
        SellNumberObj sellNumber = new SellNumberObj(keyNumb, allNumberKey, eachNumbAmt);
        sellNumberList.add(sellNumber);
        loadSelectedNumber();
        localKeyInValue = "";
        inputTextLabel.setText(localKeyInValue);
    }

    /**
     * Inflates sell_menu with the activity's inflater rather than the one passed in.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.sell_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the two sell items are handled here. Any other id returns false, so other handlers
        // can still take it.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.change_date_time:
                sellChangeDateAmPm();
                return true;

            case R.id.number_lists:
                sellSoldNumber();
                return true;

            default:
                return false;
        }
    }

    public void sellChangeDateAmPm () {
        // The ticker is stopped before leaving for another screen; `onResume` starts it again.
        handler.removeCallbacks(updateTask);
        Intent intent = new Intent(getActivity().getApplicationContext(), SellChangeDate.class);
        startActivity(intent);
    }

    /**
     * Same pattern as sellChangeDateAmPm: the ticker is stopped before SellSoldNumbers opens, and
     * onResume restarts it.
     */
    public void sellSoldNumber () {
        handler.removeCallbacks(updateTask);
        Intent intent = new Intent(getActivity().getApplicationContext(), SellSoldNumbers.class);
        startActivity(intent);
    }

    /**
     * Each alert method follows the same steps: it plays the error sound, picks a title and
     * message by language code, and shows a dialog whose Ok button only closes it.
     */
    public void noItemAlert () {
        final MediaPlayer mpError = MediaPlayer.create(getActivity().getApplicationContext(), R.raw.erro);
        mpError.start();
        // Releasing on completion frees the player that was created just for this alert.
        mpError.setOnCompletionListener(MediaPlayer::release);

        String dialogErrorTitle = "";
        String dialogErrorMsg = "";

        if(loadedLang.equals("mmz")){
            dialogErrorTitle = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038";
            dialogErrorMsg = "\u1031\u101b\u102c\u1004\u1039\u1038\u1001\u103a\u1019\u100a\u1039\u1037 \u1014\u1036\u1015\u102b\u1010\u1039\u1000\u102d\u102f\u101b\u102d\u102f\u1000\u1039\u1011\u100a\u1039\u1037\u1031\u1015\u1038\u1015\u102b\u104b";
        } else if(loadedLang.equals("mmu")){
            dialogErrorTitle = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038";
            dialogErrorMsg = "\u101b\u1031\u102c\u1004\u103a\u1038\u1001\u103b\u1019\u100a\u1037\u103a \u1014\u1036\u1015\u102b\u1010\u103a\u1000\u102d\u102f\u101b\u102d\u102f\u1000\u103a\u1011\u100a\u1037\u103a\u1015\u1031\u1038\u1015\u102b\u104b";
        } else {
            dialogErrorTitle = "Numbers";
            dialogErrorMsg = "No numbers to send!";
        }

        new android.app.AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(dialogErrorTitle)
                .setMessage(dialogErrorMsg)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Shown by every rejected branch of the Save parser; the entry stays in the field for
     * correction.
     */
    public void wrongKeyInAlert () {
        final MediaPlayer mpError = MediaPlayer.create(getActivity().getApplicationContext(), R.raw.erro);
        mpError.start();
        mpError.setOnCompletionListener(MediaPlayer::release);

        String dialogErrorTitle = "";
        String dialogErrorMsg = "";

        if(loadedLang.equals("mmz")){
            dialogErrorTitle = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038";
            dialogErrorMsg = "\u101b\u102d\u102f\u1000\u1039\u1011\u100a\u1039\u1037\u101e\u100a\u1039\u1037 \u1014\u1036\u1015\u102b\u1010\u1039\u1019\u103d\u102c\u1038\u1031\u1014\u1015\u102b\u101e\u100a\u1039\u104b";
        } else if(loadedLang.equals("mmu")){
            dialogErrorTitle = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038";
            dialogErrorMsg = "\u101b\u102d\u102f\u1000\u103a\u1011\u100a\u1037\u103a\u101e\u100a\u1037\u103a \u1014\u1036\u1015\u102b\u1010\u103a\u1019\u103e\u102c\u1038\u1014\u1031\u1015\u102b\u101e\u100a\u103a\u104b";
        } else {
            dialogErrorTitle = "Numbers";
            dialogErrorMsg = "Invalid Number!";
        }
        new android.app.AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(dialogErrorTitle)
                .setMessage(dialogErrorMsg)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Shown for the 'blocked' status. The server's errorMsg becomes the message unchanged, so only
     * the title follows the language code.
     */
    public void blockNumbAlert (String blockNumb) {
        final MediaPlayer mpError = MediaPlayer.create(getActivity().getApplicationContext(), R.raw.erro);
        mpError.start();
        mpError.setOnCompletionListener(MediaPlayer::release);

        String dialogErrorMsg = blockNumb;
        String dialogErrorTitle = "";

        if(loadedLang.equals("mmz")){
            dialogErrorTitle = "\u1000\u103c\u1000\u1039\u1010\u1014\u1039\u1038 \u1042\u1040\u1031\u1000\u103a\u102c\u1039 \u1021\u1000\u103c\u1000\u1039\u1019\u103a\u102c\u1038";
        } else if(loadedLang.equals("mmu")){
            dialogErrorTitle = "\u1000\u103d\u1000\u103a\u1010\u1014\u103a\u1038 \u1042\u1040\u1000\u103b\u1031\u102c\u103a \u1021\u1000\u103d\u1000\u103a\u1019\u103b\u102c\u1038";
        } else {
            dialogErrorTitle = "Over Limit Numbers";
        }

        new android.app.AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(dialogErrorTitle)
                .setMessage(dialogErrorMsg)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Shown for the 'overdatetime' status.
     */
    public void overDateTimeAlert () {
        final MediaPlayer mpError = MediaPlayer.create(getActivity().getApplicationContext(), R.raw.erro);
        mpError.start();
        mpError.setOnCompletionListener(MediaPlayer::release);

        String dialogErrorTitle = "";
        String dialogErrorMsg = "";

        if(loadedLang.equals("mmz")){
            dialogErrorTitle = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038";
            dialogErrorMsg = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038\u1021\u1000\u103c\u1000\u1039\u1015\u102d\u102f\u1094\u104d \u1019\u101b\u1015\u102b\u104b \u101b\u1000\u1039\u1006\u103c\u1032(\u101e\u102d\u102f\u1094) \u1019\u1014\u1000\u1039/\u100a \u1031\u1000\u103a\u102c\u1039\u101c\u103c\u1014\u1039\u1031\u1014\u1015\u102b\u103b\u1015\u102e\u1038\u104b";
        } else if(loadedLang.equals("mmu")) {
            dialogErrorTitle = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038";
            dialogErrorMsg = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038\u1021\u1000\u103d\u1000\u103a\u1015\u102d\u102f\u1037\u104d \u1019\u101b\u1015\u102b\u104b \u101b\u1000\u103a\u1006\u103d\u1032(\u101e\u102d\u102f\u1037) \u1019\u1014\u1000\u103a/\u100a \u1000\u103b\u1031\u102c\u103a\u101c\u103d\u1014\u103a\u1014\u1031\u1015\u102b\u1015\u103c\u102e\u1038\u104b";
        } else {
            dialogErrorTitle = "Over";
            dialogErrorMsg = "Ordered Date & AM/PM is over!";
        }
        new android.app.AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(dialogErrorTitle)
                .setMessage(dialogErrorMsg)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Shown for the 'notactive' status.
     */
    public void notActiveAlert () {
        final MediaPlayer mpError = MediaPlayer.create(getActivity().getApplicationContext(), R.raw.erro);
        mpError.start();
        mpError.setOnCompletionListener(MediaPlayer::release);

        String dialogErrorTitle = "";
        String dialogErrorMsg = "";

        if(loadedLang.equals("mmz")){
            dialogErrorTitle = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038";
            dialogErrorMsg = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038\u1021\u1000\u103c\u1000\u1039\u1015\u102d\u102f\u1094\u104d \u1019\u101b\u1015\u102b\u104b \u101e\u1004\u1039\u104f \u1021\u1031\u1000\u102c\u1004\u1039\u1037\u1000\u102d\u102f\u1015\u102d\u1010\u1039\u1011\u102c\u1038\u1015\u102b\u101e\u100a\u1039\u104b";
        } else if(loadedLang.equals("mmu")) {
            dialogErrorTitle = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038";
            dialogErrorMsg = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038\u1021\u1000\u103d\u1000\u103a\u1015\u102d\u102f\u1037\u104d \u1019\u101b\u1015\u102b\u104b \u101e\u1004\u103a\u104f \u1021\u1000\u1031\u102c\u1004\u1037\u103a\u1000\u102d\u102f\u1015\u102d\u1010\u103a\u1011\u102c\u1038\u1015\u102b\u101e\u100a\u103a\u104b";
        } else {
            dialogErrorTitle = "Sell Numbers";
            dialogErrorMsg = "Your account is NOT Active!";
        }
        new android.app.AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(dialogErrorTitle)
                .setMessage(dialogErrorMsg)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Shown for the 'agentnotactive' status.
     */
    public void agentNotActiveAlert () {
        final MediaPlayer mpError = MediaPlayer.create(getActivity().getApplicationContext(), R.raw.erro);
        mpError.start();
        mpError.setOnCompletionListener(MediaPlayer::release);

        String dialogErrorTitle = "";
        String dialogErrorMsg = "";

        if(loadedLang.equals("mmz")){
            dialogErrorTitle = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038";
            dialogErrorMsg = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038\u1021\u1000\u103c\u1000\u1039\u1015\u102d\u102f\u1094\u104d \u1019\u101b\u1015\u102b\u104b Agent \u1021\u1031\u1000\u102c\u1004\u1039\u1037\u1000\u102d\u102f\u1015\u102d\u1010\u1039\u1011\u102c\u1038\u1015\u102b\u101e\u100a\u1039\u104b";
        } else if(loadedLang.equals("mmu")) {
            dialogErrorTitle = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038";
            dialogErrorMsg = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038\u1021\u1000\u103d\u1000\u103a\u1015\u102d\u102f\u1037\u104d \u1019\u101b\u1015\u102b\u104b Agent \u1021\u1000\u1031\u102c\u1004\u1037\u103a\u1000\u102d\u102f\u1015\u102d\u1010\u103a\u1011\u102c\u1038\u1015\u102b\u101e\u100a\u103a\u104b";
        } else {
            dialogErrorTitle = "Sell Numbers";
            dialogErrorMsg = "Agent is NOT Active!";
        }
        new android.app.AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(dialogErrorTitle)
                .setMessage(dialogErrorMsg)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Shown for the 'memberagentnotactive' status.
     */
    public void membAgentNotActiveAlert () {
        final MediaPlayer mpError = MediaPlayer.create(getActivity().getApplicationContext(), R.raw.erro);
        mpError.start();
        mpError.setOnCompletionListener(MediaPlayer::release);

        String dialogErrorTitle = "";
        String dialogErrorMsg = "";

        if(loadedLang.equals("mmz")){
            dialogErrorTitle = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038";
            dialogErrorMsg = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038\u1021\u1000\u103c\u1000\u1039\u1015\u102d\u102f\u1094\u104d \u1019\u101b\u1015\u102b\u104b Member Agent \u1021\u1031\u1000\u102c\u1004\u1039\u1037\u1000\u102d\u102f\u1015\u102d\u1010\u1039\u1011\u102c\u1038\u1015\u102b\u101e\u100a\u1039\u104b";
        } else if(loadedLang.equals("mmu")) {
            dialogErrorTitle = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038";
            dialogErrorMsg = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038\u1021\u1000\u103d\u1000\u103a\u1015\u102d\u102f\u1037\u104d \u1019\u101b\u1015\u102b\u104b Member Agent \u1021\u1000\u1031\u102c\u1004\u1037\u103a\u1000\u102d\u102f\u1015\u102d\u1010\u103a\u1011\u102c\u1038\u1015\u102b\u101e\u100a\u103a\u104b";
        } else {
            dialogErrorTitle = "Sell Numbers";
            dialogErrorMsg = "Member Agent is NOT Active!";
        }
        new android.app.AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(dialogErrorTitle)
                .setMessage(dialogErrorMsg)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Shown for the 'barlimit' status.
     */
    public void barLimitAlert () {
        final MediaPlayer mpError = MediaPlayer.create(getActivity().getApplicationContext(), R.raw.erro);
        mpError.start();
        mpError.setOnCompletionListener(MediaPlayer::release);

        String dialogErrorTitle = "";
        String dialogErrorMsg = "";

        if(loadedLang.equals("mmz")){
            dialogErrorTitle = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038";
            dialogErrorMsg = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038\u1021\u1000\u103c\u1000\u1039\u1015\u102d\u102f\u1094\u104d \u1019\u101b\u1015\u102b\u104b \u1001\u103c\u1004\u1039\u1037\u103b\u1015\u1033\u1011\u102c\u1038\u1031\u101e\u102c \u1031\u1002\u102b\u1004\u1039\u1038\u1001\u103a\u1033\u102d\u1038\u1015\u1019\u102c\u100f\u1011\u1015\u1039 \u1031\u1000\u103a\u102c\u1039\u101c\u103c\u1014\u1039\u1031\u1014\u1015\u102b\u101e\u100a\u1039\u104b";
        } else if(loadedLang.equals("mmu")){
            dialogErrorTitle = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038";
            dialogErrorMsg = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038\u1021\u1000\u103d\u1000\u103a\u1015\u102d\u102f\u1037\u104d \u1019\u101b\u1015\u102b\u104b \u1001\u103d\u1004\u1037\u103a\u1015\u103c\u102f\u1011\u102c\u1038\u101e\u1031\u102c \u1002\u1031\u102b\u1004\u103a\u1038\u1001\u103b\u102d\u102f\u1038\u1015\u1019\u102c\u100f\u1011\u1015\u103a \u1000\u103b\u1031\u102c\u103a\u101c\u103d\u1014\u103a\u1014\u1031\u1015\u102b\u101e\u100a\u103a\u104b";
        } else {
            dialogErrorTitle = "Sell Numbers";
            dialogErrorMsg = "Over limit than allow limit!";
        }
        new android.app.AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(dialogErrorTitle)
                .setMessage(dialogErrorMsg)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Shown for 'singlebarlimit'. The two localized messages embed the number from errorMsg, while
     * the English message does not use it.
     */
    public void singleBarLimitAlert (String limitNumb) {
        final MediaPlayer mpError = MediaPlayer.create(getActivity().getApplicationContext(), R.raw.erro);
        mpError.start();
        mpError.setOnCompletionListener(MediaPlayer::release);

        String dialogErrorTitle = "";
        String dialogErrorMsg = "";

        if(loadedLang.equals("mmz")){
            dialogErrorTitle = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038";
            dialogErrorMsg = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038\u1021\u1000\u103c\u1000\u1039\u1015\u102d\u102f\u1094\u104d \u1019\u101b\u1015\u102b\u104b \u1014\u1036\u1015\u102b\u1010\u1039 "+ limitNumb +" \u101e\u100a\u1039 \u1001\u103c\u1004\u1039\u1037\u103b\u1015\u1033\u1011\u102c\u1038\u1031\u101e\u102c \u1010\u1000\u103c\u1000\u1039\u1031\u1002\u102b\u1004\u1039\u1038\u1001\u103a\u102d\u1033\u1038\u1015\u1019\u102c\u100f\u1011\u1015\u1039 \u1031\u1000\u103a\u102c\u1039\u101c\u103c\u1014\u1039\u1031\u1014\u1015\u102b\u101e\u100a\u1039\u104b";
        } else if(loadedLang.equals("mmu")){
            dialogErrorTitle = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038";
            dialogErrorMsg = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038\u1021\u1000\u103d\u1000\u103a\u1015\u102d\u102f\u1037\u104d \u1019\u101b\u1015\u102b\u104b \u1014\u1036\u1015\u102b\u1010\u103a "+ limitNumb +" \u101e\u100a\u103a \u1001\u103d\u1004\u1037\u103a\u1015\u103c\u102f\u1011\u102c\u1038\u101e\u1031\u102c \u1010\u1000\u103d\u1000\u103a\u1002\u1031\u102b\u1004\u103a\u1038\u1001\u103b\u102d\u102f\u1038\u1015\u1019\u102c\u100f\u1011\u1015\u103a \u1000\u103b\u1031\u102c\u103a\u101c\u103d\u1014\u103a\u1014\u1031\u1015\u102b\u101e\u100a\u103a\u104b";
        } else {
            dialogErrorTitle = "Sell Numbers";
            dialogErrorMsg = "Over limit than allow limit!";
        }
        new android.app.AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(dialogErrorTitle)
                .setMessage(dialogErrorMsg)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Shown for 'hotnumbBarLimit'; all three message variants include the number passed in.
     */
    public void hotNumberBarLimitAlert (String hotNumber) {
        final MediaPlayer mpError = MediaPlayer.create(getActivity().getApplicationContext(), R.raw.erro);
        mpError.start();
        mpError.setOnCompletionListener(MediaPlayer::release);

        String dialogErrorTitle = "";
        String dialogErrorMsg = "";

        if(loadedLang.equals("mmz")){
            dialogErrorTitle = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038";
            dialogErrorMsg = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038\u1021\u1000\u103c\u1000\u1039\u1015\u102d\u102f\u1094\u104d \u1019\u101b\u1015\u102b\u104b Hot \u1014\u1036\u1015\u102b\u1010\u1039 "+ hotNumber +" \u101e\u100a\u1039 \u1001\u103c\u1004\u1039\u1037\u103b\u1015\u1033\u1011\u102c\u1038\u1031\u101e\u102c \u1031\u1002\u102b\u1004\u1039\u1038\u1001\u103a\u102d\u1033\u1038 \u1015\u1019\u102c\u100f\u1011\u1015\u1039 \u1031\u1000\u103a\u102c\u1039\u101c\u103c\u1014\u1039\u1031\u1014\u1015\u102b\u101e\u100a\u1039\u104b";
        } else if(loadedLang.equals("mmu")){
            dialogErrorTitle = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038";
            dialogErrorMsg = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038\u1021\u1000\u103d\u1000\u103a\u1015\u102d\u102f\u1037\u104d \u1019\u101b\u1015\u102b\u104b Hot \u1014\u1036\u1015\u102b\u1010\u103a "+ hotNumber +" \u101e\u100a\u103a \u1001\u103d\u1004\u1037\u103a\u1015\u103c\u102f\u1011\u102c\u1038\u101e\u1031\u102c \u1002\u1031\u102b\u1004\u103a\u1038\u1001\u103b\u102d\u102f\u1038 \u1015\u1019\u102c\u100f\u1011\u1015\u103a \u1000\u103b\u1031\u102c\u103a\u101c\u103d\u1014\u103a\u1014\u1031\u1015\u102b\u101e\u100a\u103a\u104b";
        } else {
            dialogErrorTitle = "Sell Numbers";
            dialogErrorMsg = "Hot Number: "+ hotNumber +" is over limit!";
        }
        new android.app.AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(dialogErrorTitle)
                .setMessage(dialogErrorMsg)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Shown for the 'notenoughwallet' status.
     */
    public void notEnoughWalletAlert () {
        final MediaPlayer mpError = MediaPlayer.create(getActivity().getApplicationContext(), R.raw.erro);
        mpError.start();
        mpError.setOnCompletionListener(MediaPlayer::release);

        String dialogErrorTitle = "";
        String dialogErrorMsg = "";

        if(loadedLang.equals("mmz")){
            dialogErrorTitle = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038";
            dialogErrorMsg = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038\u1021\u1000\u103c\u1000\u1039\u1015\u102d\u102f\u1094\u104d \u1019\u101b\u1015\u102b\u104b \u1015\u102d\u102f\u1000\u1039\u1006\u1036\u1021\u102d\u1010\u1039\u1010\u103c\u1004\u1039 \u1031\u1004\u103c\u1021\u101c\u1036\u102f\u1021\u1031\u101c\u102c\u1000\u1039 \u1019\u101b\u103d\u102d\u1015\u102b\u104b";
        } else if(loadedLang.equals("mmu")){
            dialogErrorTitle = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038";
            dialogErrorMsg = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038\u1021\u1000\u103d\u1000\u103a\u1015\u102d\u102f\u1037\u104d \u1019\u101b\u1015\u102b\u104b \u1015\u102d\u102f\u1000\u103a\u1006\u1036\u1021\u102d\u1010\u103a\u1010\u103d\u1004\u103a \u1004\u103d\u1031\u1021\u101c\u102f\u1036\u1021\u101c\u1031\u102c\u1000\u103a \u1019\u101b\u103e\u102d\u1015\u102b\u104b";
        } else {
            dialogErrorTitle = "Sell Numbers";
            dialogErrorMsg = "Can not send numbers! Not enough Wallet Amount!";
        }
        new android.app.AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(dialogErrorTitle)
                .setMessage(dialogErrorMsg)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Builds a TLS socket factory that accepts server certificates only if they chain to the
     * certificate bundled as a raw resource. It also installs that factory and a hostname check as
     * the process-wide HttpsURLConnection defaults. Any of the caught exceptions is logged, and
     * null is returned.
     */
    private SSLSocketFactory getSocketFactory() {
        try
        {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            InputStream caInput = getResources().openRawResource(R.raw.bluediamond7_com);
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
                Log.e("CERT", "ca=" + ((X509Certificate) ca).getSubjectDN());
            } finally {
                caInput.close();
            }

            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with nulls creates an empty key store, so the bundled certificate becomes
            // its only entry.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            // Trust managers built from this store accept only chains that lead to that one
            // certificate.
            tmf.init(keyStore);

            // The default verifier applies to every HttpsURLConnection in the process that doesn't
            // set its own, not only to this request. It accepts a host only when the name equals
            // the fixed string exactly.
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    String ciphersuite = session.getCipherSuite();
                    Log.e("CipherUsed", ciphersuite);
                    return hostname.compareTo("api.sellserver.example") == 0;
                }
            });

            SSLContext context = SSLContext.getInstance("TLS");
            // No key managers are given, so no client certificate is presented, and the null
            // random source means the default is used.
            context.init(null, tmf.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
            return context.getSocketFactory();
        }
        catch(CertificateException ce){
            ce.printStackTrace();
        }catch(NoSuchAlgorithmException ne){
            ne.printStackTrace();
        }catch(KeyStoreException ke){
            ke.printStackTrace();
        }catch(FileNotFoundException fe){
            fe.printStackTrace();
        }catch(IOException ie){
            ie.printStackTrace();
        }catch(KeyManagementException me){
            me.printStackTrace();
        }
        // Reached only after one of the caught exceptions.
        return null;
    }
    /**
     * True only when there is an active network and it reports itself as connected; this does not
     * test whether the server can be reached.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Feedback for every key press, chosen by keypad_options: 's' plays the click, 'v' vibrates
     * for 200 ms, 'sv' does both, and 'o' or any other value does nothing.
     */
    public void keyPad () {
        if (keypad_options.equals("s")) {
            mPlay.start();
        } else if (keypad_options.equals("v")) {
            Vibrator vibrator = (Vibrator) getActivity().getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(200);
        } else if (keypad_options.equals("sv")) {
            mPlay.start();
            Vibrator vibrator = (Vibrator) getActivity().getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(200);
        } else if (keypad_options.equals("o")) {

        }
    }

    /**
     * Accepts only a positive amount. When sessPlayKU is '0', the amount must also be a multiple
     * of 50; when it is '1', any positive amount passes; any other value, including the empty
     * default, rejects everything. Callers test isNumeric first because parseDouble throws on
     * other text.
     */
    public boolean chkAmount (String dblAmt) {
        double amtCount = Double.parseDouble(dblAmt);
        boolean isGood = false;
        if (amtCount > 0) {
            if (sessPlayKU.equals("0")) {
                // Tests for a multiple by turning the quotient into text and checking that the
                // part after the dot is '0'. Worked: 150 / 50 = 3.0 gives '0' and passes, while
                // 120 / 50 = 2.4 gives '4' and fails.
                String dblDevideValue = String.valueOf(amtCount / 50);
                if (dblDevideValue.substring(dblDevideValue.indexOf(".") + 1).equals("0")) {
                    isGood = true;
                } else {
                    isGood = false;
                }
            } else if (sessPlayKU.equals("1")) {
                isGood = true;
            }
        }
        return isGood;
    }

    /**
     * Hides the system keyboard for whichever view has focus; with no focused view there is no
     * window token, and nothing is done.
     */
    public void hideSoftKeyboard() {
        if(getActivity().getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    // print receipt
    BluetoothAdapter mBluetoothAdapter;
    /**
     * The RFCOMM socket and its streams, created in openBT and closed by closeBT at the end of
     * sendData.
     */
    BluetoothSocket mmSocket;
    BluetoothDevice mmDevice;
    OutputStream mmOutputStream;
    InputStream mmInputStream;
    Thread workerThread;
    byte[] readBuffer;
    int readBufferPosition;
    volatile boolean stopWorker;

    /**
     * Looks up printers rows whose interface is '3' and, for each row whose column 2 is 'yes',
     * finds the paired device and starts a connection. Errors are logged and never reach the send
     * flow that called this.
     */
    public void printReceipt () {
        try {
            SQLiteDatabase myDB= getActivity().openOrCreateDatabase("Bzluckda", Context.MODE_PRIVATE, null);
            Cursor c = myDB.rawQuery("SELECT * FROM printers WHERE interface = '3'", null);
            int count = c.getCount();
            if (count > 0) {
                if (c.moveToFirst()) {
                    do {
                        String permission = c.getString(2);
                        if(permission.equals("yes")) {
                            try {
                                findBT();
                                openBT();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    while (c.moveToNext());
                }
            }
            c.close();
            myDB.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Keeps in mmDevice the first paired device whose name equals bt_printer_series_name. If none
     * matches, mmDevice keeps whatever value it had before.
     */
    void findBT() {
        String bt_series_name = bt_printer_series_name;
        try {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (mBluetoothAdapter == null) {
                Toast.makeText(getActivity(), "No bluetooth adapter available", Toast.LENGTH_LONG).show();
            }

            // If Bluetooth is off, the system prompt to enable it is started, and the method
            // carries on at once without waiting for the result.
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBluetooth, 0);
            }

            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    // Names must match exactly, including case.
                    if (device.getName().equals(bt_series_name)) {
                        mmDevice = device;
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates an RFCOMM socket to mmDevice and connects on a new thread, since connect() blocks.
     * The handler is created on the calling thread, so the dialog updates and sendData run back on
     * that thread once the connection succeeds or fails.
     */
    void openBT() throws IOException {
        UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); //Standard SerialPortService ID
        // Throws if mmDevice is still null; printReceipt's catch logs it, and no dialog is shown.
        mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);

        try {
            // The progress dialog stays up until the connect thread posts one of the two outcomes.
            final ProgressDialog dialog = ProgressDialog.show(getActivity(), "Connecting", "Please wait...");
            final Handler handler = new Handler();
            new Thread(){
                public void run(){
                    try {
                        mmSocket.connect();
                        mmOutputStream = mmSocket.getOutputStream();
                        mmInputStream = mmSocket.getInputStream();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                try {
                                    sendData();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    catch (final IOException ex) {
                        // A failed connect dismisses the dialog and shows a toast asking the user
                        // to turn on the printer.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ex.printStackTrace();
                                dialog.dismiss();
                                Toast.makeText(getActivity(), "Please turn on bluetooth printer!", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }.start();
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Prints the voucher as a series of bitmaps: the voucher number, the date and period, a dash
     * line, one line per stored description of order_id, another dash line, the grand total
     * aligned right, and blank lines to feed the paper. Then it closes the connection. Every block
     * is 370 pixels wide and offset by getCenterLeft on a 48-byte line.
     */
    void sendData() throws IOException {
        DecimalFormat formatter = new DecimalFormat("#.00");

        Bitmap topicTitle = autoHeightDrawTextCenter("Voucher No.: " + order_numb, 370, 28);
        // Each bitmap is converted to row bytes, written and flushed before the next one is drawn.
        byte[] printTitle = bitmap2PrinterBytes(topicTitle, getCenterLeft(48, topicTitle));
        mmOutputStream.write(printTitle);
        mmOutputStream.flush();

        Bitmap dateTitle = autoHeightDrawTextCenter(pVoucherDate + " " + pVoucherPeriod.toUpperCase(), 370, 23);
        byte[] printDateTitle = bitmap2PrinterBytes(dateTitle, getCenterLeft(48, dateTitle));
        mmOutputStream.write(printDateTitle);
        mmOutputStream.flush();

        Bitmap dashTitle = autoHeightDrawTextCenter("------------------------------------------------------------", 370, 22);
        byte[] printDash = bitmap2PrinterBytes(dashTitle, getCenterLeft(48, dashTitle));
        mmOutputStream.write(printDash);
        mmOutputStream.flush();

        try {
            SQLiteDatabase myDB = getActivity().openOrCreateDatabase("Bzluckda", Context.MODE_PRIVATE, null);
            // Description rows come from ps_orders_items_desc in desc_id order, and column 2 is
            // the printed text. A failure here is logged so that the rest of the voucher still
            // prints.
            Cursor c = myDB.rawQuery("SELECT * FROM ps_orders_items_desc WHERE orders_id = ? ORDER BY desc_id", new String[] {order_id});
            if(c.moveToFirst()){
                do {
                    String desc_desp = c.getString(2);
                    String desc_total = c.getString(3);

                    Bitmap eachOrderList = autoHeightDrawTextLeft(desc_desp, 370, 24);
                    byte[] printEachOrder = bitmap2PrinterBytes(eachOrderList, getCenterLeft(48, eachOrderList));
                    mmOutputStream.write(printEachOrder);
                    mmOutputStream.flush();
                }
                while (c.moveToNext());
            }
            c.close();
            myDB.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Bitmap dashTitles = autoHeightDrawTextCenter("------------------------------------------------------------", 370, 22);
        byte[] printDashes = bitmap2PrinterBytes(dashTitles, getCenterLeft(48, dashTitles));
        mmOutputStream.write(printDashes);
        mmOutputStream.flush();

        String totalValue = "";
        if(loadedLang.equals("mmz")){
            totalValue = "\u1005\u102f\u1005\u102f\u1031\u1015\u102b\u1004\u1039\u1038  " + pVoucherGrandTotal;
        } else if(loadedLang.equals("mmu")) {
            totalValue = "\u1005\u102f\u1005\u102f\u1015\u1031\u102b\u1004\u103a\u1038  " + pVoucherGrandTotal;
        } else {
            totalValue = "Grand Total: " + pVoucherGrandTotal;
        }

        // ALIGN_OPPOSITE places the total against the right edge of the 370-pixel block.
        Bitmap totalValueList = autoHeightDrawTextOpposite(totalValue, 370, 25);
        byte[] printTotalValue = bitmap2PrinterBytes(totalValueList, getCenterLeft(48, totalValueList));
        mmOutputStream.write(printTotalValue);
        mmOutputStream.flush();

        // Six line breaks render as a blank bitmap several lines tall, which advances the paper
        // after the total.
        String packetFormat = "\n\n\n\n\n\n";
        Bitmap eachitemPacket = autoHeightDrawTextLeft(packetFormat, 370, 22);
        byte[] printItemPacket = bitmap2PrinterBytes(eachitemPacket, getCenterLeft(48, eachitemPacket));
        mmOutputStream.write(printItemPacket);
        mmOutputStream.flush();

        // The connection is closed after every voucher, so the next print reconnects through
        // printReceipt.
        closeBT();
    }

    /**
     * Closes the output stream, the input stream and the socket, in that order. Any failure is
     * logged as 'Error', and the closes after it are skipped.
     */
    void closeBT() throws IOException {
        try
        {
            stopWorker = true;
            mmOutputStream.close();
            mmInputStream.close();
            mmSocket.close();
            Log.e("Closed", "Bluetooth");
        }
        catch (Exception e)
        {
            Log.e("Closed", "Error");
            e.printStackTrace();
        }
    }

    // opposite
    public static Bitmap autoHeightDrawTextOpposite(String pText, int width, int fontSize)
    {
        // Black anti-aliased text at the given size in pixels.
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setTextSize(fontSize);

        // The layout wraps the text at the given width, and the bitmap takes the layout's height,
        // so long text grows downward instead of being cut off.
        StaticLayout layout = new StaticLayout(pText, paint, width, Layout.Alignment.ALIGN_OPPOSITE, 1.0f, 0.0f, false);
        Bitmap bmp = Bitmap.createBitmap(width, layout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);

        Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        paint2.setStyle(Paint.Style.FILL);
        paint2.setColor(Color.WHITE);
        // The bitmap is painted white first because a new ARGB bitmap is transparent, and a
        // transparent pixel has zero colour channels, which bitmap2PrinterBytes would print as a
        // dot.
        canvas.drawPaint(paint2);
        canvas.save();
        canvas.translate(0, 0);
        layout.draw(canvas);
        canvas.restore();
        return bmp;
    }

    // left
    public static Bitmap autoHeightDrawTextLeft(String pText, int width, int fontSize)
    {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setTextSize(fontSize);

        // Same as the opposite form but aligned to the left edge; used for description lines and
        // for the paper feed.
        StaticLayout layout = new StaticLayout(pText, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        Bitmap bmp = Bitmap.createBitmap(width, layout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);

        Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        paint2.setStyle(Paint.Style.FILL);
        paint2.setColor(Color.WHITE);
        canvas.drawPaint(paint2);
        canvas.save();
        canvas.translate(0, 0);
        layout.draw(canvas);
        canvas.restore();
        return bmp;
    }

    // center
    public static Bitmap autoHeightDrawTextCenter(String pText, int width, int fontSize)
    {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setTextSize(fontSize);

        // Centred form, used for the voucher number, the date line and the dash lines.
        StaticLayout layout = new StaticLayout(pText, paint, width, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        Bitmap bmp = Bitmap.createBitmap(width, layout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);

        Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        paint2.setStyle(Paint.Style.FILL);
        paint2.setColor(Color.WHITE);
        canvas.drawPaint(paint2);
        canvas.save();
        canvas.translate(0, 0);
        layout.draw(canvas);
        canvas.restore();
        return bmp;
    }

    /**
     * Returns how many blank bytes to put before each row to centre a bitmap on a line of value
     * bytes, at eight pixels per byte. Worked: value 48 and a 370-pixel bitmap give 24 - 23.125 =
     * 0.875, which truncates to 0.
     */
    public static int getCenterLeft(int value, Bitmap bmp){
        return (int) (value/2.0f - bmp.getWidth()/8.0f/2);
    }

    /**
     * Turns a bitmap into printer rows. For each pixel row it writes 0x16, the row byte count,
     * leftCenter zero bytes, the packed pixels, and then 0x15 and 0x01, so each row takes full + 4
     * bytes.
     */
    public static byte[] bitmap2PrinterBytes(Bitmap bmp, int leftCenter) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        // Eight pixels per byte with integer division, so pixels beyond the last whole byte are
        // dropped: a 370-pixel width gives 46 bytes covering 368 pixels.
        int zipsize = width / 8;
        int full = zipsize + leftCenter;
        // Sized for every row including its leading and trailing bytes. With width 370, leftCenter
        // 0 and height 30, that is 50 × 30 = 1500 bytes.
        byte[] codecontent = new byte[(full + 4) * height];
        byte[] temp = new byte[zipsize];
        int[] p = new int[8];
        System.out.println("+++++++++++++++ Total Bytes: " + (zipsize + 4)*height);
        int ii = 0;
        for (int i = 0; i < height; i++) {

            for (int j = 0; j < zipsize; j++) {
                for (int k = 0; k < 8; k++) {
                    int pixel  = bmp.getPixel((j*8) + k, i);

                    double red = ((pixel & 0x00FF0000) >> 16) * 0.299;
                    double green = ((pixel & 0x0000FF00) >> 8) * 0.587;
                    double blue = (pixel & 0x000000FF) * 0.114;

                    // Luminance using the weights 0.299, 0.587 and 0.114 for red, green and blue.
                    int graysc = (int) (red + green + blue);

                    // A value of 190 or less prints as a dot, so white (255) stays blank, while
                    // black text and grey anti-aliased edges darker than that threshold print.
                    p[k] = graysc > 190 ? 0 : 1;

                }
                // Packs the eight dots with the leftmost pixel in the highest bit.
                temp[j] = (byte) (p[0] * 128 + p[1] * 64 + p[2] * 32 + p[3] * 16 + p[4] * 8 + p[5] * 4 + p[6] * 2 + p[7]);
            }
            // ii points at the last byte written. Later rows advance it once before writing, while
            // the first row starts at index 0, so the rows follow one another with no gap.
            if (i != 0) {
                ii = ii + 1;
                codecontent[ii] = 0x16;
            } else {
                codecontent[ii] = 0x16;
            }

            ii++;
            // The length byte counts the padding bytes plus the pixel bytes of the row.
            codecontent[ii] = (byte) full;

            for (int k = 0; k < leftCenter; k++) {
                ii++;
                codecontent[ii] =0x00;
            }

            for (int j = 0; j < zipsize; j++) {

                ii++;
                codecontent[ii] = temp[j];
            }

            ii++;
            codecontent[ii] = 0x15;
            ii++;
            codecontent[ii] = 0x01;
        }
        return codecontent;
    }

    /**
     * Shows sellNumberList newest first. Every position maps to index count - position - 1, and
     * the delete button removes by that same mapped index.
     */
    class SellNumberListAdapter extends ArrayAdapter<SellNumberObj> {

        private Context mContext;
        private int mResource;
        ArrayList<SellNumberObj> originalList;
        ArrayList<SellNumberObj> filteredlist;

        public SellNumberListAdapter(Context context, int resource, ArrayList<SellNumberObj> objects) {
            super(context, resource, objects);
            mContext = context;
            mResource = resource;
            originalList = objects;
            filteredlist = objects;
        }

        @Override
        public int getCount() {
            return originalList.size();
        }

        @Nullable
        @Override
        public SellNumberObj getItem(int position) {
            // Worked: with three items, position 0 returns index 2, the most recent addition.
            return originalList.get(getCount() - position - 1);
        }

        @Override
        public long getItemId(int position) {
            // Reports the item's index in the underlying list rather than its display position.
            return originalList.indexOf(getItem(position));
        }

        /**
         * Reuses the row view through ViewHolder, shows the key and the amount grouped with no
         * decimals, and sets the delete listener again on every bind so that it uses this row's
         * position.
         */
        @NonNull
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final String numberKey = getItem(position).getEachNumberKey();
            String eachNumberList = getItem(position).getEachNumberList();
            String eachNumberAmount = getItem(position).getEachNumberAmount();
            SellNumberObj sellNumberObjClass = new SellNumberObj(numberKey, eachNumberList, eachNumberAmount);

            ViewHolder viewHolder;
            if(convertView == null){
                convertView = LayoutInflater.from(mContext).inflate(mResource, parent, false);
                viewHolder = new ViewHolder();

                viewHolder.crossIcon = convertView.findViewById(R.id.crossIcon);
                viewHolder.paymentName = convertView.findViewById(R.id.paymentNameLabel);
                viewHolder.paymentAmount = convertView.findViewById(R.id.paymentAmountLabel);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            Double totalAmount = Double.parseDouble(eachNumberAmount);
            viewHolder.paymentName.setText(numberKey);
            viewHolder.paymentAmount.setText(String.format("%,.0f", totalAmount));

            viewHolder.crossIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes from sellNumberList, the list this adapter was built on;
                    // loadSelectedNumber then builds a new adapter and refreshes the total.
                    sellNumberList.remove(getCount() - position - 1);
                    if(loadedLang.equals("mmz")) {
                        Toast.makeText(getActivity().getApplicationContext(), numberKey + " \u1000\u102d\u102f\u103b\u1016\u1010\u1039\u103b\u1015\u102e\u1038\u1015\u102b\u101e\u100a\u1039\u104b", Toast.LENGTH_SHORT).show();
                    } else if(loadedLang.equals("mmu")) {
                        Toast.makeText(getActivity().getApplicationContext(), numberKey + " \u1000\u102d\u102f\u1016\u103c\u1010\u103a\u1015\u103c\u102e\u1038\u1015\u102b\u101e\u100a\u103a\u104b", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), "Deleted: " + numberKey, Toast.LENGTH_SHORT).show();
                    }
                    loadSelectedNumber();
                }
            });
            return convertView;
        }

        /**
         * Caches the row's views so that a recycled row doesn't repeat the findViewById lookups.
         */
        class ViewHolder{
            TextView paymentName, paymentAmount;
            Button crossIcon;
        }
    }
}

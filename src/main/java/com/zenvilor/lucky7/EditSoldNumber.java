/*
 * Edits one sold entry of an order. The intent supplies the entry's id, text, amount and order
 * keys, and the local SQLite database "Bzluckda" supplies the language, login ids, keypad feedback
 * option, session flag and the order's owner columns. The user rewrites the entry on a custom
 * keypad. localKeyInValue mirrors the edit box, and the save handler parses that string into one
 * of many shorthand forms. Each form expands to a comma-separated list of "NN-amount" items and a
 * whole-number total, which assignValuetoMainObj confirms and posts as JSON over HTTPS. A
 * "success" reply rewrites the order, the entry and its item rows locally in one transaction and
 * closes the screen; any other outcome re-enables Save and shows an alert.
 */
package com.zenvilor.lucky7;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.util.NumberUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditSoldNumber extends AppCompatActivity {

    /**
     * The box where keypad symbols are inserted at the cursor. The soft keyboard is kept hidden by
     * the window flag set at the end of onCreate and by the soft-input mode set in onResume, so
     * text can only come from the buttons below.
     */
    EditText inputTextLabel;

    /**
     * One button per keypad symbol. Each click first calls keyPad for sound or vibration feedback.
     * Most buttons then insert their symbol with setKeyInValue. Save runs the parser and Delete
     * edits the text directly; a long press on Delete clears it.
     */
    Button button7Action,button8Action,button9Action,buttonPlusAction,
            buttonWAction,buttonNAction,button4Action,button5Action,
            button6Action,buttonMinusAction,buttonXAction,buttonZAction,
            button1Action,button2Action,button3Action,buttonZeroAction,buttonZeroZeroAction,
            buttonSaveAction,buttonDeleteAction,buttonPAction,buttonJAction,buttonFAction,
            buttonEqualAction,buttonAAction,buttonRAction,buttonBAction;

    /**
     * A copy of the edit box text. setKeyInValue, both Delete listeners and onResume keep it in
     * step. The save handler reads only this string and never the box itself, so any new code that
     * changes the box must also update this field, or the wrong text gets parsed.
     */
    String localKeyInValue;

    /**
     * The click sound is created once here and replayed by keyPad whenever the keypad option
     * includes sound.
     */
    MediaPlayer mPlay;

    /**
     * The desc* values and order_id/order_numb come from the intent. The owner fields (date,
     * period, admin, agent, member agent, member, role) are filled from ps_orders in onCreate and
     * stay empty strings if no row matches. All of them go into the edit request unchanged;
     * descAmt is sent as the previous amount.
     */
    String descId,descDesc,descAmt,order_numb,apiUrl,order_id,orderDate,orderPeriod,adminId,agentId,memberAgentId,memberId,orderedRoleId;

    /**
     * Fixed lists of two-digit numbers that the save shorthands expand to. plusPlusArray holds the
     * 25 numbers with both digits even, minusMinusArray the 25 with both digits odd,
     * plusMinusArray the 25 even-then-odd, and minusPlusArray the 25 odd-then-even. plusAArray and
     * minusAArray hold the five even and the five odd doubles. WArray and NArray each hold five
     * numbers with their reverses. XArray holds every pair of neighbouring digits with its
     * reverse, with 9 and 0 counted as neighbours.
     */
    String[] allNumberArray,evenNumberArray,oddNumberArray,WArray,NArray,XArray,plusPlusArray,minusMinusArray,plusMinusArray,minusPlusArray,plusAArray,minusAArray;

    TextView orderNumbLabel, orderDateAmPmLabel;

    /**
     * keypad_options picks the feedback in keyPad and is "sv" unless general_options overrides it.
     * logInServerId and logInUserId come from login_logs and are sent with the request. sessPlayKU
     * comes from the session table and sets the rule chkAmount applies. loadedLang ("eng", "mmz"
     * or "mmu") selects every title, message and font on this screen.
     */
    String keypad_options,logInServerId,logInUserId,sessPlayKU,loadedLang;

    /**
     * Loads settings, picks the title font, wires the keypad and reads the order, in that order.
     * The two database reads sit in separate try blocks, so a failure in one is only printed and
     * the defaults assigned just before it survive; for example, keypad_options stays "sv" and
     * loadedLang stays "eng". The keypad listeners read these fields each time they fire, so
     * settings loaded here apply to every later click.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_sold_number);

        // Empty until the session row is read. If no session row exists, chkAmount sees a value
        // that is neither "0" nor "1" and rejects every amount, so nothing can be saved.
        sessPlayKU = "";

        GlobalVariable globalVariable = (GlobalVariable) getApplication();
        // The base address for the edit request, taken from the application object.
        // assignValuetoMainObj appends the endpoint path to it.
        apiUrl = globalVariable.apiUrlData();

        // Extras supplied by the opening screen. descDesc is the entry's current text and is put
        // into the edit box by onResume. descAmt is posted back as prevDescAmt. order_id and
        // order_numb select the ps_orders row read later in onCreate.
        descId = getIntent().getStringExtra("descId");
        descDesc = getIntent().getStringExtra("descDesc");
        descAmt = getIntent().getStringExtra("descAmt");
        order_id = getIntent().getStringExtra("order_id");
        order_numb = getIntent().getStringExtra("order_numb");

        // Defaults that survive if the tables below are empty or unreadable. Every owner field
        // starts as an empty string, not null, so the JSON body can always be built.
        keypad_options = "sv";
        logInServerId = "";
        logInUserId = "";
        orderDate = "";
        orderPeriod = "";
        adminId = "";
        agentId = "";
        memberAgentId = "";
        memberId = "";
        orderedRoleId = "";

        loadedLang = "eng";

        try {
            // Opens, or creates if absent, the app's private database. Each query loop below keeps
            // overwriting its field, so the last row of each table wins.
            SQLiteDatabase db = openOrCreateDatabase("Bzluckda", Context.MODE_PRIVATE, null);

            // Column 0 of the last pos_language row becomes the language code. An empty table
            // leaves "eng".
            Cursor language_get = db.rawQuery("SELECT * FROM pos_language", null);
            if(language_get.getCount() > 0){
                if (language_get.moveToFirst()) {
                    do{
                        loadedLang = language_get.getString(0);
                    }
                    while (language_get.moveToNext());
                }
            }
            language_get.close();

            // Columns 0 and 1 of the last login_logs row are the server-side and local user ids
            // sent with the edit request.
            Cursor get_log_in = db.rawQuery("SELECT * FROM login_logs",null);
            if(get_log_in.moveToFirst()){
                do{
                    logInServerId = get_log_in.getString(0);
                    logInUserId = get_log_in.getString(1);
                }
                while (get_log_in.moveToNext());
            }
            get_log_in.close();

            // Column 0 of the last general_options row becomes the keypad feedback mode: "s", "v",
            // "sv" or "o" are the values keyPad acts on.
            Cursor keypad_options_get = db.rawQuery("SELECT * FROM general_options", null);
            if(keypad_options_get.getCount() > 0){
                if (keypad_options_get.moveToFirst()) {
                    do{
                        keypad_options = keypad_options_get.getString(0);
                    }
                    while (keypad_options_get.moveToNext());
                }
            }
            keypad_options_get.close();

            // Reads column index 16 of the last session row into sessPlayKU. A table with fewer
            // columns throws here, and the catch keeps the empty default, which makes chkAmount
            // reject every amount.
            Cursor session_get = db.rawQuery("SELECT * FROM session",null);
            if(session_get.moveToFirst()){
                do{
                    sessPlayKU = session_get.getString(16);
                }
                while (session_get.moveToNext());
            }
            session_get.close();
            db.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Builds the activity title for the loaded language. "mmz" uses the zawgyi_one.ttf asset,
        // "mmu" uses pyidaungsu.ttf, and any other code shows the English title in
        // archivo_narrow.ttf. The span always covers the whole title string.
        if(loadedLang.equals("mmz")){
            Typeface zawgyiOne = Typeface.createFromAsset(getApplicationContext().getAssets(), "zawgyi_one.ttf");
            final SpannableString s = new SpannableString("\u1021\u1031\u101b\u102c\u1004\u1039\u1038 \u1021\u1000\u103c\u1000\u1039\u1000\u102d\u102f\u103b\u1015\u1033\u103b\u1015\u1004\u1039\u1019\u100a\u1039");
            s.setSpan(new CustomTypefaceSpan("", zawgyiOne), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            setTitle(s);
        }
        else if(loadedLang.equals("mmu")){
            Typeface myanmar3 = Typeface.createFromAsset(getApplicationContext().getAssets(), "pyidaungsu.ttf");
            final SpannableString s = new SpannableString("\u1021\u101b\u1031\u102c\u1004\u103a\u1038 \u1021\u1000\u103d\u1000\u103a\u1000\u102d\u102f\u1015\u103c\u102f\u1015\u103c\u1004\u103a\u1019\u100a\u103a");
            s.setSpan(new CustomTypefaceSpan("", myanmar3), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            setTitle(s);
        }
        else{
            Typeface archivoNarrow = Typeface.createFromAsset(getApplicationContext().getAssets(), "archivo_narrow.ttf");
            final SpannableString s = new SpannableString("Edit Sold Number");
            s.setSpan(new CustomTypefaceSpan("", archivoNarrow), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            setTitle(s);
        }

        // Labels filled from the ps_orders row at the end of onCreate. If no row matches, they
        // keep their layout text.
        orderNumbLabel = (TextView) findViewById(R.id.orderNumbLabel);
        orderDateAmPmLabel = (TextView) findViewById(R.id.orderDateAmPmLabel);

        // for edit text
        inputTextLabel = (EditText)findViewById(R.id.inputTextLabel);
        // Cleared here, but onResume runs after onCreate and replaces both this field and the box
        // text with descDesc.
        localKeyInValue = "";

        //Buttons Action Set
        buttonDeleteAction = (Button)findViewById(R.id.buttonDeleteAction);

        buttonPAction = (Button)findViewById(R.id.buttonPAction);
        buttonRAction = (Button)findViewById(R.id.buttonRAction);
        buttonAAction = (Button)findViewById(R.id.buttonAAction);
        buttonFAction = (Button)findViewById(R.id.buttonFAction);
        buttonBAction = (Button)findViewById(R.id.buttonBAction);
        button7Action = (Button)findViewById(R.id.button7Action);
        button8Action = (Button)findViewById(R.id.button8Action);
        button9Action = (Button)findViewById(R.id.button9Action);
        buttonPlusAction = (Button)findViewById(R.id.buttonPlusAction);

        buttonWAction = (Button)findViewById(R.id.buttonWAction);
        buttonNAction = (Button)findViewById(R.id.buttonNAction);
        button4Action = (Button)findViewById(R.id.button4Action);
        button5Action = (Button)findViewById(R.id.button5Action);
        button6Action = (Button)findViewById(R.id.button6Action);
        buttonMinusAction = (Button)findViewById(R.id.buttonMinusAction);

        buttonXAction = (Button)findViewById(R.id.buttonXAction);
        buttonZAction = (Button)findViewById(R.id.buttonZAction);
        button1Action = (Button)findViewById(R.id.button1Action);
        button2Action = (Button)findViewById(R.id.button2Action);
        button3Action = (Button)findViewById(R.id.button3Action);

        buttonZeroAction = (Button)findViewById(R.id.buttonZeroAction);
        buttonZeroZeroAction = (Button)findViewById(R.id.buttonZeroZeroAction);

        buttonSaveAction = (Button)findViewById(R.id.buttonSaveAction);

        buttonJAction = (Button)findViewById(R.id.buttonJAction);
        buttonEqualAction = (Button)findViewById(R.id.buttonEqualAction);

        // Created from the bundled click sound. keyPad only calls start on it, so the same player
        // serves every key press.
        mPlay = MediaPlayer.create(getApplicationContext(), R.raw.uclick);

        // Digits 0 to 9 as one-character strings. The A, F, digit-F, P and B shorthands build
        // two-digit numbers by joining these. In the B branch they are also parsed back to ints to
        // sum the digits.
        allNumberArray = new String[]{"0","1","2","3","4","5","6","7","8","9"};
        evenNumberArray = new String[]{"0","2","4","6","8"};
        oddNumberArray = new String[]{"1","3","5","7","9"};
        // WArray and NArray each give 10 numbers, so W or N with an amount of 50 yields a total of
        // 500. XArray gives 20 numbers, so X with 100 yields 2000.
        WArray = new String[]{"05","50","16","61","27","72","38","83","49","94"};
        NArray = new String[]{"07","70","18","81","24","42","35","53","69","96"};
        XArray = new String[]{"12","21","23","32","34","43","45","54","56","65","67","76","78","87","89","98","09","90","01","10"};
        // Each of these four lists has 25 numbers. For example, "++100" expands to 25 items of 100
        // and a total of 2500.
        plusPlusArray = new String[]{"00","02","04","06","08","20","22","24","26","28","40","42","44","46","48","60","62","64","66","68","80","82","84","86","88"};
        minusMinusArray = new String[]{"11","13","15","17","19","31","33","35","37","39","51","53","55","57","59","71","73","75","77","79","91","93","95","97","99"};
        plusMinusArray = new String[]{"01","03","05","07","09","21","23","25","27","29","41","43","45","47","49","61","63","65","67","69","81","83","85","87","89"};
        minusPlusArray = new String[]{"10","12","14","16","18","30","32","34","36","38","50","52","54","56","58","70","72","74","76","78","90","92","94","96","98"};
        // Five numbers each. For example, "+A50" expands to 00, 22, 44, 66 and 88 at 50 each, with
        // a total of 250.
        plusAArray = new String[]{"00","22","44","66","88"};
        minusAArray = new String[]{"11","33","55","77","99"};

        // Deletes the character just before the cursor. Example: text "12345" with the cursor at 3
        // gives strpos 2, removes '3' to leave "1245", and puts the cursor back at 2. With the
        // cursor at the start, strpos is -1 and nothing happens. The index comes from the box but
        // the deletion is applied to localKeyInValue, so the two must hold the same text.
        buttonDeleteAction.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                keyPad();
                int strpos = inputTextLabel.getSelectionStart() - 1;
                if (strpos >= 0) {
                    if(localKeyInValue.length() > 0){
                        StringBuilder s = new StringBuilder();
                        s.append(localKeyInValue);
                        s.deleteCharAt(strpos);

                        localKeyInValue = s.toString();
                        inputTextLabel.setText(localKeyInValue);
                        inputTextLabel.setSelection(strpos);
                    }
                }
            }
        });

        // A long press clears all text and leaves the cursor at 0. It returns false, so the press
        // is not marked as consumed; any click that follows finds the cursor at 0, computes strpos
        // -1 and deletes nothing.
        buttonDeleteAction.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                localKeyInValue = "";
                inputTextLabel.setText(localKeyInValue);
                inputTextLabel.setSelection(inputTextLabel.getText().length());
                return false;
            }
        });

        // The letter keys insert shorthand markers at the cursor. The save parser reads P, R, A, F
        // and B; for example "4P100" and "12R100" take their meaning from where the letter sits in
        // the text.
        buttonPAction.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                keyPad();
                setKeyInValue("P");
            }
        });

        buttonRAction.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                keyPad();
                setKeyInValue("R");
            }
        });

        buttonAAction.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                keyPad();
                setKeyInValue("A");
            }
        });

        buttonFAction.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                keyPad();
                setKeyInValue("F");
            }
        });

        buttonBAction.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                keyPad();
                setKeyInValue("B");
            }
        });

        // Digit keys only insert their digit at the cursor. The meaning of each digit is decided
        // when Save parses the whole text.
        button7Action.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                keyPad();
                setKeyInValue("7");
            }
        });

        button8Action.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                keyPad();
                setKeyInValue("8");
            }
        });

        button9Action.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                keyPad();
                setKeyInValue("9");
            }
        });

        // The "+" and "-" keys form the two-character prefixes "++", "--", "+-", "-+", "+A" and
        // "-A", which the parser checks before any digit-based form.
        buttonPlusAction.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                keyPad();
                setKeyInValue("+");
            }
        });

        buttonWAction.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                keyPad();
                setKeyInValue("W");
            }
        });

        buttonNAction.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                keyPad();
                setKeyInValue("N");
            }
        });

        button4Action.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                keyPad();
                setKeyInValue("4");
            }
        });

        button5Action.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                keyPad();
                setKeyInValue("5");
            }
        });

        button6Action.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                keyPad();
                setKeyInValue("6");
            }
        });

        buttonMinusAction.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                keyPad();
                setKeyInValue("-");
            }
        });

        // X and Z insert letters that the parser reads in two places: a leading X selects XArray,
        // while Z or ZZ after three or more digits means the digit combinations.
        buttonXAction.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                keyPad();
                setKeyInValue("X");
            }
        });

        buttonZAction.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                keyPad();
                setKeyInValue("Z");
            }
        });

        button1Action.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                keyPad();
                setKeyInValue("1");
            }
        });

        button2Action.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                keyPad();
                setKeyInValue("2");
            }
        });

        button3Action.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                keyPad();
                setKeyInValue("3");
            }
        });

        buttonZeroAction.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                keyPad();
                setKeyInValue("0");
            }
        });

        // Inserts two zeros at once, which speeds up typing amounts such as 100 or 500.
        buttonZeroZeroAction.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                keyPad();
                setKeyInValue("00");
            }
        });

        // Parses the entry text and, if it is valid, hands it to assignValuetoMainObj. Empty text
        // shows the "enter number" toast. Text starting with "@" is ignored with no message.
        // Otherwise the first character is tried against X, N, W, A and F. Then the first two
        // characters are tried against the sign prefixes, then the second character against F, B
        // and P, then the third character against R. After that come the forms marked by R with
        // two amounts, ZZ, Z, J and "=", and finally a plain number followed by an amount. Every
        // rejection plays the error sound and shows wrongKeyInAlert.
        buttonSaveAction.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                keyPad();
                if(localKeyInValue.length() > 0){
                    // A leading "@" skips every branch and shows nothing. Only an empty text gets
                    // the toast in the else branch at the end.
                    if(!localKeyInValue.substring(0,1).equals("@")){

                        String key = localKeyInValue.substring(0,1);

                        // "X<amount>" gives all 20 XArray numbers at the same amount. Example:
                        // "X100" yields "12-100,21-100,…,10-100" and a total of 2000. The amount
                        // is checked for digits before chkAmount, because chkAmount parses it with
                        // Double.parseDouble, which would throw on other text.
                        if(key.equals("X")){
                            if(localKeyInValue.length() > 1){
                                String amount = localKeyInValue.substring(1, localKeyInValue.length());

                                if(NumberUtils.isNumeric(amount)){
                                    if(chkAmount(amount)){

                                        String numbList = "";
                                        String numbAmt = "";
                                        int loopCount = 0;

                                        // Each item is appended with a trailing comma, and the
                                        // last comma is cut off after the loop. loopCount ends
                                        // equal to the array length and multiplies the per-number
                                        // amount.
                                        for(int i=0;i<XArray.length;i++){
                                            numbList += XArray[i] + "-" + amount +",";
                                            loopCount += 1;
                                        }

                                        numbList = numbList.substring(0, numbList.length() - 1);

                                        double total_amount = 0;
                                        // The total is the per-number amount times the item count.
                                        // "%.0f" with Locale.US prints it rounded to a whole
                                        // number, with no decimals and no digit grouping, e.g.
                                        // 2000.0 becomes "2000", whatever the device locale.
                                        total_amount = Double.parseDouble(amount) * loopCount;

                                        numbAmt = String.format(Locale.US, "%.0f", total_amount);

                                        // The raw entry text is sent as the entry key, and after
                                        // success it is stored as the description. The B and "="
                                        // forms are the only ones that rewrite the key first.
                                        assignValuetoMainObj(localKeyInValue, numbList, numbAmt);
                                    }
                                    else{
                                        wrongKeyInAlert();
                                        Log.e("Status","NOT OK");
                                    }
                                }
                                else{
                                    wrongKeyInAlert();
                                    Log.e("Status","NOT OK");
                                }

                            }
                            else{
                                wrongKeyInAlert();
                                Log.e("Status","NOT OK");
                            }

                        }
                        else if(key.equals("N")){
                            if(localKeyInValue.length() > 1){
                                String amount = localKeyInValue.substring(1, localKeyInValue.length());

                                if(NumberUtils.isNumeric(amount)){
                                    if(chkAmount(amount)){
                                        String numbList = "";
                                        String numbAmt = "";
                                        int loopCount = 0;

                                        for(int i=0;i<NArray.length;i++){
                                            numbList += NArray[i] + "-" + amount +",";
                                            loopCount += 1;
                                        }

                                        numbList = numbList.substring(0, numbList.length() - 1);

                                        double total_amount = 0;
                                        total_amount = Double.parseDouble(amount) * loopCount;

                                        numbAmt = String.format(Locale.US, "%.0f", total_amount);

                                        assignValuetoMainObj(localKeyInValue, numbList, numbAmt);
                                    }
                                    else{
                                        wrongKeyInAlert();
                                        Log.e("Status","NOT OK");
                                    }

                                }
                                else{
                                    wrongKeyInAlert();
                                    Log.e("Status","NOT OK");
                                }

                            }
                            else{
                                wrongKeyInAlert();
                                Log.e("Status","NOT OK");
                            }

                        }
                        else if(key.equals("W")){
                            if(localKeyInValue.length() > 1){
                                String amount = localKeyInValue.substring(1, localKeyInValue.length());

                                if(NumberUtils.isNumeric(amount)){
                                    if(chkAmount(amount)){
                                        String numbList = "";
                                        String numbAmt = "";
                                        int loopCount = 0;

                                        for(int i=0;i<WArray.length;i++){
                                            numbList += WArray[i] + "-" + amount +",";
                                            loopCount += 1;
                                        }

                                        numbList = numbList.substring(0, numbList.length() - 1);

                                        double total_amount = 0;
                                        total_amount = Double.parseDouble(amount) * loopCount;

                                        numbAmt = String.format(Locale.US, "%.0f", total_amount);

                                        assignValuetoMainObj(localKeyInValue, numbList, numbAmt);
                                    }
                                    else{
                                        wrongKeyInAlert();
                                        Log.e("Status","NOT OK");
                                    }

                                }
                                else{
                                    wrongKeyInAlert();
                                    Log.e("Status","NOT OK");
                                }

                            }
                            else{
                                wrongKeyInAlert();
                                Log.e("Status","NOT OK");
                            }

                        }
                        else if(key.equals("A")){
                            if(localKeyInValue.length() > 1){
                                String amount = localKeyInValue.substring(1, localKeyInValue.length());

                                if(NumberUtils.isNumeric(amount)){
                                    if(chkAmount(amount)){
                                        String numbList = "";
                                        String numbAmt = "";
                                        int loopCount = 0;

                                        for(int i=0;i<allNumberArray.length;i++){
                                            String dNumber = allNumberArray[i] + allNumberArray[i];

                                            numbList += dNumber + "-" + amount +",";
                                            loopCount += 1;
                                        }

                                        numbList = numbList.substring(0, numbList.length() - 1);

                                        double total_amount = 0;
                                        total_amount = Double.parseDouble(amount) * loopCount;

                                        numbAmt = String.format(Locale.US, "%.0f", total_amount);

                                        assignValuetoMainObj(localKeyInValue, numbList, numbAmt);
                                    }
                                    else{
                                        wrongKeyInAlert();
                                        Log.e("Status","NOT OK");
                                    }
                                }
                                else{
                                    wrongKeyInAlert();
                                    Log.e("Status","NOT OK");
                                }
                            }
                            else{
                                wrongKeyInAlert();
                                Log.e("Status","NOT OK");
                            }
                        }
                        else if(key.equals("F")){
                            // F<digit><amount>: every number ending with the digit
                            if(localKeyInValue.length() > 2){
                                String numb = "",amount = "";

                                // The digit sits at index 1 and the amount is everything after it.
                                // The length check above guarantees both exist. Example: "F3100"
                                // gives digit 3 and amount 100, yielding 03, 13, …, 93 and a total
                                // of 1000. A non-digit at index 1 is rejected.
                                numb = String.valueOf(localKeyInValue.charAt(1));
                                amount = localKeyInValue.substring(2, localKeyInValue.length());

                                if(NumberUtils.isNumeric(numb)){
                                    if(NumberUtils.isNumeric(amount)){
                                        if(chkAmount(amount)){
                                            String numbList = "";
                                            String numbAmt = "";
                                            int loopCount = 0;

                                            for(int i=0;i<allNumberArray.length;i++){
                                                String dNumber = allNumberArray[i] + numb;

                                                numbList += dNumber + "-" + amount +",";
                                                loopCount += 1;
                                            }

                                            // The loop always adds ten items, so the guard only
                                            // protects the cut of the trailing comma.
                                            if(numbList.length() > 0){
                                                numbList = numbList.substring(0, numbList.length() - 1);
                                            }

                                            double total_amount = 0;
                                            total_amount = Double.parseDouble(amount) * loopCount;

                                            numbAmt = String.format(Locale.US, "%.0f", total_amount);

                                            assignValuetoMainObj(localKeyInValue, numbList, numbAmt);
                                        }
                                        else{
                                            wrongKeyInAlert();
                                            Log.e("Status","NOT OK");
                                        }
                                    }
                                    else{
                                        wrongKeyInAlert();
                                        Log.e("Status","NOT OK");
                                    }
                                }
                                else{
                                    wrongKeyInAlert();
                                    Log.e("Status","NOT OK");
                                }
                            }
                            else{
                                wrongKeyInAlert();
                                Log.e("Status","NOT OK");
                            }
                        }
                        else{
                            // Text that matched no leading letter needs at least two characters. A
                            // single digit such as "5" is rejected here.
                            if(localKeyInValue.length() > 1){
                                // numb is the second character and getFrontTwo the first two. The
                                // sign prefixes are checked first, so a text like "+F100" is
                                // judged by its prefix rather than its second character.
                                String numb = String.valueOf(localKeyInValue.charAt(1));
                                String getFrontTwo = localKeyInValue.substring(0,2);

                                // "++<amount>" expands plusPlusArray. Example: "++100" yields 00,
                                // 02, …, 88 at 100 each and a total of 2500. The prefix alone
                                // ("++") fails the length check and is rejected.
                                if(getFrontTwo.equals("++")){
                                    if(localKeyInValue.length() > 2){
                                        String amount = localKeyInValue.substring(2,localKeyInValue.length());

                                        if(NumberUtils.isNumeric(amount)){
                                            if(chkAmount(amount)){
                                                String numbList = "";
                                                String numbAmt = "";
                                                int loopCount = 0;

                                                for(int i=0;i<plusPlusArray.length;i++){
                                                    numbList += plusPlusArray[i] + "-" + amount +",";
                                                    loopCount += 1;
                                                }

                                                if(numbList.length() > 0){
                                                    numbList = numbList.substring(0, numbList.length() - 1);
                                                }

                                                double total_amount = 0;
                                                total_amount = Double.parseDouble(amount) * loopCount;

                                                numbAmt = String.format(Locale.US, "%.0f", total_amount);

                                                assignValuetoMainObj(localKeyInValue, numbList, numbAmt);
                                            }
                                            else{
                                                wrongKeyInAlert();
                                                Log.e("Status","NOT OK");
                                            }
                                        }
                                        else{
                                            wrongKeyInAlert();
                                            Log.e("Status","NOT OK");
                                        }

                                    }
                                    else{
                                        wrongKeyInAlert();
                                        Log.e("Status","NOT OK");
                                    }
                                }
                                else if(getFrontTwo.equals("--")){
                                    if(localKeyInValue.length() > 2){
                                        String amount = localKeyInValue.substring(2,localKeyInValue.length());

                                        if(NumberUtils.isNumeric(amount)){
                                            if(chkAmount(amount)){
                                                String numbList = "";
                                                String numbAmt = "";
                                                int loopCount = 0;

                                                for(int i=0;i<minusMinusArray.length;i++){
                                                    numbList += minusMinusArray[i] + "-" + amount +",";
                                                    loopCount += 1;
                                                }

                                                if(numbList.length() > 0){
                                                    numbList = numbList.substring(0, numbList.length() - 1);
                                                }

                                                double total_amount = 0;
                                                total_amount = Double.parseDouble(amount) * loopCount;

                                                numbAmt = String.format(Locale.US, "%.0f", total_amount);

                                                assignValuetoMainObj(localKeyInValue, numbList, numbAmt);
                                            }
                                            else{
                                                wrongKeyInAlert();
                                                Log.e("Status","NOT OK");
                                            }
                                        }
                                        else{
                                            wrongKeyInAlert();
                                            Log.e("Status","NOT OK");
                                        }
                                    }
                                    else{
                                        wrongKeyInAlert();
                                        Log.e("Status","NOT OK");
                                    }
                                }
                                else if(getFrontTwo.equals("+-")){
                                    if(localKeyInValue.length() > 2){
                                        String amount = localKeyInValue.substring(2,localKeyInValue.length());

                                        if(NumberUtils.isNumeric(amount)){
                                            if(chkAmount(amount)){
                                                String numbList = "";
                                                String numbAmt = "";
                                                int loopCount = 0;

                                                for(int i=0;i<plusMinusArray.length;i++){
                                                    numbList += plusMinusArray[i] + "-" + amount +",";
                                                    loopCount += 1;
                                                }

                                                if(numbList.length() > 0){
                                                    numbList = numbList.substring(0, numbList.length() - 1);
                                                }

                                                double total_amount = 0;
                                                total_amount = Double.parseDouble(amount) * loopCount;

                                                numbAmt = String.format(Locale.US, "%.0f", total_amount);

                                                assignValuetoMainObj(localKeyInValue, numbList, numbAmt);
                                            }
                                            else{
                                                wrongKeyInAlert();
                                                Log.e("Status","NOT OK");
                                            }
                                        }
                                        else{
                                            wrongKeyInAlert();
                                            Log.e("Status","NOT OK");
                                        }
                                    }
                                    else{
                                        wrongKeyInAlert();
                                        Log.e("Status","NOT OK");
                                    }
                                }
                                else if(getFrontTwo.equals("-+")){
                                    if(localKeyInValue.length() > 2){
                                        String amount = localKeyInValue.substring(2,localKeyInValue.length());

                                        if(NumberUtils.isNumeric(amount)){
                                            if(chkAmount(amount)){
                                                String numbList = "";
                                                String numbAmt = "";
                                                int loopCount = 0;

                                                for(int i=0;i<minusPlusArray.length;i++){
                                                    numbList += minusPlusArray[i] + "-" + amount +",";
                                                    loopCount += 1;
                                                }

                                                if(numbList.length() > 0){
                                                    numbList = numbList.substring(0, numbList.length() - 1);
                                                }

                                                double total_amount = 0;
                                                total_amount = Double.parseDouble(amount) * loopCount;

                                                numbAmt = String.format(Locale.US, "%.0f", total_amount);

                                                assignValuetoMainObj(localKeyInValue, numbList, numbAmt);
                                            }
                                            else{
                                                wrongKeyInAlert();
                                                Log.e("Status","NOT OK");
                                            }
                                        }
                                        else{
                                            wrongKeyInAlert();
                                            Log.e("Status","NOT OK");
                                        }
                                    }
                                    else{
                                        wrongKeyInAlert();
                                        Log.e("Status","NOT OK");
                                    }
                                }
                                else if(getFrontTwo.equals("+A")){
                                    String amount = localKeyInValue.substring(2,localKeyInValue.length());

                                    if(NumberUtils.isNumeric(amount)){
                                        if(chkAmount(amount)){
                                            String numbList = "";
                                            String numbAmt = "";
                                            int loopCount = 0;

                                            for(int i=0;i<plusAArray.length;i++){
                                                numbList += plusAArray[i] + "-" + amount +",";
                                                loopCount += 1;
                                            }

                                            numbList = numbList.substring(0, numbList.length() - 1);

                                            double total_amount = 0;
                                            total_amount = Double.parseDouble(amount) * loopCount;

                                            numbAmt = String.format(Locale.US, "%.0f", total_amount);

                                            assignValuetoMainObj(localKeyInValue, numbList, numbAmt);
                                        }
                                        else{
                                            wrongKeyInAlert();
                                            Log.e("Status","NOT OK");
                                        }
                                    }
                                    else{
                                        wrongKeyInAlert();
                                        Log.e("Status","NOT OK");
                                    }
                                }
                                else if(getFrontTwo.equals("-A")){
                                    String amount = localKeyInValue.substring(2,localKeyInValue.length());

                                    if(NumberUtils.isNumeric(amount)){
                                        if(chkAmount(amount)){
                                            String numbList = "";
                                            String numbAmt = "";
                                            int loopCount = 0;

                                            for(int i=0;i<minusAArray.length;i++){
                                                numbList += minusAArray[i] + "-" + amount +",";
                                                loopCount += 1;
                                            }

                                            numbList = numbList.substring(0, numbList.length() - 1);

                                            double total_amount = 0;
                                            total_amount = Double.parseDouble(amount) * loopCount;

                                            numbAmt = String.format(Locale.US, "%.0f", total_amount);

                                            assignValuetoMainObj(localKeyInValue, numbList, numbAmt);
                                        }
                                        else{
                                            wrongKeyInAlert();
                                            Log.e("Status","NOT OK");
                                        }
                                    }
                                    else{
                                        wrongKeyInAlert();
                                        Log.e("Status","NOT OK");
                                    }
                                }
                                else if(numb.equals("F")){
                                    // <digit>F<amount>: every number starting with the digit
                                    if(localKeyInValue.length() > 2){
                                        String beforeNumber = "",amount = "";

                                        // The digit comes first and the amount follows the F.
                                        // Example: "5F100" yields 50, 51, …, 59 at 100 each and a
                                        // total of 1000. A non-digit first character, such as
                                        // "+F100", matches no sign prefix and is rejected here.
                                        beforeNumber = String.valueOf(localKeyInValue.charAt(0));
                                        amount = localKeyInValue.substring(2, localKeyInValue.length());

                                        if(NumberUtils.isNumeric(beforeNumber)){
                                            if(NumberUtils.isNumeric(amount)){
                                                if(chkAmount(amount)){
                                                    String numbList = "";
                                                    String numbAmt = "";
                                                    int loopCount = 0;

                                                    for(int i=0;i<allNumberArray.length;i++){
                                                        String dNumber = beforeNumber + allNumberArray[i];

                                                        numbList += dNumber + "-" + amount +",";
                                                        loopCount += 1;
                                                    }

                                                    if(numbList.length() > 0){
                                                        numbList = numbList.substring(0, numbList.length() - 1);
                                                    }

                                                    double total_amount = 0;
                                                    total_amount = Double.parseDouble(amount) * loopCount;

                                                    numbAmt = String.format(Locale.US, "%.0f", total_amount);

                                                    assignValuetoMainObj(localKeyInValue, numbList, numbAmt);
                                                }
                                                else{
                                                    wrongKeyInAlert();
                                                    Log.e("Status","NOT OK");
                                                }
                                            }
                                            else{
                                                wrongKeyInAlert();
                                                Log.e("Status","NOT OK");
                                            }
                                        }
                                        else{
                                            wrongKeyInAlert();
                                            Log.e("Status","NOT OK");
                                        }
                                    }
                                    else{
                                        wrongKeyInAlert();
                                        Log.e("Status","NOT OK");
                                    }
                                }
                                else if(numb.equals("B")){
                                    // <digit>B<amount>: every number whose digit sum ends with the digit
                                    if(localKeyInValue.length() > 2){
                                        // The first B is at index 1, because this branch was
                                        // chosen by the second character being B. The amount is
                                        // everything after it.
                                        int bIndex = localKeyInValue.indexOf("B");
                                        String beforeNumber = "",amount = "";

                                        beforeNumber = localKeyInValue.substring(0,1);
                                        amount = localKeyInValue.substring(bIndex+1, localKeyInValue.length());

                                        if(NumberUtils.isNumeric(beforeNumber)){
                                            if(NumberUtils.isNumeric(amount)){
                                                if(chkAmount(amount)){

                                                    // Every pair of digits is tried. A pair is kept when
                                                    // its sum equals the digit, or equals 10 plus the
                                                    // digit in the checks below. Example: "3B100" keeps
                                                    // 03, 12, 21 and 30 (sum 3) and 49, 58, 67, 76, 85
                                                    // and 94 (sum 13), ten items in all, for a total of
                                                    // 1000.
                                                    int totalSum = Integer.parseInt(beforeNumber);

                                                    String numbList = "";
                                                    String numbAmt = "";
                                                    int loopCount = 0;

                                                    for(int i=0;i<allNumberArray.length;i++){
                                                        for(int j=0;j<allNumberArray.length;j++){
                                                            String oneNumber = allNumberArray[i];
                                                            String twoNumber = allNumberArray[j];
                                                            int bothNumber = Integer.parseInt(oneNumber) + Integer.parseInt(twoNumber);

                                                            if(bothNumber == totalSum){
                                                                String dNumber = oneNumber + twoNumber;
                                                                numbList += dNumber + "-" + amount +",";
                                                                loopCount += 1;
                                                            }

                                                            // The sums 10 to 18 are matched one digit at a time.
                                                            // Digit 9 needs no second sum, because two digits
                                                            // add up to at most 18. Each digit from 0 to 9
                                                            // therefore yields exactly ten numbers.
                                                            if(beforeNumber.equals("0")){
                                                                if(bothNumber == 10){
                                                                    String dNumber = oneNumber + twoNumber;
                                                                    numbList += dNumber + "-" + amount +",";
                                                                    loopCount += 1;
                                                                }
                                                            }
                                                            if(beforeNumber.equals("1")){
                                                                if(bothNumber == 11){
                                                                    String dNumber = oneNumber + twoNumber;
                                                                    numbList += dNumber + "-" + amount +",";
                                                                    loopCount += 1;
                                                                }
                                                            }
                                                            if(beforeNumber.equals("2")){
                                                                if(bothNumber == 12){
                                                                    String dNumber = oneNumber + twoNumber;
                                                                    numbList += dNumber + "-" + amount +",";
                                                                    loopCount += 1;
                                                                }
                                                            }
                                                            if(beforeNumber.equals("3")){
                                                                if(bothNumber == 13){
                                                                    String dNumber = oneNumber + twoNumber;
                                                                    numbList += dNumber + "-" + amount +",";
                                                                    loopCount += 1;
                                                                }
                                                            }
                                                            if(beforeNumber.equals("4")){
                                                                if(bothNumber == 14){
                                                                    String dNumber = oneNumber + twoNumber;
                                                                    numbList += dNumber + "-" + amount +",";
                                                                    loopCount += 1;
                                                                }
                                                            }
                                                            if(beforeNumber.equals("5")){
                                                                if(bothNumber == 15){
                                                                    String dNumber = oneNumber + twoNumber;
                                                                    numbList += dNumber + "-" + amount +",";
                                                                    loopCount += 1;
                                                                }
                                                            }
                                                            if(beforeNumber.equals("6")){
                                                                if(bothNumber == 16){
                                                                    String dNumber = oneNumber + twoNumber;
                                                                    numbList += dNumber + "-" + amount +",";
                                                                    loopCount += 1;
                                                                }
                                                            }
                                                            if(beforeNumber.equals("7")){
                                                                if(bothNumber == 17){
                                                                    String dNumber = oneNumber + twoNumber;
                                                                    numbList += dNumber + "-" + amount +",";
                                                                    loopCount += 1;
                                                                }
                                                            }
                                                            if(beforeNumber.equals("8")){
                                                                if(bothNumber == 18){
                                                                    String dNumber = oneNumber + twoNumber;
                                                                    numbList += dNumber + "-" + amount +",";
                                                                    loopCount += 1;
                                                                }
                                                            }

                                                        }
                                                    }

                                                    if(numbList.length() > 0){
                                                        numbList = numbList.substring(0, numbList.length() - 1);
                                                    }

                                                    // The key is rewritten to show both sums matched.
                                                    // For example, "3B100" becomes "3/13B100", and that
                                                    // rewritten text is what the server receives and
                                                    // what is stored as the description. For digit 9 the
                                                    // typed text is kept.
                                                    if(beforeNumber.equals("0")){
                                                        localKeyInValue = "0/10B"+amount;
                                                    }
                                                    else if(beforeNumber.equals("1")){
                                                        localKeyInValue = "1/11B"+amount;
                                                    }
                                                    else if(beforeNumber.equals("2")){
                                                        localKeyInValue = "2/12B"+amount;
                                                    }
                                                    else if(beforeNumber.equals("3")){
                                                        localKeyInValue = "3/13B"+amount;
                                                    }
                                                    else if(beforeNumber.equals("4")){
                                                        localKeyInValue = "4/14B"+amount;
                                                    }
                                                    else if(beforeNumber.equals("5")){
                                                        localKeyInValue = "5/15B"+amount;
                                                    }
                                                    else if(beforeNumber.equals("6")){
                                                        localKeyInValue = "6/16B"+amount;
                                                    }
                                                    else if(beforeNumber.equals("7")){
                                                        localKeyInValue = "7/17B"+amount;
                                                    }
                                                    else if(beforeNumber.equals("8")){
                                                        localKeyInValue = "8/18B"+amount;
                                                    }

                                                    double total_amount = 0;
                                                    total_amount = Double.parseDouble(amount) * loopCount;

                                                    numbAmt = String.format(Locale.US, "%.0f", total_amount);

                                                    assignValuetoMainObj(localKeyInValue, numbList, numbAmt);
                                                }
                                                else{
                                                    wrongKeyInAlert();
                                                    Log.e("Status","NOT OK");
                                                }
                                            }
                                            else{
                                                wrongKeyInAlert();
                                                Log.e("Status","NOT OK");
                                            }
                                        }
                                        else{
                                            wrongKeyInAlert();
                                            Log.e("Status","NOT OK");
                                        }
                                    }
                                    else{
                                        wrongKeyInAlert();
                                        Log.e("Status","NOT OK");
                                    }
                                }
                                else if(numb.equals("P")){
                                    // <digit>P<amount>: every number containing the digit
                                    if(localKeyInValue.length() > 2){
                                        // The first P is at index 1, because this branch was
                                        // chosen by the second character being P. The amount is
                                        // everything after it.
                                        int pIndex = localKeyInValue.indexOf("P");
                                        String beforeNumber = "",amount = "";

                                        beforeNumber = localKeyInValue.substring(0,1);
                                        amount = localKeyInValue.substring(pIndex+1, localKeyInValue.length());

                                        if(NumberUtils.isNumeric(beforeNumber)){
                                            if(NumberUtils.isNumeric(amount)){
                                                if(chkAmount(amount)){

                                                    // The double of the digit would appear in both
                                                    // loops, so both skip it and it is appended once at
                                                    // the end without a trailing comma. Example: "4P100"
                                                    // gives 9 numbers ending in 4, 9 starting with 4 and
                                                    // 44, nineteen items in all, for a total of 1900.
                                                    String doubleNumber = beforeNumber + beforeNumber;

                                                    String numbList = "";
                                                    String numbAmt = "";
                                                    int doubleNumbCount = 0;

                                                    for(int i=0;i<allNumberArray.length;i++){
                                                        // numbers ending with the digit
                                                        String dNumber = allNumberArray[i] + beforeNumber;
                                                        if(!dNumber.equals(doubleNumber)){
                                                            numbList += dNumber + "-" + amount +",";
                                                            doubleNumbCount += 1;
                                                        }
                                                    }
                                                    for(int i=0;i<allNumberArray.length;i++){
                                                        // numbers starting with the digit
                                                        String dNumber = beforeNumber + allNumberArray[i];
                                                        if(!dNumber.equals(doubleNumber)){
                                                            numbList += dNumber + "-" + amount +",";
                                                            doubleNumbCount += 1;
                                                        }
                                                    }

                                                    numbList += doubleNumber + "-" + amount;

                                                    double total_amount = 0;
                                                    // doubleNumbCount counts only the items from the two
                                                    // loops (18), so one is added for the double
                                                    // appended afterwards.
                                                    total_amount = Double.parseDouble(amount) * (doubleNumbCount + 1);

                                                    numbAmt = String.format(Locale.US, "%.0f", total_amount);

                                                    assignValuetoMainObj(localKeyInValue, numbList, numbAmt);
                                                }
                                                else{
                                                    wrongKeyInAlert();
                                                    Log.e("Status","NOT OK");
                                                }
                                            }
                                            else{
                                                wrongKeyInAlert();
                                                Log.e("Status","NOT OK");
                                            }
                                        }
                                        else{
                                            wrongKeyInAlert();
                                            Log.e("Status","NOT OK");
                                        }
                                    }
                                    else{
                                        wrongKeyInAlert();
                                        Log.e("Status","NOT OK");
                                    }
                                }
                                else{
                                    // Three or more characters are needed to reach the
                                    // third-character forms. A two-character text such as "12"
                                    // matches nothing here and does nothing on save.
                                    if(localKeyInValue.length() > 2){
                                        String getFrom = String.valueOf(localKeyInValue.charAt(2));

                                        if(getFrom.equals("R")){
                                            // <number>R<amount>: the number and its reverse
                                            if(localKeyInValue.length() > 3){
                                                // The two digits come before the R and the amount
                                                // after it. Example: "12R100" yields "12-100,21-100"
                                                // and a total of 200. A double such as "33R100" is
                                                // rejected, since its reverse is the same number.
                                                String comNumber = localKeyInValue.substring(0,2);
                                                String amount = localKeyInValue.substring(3, localKeyInValue.length());

                                                if(NumberUtils.isNumeric(comNumber)){
                                                    if(NumberUtils.isNumeric(amount)){
                                                        if(chkAmount(amount)){

                                                            String numberOne = String.valueOf(comNumber.charAt(0));

                                                            String numberTwo = String.valueOf(comNumber.charAt(1));

                                                            if(numberOne.equals(numberTwo)){
                                                                wrongKeyInAlert();
                                                                Log.e("Status","NOT OK");
                                                            }
                                                            else{
                                                                String reverseNumber = numberTwo + numberOne;

                                                                double total_amount = 0;
                                                                total_amount = Double.parseDouble(amount) * 2;

                                                                String numbAmt = String.format(Locale.US, "%.0f", total_amount);

                                                                String numbList = comNumber + "-" + amount + "," + reverseNumber + "-" + amount;

                                                                assignValuetoMainObj(localKeyInValue, numbList, numbAmt);
                                                            }

                                                        }
                                                        else{
                                                            wrongKeyInAlert();
                                                            Log.e("Status","NOT OK");
                                                        }
                                                    }
                                                    else{
                                                        wrongKeyInAlert();
                                                        Log.e("Status","NOT OK");
                                                    }
                                                }
                                                else{
                                                    wrongKeyInAlert();
                                                    Log.e("Status","NOT OK");
                                                }
                                            }
                                            else{
                                                wrongKeyInAlert();
                                                Log.e("Status","NOT OK");
                                            }
                                        }
                                        else if(!getFrom.equals("B")){

                                            int rIndex = localKeyInValue.indexOf("R");
                                            int eIndex = localKeyInValue.indexOf("=");

                                            // The third character is not R at this point, so
                                            // rIndex is 3 or more whenever an R is present.
                                            if(rIndex >= 2 && eIndex == -1){
                                                // <number><amount>R<amount>: the number and its reverse, each with its own amount

                                                String frontNumb = localKeyInValue.substring(0,2);

                                                if(NumberUtils.isNumeric(frontNumb)){

                                                    // The reverse is built by swapping the two front
                                                    // digits. Example: "12100R50" gives rIndex 5, first
                                                    // amount "100" and second amount "50", yielding
                                                    // "12-100,21-50" and a total of 150. Both amounts
                                                    // must pass chkAmount on their own.
                                                    String comNumber = String.valueOf(frontNumb.charAt(1)) + String.valueOf(frontNumb.charAt(0));

                                                    String beforeAmount = localKeyInValue.substring(2, rIndex);
                                                    String afterAmount = localKeyInValue.substring(rIndex + 1, localKeyInValue.length());

                                                    if(NumberUtils.isNumeric(beforeAmount)){
                                                        if(NumberUtils.isNumeric(afterAmount)){
                                                            if(chkAmount(beforeAmount)){
                                                                if(chkAmount(afterAmount)){
                                                                    String numberOne = String.valueOf(frontNumb.charAt(0));

                                                                    String numberTwo = String.valueOf(frontNumb.charAt(1));

                                                                    if(numberOne.equals(numberTwo)){
                                                                        wrongKeyInAlert();
                                                                        Log.e("Status","NOT OK");
                                                                    }
                                                                    else{
                                                                        Double oneNumberVal = Double.parseDouble(beforeAmount);
                                                                        Double twoNumberVal = Double.parseDouble(afterAmount);

                                                                        // The total is the sum of the two amounts, since
                                                                        // each number carries its own amount.
                                                                        String numbAmt = String.format(Locale.US, "%.0f", (oneNumberVal+twoNumberVal));
                                                                        String numbList = frontNumb + "-" + beforeAmount + "," + comNumber + "-" + afterAmount;

                                                                        assignValuetoMainObj(localKeyInValue, numbList, numbAmt);
                                                                    }
                                                                }
                                                                else{
                                                                    wrongKeyInAlert();
                                                                    Log.e("Status","NOT OK");
                                                                }
                                                            }
                                                            else{
                                                                wrongKeyInAlert();
                                                                Log.e("Status","NOT OK");
                                                            }
                                                        }
                                                        else{
                                                            wrongKeyInAlert();
                                                            Log.e("Status","NOT OK");
                                                        }
                                                    }
                                                    else{
                                                        wrongKeyInAlert();
                                                        Log.e("Status","NOT OK");
                                                    }
                                                }
                                                else{
                                                    wrongKeyInAlert();
                                                    Log.e("Status","NOT OK");
                                                }
                                            }
                                            else{
                                                // ZZ is tested before Z because indexOf("Z") would
                                                // also find the first letter of ZZ. zzIndex above 2
                                                // means at least three digits come first. Example:
                                                // "123ZZ100" joins every digit with every digit,
                                                // doubles included, giving 11, 12, 13, 21, …, 33 and
                                                // a total of 900.
                                                int zzIndex = localKeyInValue.indexOf("ZZ");
                                                if(zzIndex > 2){
                                                    // <digits>ZZ<amount>: every pair of the digits, doubles included
                                                    String getNumbers = localKeyInValue.substring(0,zzIndex);
                                                    String amount = localKeyInValue.substring(zzIndex+2, localKeyInValue.length());

                                                    if(NumberUtils.isNumeric(getNumbers)){
                                                        if(NumberUtils.isNumeric(amount)){
                                                            if(chkAmount(amount)){

                                                                char[] numbers = new char[getNumbers.length()];
                                                                for(int i = 0; i< getNumbers.length(); i++){
                                                                    numbers[i] = getNumbers.charAt(i);
                                                                }

                                                                String focusedNumber = "";

                                                                String numbList = "";
                                                                String numbAmt = "";
                                                                int loopCount = 0;

                                                                // The loops produce n times n items for n digits
                                                                // typed, so the total is the amount times that
                                                                // product.
                                                                for(int i=0;i<numbers.length;i++){

                                                                    focusedNumber = String.valueOf(numbers[i]);

                                                                    for(int j=0;j<numbers.length;j++){

                                                                        String dNumber = focusedNumber + String.valueOf(numbers[j]);
                                                                        numbList += dNumber + "-" + amount +",";
                                                                        loopCount += 1;

                                                                    }

                                                                }

                                                                if(numbList.length() > 0){
                                                                    numbList = numbList.substring(0, numbList.length() - 1);
                                                                }

                                                                double total_amount = 0;
                                                                total_amount = Double.parseDouble(amount) * loopCount;

                                                                numbAmt = String.format(Locale.US, "%.0f", total_amount);

                                                                assignValuetoMainObj(localKeyInValue, numbList, numbAmt);
                                                            }
                                                            else{
                                                                wrongKeyInAlert();
                                                                Log.e("Status","NOT OK");
                                                            }
                                                        }
                                                        else{
                                                            wrongKeyInAlert();
                                                            Log.e("Status","NOT OK");
                                                        }
                                                    }
                                                    else{
                                                        wrongKeyInAlert();
                                                        Log.e("Status","NOT OK");
                                                    }
                                                }
                                                else{
                                                    // "Z" leaves out pairs whose two digits are the
                                                    // same. Example: "123Z100" yields 12, 13, 21, 23, 31
                                                    // and 32, six items for a total of 600. At least
                                                    // three digits are required, so "12Z100" ends in the
                                                    // plain-number form and is rejected there because
                                                    // its amount is not numeric.
                                                    int zIndex = localKeyInValue.indexOf("Z");
                                                    if(zIndex > 2){
                                                        // <digits>Z<amount>: every pair of different digits
                                                        String getNumbers = localKeyInValue.substring(0,zIndex);
                                                        String amount = localKeyInValue.substring(zIndex+1, localKeyInValue.length());

                                                        if(NumberUtils.isNumeric(getNumbers)){
                                                            if(NumberUtils.isNumeric(amount)){
                                                                if(chkAmount(amount)){

                                                                    char[] numbers = new char[getNumbers.length()];
                                                                    for(int i = 0; i< getNumbers.length(); i++){
                                                                        numbers[i] = getNumbers.charAt(i);
                                                                    }

                                                                    String focusedNumber = "";

                                                                    String numbList = "";
                                                                    String numbAmt = "";
                                                                    int loopCount = 0;

                                                                    for(int i=0;i<numbers.length;i++){

                                                                        focusedNumber = String.valueOf(numbers[i]);

                                                                        for(int j=0;j<numbers.length;j++){

                                                                            String secondNumb = String.valueOf(numbers[j]);

                                                                            if(!focusedNumber.equals(secondNumb)){
                                                                                String dNumber = focusedNumber + secondNumb;
                                                                                numbList += dNumber + "-" + amount +",";
                                                                                loopCount += 1;
                                                                            }
                                                                        }

                                                                    }

                                                                    if(numbList.length() > 0){
                                                                        numbList = numbList.substring(0, numbList.length() - 1);
                                                                    }

                                                                    double total_amount = 0;
                                                                    total_amount = Double.parseDouble(amount) * loopCount;

                                                                    numbAmt = String.format(Locale.US, "%.0f", total_amount);

                                                                    assignValuetoMainObj(localKeyInValue, numbList, numbAmt);
                                                                }
                                                                else{
                                                                    wrongKeyInAlert();
                                                                    Log.e("Status","NOT OK");
                                                                }
                                                            }
                                                            else{
                                                                wrongKeyInAlert();
                                                                Log.e("Status","NOT OK");
                                                            }
                                                        }
                                                        else{
                                                            wrongKeyInAlert();
                                                            Log.e("Status","NOT OK");
                                                        }
                                                    }
                                                    else{
                                                        // J needs at least three digits before it, so
                                                        // "12J34=100" fails this test. It then reaches the
                                                        // "=" branch and is rejected there, because "12J34"
                                                        // has odd length.
                                                        int jIndex = localKeyInValue.indexOf("J");
                                                        int eIndex2 = localKeyInValue.indexOf("=");
                                                        if(jIndex > 2){
                                                            // <digits>J<digits>=<amount>: pairs across both groups, both ways
                                                            if(eIndex2 > 4){
                                                                // The three parts are the first group before J, the
                                                                // second group between J and "=", and the amount
                                                                // after "=". Example: "123J45=100" gives the groups
                                                                // "123" and "45" and the amount 100.
                                                                String getfirstTwoNumbers = localKeyInValue.substring(0, jIndex);
                                                                String getSecondNumbers = localKeyInValue.substring(jIndex+1, eIndex2);
                                                                String amount = localKeyInValue.substring(eIndex2+1, localKeyInValue.length());

                                                                if(NumberUtils.isNumeric(getfirstTwoNumbers)){
                                                                    if(NumberUtils.isNumeric(getSecondNumbers)){
                                                                        if(NumberUtils.isNumeric(amount)){
                                                                            if(chkAmount(amount)){

                                                                                char[] firstNumbers = new char[getfirstTwoNumbers.length()];
                                                                                for(int i = 0; i< getfirstTwoNumbers.length(); i++){
                                                                                    firstNumbers[i] = getfirstTwoNumbers.charAt(i);
                                                                                }

                                                                                char[] thirdNumbers = new char[getSecondNumbers.length()];
                                                                                int repeatedValue = 0;

                                                                                // A digit that appears in both groups rejects the
                                                                                // whole entry. Example: "123J34=100" shares 3 and is
                                                                                // refused.
                                                                                for(int i = 0; i< getSecondNumbers.length(); i++){
                                                                                    thirdNumbers[i] = getSecondNumbers.charAt(i);
                                                                                    char focuseValue = getSecondNumbers.charAt(i);
                                                                                    for(int j=0;j<firstNumbers.length;j++){
                                                                                        if(focuseValue == firstNumbers[j]){
                                                                                            repeatedValue++;
                                                                                        }
                                                                                    }
                                                                                }

                                                                                if(repeatedValue > 0){
                                                                                    wrongKeyInAlert();
                                                                                    Log.e("Status","NOT OK");
                                                                                }
                                                                                else{
                                                                                    int repeatedOneInFirstNumber = 0;
                                                                                    int repeatedTwoInThirdNumber = 0;

                                                                                    // Each group is also checked against itself. A digit
                                                                                    // typed twice in either group, such as "112J45=100",
                                                                                    // rejects the entry. Together with the check above,
                                                                                    // this means the expansion below can never produce
                                                                                    // the same number twice.
                                                                                    for(int i=0;i<firstNumbers.length;i++){
                                                                                        for(int j=i+1;j<firstNumbers.length;j++){
                                                                                            String firstChar = String.valueOf(firstNumbers[i]);
                                                                                            String secondChar = String.valueOf(firstNumbers[j]);

                                                                                            if(firstChar.equals(secondChar)){
                                                                                                repeatedOneInFirstNumber += 1;
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                    for(int i=0;i<thirdNumbers.length;i++){
                                                                                        for(int j=i+1;j<thirdNumbers.length;j++){
                                                                                            String firstChar = String.valueOf(thirdNumbers[i]);
                                                                                            String secondChar = String.valueOf(thirdNumbers[j]);

                                                                                            if(firstChar.equals(secondChar)){
                                                                                                repeatedTwoInThirdNumber += 1;
                                                                                            }
                                                                                        }
                                                                                    }

                                                                                    if(repeatedOneInFirstNumber > 0)
                                                                                    {
                                                                                        wrongKeyInAlert();
                                                                                        Log.e("Status","NOT OK");
                                                                                    }
                                                                                    else if(repeatedTwoInThirdNumber > 0)
                                                                                    {
                                                                                        wrongKeyInAlert();
                                                                                        Log.e("Status","NOT OK");
                                                                                    }
                                                                                    else{

                                                                                        String firstNumb = "";
                                                                                        String secondNumb = "";

                                                                                        String numbList = "";
                                                                                        String numbAmt = "";
                                                                                        int loopCount = 0;

                                                                                        // Every digit of the first group is paired with
                                                                                        // every digit of the second group in both orders.
                                                                                        // Example: "123J45=100" yields 14, 41, 15, 51, 24,
                                                                                        // 42, 25, 52, 34, 43, 35 and 53, twelve items for a
                                                                                        // total of 1200.
                                                                                        for(int i=0;i<firstNumbers.length;i++){

                                                                                            firstNumb = String.valueOf(firstNumbers[i]);

                                                                                            for(int j=0;j<thirdNumbers.length;j++){

                                                                                                secondNumb = String.valueOf(thirdNumbers[j]);

                                                                                                String dNumber = firstNumb + secondNumb;
                                                                                                numbList += dNumber + "-" + amount +",";
                                                                                                loopCount += 1;


                                                                                                dNumber = secondNumb + firstNumb;
                                                                                                numbList += dNumber + "-" + amount +",";
                                                                                                loopCount += 1;

                                                                                            }


                                                                                        }

                                                                                        if(numbList.length() > 0){
                                                                                            numbList = numbList.substring(0, numbList.length() - 1);
                                                                                        }

                                                                                        double total_amount = 0;
                                                                                        total_amount = Double.parseDouble(amount) * loopCount;

                                                                                        numbAmt = String.format(Locale.US, "%.0f", total_amount);

                                                                                        assignValuetoMainObj(localKeyInValue, numbList, numbAmt);

                                                                                    }

                                                                                }
                                                                            }
                                                                            else{
                                                                                wrongKeyInAlert();
                                                                                Log.e("Status","NOT OK");
                                                                            }
                                                                        }
                                                                        else{
                                                                            wrongKeyInAlert();
                                                                            Log.e("Status","NOT OK");
                                                                        }
                                                                    }
                                                                    else{
                                                                        wrongKeyInAlert();
                                                                        Log.e("Status","NOT OK");
                                                                    }
                                                                }
                                                                else{
                                                                    wrongKeyInAlert();
                                                                    Log.e("Status","NOT OK");
                                                                }
                                                            }
                                                            else{
                                                                wrongKeyInAlert();
                                                                Log.e("Status","NOT OK");
                                                            }
                                                        }
                                                        else{
                                                            int eIndex3 = localKeyInValue.indexOf("=");
                                                            int rIndex2 = localKeyInValue.indexOf("R");
                                                            // At least four characters before "=" means at least
                                                            // two pairs. "12=100" fails this test, reaches the
                                                            // plain-number form and is rejected because "=100"
                                                            // is not numeric.
                                                            if(eIndex3 > 3){
                                                                // <pairs>=<amount>[R<amount>]: the listed pairs, optionally with their reverses
                                                                String getfirstTwoNumbers = localKeyInValue.substring(0, eIndex3);

                                                                // "0" is kept only when an R appears before "=".
                                                                // chkAmount then rejects it, so such text always
                                                                // ends in wrongKeyInAlert.
                                                                String beforeAmount = "0";
                                                                String afterAmount = "0";

                                                                // With no R, both amounts are the text after "=".
                                                                // Example: "1234=100" gives 100 for each listed pair
                                                                // and no reverses.
                                                                if(rIndex2 == -1){
                                                                    beforeAmount = localKeyInValue.substring(eIndex3+1);
                                                                    afterAmount = localKeyInValue.substring(eIndex3+1);
                                                                }
                                                                else{
                                                                    // When R follows "=" directly (e.g. "1234=R200"),
                                                                    // both amounts are 200. Otherwise the part before R
                                                                    // is for the listed pairs and the part after R is
                                                                    // for the reverses. An R before "=" leaves both
                                                                    // amounts at "0", which chkAmount rejects.
                                                                    if(rIndex2 > eIndex3){
                                                                        if(eIndex3+1 == rIndex2){
                                                                            beforeAmount = localKeyInValue.substring(rIndex2+1);
                                                                            afterAmount = localKeyInValue.substring(rIndex2+1);
                                                                        }
                                                                        else{
                                                                            beforeAmount = localKeyInValue.substring(eIndex3+1, rIndex2);
                                                                            afterAmount = localKeyInValue.substring(rIndex2+1);
                                                                        }
                                                                    }

                                                                }

                                                                // The text before "=" must have even length, so it
                                                                // splits cleanly into two-digit pairs. "123=100" is
                                                                // rejected.
                                                                if(String.valueOf(getfirstTwoNumbers.length() % 2).equals("0")){
                                                                    if(NumberUtils.isNumeric(getfirstTwoNumbers)){
                                                                        if(NumberUtils.isNumeric(beforeAmount)){
                                                                            if(NumberUtils.isNumeric(afterAmount)){
                                                                                if(chkAmount(beforeAmount)){
                                                                                    if(chkAmount(afterAmount)){

                                                                                        String forAmountDouble = beforeAmount;
                                                                                        Double totalAmount = 0.0;

                                                                                        char[] firstAndSecondNumber = new char[getfirstTwoNumbers.length()];
                                                                                        for(int i = 0; i< getfirstTwoNumbers.length(); i++){
                                                                                            firstAndSecondNumber[i] = getfirstTwoNumbers.charAt(i);
                                                                                        }

                                                                                        String numbList = "";
                                                                                        String numbAmt = "";

                                                                                        // Each pair gets the first amount. When an R was
                                                                                        // typed after "=", the reverse of each non-double
                                                                                        // pair is added with the second amount. Example:
                                                                                        // "1134=100R50" yields 11-100, 34-100 and 43-50, for
                                                                                        // a total of 250; the double 11 gets no reverse.
                                                                                        for(int i=0;i<firstAndSecondNumber.length;i+=2){

                                                                                            String firstNumb = String.valueOf(firstAndSecondNumber[i]);
                                                                                            String secondNumb = String.valueOf(firstAndSecondNumber[i+1]);

                                                                                            String dNumberOne = firstNumb + secondNumb;
                                                                                            numbList += dNumberOne + "-" + forAmountDouble +",";
                                                                                            totalAmount += Double.parseDouble(forAmountDouble);

                                                                                            // An R after "=" is always past index 3, since "="
                                                                                            // itself is past index 3. Without an R, rIndex2 is
                                                                                            // -1, so no reverses are added.
                                                                                            if(rIndex2 > 3){
                                                                                                if(!firstNumb.equals(secondNumb)){
                                                                                                    String dNumberTwo = secondNumb + firstNumb;
                                                                                                    numbList += dNumberTwo + "-" + afterAmount +",";
                                                                                                    totalAmount += Double.parseDouble(afterAmount);
                                                                                                }
                                                                                            }

                                                                                        }

                                                                                        if(numbList.length() > 0){
                                                                                            numbList = numbList.substring(0, numbList.length() - 1);
                                                                                        }

                                                                                        // The key sent is rebuilt with dashes between the
                                                                                        // pairs, followed by everything from "=" onward.
                                                                                        // Example: "1234=100R50" becomes "12-34=100R50".
                                                                                        // That rebuilt key, not the typed text, is stored as
                                                                                        // the description.
                                                                                        String forEachAmount = "";

                                                                                        for(int i=0;i<firstAndSecondNumber.length;i+=2){
                                                                                            String firstNumb = String.valueOf(firstAndSecondNumber[i]);
                                                                                            String secondNumb = String.valueOf(firstAndSecondNumber[i+1]);

                                                                                            forEachAmount += firstNumb + secondNumb + "-";

                                                                                        }

                                                                                        if(forEachAmount.length() > 0){
                                                                                            forEachAmount = forEachAmount.substring(0, forEachAmount.length() - 1);
                                                                                        }

                                                                                        forEachAmount += localKeyInValue.substring(eIndex3);

                                                                                        // The total is the sum of every item's own amount,
                                                                                        // so pairs and reverses with different amounts add
                                                                                        // up correctly.
                                                                                        numbAmt = String.format(Locale.US, "%.0f", totalAmount);

                                                                                        assignValuetoMainObj(forEachAmount, numbList, numbAmt);
                                                                                    }
                                                                                    else{
                                                                                        wrongKeyInAlert();
                                                                                        Log.e("Status","NOT OK");
                                                                                    }
                                                                                }
                                                                                else{
                                                                                    wrongKeyInAlert();
                                                                                    Log.e("Status","NOT OK");
                                                                                }
                                                                            }
                                                                            else{
                                                                                wrongKeyInAlert();
                                                                                Log.e("Status","NOT OK");
                                                                            }
                                                                        }
                                                                        else{
                                                                            wrongKeyInAlert();
                                                                            Log.e("Status","NOT OK");
                                                                        }
                                                                    }
                                                                    else{
                                                                        wrongKeyInAlert();
                                                                        Log.e("Status","NOT OK");
                                                                    }
                                                                }
                                                                else{
                                                                    wrongKeyInAlert();
                                                                    Log.e("Status","NOT OK");
                                                                }

                                                            }
                                                            else{
                                                                // <number><amount>: a single number
                                                                String frontNumb = localKeyInValue.substring(0,2);
                                                                // The last resort: two digits followed by an amount.
                                                                // Example: "12500" yields the single item "12-500",
                                                                // and the amount itself is the total. Any leftover
                                                                // letters make one of the parts non-numeric, and the
                                                                // entry is rejected.
                                                                String amount = localKeyInValue.substring(2, localKeyInValue.length());

                                                                if(NumberUtils.isNumeric(frontNumb)){
                                                                    if(NumberUtils.isNumeric(amount)){
                                                                        if(chkAmount(amount)){
                                                                            String numbList = frontNumb + "-" + amount;
                                                                            assignValuetoMainObj(localKeyInValue, numbList, amount);
                                                                        }
                                                                        else{
                                                                            wrongKeyInAlert();
                                                                            Log.e("Status","NOT OK");
                                                                        }
                                                                    }
                                                                    else{
                                                                        wrongKeyInAlert();
                                                                        Log.e("Status","NOT OK");
                                                                    }
                                                                }
                                                                else{
                                                                    wrongKeyInAlert();
                                                                    Log.e("Status","NOT OK");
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
                        }
                    }
                }
                else{
                    // Shown only when the box is empty. The mmz and mmu texts are the same notice
                    // in the two non-English modes.
                    if(loadedLang.equals("mmz")){
                        Toast.makeText(getApplicationContext(),"\u1031\u101b\u102c\u1004\u1039\u1038\u1001\u103a\u1019\u100a\u1039\u1037 \u1014\u1036\u1015\u102b\u1010\u1039\u1000\u102d\u102f\u103b\u1016\u100a\u1039\u1037\u1005\u103c\u1000\u1039\u1031\u1015\u1038\u1015\u102b\u104b",Toast.LENGTH_SHORT).show();
                    }
                    else if(loadedLang.equals("mmu")){
                        Toast.makeText(getApplicationContext(),"\u101b\u1031\u102c\u1004\u103a\u1038\u1001\u103b\u1019\u100a\u1037\u103a \u1014\u1036\u1015\u102b\u1010\u103a\u1000\u102d\u102f\u1016\u103c\u100a\u1037\u103a\u1005\u103d\u1000\u103a\u1015\u1031\u1038\u1015\u102b\u104b",Toast.LENGTH_SHORT).show();
                    }
                    else{
                        Toast.makeText(getApplicationContext(), "Enter selling number!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // J separates the two digit groups of the J form. "=" inserts the separator read by the J
        // form and by the pair-list form.
        buttonJAction.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                keyPad();
                setKeyInValue("J");
            }
        });

        buttonEqualAction.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                keyPad();
                setKeyInValue("=");
            }
        });

        // Reads the order being edited to get the owner columns and the texts for the labels.
        // Column indexes 2 to 8 are tied to the ps_orders layout. If several rows match, the last
        // one wins. If none match, the owner fields stay empty and are sent that way.
        try {
            SQLiteDatabase db = openOrCreateDatabase("Bzluckda", Context.MODE_PRIVATE, null);
            Cursor order_get = db.rawQuery("SELECT * FROM ps_orders WHERE orders_id = ? AND order_number = ?",
                    new String[]{String.valueOf(order_id), String.valueOf(order_numb)});
            if(order_get.moveToFirst()) {
                do {
                    orderDate = order_get.getString(7);
                    orderPeriod = order_get.getString(8);
                    adminId = order_get.getString(2);
                    agentId = order_get.getString(3);
                    memberAgentId = order_get.getString(4);
                    memberId = order_get.getString(5);
                    orderedRoleId = order_get.getString(6);
                    orderNumbLabel.setText("Order Number: #" + order_numb);
                    // The period is shown in upper case and the date unchanged. Both are also sent
                    // back unchanged in the request.
                    orderDateAmPmLabel.setText(orderDate + " " + orderPeriod.toUpperCase());
                }
                while (order_get.moveToNext());
            }
            order_get.close();
            db.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // The alternate-focusable flag keeps the edit box from bringing up the system keyboard, so
        // the cursor can be placed by touch while text comes only from the keypad.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    /**
     * Runs each time the screen comes to the front, not only after onCreate. Each time, it resets
     * the box and localKeyInValue to the original entry text, so unsaved keypad input is lost when
     * the user leaves and returns. The cursor is placed at the end so new symbols append.
     */
    @Override
    protected void onResume() {
        super.onResume();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        inputTextLabel.setText(descDesc);
        localKeyInValue = descDesc;
        inputTextLabel.setSelection(inputTextLabel.getText().length());
    }

    /**
     * Confirms, sends and applies an entry edit. numbKey is the entry text to store, numbList is
     * the "NN-amount" list and numbAmt is the whole-number total. Save is disabled first so
     * repeated taps cannot open a second confirmation. Every path out of this method, including
     * the No button, no network, a setup exception, each reply status and a network error, turns
     * it back on; on success the screen also closes.
     */
    public void assignValuetoMainObj(final String numbKey, final String numbList, final String numbAmt){

        buttonSaveAction.setEnabled(false);

        // English texts by default. The mmz and mmu modes replace both the title and the message
        // with their own texts.
        String title = "Selling Number",message = "Are you confirm to edit number lists?";

        if(loadedLang.equals("mmz")){
            title = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038\u1014\u1036\u1015\u102b\u1010\u1039";
            message = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038\u1014\u1036\u1015\u102b\u1010\u1039 \u103b\u1015\u1033\u103b\u1015\u1004\u1039\u101b\u1014\u1039 \u1031\u101e\u1001\u103a\u102c\u1015\u102b\u101e\u101c\u102c\u1038?";
        }
        else if(loadedLang.equals("mmu")){
            title = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038\u1014\u1036\u1015\u102b\u1010\u103a";
            message = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038\u1014\u1036\u1015\u102b\u1010\u103a \u1015\u103c\u102f\u1015\u103c\u1004\u103a\u101b\u1014\u103a \u101e\u1031\u1001\u103b\u102c\u1015\u102b\u101e\u101c\u102c\u1038";
        }

        // The dialog cannot be cancelled by back or outside touch. Only Yes or No closes it, and
        // each of them re-enables Save or moves on to sending.
        new AlertDialog.Builder(EditSoldNumber.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Checks only that the device reports a connected network. The server may
                        // still fail, which the error listener handles.
                        if (isNetworkAvailable()) {
                            FragmentManager fm = getSupportFragmentManager();
                            // A fragment spinner covers the screen during the request. It is
                            // dismissed in every reply branch and in the error listener.
                            final MySpinnerDialog myDialog = new MySpinnerDialog();
                            // The spinner is not cancelable, so the user cannot leave mid-request.
                            // It is dismissed on every reply, on a network error and on a parse
                            // exception.
                            myDialog.show(fm,"" );
                            myDialog.setCancelable(false);

                            try{
                                // A new queue is made for each edit, using HurlStack with the
                                // socket factory from getSocketFactory. getSocketFactory also
                                // installs the bundled certificate and host check as process-wide
                                // defaults.
                                RequestQueue queue = Volley.newRequestQueue(getApplicationContext(),
                                        new HurlStack(null,getSocketFactory()));
                                String url = apiUrl + "editorder/mhyyvbythjgd";

                                // The body carries the new entry (descDesc, descNumbList,
                                // descAmt), the previous amount, the order and owner ids read in
                                // onCreate, the login ids and the session flag. The server reply
                                // then supplies the totals and items written locally.
                                JSONObject obj = new JSONObject();
                                obj.put("orderId", order_id);
                                obj.put("descId", descId);
                                obj.put("descDesc", numbKey);
                                obj.put("descNumbList", numbList);
                                obj.put("descAmt", numbAmt);
                                obj.put("orderedDate", orderDate);
                                obj.put("orderedPeriod", orderPeriod);
                                obj.put("adminId", adminId);
                                obj.put("agentId", agentId);
                                obj.put("memberAgentId", memberAgentId);
                                obj.put("memberId", memberId);
                                obj.put("orderedRoleId", orderedRoleId);
                                obj.put("logInServerId", logInServerId);
                                obj.put("logInUserId", logInUserId);
                                obj.put("prevDescAmt", descAmt);
                                obj.put("playku", sessPlayKU);

                                JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, obj,
                                        new Response.Listener<JSONObject>() {
                                            @Override
                                            public void onResponse(JSONObject response) {
                                                try{
                                                    // Reading the status or any of the keys below throws
                                                    // if the key is missing. The outer catch then shows
                                                    // the try-again alert and re-enables Save, and no
                                                    // local rows are changed.
                                                    String getStatus = response.getString("status");
                                                    // All of these keys are read before the status is
                                                    // checked. A reply missing any of them throws, skips
                                                    // every branch, and shows the try-again alert.
                                                    String getErrMsg = response.getString("errorMsg");

                                                    String getGrand = response.getString("resGrand");
                                                    String getEachUserTotalAmt = response.getString("resEachUserTotalAmt");
                                                    String getEachUserEachLimit = response.getString("resEachUserEachLimit");
                                                    String getEachUserBorrowAmt = response.getString("resEachUserBorrowAmt");
                                                    String getEachUserGaveAmt = response.getString("resEachUserGaveAmt");
                                                    String getDescAmt = response.getString("resDescAmt");

                                                    // Only "success" touches the local database. Every
                                                    // other status leaves the local data as it was
                                                    // before the edit.
                                                    if(getStatus.equals("success")){
                                                        SQLiteDatabase db = null;
                                                        try{

                                                            db = openOrCreateDatabase("Bzluckda", Context.MODE_PRIVATE, null);
                                                            // The local rows below are updated together: a step
                                                            // that throws rolls all of them back.
                                                            db.beginTransaction();

                                                            Log.e("Each Limit Total",getEachUserTotalAmt);
                                                            Log.e("E N Limit",getEachUserEachLimit);
                                                            Log.e("Borrow",getEachUserBorrowAmt);
                                                            Log.e("Give",getEachUserGaveAmt);

                                                            // The limits table is emptied, and only a single row
                                                            // for this order's member is written back with the
                                                            // values from this reply. Any limit rows for other
                                                            // users or periods are lost locally.
                                                            db.execSQL("DELETE FROM ps_orders_each_user_limit");

                                                            ContentValues eachUserLimit = new ContentValues();
                                                            eachUserLimit.put("ps_users_id", memberId);
                                                            eachUserLimit.put("ps_users_role_id", "4");
                                                            eachUserLimit.put("ordered_date", orderDate);
                                                            eachUserLimit.put("ordered_period", orderPeriod);
                                                            eachUserLimit.put("total_amount", getEachUserTotalAmt);
                                                            eachUserLimit.put("each_numb_limit", getEachUserEachLimit);
                                                            eachUserLimit.put("borrow_limit", getEachUserBorrowAmt);
                                                            eachUserLimit.put("give_limit", getEachUserGaveAmt);
                                                            db.insert("ps_orders_each_user_limit", null, eachUserLimit);

                                                            // The order's sub-total and grand total both take
                                                            // the server's grand total. The amounts computed on
                                                            // the device are not written locally.
                                                            ContentValues orderUpdate = new ContentValues();
                                                            orderUpdate.put("subTotal", getGrand);
                                                            orderUpdate.put("grandTotal", getGrand);
                                                            db.update("ps_orders", orderUpdate, "orders_id = ?", new String[]{String.valueOf(order_id)});

                                                            // The entry row gets the key sent (the typed or
                                                            // rewritten text) and the server's amount for it.
                                                            ContentValues desUpdate = new ContentValues();
                                                            desUpdate.put("description",numbKey);
                                                            desUpdate.put("total_amount",getDescAmt);
                                                            db.update("ps_orders_items_desc", desUpdate, "desc_id = ?", new String[]{String.valueOf(descId)});

                                                            // The item rows of this entry are deleted one by one
                                                            // and then replaced by the server's list below, so
                                                            // local items always match what the server returned.
                                                            Cursor order_items_get = db.rawQuery("SELECT * FROM ps_orders_items WHERE desc_id = ? AND orders_id = ?",
                                                                    new String[]{String.valueOf(descId), String.valueOf(order_id)});
                                                            if(order_items_get.moveToFirst()) {
                                                                do {
                                                                    String item_id = order_items_get.getString(0);
                                                                    db.execSQL("DELETE FROM ps_orders_items WHERE items_id = ?", new Object[]{item_id});
                                                                }
                                                                while (order_items_get.moveToNext());
                                                            }
                                                            order_items_get.close();

                                                            // A missing "order_item_list" or a missing field in
                                                            // any item throws. The catch then ends the
                                                            // transaction without marking it successful, so the
                                                            // deletes and updates above are rolled back as well.
                                                            JSONArray jArray = response.getJSONArray("order_item_list");
                                                            for (int i = 0; i < jArray.length(); i++) {
                                                                JSONObject jObject = jArray.getJSONObject(i);

                                                                String item_id = jObject.getString("item_id");
                                                                String item_order_id = jObject.getString("item_order_id");
                                                                String item_desc_id = jObject.getString("item_desc_id");
                                                                String item_pcode = jObject.getString("item_pcode");
                                                                String item_pamt = jObject.getString("item_pamt");
                                                                String item_ordered_date = jObject.getString("item_ordered_date");
                                                                String item_ordered_period = jObject.getString("item_ordered_period");
                                                                String item_admin_id = jObject.getString("item_admin_id");
                                                                String item_agent_id = jObject.getString("item_agent_id");
                                                                String item_member_agent_id = jObject.getString("item_member_agent_id");
                                                                String item_member_id = jObject.getString("item_member_id");
                                                                String item_ordered_role_id = jObject.getString("item_ordered_role_id");
                                                                String item_created_user_id = jObject.getString("item_created_user_id");
                                                                String item_created_datetime = jObject.getString("item_created_datetime");

                                                                ContentValues order_items_result = new ContentValues();
                                                                order_items_result.put("items_id", item_id);
                                                                order_items_result.put("orders_id", item_order_id);
                                                                order_items_result.put("desc_id", item_desc_id);
                                                                order_items_result.put("product_code",item_pcode);
                                                                order_items_result.put("amount",item_pamt);
                                                                order_items_result.put("ordered_date",item_ordered_date);
                                                                order_items_result.put("ordered_period",item_ordered_period);
                                                                order_items_result.put("admin_id",item_admin_id);
                                                                order_items_result.put("agent_id",item_agent_id);
                                                                order_items_result.put("member_agent_id",item_member_agent_id);
                                                                order_items_result.put("member_id",item_member_id);
                                                                order_items_result.put("ordered_role_id",item_ordered_role_id);
                                                                order_items_result.put("created_user_id", item_created_user_id);
                                                                order_items_result.put("created_datetime", item_created_datetime);

                                                                db.insert("ps_orders_items",null,order_items_result);
                                                                Log.e("Order Items","Success Inserted");
                                                                Log.e("Item pcode",item_pcode);
                                                                Log.e("Item pamt",item_pamt);
                                                            }

                                                            // The transaction must be marked successful before
                                                            // it ends, or every change above is rolled back.
                                                            db.setTransactionSuccessful();
                                                            db.endTransaction();
                                                            db.close();

                                                            // The spinner is closed and Save re-enabled before
                                                            // the toast. finish() follows the toast, so the
                                                            // message stays visible after the screen closes.
                                                            myDialog.dismiss();
                                                            buttonSaveAction.setEnabled(true);

                                                            if(loadedLang.equals("mmz")){
                                                                Toast.makeText(getApplicationContext(), "\u1021\u1031\u101b\u102c\u1004\u1039\u1038\u1021\u1000\u103c\u1000\u1039\u1000\u102d\u102f \u1031\u1021\u102c\u1004\u1039\u103b\u1019\u1004\u1039\u1005\u103c\u102c \u103b\u1015\u1033\u103b\u1015\u1004\u1039\u103b\u1015\u102e\u1038\u1015\u102b\u101e\u100a\u1039\u104b", Toast.LENGTH_SHORT).show();
                                                            }
                                                            else if(loadedLang.equals("mmu")){
                                                                Toast.makeText(getApplicationContext(), "\u1021\u101b\u1031\u102c\u1004\u103a\u1038\u1021\u1000\u103d\u1000\u103a\u1000\u102d\u102f \u1021\u1031\u102c\u1004\u103a\u1019\u103c\u1004\u103a\u1005\u103d\u102c \u1015\u103c\u102f\u1015\u103c\u1004\u103a\u1015\u103c\u102e\u1038\u1015\u102b\u101e\u100a\u103a\u104b", Toast.LENGTH_SHORT).show();
                                                            }
                                                            else{
                                                                Toast.makeText(getApplicationContext(), "Successfully Edit Sold Number.", Toast.LENGTH_SHORT).show();
                                                            }

                                                            // The screen closes only after the local database
                                                            // has been updated. If a local step throws, the
                                                            // activity stays open with the try-again alert.
                                                            finish();
                                                        }
                                                        catch (Exception e){
                                                            // Reached when any local step fails after the
                                                            // transaction began, or when opening the database
                                                            // fails. An open transaction is ended without
                                                            // success, which rolls back the partial changes, and
                                                            // the database is closed.
                                                            if (db != null) {
                                                                if (db.inTransaction()) db.endTransaction();
                                                                db.close();
                                                            }
                                                            buttonSaveAction.setEnabled(true);
                                                            // dismissAllowingStateLoss avoids an exception if
                                                            // the activity's state has already been saved by the
                                                            // time the reply arrives.
                                                            myDialog.dismissAllowingStateLoss();
                                                            tryAgainAlert();
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                    else if(getStatus.equals("ownnotactive")){
                                                        buttonSaveAction.setEnabled(true);
                                                        myDialog.dismiss();
                                                        notActiveAlert();
                                                    }
                                                    else if(getStatus.equals("membagentnotactive")){
                                                        buttonSaveAction.setEnabled(true);
                                                        myDialog.dismiss();
                                                        membAgentNotActiveAlert();
                                                    }
                                                    else if(getStatus.equals("agentnotactive")){
                                                        buttonSaveAction.setEnabled(true);
                                                        myDialog.dismiss();
                                                        agentNotActiveAlert();
                                                    }
                                                    else if(getStatus.equals("tryagain")){
                                                        buttonSaveAction.setEnabled(true);
                                                        myDialog.dismiss();
                                                        tryAgainAlert();
                                                    }
                                                    else if(getStatus.equals("overdatetime")){
                                                        buttonSaveAction.setEnabled(true);
                                                        myDialog.dismiss();
                                                        overDateTimeAlert();
                                                    }
                                                    else if(getStatus.equals("blocked")){
                                                        buttonSaveAction.setEnabled(true);
                                                        myDialog.dismiss();
                                                        blockNumbAlert(getErrMsg);
                                                    }
                                                    else if(getStatus.equals("barlimited")){
                                                        buttonSaveAction.setEnabled(true);
                                                        myDialog.dismiss();
                                                        barLimitAlert();
                                                    }
                                                    else if(getStatus.equals("singlebarlimit")){
                                                        buttonSaveAction.setEnabled(true);
                                                        myDialog.dismiss();
                                                        singleBarLimitAlert(getErrMsg);
                                                    }
                                                    else if(getStatus.equals("notenoughwallet")){
                                                        buttonSaveAction.setEnabled(true);
                                                        myDialog.dismiss();
                                                        notEnoughWalletAlert();
                                                    }
                                                    else{
                                                        buttonSaveAction.setEnabled(true);
                                                        myDialog.dismiss();
                                                        tryAgainAlert();
                                                    }
                                                }
                                                catch (Exception e){

                                                    buttonSaveAction.setEnabled(true);
                                                    myDialog.dismissAllowingStateLoss();
                                                    tryAgainAlert();

                                                    e.printStackTrace();
                                                }
                                            }
                                        }, new Response.ErrorListener() {
                                    // Volley calls this for timeouts, connection failures and
                                    // error HTTP statuses once the retry policy is used up.
                                    @Override
                                    public void onErrorResponse(VolleyError error) {

                                        buttonSaveAction.setEnabled(true);
                                        myDialog.dismissAllowingStateLoss();
                                        tryAgainAlert();

                                        error.printStackTrace();
                                    }
                                });
                                // Each attempt waits 30 seconds, instead of Volley's default
                                // timeout. The retry count and backoff multiplier keep Volley's
                                // defaults.
                                jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                queue.add(jsonObjReq);
                                // This queue is made for one request only, so it is stopped when
                                // that request finishes, to end its worker threads.
                                queue.addRequestFinishedListener(request -> queue.stop());
                            }
                            catch (Exception exception){

                                buttonSaveAction.setEnabled(true);

                                exception.printStackTrace();
                            }
                        }
                        else{

                            buttonSaveAction.setEnabled(true);

                            if(loadedLang.equals("mmz")){
                                Toast.makeText(getApplicationContext(), "\u1021\u1004\u1039\u1010\u102c\u1014\u1000\u1039 \u1001\u103a\u102d\u1010\u1039\u1006\u1000\u1039\u1011\u102c\u1038\u1019\u1088 \u1019\u101b\u103d\u102d\u1015\u102b\u104b", Toast.LENGTH_LONG).show();
                            }
                            else if(loadedLang.equals("mmu")){
                                Toast.makeText(getApplicationContext(), "\u1021\u1004\u103a\u1010\u102c\u1014\u1000\u103a \u1001\u103b\u102d\u1010\u103a\u1006\u1000\u103a\u1011\u102c\u1038\u1019\u103e\u102f \u1019\u101b\u103e\u102d\u1015\u102b\u104b", Toast.LENGTH_LONG).show();
                            }
                            else{
                                Toast.makeText(getApplicationContext(), "No internet connection!", Toast.LENGTH_LONG).show();
                            }

                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Cancelling only re-enables Save. The entry text stays in the box for
                        // further editing.
                        buttonSaveAction.setEnabled(true);

                    }
                })
                .show();

    }

    /**
     * Inserts at the selection start, so a selected range is not replaced. Example: "12" with the
     * cursor at 1 and "5" pressed gives "152". The whole box text is then copied into
     * localKeyInValue so the parser sees it.
     */
    public void setKeyInValue(String val){
        inputTextLabel.getText().insert(inputTextLabel.getSelectionStart(), val);
        localKeyInValue = inputTextLabel.getText().toString();
    }

    /**
     * Gives feedback for a key press: "s" plays the click sound, "v" vibrates for 200 ms, "sv"
     * does both, and "o" or any other value gives nothing.
     */
    public void keyPad(){
        if (keypad_options.equals("s")) {
            mPlay.start();
        } else if(keypad_options.equals("v")){
            Vibrator vibe = (Vibrator)getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
            vibe.vibrate(200);
        } else if(keypad_options.equals("sv")){
            mPlay.start();
            Vibrator vibe = (Vibrator)getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
            vibe.vibrate(200);
        }
        else if(keypad_options.equals("o")){

        }
    }

    /**
     * Checks one amount. It must be above zero. If sessPlayKU is "1", any positive amount is
     * accepted. If it is "0", the amount must be a multiple of 50. Any other flag rejects every
     * amount. The caller must pass numeric text, because Double.parseDouble throws on anything
     * else.
     */
    public boolean chkAmount(String am){
        double amount = Double.parseDouble(am);
        if(amount > 0){
            if(sessPlayKU.equals("0")){
                // Multiples of 50 are found from the text of the quotient. Example: 150 / 50 = 3.0
                // prints "3.0", whose part after the dot is "0", so it is accepted; 120 / 50 = 2.4
                // leaves "4" and is rejected. A quotient of 10^7 or more prints in exponent form
                // such as "2.0E7", whose part after the dot is "0E7", so it is rejected.
                double calValue = amount / 50;
                String calValueToString = String.valueOf(calValue);
                int totalLenght = calValueToString.length();
                int lastPart = calValueToString.indexOf(".");
                String totalLast = calValueToString.substring(lastPart + 1, totalLenght);

                if(totalLast.equals("0")){
                    return true;
                }
                else{
                    return false;
                }
            }
            else if(sessPlayKU.equals("1")){
                return true;
            }
            else{
                return false;
            }
        }
        else{
            return false;
        }
    }

    /**
     * Used for every parse failure in the save handler. It plays the error sound, which releases
     * its player when playback completes, and shows a single-button alert in the loaded language.
     * The framework AlertDialog is used here, while the confirmation uses the support version.
     */
    public void wrongKeyInAlert(){

        MediaPlayer mpError = MediaPlayer.create(getApplicationContext(), R.raw.erro);
        mpError.start();
        mpError.setOnCompletionListener(MediaPlayer::release);

        String title = "Numbers",message = "Invalid Number!";

        if(loadedLang.equals("mmz")){
            title = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038";
            message = "\u101b\u102d\u102f\u1000\u1039\u1011\u100a\u1039\u1037\u101e\u100a\u1039\u1037 \u1014\u1036\u1015\u102b\u1010\u1039\u1019\u103d\u102c\u1038\u1031\u1014\u1015\u102b\u101e\u100a\u1039\u104b";
        }
        else if(loadedLang.equals("mmu")){
            title = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038";
            message = "\u101b\u102d\u102f\u1000\u103a\u1011\u100a\u1037\u103a\u101e\u100a\u1037\u103a \u1014\u1036\u1015\u102b\u1010\u103a\u1019\u103e\u102c\u1038\u1014\u1031\u1015\u102b\u101e\u100a\u103a\u104b";
        }

        new android.app.AlertDialog.Builder(EditSoldNumber.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Shown for status "blocked". The message is always the server's errorMsg, in every language;
     * only the title changes with the language.
     */
    public void blockNumbAlert(String errMsg){

        MediaPlayer mpError = MediaPlayer.create(getApplicationContext(), R.raw.erro);
        mpError.start();
        mpError.setOnCompletionListener(MediaPlayer::release);

        String title = "Over Limit Numbers",message = errMsg;

        if(loadedLang.equals("mmz")){
            title = "\u1000\u103c\u1000\u1039\u1010\u1014\u1039\u1038 \u1042\u1040\u1031\u1000\u103a\u102c\u1039 \u1021\u1000\u103c\u1000\u1039\u1019\u103a\u102c\u1038";
        }
        else if(loadedLang.equals("mmu")){
            title = "\u1000\u103d\u1000\u103a\u1010\u1014\u103a\u1038 \u1042\u1040\u1000\u103b\u1031\u102c\u103a \u1021\u1000\u103d\u1000\u103a\u1019\u103b\u102c\u1038";
        }

        new android.app.AlertDialog.Builder(EditSoldNumber.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Shown for status "overdatetime", meaning the server refused the edit for the order's date
     * and period. The texts are fixed for each language.
     */
    public void overDateTimeAlert(){

        MediaPlayer mpError = MediaPlayer.create(getApplicationContext(), R.raw.erro);
        mpError.start();
        mpError.setOnCompletionListener(MediaPlayer::release);

        String title = "Over",message = "Ordered Date & AM/PM is over!";

        if(loadedLang.equals("mmz")){
            title = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038";
            message = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038\u1021\u1000\u103c\u1000\u1039\u1015\u102d\u102f\u1094\u104d \u1019\u101b\u1015\u102b\u104b \u101b\u1000\u1039\u1006\u103c\u1032(\u101e\u102d\u102f\u1094) \u1019\u1014\u1000\u1039/\u100a \u1031\u1000\u103a\u102c\u1039\u101c\u103c\u1014\u1039\u1031\u1014\u1015\u102b\u103b\u1015\u102e\u1038\u104b";
        }
        else if(loadedLang.equals("mmu")){
            title = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038";
            message = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038\u1021\u1000\u103d\u1000\u103a\u1015\u102d\u102f\u1037\u104d \u1019\u101b\u1015\u102b\u104b \u101b\u1000\u103a\u1006\u103d\u1032(\u101e\u102d\u102f\u1037) \u1019\u1014\u1000\u103a/\u100a \u1000\u103b\u1031\u102c\u103a\u101c\u103d\u1014\u103a\u1014\u1031\u1015\u102b\u1015\u103c\u102e\u1038\u104b";
        }

        new android.app.AlertDialog.Builder(EditSoldNumber.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Shown for status "ownnotactive". Like the other status alerts, it plays the error sound and
     * offers only an Ok button that closes it.
     */
    public void notActiveAlert(){

        MediaPlayer mpError = MediaPlayer.create(getApplicationContext(), R.raw.erro);
        mpError.start();
        mpError.setOnCompletionListener(MediaPlayer::release);

        String title = "Sell Numbers",message = "Your account is NOT Active!";

        if(loadedLang.equals("mmz")){
            title = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038";
            message = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038\u1021\u1000\u103c\u1000\u1039\u1015\u102d\u102f\u1094\u104d \u1019\u101b\u1015\u102b\u104b \u101e\u1004\u1039\u104f \u1021\u1031\u1000\u102c\u1004\u1039\u1037\u1000\u102d\u102f\u1015\u102d\u1010\u1039\u1011\u102c\u1038\u1015\u102b\u101e\u100a\u1039\u104b";
        }
        else if(loadedLang.equals("mmu")){
            title = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038";
            message = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038\u1021\u1000\u103d\u1000\u103a\u1015\u102d\u102f\u1037\u104d \u1019\u101b\u1015\u102b\u104b \u101e\u1004\u103a\u104f \u1021\u1000\u1031\u102c\u1004\u1037\u103a\u1000\u102d\u102f\u1015\u102d\u1010\u103a\u1011\u102c\u1038\u1015\u102b\u101e\u100a\u103a\u104b";
        }

        new android.app.AlertDialog.Builder(EditSoldNumber.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Shown for status "agentnotactive". The mmz and mmu messages keep the English word "Agent"
     * inside their text.
     */
    public void agentNotActiveAlert(){

        MediaPlayer mpError = MediaPlayer.create(getApplicationContext(), R.raw.erro);
        mpError.start();
        mpError.setOnCompletionListener(MediaPlayer::release);

        String title = "Sell Numbers",message = "Agent is NOT Active!";

        if(loadedLang.equals("mmz")){
            title = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038";
            message = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038\u1021\u1000\u103c\u1000\u1039\u1015\u102d\u102f\u1094\u104d \u1019\u101b\u1015\u102b\u104b Agent \u1021\u1031\u1000\u102c\u1004\u1039\u1037\u1000\u102d\u102f\u1015\u102d\u1010\u1039\u1011\u102c\u1038\u1015\u102b\u101e\u100a\u1039\u104b";
        }
        else if(loadedLang.equals("mmu")){
            title = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038";
            message = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038\u1021\u1000\u103d\u1000\u103a\u1015\u102d\u102f\u1037\u104d \u1019\u101b\u1015\u102b\u104b Agent \u1021\u1000\u1031\u102c\u1004\u1037\u103a\u1000\u102d\u102f\u1015\u102d\u1010\u103a\u1011\u102c\u1038\u1015\u102b\u101e\u100a\u103a\u104b";
        }

        new android.app.AlertDialog.Builder(EditSoldNumber.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Shown for status "membagentnotactive". The localized messages keep "Member Agent" in
     * English.
     */
    public void membAgentNotActiveAlert(){

        MediaPlayer mpError = MediaPlayer.create(getApplicationContext(), R.raw.erro);
        mpError.start();
        mpError.setOnCompletionListener(MediaPlayer::release);

        String title = "Sell Numbers",message = "Member Agent is NOT Active!";

        if(loadedLang.equals("mmz")){
            title = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038";
            message = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038\u1021\u1000\u103c\u1000\u1039\u1015\u102d\u102f\u1094\u104d \u1019\u101b\u1015\u102b\u104b Member Agent \u1021\u1031\u1000\u102c\u1004\u1039\u1037\u1000\u102d\u102f\u1015\u102d\u1010\u1039\u1011\u102c\u1038\u1015\u102b\u101e\u100a\u1039\u104b";
        }
        else if(loadedLang.equals("mmu")){
            title = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038";
            message = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038\u1021\u1000\u103d\u1000\u103a\u1015\u102d\u102f\u1037\u104d \u1019\u101b\u1015\u102b\u104b Member Agent \u1021\u1000\u1031\u102c\u1004\u1037\u103a\u1000\u102d\u102f\u1015\u102d\u1010\u103a\u1011\u102c\u1038\u1015\u102b\u101e\u100a\u103a\u104b";
        }

        new android.app.AlertDialog.Builder(EditSoldNumber.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Shown for status "barlimited". The texts are fixed and do not include the server's message.
     */
    public void barLimitAlert(){

        MediaPlayer mpError = MediaPlayer.create(getApplicationContext(), R.raw.erro);
        mpError.start();
        mpError.setOnCompletionListener(MediaPlayer::release);

        String title = "Sell Numbers",message = "Over limit than allow limit!";

        if(loadedLang.equals("mmz")){
            title = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038";
            message = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038\u1021\u1000\u103c\u1000\u1039\u1015\u102d\u102f\u1094\u104d \u1019\u101b\u1015\u102b\u104b \u1001\u103c\u1004\u1039\u1037\u103b\u1015\u1033\u1011\u102c\u1038\u1031\u101e\u102c \u1031\u1002\u102b\u1004\u1039\u1038\u1001\u103a\u1033\u102d\u1038\u1015\u1019\u102c\u100f\u1011\u1015\u1039 \u1031\u1000\u103a\u102c\u1039\u101c\u103c\u1014\u1039\u1031\u1014\u1015\u102b\u101e\u100a\u1039\u104b";
        }
        else if(loadedLang.equals("mmu")){
            title = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038";
            message = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038\u1021\u1000\u103d\u1000\u103a\u1015\u102d\u102f\u1037\u104d \u1019\u101b\u1015\u102b\u104b \u1001\u103d\u1004\u1037\u103a\u1015\u103c\u102f\u1011\u102c\u1038\u101e\u1031\u102c \u1002\u1031\u102b\u1004\u103a\u1038\u1001\u103b\u102d\u102f\u1038\u1015\u1019\u102c\u100f\u1011\u1015\u103a \u1000\u103b\u1031\u102c\u103a\u101c\u103d\u1014\u103a\u1014\u1031\u1015\u102b\u101e\u100a\u103a\u104b";
        }

        new android.app.AlertDialog.Builder(EditSoldNumber.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Shown for status "singlebarlimit". The English message ignores errMsg. The mmz and mmu
     * messages place errMsg between two fixed parts of their text.
     */
    public void singleBarLimitAlert(String errMsg){

        MediaPlayer mpError = MediaPlayer.create(getApplicationContext(), R.raw.erro);
        mpError.start();
        mpError.setOnCompletionListener(MediaPlayer::release);

        String title = "Sell Numbers",message = "Over limit than allow limit!";


        if(loadedLang.equals("mmz")){
            title = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038";
            message = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038\u1021\u1000\u103c\u1000\u1039\u1015\u102d\u102f\u1094\u104d \u1019\u101b\u1015\u102b\u104b \u1014\u1036\u1015\u102b\u1010\u1039 " + errMsg;
            message += " \u101e\u100a\u1039 \u1001\u103c\u1004\u1039\u1037\u103b\u1015\u1033\u1011\u102c\u1038\u1031\u101e\u102c \u1010\u1000\u103c\u1000\u1039\u1031\u1002\u102b\u1004\u1039\u1038\u1001\u103a\u102d\u1033\u1038\u1015\u1019\u102c\u100f\u1011\u1015\u1039 \u1031\u1000\u103a\u102c\u1039\u101c\u103c\u1014\u1039\u1031\u1014\u1015\u102b\u101e\u100a\u1039\u104b";
        }
        else if(loadedLang.equals("mmu")){
            title = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038";
            message = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038\u1021\u1000\u103d\u1000\u103a\u1015\u102d\u102f\u1037\u104d \u1019\u101b\u1015\u102b\u104b \u1014\u1036\u1015\u102b\u1010\u103a " + errMsg;
            message += " \u101e\u100a\u103a \u1001\u103d\u1004\u1037\u103a\u1015\u103c\u102f\u1011\u102c\u1038\u101e\u1031\u102c \u1010\u1000\u103d\u1000\u103a\u1002\u1031\u102b\u1004\u103a\u1038\u1001\u103b\u102d\u102f\u1038\u1015\u1019\u102c\u100f\u1011\u1015\u103a \u1000\u103b\u1031\u102c\u103a\u101c\u103d\u1014\u103a\u1014\u1031\u1015\u102b\u101e\u100a\u103a\u104b";
        }

        new android.app.AlertDialog.Builder(EditSoldNumber.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * The general failure alert. It is used for status "tryagain", unknown statuses, unreadable
     * replies, local database failures and network errors, so it must not depend on any reply
     * content.
     */
    public void tryAgainAlert(){

        MediaPlayer mpError = MediaPlayer.create(getApplicationContext(), R.raw.erro);
        mpError.start();
        mpError.setOnCompletionListener(MediaPlayer::release);

        String title = "Numbers",message = "Please try again!";

        if(loadedLang.equals("mmz")){
            title = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038";
            message = "\u1031\u1014\u102c\u1000\u1039 \u1010\u1005\u1039\u107e\u1000\u102d\u1019\u1039\u107e\u1000\u102d\u1033\u1038\u1005\u102c\u1038\u1031\u1015\u1038\u1015\u102b\u104b";
        }
        else if(loadedLang.equals("mmu")){
            title = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038";
            message = "\u1014\u1031\u102c\u1000\u103a \u1010\u1005\u103a\u1000\u103c\u102d\u1019\u103a\u1000\u103c\u102d\u102f\u1038\u1005\u102c\u1038\u1015\u1031\u1038\u1015\u102b\u104b";
        }

        new android.app.AlertDialog.Builder(EditSoldNumber.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Shown for status "notenoughwallet". Save is already re-enabled by the caller, so the user
     * can lower the amounts and send again.
     */
    public void notEnoughWalletAlert(){

        MediaPlayer mpError = MediaPlayer.create(getApplicationContext(), R.raw.erro);
        mpError.start();
        mpError.setOnCompletionListener(MediaPlayer::release);

        String title = "Sell Numbers",message = "Can not send numbers! Not enough Wallet Amount!";

        if(loadedLang.equals("mmz")){
            title = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038";
            message = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038\u1021\u1000\u103c\u1000\u1039\u1015\u102d\u102f\u1094\u104d \u1019\u101b\u1015\u102b\u104b \u1015\u102d\u102f\u1000\u1039\u1006\u1036\u1021\u102d\u1010\u1039\u1010\u103c\u1004\u1039 \u1031\u1004\u103c\u1021\u101c\u1036\u102f\u1021\u1031\u101c\u102c\u1000\u1039 \u1019\u101b\u103d\u102d\u1015\u102b\u104b";
        }
        else if(loadedLang.equals("mmu")){
            title = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038";
            message = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038\u1021\u1000\u103d\u1000\u103a\u1015\u102d\u102f\u1037\u104d \u1019\u101b\u1015\u102b\u104b \u1015\u102d\u102f\u1000\u103a\u1006\u1036\u1021\u102d\u1010\u103a\u1010\u103d\u1004\u103a \u1004\u103d\u1031\u1021\u101c\u102f\u1036\u1021\u101c\u1031\u102c\u1000\u103a \u1019\u101b\u103e\u102d\u1015\u102b\u104b";
        }

        new android.app.AlertDialog.Builder(EditSoldNumber.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Builds a TLS socket factory whose only trust anchor is the certificate bundled as a raw
     * resource, held in a new empty key store. It also installs that factory and a host check as
     * the process-wide defaults for HttpsURLConnection. Any of the listed exceptions is printed
     * and null is returned.
     */
    private SSLSocketFactory getSocketFactory() {

        try{

            //CA pem
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // The stream is closed in the finally block even if parsing the certificate throws.
            InputStream caInput = getResources().openRawResource(R.raw.bluediamond7_com);
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
                Log.e("CERT", "ca=" + ((X509Certificate) ca).getSubjectDN());
            } finally {
                caInput.close();
            }

            //create a keyStore containing the CA
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null arguments creates an empty key store, so the certificate added
            // next is its only entry.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            //create a TrustManager that trusts the CAs
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            // only the API host is accepted
            final HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {

                    String host = "api.lottery.example";

                    Log.e("CipherUsed",session.getCipherSuite());

                    if (host.compareTo(hostname) == 0) {
                        return true;
                    }else{
                        return false;
                    }
                }
            };
            HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);

            // Create an ssl socket factory that trusts the CA above
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // No key managers are given, so no client certificate is offered. The null random
            // source lets the provider choose its default.
            sslContext.init(null, tmf.getTrustManagers(), null);

            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            return sslContext.getSocketFactory();
        }
        catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true only when an active network exists and reports itself connected. It says
     * nothing about whether the server can be reached.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Hides the soft keyboard for the focused view, if any. With no focused view it does nothing.
     */
    public void hideSoftKeyboard() {
        if(getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

}

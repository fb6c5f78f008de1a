/*
 * Lets the user pick a sale date and an AM or PM period, then loads that session's data from the
 * server into the local SQLite database before opening the POS screen. onCreate reads the saved
 * language, sets fonts and labels to match, and prefills the date and period from the device
 * clock. Taps on the date field open a date picker, and the radio buttons update ampm_value.
 * startSellAction checks both inputs and network access, then posts one HTTPS request per row of
 * the session table, using a socket factory that trusts only a bundled certificate. A successful
 * reply replaces eight local tables inside one transaction and then starts POS.
 */
package com.zenvilor.lucky7;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that holds the chosen date in myCalendar and the chosen period in ampm_value until
 * startSellAction sends them. The SQLite handle opened there stays open inside the Volley
 * callbacks, and each callback closes it.
 */
public class SelectDate extends AppCompatActivity {
    /**
     * Starts at the moment the activity is created. The listener below overwrites only year, month
     * and day, so a reopened picker shows the last date chosen.
     */
    Calendar myCalendar = Calendar.getInstance();
    /**
     * Bound in onCreate and given the same typeface there, so every visible label follows the
     * saved language.
     */
    TextView selectMainTitle, dateTitleLabel, ampmTitleLabel;
    Button startSellBtn;
    EditText dateLabel;
    RadioButton amTitleLabel, pmTitleLabel;

    /**
     * loadedLang selects one of three text sets ("mmz", "mmu", or English for any other value).
     * apiUrl is the base that request paths are appended to. ampm_value is "", "am" or "pm", and
     * startSellAction refuses to continue while it is empty.
     */
    String loadedLang, apiUrl, ampm_value;
    /**
     * Called by the DatePickerDialog opened from dateLabel. It copies the picked day into
     * myCalendar and refreshes the text field.
     */
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // monthOfYear is zero-based, as Calendar.MONTH is, so it is stored without adjustment.
            // A picked month value of 2 is later formatted as "03".
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // Writes the new date into dateLabel, and startSellAction reads the date from there,
            // not from myCalendar.
            updateLabel();
        }

    };


    /**
     * Sets up the screen in a fixed order: load the API base, bind views, read the language, apply
     * fonts and texts, then prefill date and period. The language must be known before the font
     * branch runs, and the views must be bound before any of them is styled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_date);

        //For fixed host link from GlobalVariable
        final GlobalVariable gv = (GlobalVariable) getApplication();
        // apiUrl is joined straight to the request path with no separator added, so it must carry
        // its own trailing slash.
        apiUrl = gv.apiUrlData();


        // Keeps the soft keyboard closed when the screen opens. The date field is not meant to be
        // typed into.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        selectMainTitle = findViewById(R.id.selectMainTitle);
        dateTitleLabel = findViewById(R.id.dateTitleLabel);
        dateLabel = findViewById(R.id.dateLabel);
        ampmTitleLabel = findViewById(R.id.ampmTitleLabel);
        amTitleLabel = findViewById(R.id.amTitleLabel);
        pmTitleLabel = findViewById(R.id.pmTitleLabel);
        // Each id must exist in activity_select_date, or findViewById returns null and the first
        // use of that view in this method throws.
        startSellBtn = findViewById(R.id.startSellBtn);

        //Disable soft keyboard for dateLabel
        dateLabel.setFocusable(false);

        // Starts empty so that startSellAction rejects a start until the clock or a radio button
        // has set a period.
        ampm_value = "";

        //for datepicker
        dateLabel.setOnTouchListener(new View.OnTouchListener() {
            // Opens the picker only on ACTION_DOWN, so the later MOVE and UP events of the same
            // gesture do not open a second dialog.
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

                    // Seeds the dialog from myCalendar, so it opens on the date currently shown in
                    // the field.
                    new DatePickerDialog(SelectDate.this, date, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH)).show();

                }
                // Returning true consumes every touch, so the EditText never places a cursor or
                // starts a text selection, and touches only open the picker.
                return true;
            }
        });

        // Default used when the language table is empty, missing or unreadable, since the catch
        // below leaves this value unchanged.
        loadedLang = "eng";

        //fetch language record if exist
        try {
            // Shared app database name, opened again in startSellAction. MODE_PRIVATE keeps the
            // file in this app's storage.
            SQLiteDatabase myDB = openOrCreateDatabase("Bzluckda", MODE_PRIVATE, null);
            Cursor cursorLang = myDB.rawQuery("SELECT * FROM pos_language", null);

            // The loop visits every row but overwrites loadedLang each time, so the first column
            // of the last row wins. A table with one row gives that row's value.
            if (cursorLang.getCount() > 0) {
                if (cursorLang.moveToFirst()) {
                    do {
                        loadedLang = cursorLang.getString(0);
                    } while (cursorLang.moveToNext());
                }
            }

            // Closed before the font branch, which needs only the string that was read.
            cursorLang.close();
            myDB.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each branch loads a font from assets and applies it to the title and to all seven views,
        // then sets the texts for that language. An unknown code falls through to the English
        // branch.
        if (loadedLang.equals("mmz")) {
            //for zawgyi font
            Typeface tf = Typeface.createFromAsset(getApplicationContext().getAssets(), "zawgyi_one.ttf");
            // The window title is set as a CharSequence, so the font is applied through a span,
            // not through setTypeface.
            SpannableString s = new SpannableString("\u101b\u1000\u1039\u1005\u103c\u1032\u108f\u103d\u1004\u1039\u1037 \u1014\u1036\u1014\u1000\u1039/\u100a\u1031\u1014");
            // The span runs from 0 to s.length(), covering the whole title. INCLUSIVE_INCLUSIVE
            // also extends it over any text inserted at either end.
            s.setSpan(new CustomTypefaceSpan("", tf), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            setTitle(s);
            // The same Typeface object is shared by all views in this branch, so the asset is
            // loaded once per onCreate.
            selectMainTitle.setTypeface(tf);
            dateTitleLabel.setTypeface(tf);
            dateLabel.setTypeface(tf);
            ampmTitleLabel.setTypeface(tf);
            amTitleLabel.setTypeface(tf);
            pmTitleLabel.setTypeface(tf);
            startSellBtn.setTypeface(tf);

            selectMainTitle.setText("\u101b\u1000\u1039\u1005\u103c\u1032\u108f\u103d\u1004\u1039\u1037 \u1014\u1036\u1014\u1000\u1039/\u100a\u1031\u1014\u1000\u102d\u102f\u1031\u101b\u103c\u1038\u1001\u103a\u101a\u1039\u1031\u1015\u1038\u1015\u102b");
            dateTitleLabel.setText(" \u101b\u1000\u1039\u1005\u103c\u1032");
            ampmTitleLabel.setText(" \u1014\u1036\u1014\u1000\u1039(\u101e\u102d\u102f\u1094)\u100a\u1031\u1014");
            amTitleLabel.setText("\u1014\u1036\u1014\u1000\u1039");
            pmTitleLabel.setText("\u100a\u1031\u1014");
            startSellBtn.setText("\u1005\u1010\u1004\u1039\u1019\u100a\u1039");

        } else if (loadedLang.equals("mmu")) {
            //for unicode font
            Typeface tf = Typeface.createFromAsset(getApplicationContext().getAssets(), "pyidaungsu.ttf");
            // Same layout as the branch above, but with different text strings and the font file
            // loaded just above.
            SpannableString s = new SpannableString("\u101b\u1000\u103a\u1005\u103d\u1032\u1014\u103e\u1004\u1037\u103a \u1014\u1036\u1014\u1000\u103a/\u100a\u1014\u1031");
            s.setSpan(new CustomTypefaceSpan("", tf), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            setTitle(s);
            selectMainTitle.setTypeface(tf);
            dateTitleLabel.setTypeface(tf);
            dateLabel.setTypeface(tf);
            ampmTitleLabel.setTypeface(tf);
            amTitleLabel.setTypeface(tf);
            pmTitleLabel.setTypeface(tf);
            startSellBtn.setTypeface(tf);

            selectMainTitle.setText("\u101b\u1000\u103a\u1005\u103d\u1032\u1014\u103e\u1004\u1037\u103a \u1014\u1036\u1014\u1000\u103a/\u100a\u1014\u1031\u1000\u102d\u102f\u101b\u103d\u1031\u1038\u1001\u103b\u101a\u103a\u1015\u1031\u1038\u1015\u102b");
            dateTitleLabel.setText(" \u101b\u1000\u103a\u1005\u103d\u1032");
            ampmTitleLabel.setText(" \u1014\u1036\u1014\u1000\u103a(\u101e\u102d\u102f\u1037)\u100a\u1014\u1031");
            amTitleLabel.setText("\u1014\u1036\u1014\u1000\u103a");
            pmTitleLabel.setText("\u100a\u1014\u1031");
            startSellBtn.setText("\u1005\u1010\u1004\u103a\u1019\u100a\u103a");

        } else {
            //for default font
            Typeface tf = Typeface.createFromAsset(getApplicationContext().getAssets(), "archivo_narrow.ttf");
            // Title and selectMainTitle get the same English text. Only the title receives it
            // through a span.
            SpannableString s = new SpannableString("Select Date & AM/PM");
            s.setSpan(new CustomTypefaceSpan("", tf), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            setTitle(s);
            selectMainTitle.setTypeface(tf);
            dateTitleLabel.setTypeface(tf);
            dateLabel.setTypeface(tf);
            ampmTitleLabel.setTypeface(tf);
            amTitleLabel.setTypeface(tf);
            pmTitleLabel.setTypeface(tf);
            startSellBtn.setTypeface(tf);

            selectMainTitle.setText("Select Date & AM/PM");
            dateTitleLabel.setText(" Date");
            ampmTitleLabel.setText(" AM/PM");
            amTitleLabel.setText("AM");
            pmTitleLabel.setText("PM");
            startSellBtn.setText("Start");

        }

        // Snapshot of the clock, used both for the default date and for the default period, so the
        // two always come from the same instant.
        Calendar c = Calendar.getInstance();
        Date currentDate = c.getTime();
        // Locale.US, as in updateLabel, keeps the digits ASCII under every default locale.
        SimpleDateFormat currentDateYMD = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String currentYMD = currentDateYMD.format(currentDate);

        // With Locale.US the pattern "a" yields "AM" or "PM". The checks below compare without
        // case and store the lowercase form.
        SimpleDateFormat currentAMPM = new SimpleDateFormat("a", Locale.US);
        String currentap = currentAMPM.format(currentDate);

        // Prefills the field, so date_value in startSellAction is not empty unless the text is
        // cleared some other way.
        dateLabel.setText(currentYMD);

        // Preselect the current period
        if (currentap.equalsIgnoreCase("am")) {
            // Checking the radio button here matches the stored value with what is shown. If the
            // marker matched neither branch, ampm_value would stay "" and nothing would be
            // checked.
            ampm_value = "am";
            amTitleLabel.setChecked(true);
        } else if (currentap.equalsIgnoreCase("pm")) {
            ampm_value = "pm";
            pmTitleLabel.setChecked(true);
        }

    }

    /**
     * Handles clicks from the AM and PM radio buttons, telling them apart by view id. A click that
     * leaves the button unchecked changes nothing, so ampm_value keeps its last value.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Views with any other id fall through the switch and leave ampm_value unchanged.
        switch (view.getId()) {
            case R.id.amTitleLabel:
                if (checked)
                    ampm_value = "am";
                break;
            case R.id.pmTitleLabel:
                if (checked)
                    ampm_value = "pm";
                break;
        }
    }

    /**
     * Runs the start action. It checks the date, then the period, then the network, and only then
     * sends requests. Each failed check shows a toast in the saved language and returns without
     * touching the database.
     */
    public void startSellAction(View v) {

        // The date comes from the visible text field, formatted as yyyy-MM-dd by onCreate or
        // updateLabel.
        String date_value = dateLabel.getText().toString();

        if (date_value.length() <= 0) {
            if (loadedLang.equals("mmz")) {
                Toast.makeText(SelectDate.this, "\u101b\u1000\u1039\u1005\u103c\u1032\u1000\u102d\u102f \u1031\u101b\u103c\u1038\u1001\u103a\u101a\u1039\u1031\u1015\u1038\u1015\u102b\u104b", Toast.LENGTH_SHORT).show();
            } else if (loadedLang.equals("mmu")) {
                Toast.makeText(SelectDate.this, "\u101b\u1000\u103a\u1005\u103d\u1032\u1000\u102d\u102f \u101b\u103d\u1031\u1038\u1001\u103b\u101a\u103a\u1015\u1031\u1038\u1015\u102b\u104b", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(SelectDate.this, "Please choose the date!", Toast.LENGTH_SHORT).show();
            }
        } else if (ampm_value.length() <= 0) {
            if (loadedLang.equals("mmz")) {
                Toast.makeText(SelectDate.this, "\u1014\u1036\u1014\u1000\u1039(\u101e\u102d\u102f\u1094)\u100a\u1031\u1014 \u1000\u102d\u102f\u1031\u101b\u103c\u1038\u1001\u103a\u101a\u1039\u1031\u1015\u1038\u1015\u102b\u104b", Toast.LENGTH_SHORT).show();
            } else if (loadedLang.equals("mmu")) {
                Toast.makeText(SelectDate.this, "\u1014\u1036\u1014\u1000\u103a(\u101e\u102d\u102f\u1037)\u100a\u1014\u1031 \u1000\u102d\u102f\u101b\u103d\u1031\u1038\u1001\u103b\u101a\u103a\u1015\u1031\u1038\u1015\u102b\u104b", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(SelectDate.this, "Please choose AM/PM!", Toast.LENGTH_SHORT).show();
            }
        } else {

            // Both values are logged just before the network check, so the log shows what would be
            // sent even when offline.
            Log.e("AM/PM", ampm_value);
            Log.e("Date", date_value);

            // Checks only that some network is connected. Server reachability is learned only
            // through the request's own error callback.
            if (isNetworkAvailable()) {
                // A spinner dialog covers the screen while the request runs. Each response path in
                // the callbacks dismisses it.
                FragmentManager spinManager = getSupportFragmentManager();
                MySpinnerDialog spinFragment = new MySpinnerDialog();

                //show dialog
                spinFragment.show(spinManager, "");
                // Not cancelable, so the user cannot close the spinner and tap Start again while a
                // request is pending.
                spinFragment.setCancelable(false);

                try {
                    //sessionselected table add (date and ampm)
                    SQLiteDatabase myDB = openOrCreateDatabase("Bzluckda", MODE_PRIVATE, null);

                    // Each row of the session table supplies the ids that identify the member to
                    // the server.
                    Cursor cursor = myDB.rawQuery("SELECT * FROM session", null);

                    // An empty session table skips the loop, so no request is built.
                    if (cursor.moveToFirst()) {
                        do {
                            //fetch user data
                            final String adminId = cursor.getString(4);
                            // Columns are read by position. Index 0 is the member id and indexes
                            // 4, 5 and 6 are the admin, agent and member-agent ids, so the session
                            // table's column order must not change.
                            final String agentId = cursor.getString(5);
                            final String memberAgentId = cursor.getString(6);
                            final String memberId = cursor.getString(0);

                            //get orders data
                            try {
                                // A new queue is built for each session row, using HurlStack with
                                // the certificate-bound socket factory from getSocketFactory.
                                RequestQueue requestQueue;

                                // For HTTPS client
                                requestQueue = Volley.newRequestQueue(this, new HurlStack(null, getSocketFactory()));

                                // The path is appended as is, so apiUrl decides the host and
                                // scheme.
                                String url = apiUrl + "orders/imeroytnefeg";

                                // Request body: the four ids from the session row plus the chosen
                                // date ("yyyy-MM-dd") and period ("am" or "pm").
                                JSONObject jsonBody = new JSONObject();
                                jsonBody.put("adminId", adminId);
                                jsonBody.put("agentId", agentId);
                                jsonBody.put("memberAgentId", memberAgentId);
                                jsonBody.put("memberId", memberId);
                                jsonBody.put("date", date_value);
                                jsonBody.put("ampm", ampm_value);

                                // POST with a JSON body. Volley delivers onResponse and
                                // onErrorResponse on the main thread, so the database work below
                                // runs there too.
                                JsonObjectRequest jsonOblect = new JsonObjectRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {

                                    @Override
                                    public void onResponse(JSONObject response) {
                                        try {

                                            // Every key is read with getString, which throws if a
                                            // key is missing. In that case the catch below rolls
                                            // back the tables, dismisses the spinner and asks to try
                                            // again.
                                            String dateStatus = response.getString("status");
                                            // The value is discarded. The call only requires that
                                            // the key exists, so a reply without it goes to the
                                            // catch below.
                                            response.getString("errorMsg");

                                            String euTotalAmt = response.getString("euTotalAmt");
                                            String euNumbLimit = response.getString("euNumbLimit");
                                            String euBorrow = response.getString("euBorrow");
                                            String euGive = response.getString("euGive");

                                            // Stored later only if it has exactly two characters.
                                            String luckyNumber = response.getString("luckyNumber");

                                            String memCommi = response.getString("memCommi");
                                            String memPrize = response.getString("memPrize");

                                            Log.e("Order Date", date_value);
                                            Log.e("Period", ampm_value);
                                            Log.e("Total Amt", euTotalAmt);
                                            Log.e("Numb Limit", euNumbLimit);
                                            Log.e("Borrow Amt", euBorrow);
                                            Log.e("Gave Amt", euGive);
                                            Log.e("Lucky Number", luckyNumber);
                                            Log.e("Mem Commi", memCommi);
                                            Log.e("Mem Prize", memPrize);

                                            // Only the exact string "success" stores data and
                                            // opens POS. Any other status closes the database and
                                            // asks the user to try again.
                                            if (dateStatus.equals("success")) {
                                                // The reset and refill below are one transaction, so
                                                // a missing key or field keeps the old data.
                                                myDB.beginTransaction();

                                                //Reset all table for refresh data
                                                myDB.execSQL("DELETE FROM sessionselected");
                                                // All eight tables are emptied even if the new reply
                                                // has fewer rows, so no data from an earlier session
                                                // stays after a successful load.
                                                myDB.execSQL("DELETE FROM ps_orders");
                                                myDB.execSQL("DELETE FROM ps_orders_items_desc");
                                                myDB.execSQL("DELETE FROM ps_orders_items");
                                                myDB.execSQL("DELETE FROM ps_orders_each_user_limit");
                                                myDB.execSQL("DELETE FROM lucky_numbers");
                                                myDB.execSQL("DELETE FROM hot_numbers");
                                                myDB.execSQL("DELETE FROM selectedprizecommi");

                                                //Prize commi table add
                                                ContentValues values = new ContentValues();
                                                // Prize and commission percentages are stored as the
                                                // strings the server sent, together with the chosen
                                                // date and period.
                                                values.put("ordered_date", date_value);
                                                values.put("ordered_period", ampm_value);
                                                values.put("prize_percent", memPrize);
                                                values.put("commission_percent", memCommi);
                                                myDB.insert("selectedprizecommi", null, values);

                                                // Holds the date and period chosen on this screen.
                                                // The earlier DELETE leaves it with only this one
                                                // row.
                                                ContentValues selectedSes = new ContentValues();
                                                selectedSes.put("selected_date", date_value);
                                                selectedSes.put("selected_period", ampm_value);
                                                myDB.insert("sessionselected", null, selectedSes);

                                                // One limit row for the member from column 0 of the
                                                // session row, holding the total, per-number, borrow
                                                // and give limits from the reply.
                                                ContentValues eachusrvalues = new ContentValues();
                                                eachusrvalues.put("ps_users_id", memberId);
                                                // A fixed role id string, not a value from the
                                                // reply.
                                                eachusrvalues.put("ps_users_role_id", "4");
                                                eachusrvalues.put("ordered_date", date_value);
                                                eachusrvalues.put("ordered_period", ampm_value);
                                                eachusrvalues.put("total_amount", euTotalAmt);
                                                eachusrvalues.put("each_numb_limit", euNumbLimit);
                                                eachusrvalues.put("borrow_limit", euBorrow);
                                                eachusrvalues.put("give_limit", euGive);
                                                myDB.insert("ps_orders_each_user_limit", null, eachusrvalues);

                                                // A two-character value such as "07" is stored. An
                                                // empty string or any other length adds no row, so
                                                // lucky_numbers stays empty after the DELETE.
                                                if (luckyNumber.length() == 2) {
                                                    ContentValues luckyNumValues = new ContentValues();
                                                    luckyNumValues.put("date", date_value);
                                                    luckyNumValues.put("period", ampm_value);
                                                    luckyNumValues.put("number", luckyNumber);
                                                    myDB.insert("lucky_numbers", null, luckyNumValues);
                                                }

                                                // getJSONArray throws if the key is missing, which
                                                // rolls back the whole transaction through the
                                                // catch. An empty array just leaves ps_orders empty.
                                                JSONArray OrderList = response.getJSONArray("order_list");
                                                for (int i = 0; i < OrderList.length(); i++) {
                                                    JSONObject orderDetails = OrderList.getJSONObject(i);

                                                    // Every field is required. One missing key in any
                                                    // entry aborts the whole load, not only that entry.
                                                    String resOrderId = orderDetails.getString("res_order_id");
                                                    String resOrderNumber = orderDetails.getString("res_order_numb");
                                                    String resAdminId = orderDetails.getString("res_admin_id");
                                                    String resAgentId = orderDetails.getString("res_agent_id");
                                                    String resMAgentId = orderDetails.getString("res_member_agent_id");
                                                    String resMemberId = orderDetails.getString("res_member_id");
                                                    String resOrderRole = orderDetails.getString("res_order_role");
                                                    String resOrderDate = orderDetails.getString("res_ordered_date");
                                                    String resOrderPeriod = orderDetails.getString("res_ordered_period");
                                                    String resOrderSubTotal = orderDetails.getString("res_subTotal");
                                                    String resOrderTaxTotal = orderDetails.getString("res_taxTotal");
                                                    String resOrderGrandTotal = orderDetails.getString("res_grandTotal");
                                                    String resOrderCreUser = orderDetails.getString("res_created_user");
                                                    String resOrderCreDTime = orderDetails.getString("res_created_datetime");
                                                    String resOrderStatus = orderDetails.getString("res_status");

                                                    // Reply keys map one to one onto ps_orders columns.
                                                    // The ids and totals are kept as strings.
                                                    ContentValues ordervalues = new ContentValues();
                                                    ordervalues.put("orders_id", resOrderId);
                                                    ordervalues.put("order_number", resOrderNumber);
                                                    ordervalues.put("admin_id", resAdminId);
                                                    ordervalues.put("agent_id", resAgentId);
                                                    ordervalues.put("member_agent_id", resMAgentId);
                                                    ordervalues.put("member_id", resMemberId);
                                                    ordervalues.put("ordered_role_id", resOrderRole);
                                                    ordervalues.put("ordered_date", resOrderDate);
                                                    ordervalues.put("ordered_period", resOrderPeriod);
                                                    ordervalues.put("subTotal", resOrderSubTotal);
                                                    ordervalues.put("taxTotal", resOrderTaxTotal);
                                                    ordervalues.put("grandTotal", resOrderGrandTotal);
                                                    ordervalues.put("created_user_id", resOrderCreUser);
                                                    ordervalues.put("created_datetime", resOrderCreDTime);
                                                    ordervalues.put("status", resOrderStatus);

                                                    // insert returns -1 on a constraint failure and does
                                                    // not throw, so such a row is dropped quietly and
                                                    // the transaction still commits.
                                                    myDB.insert("ps_orders", null, ordervalues);
                                                }

                                                // Description entries go into ps_orders_items_desc.
                                                // Through orders_id they point at the orders
                                                // inserted above.
                                                JSONArray DescList = response.getJSONArray("item_desc_list");
                                                for (int j = 0; j < DescList.length(); j++) {
                                                    JSONObject descDetails = DescList.getJSONObject(j);

                                                    String resDescId = descDetails.getString("res_desc_id");
                                                    String resDescOrderId = descDetails.getString("res_desc_orders_id");
                                                    String resDescDescription = descDetails.getString("res_desc_description");
                                                    String resDescTotalAmount = descDetails.getString("res_desc_total_amount");
                                                    String resDescDate = descDetails.getString("res_desc_ordered_date");
                                                    String resDescPeriod = descDetails.getString("res_desc_ordered_period");
                                                    String resDescAdminId = descDetails.getString("res_desc_admin_id");
                                                    String resDescAgentId = descDetails.getString("res_desc_agent_id");
                                                    String resDescMemberAgentId = descDetails.getString("res_desc_member_agent_id");
                                                    String resDescUserId = descDetails.getString("res_desc_member_id");
                                                    String resDescOrderedRoleId = descDetails.getString("res_desc_ordered_role_id");
                                                    String resDescCreateUserId = descDetails.getString("res_desc_created_user_id");
                                                    String resDescCDatetime = descDetails.getString("res_desc_created_datetime");

                                                    ContentValues descorvalues = new ContentValues();
                                                    descorvalues.put("desc_id", resDescId);
                                                    descorvalues.put("orders_id", resDescOrderId);
                                                    descorvalues.put("description", resDescDescription);
                                                    descorvalues.put("total_amount", resDescTotalAmount);
                                                    descorvalues.put("ordered_date", resDescDate);
                                                    descorvalues.put("ordered_period", resDescPeriod);
                                                    descorvalues.put("admin_id", resDescAdminId);
                                                    descorvalues.put("agent_id", resDescAgentId);
                                                    descorvalues.put("member_agent_id", resDescMemberAgentId);
                                                    descorvalues.put("member_id", resDescUserId);
                                                    descorvalues.put("ordered_role_id", resDescOrderedRoleId);
                                                    descorvalues.put("created_user_id", resDescCreateUserId);
                                                    descorvalues.put("created_datetime", resDescCDatetime);

                                                    myDB.insert("ps_orders_items_desc", null, descorvalues);
                                                }

                                                // Item entries carry both an order id and a
                                                // description id, linking them to the two tables
                                                // filled above.
                                                JSONArray ItemList = response.getJSONArray("order_item_list");
                                                for (int k = 0; k < ItemList.length(); k++) {
                                                    JSONObject itemDetails = ItemList.getJSONObject(k);

                                                    String resItemId = itemDetails.getString("res_item_id");
                                                    String resItemOrderId = itemDetails.getString("res_item_order_id");
                                                    String resItemDescId = itemDetails.getString("res_item_desc_id");
                                                    String resItemPcode = itemDetails.getString("res_item_pcode");
                                                    String resItemAmount = itemDetails.getString("res_item_amount");
                                                    String resItemDate = itemDetails.getString("res_item_ordered_date");
                                                    // The reply key for the period differs from the
                                                    // other lists, but it is stored in the same
                                                    // ordered_period column.
                                                    String resItemPeriod = itemDetails.getString("res_item_ordered_am_pm");
                                                    String resItemAdminId = itemDetails.getString("res_item_admin_id");
                                                    String resItemAgentId = itemDetails.getString("res_item_agent_id");
                                                    String resItemMAgentId = itemDetails.getString("res_item_member_agent_id");
                                                    String resItemMemberId = itemDetails.getString("res_item_member_id");
                                                    String resItemOrderedRoleId = itemDetails.getString("res_item_ordered_role_id");
                                                    String resItemCreatedUserId = itemDetails.getString("res_item_created_user_id");
                                                    String resItemCDatetime = itemDetails.getString("res_item_created_datetime");

                                                    ContentValues ordItemValues = new ContentValues();
                                                    ordItemValues.put("items_id", resItemId);
                                                    ordItemValues.put("orders_id", resItemOrderId);
                                                    ordItemValues.put("desc_id", resItemDescId);
                                                    ordItemValues.put("product_code", resItemPcode);
                                                    ordItemValues.put("amount", resItemAmount);
                                                    ordItemValues.put("ordered_date", resItemDate);
                                                    ordItemValues.put("ordered_period", resItemPeriod);
                                                    ordItemValues.put("admin_id", resItemAdminId);
                                                    ordItemValues.put("agent_id", resItemAgentId);
                                                    ordItemValues.put("member_agent_id", resItemMAgentId);
                                                    ordItemValues.put("member_id", resItemMemberId);
                                                    ordItemValues.put("ordered_role_id", resItemOrderedRoleId);
                                                    ordItemValues.put("created_user_id", resItemCreatedUserId);
                                                    ordItemValues.put("created_datetime", resItemCDatetime);

                                                    myDB.insert("ps_orders_items", null, ordItemValues);
                                                }
                                                // Marks the transaction to commit. endTransaction on
                                                // the next line then writes all deletes and inserts
                                                // at once.
                                                myDB.setTransactionSuccessful();
                                                myDB.endTransaction();

                                                // The success toast uses the application context,
                                                // because the activity moves on to POS right after.
                                                if (loadedLang.equals("mmz")) {
                                                    Toast.makeText(getApplicationContext(), "\u1031\u101b\u102c\u1004\u1039\u1038\u1001\u103a\u1019\u100a\u1039\u1037 \u101b\u1000\u1039\u1005\u103c\u1032 \u108f\u103d\u1004\u1039\u1037 \u1019\u1014\u1000\u1039(\u101e\u102d\u102f\u1094)\u100a\u1031\u1014 \u1031\u1021\u102c\u1004\u1039\u103b\u1019\u1004\u1039\u1005\u103c\u102c\u1031\u101b\u103c\u1038\u1001\u103a\u101a\u1039\u103b\u1015\u102e\u1038\u1015\u102b\u101e\u100a\u1039\u104b", Toast.LENGTH_SHORT).show();
                                                } else if (loadedLang.equals("mmu")) {
                                                    Toast.makeText(getApplicationContext(), "\u101b\u1031\u102c\u1004\u103a\u1038\u1001\u103b\u1019\u100a\u1037\u103a \u101b\u1000\u103a\u1005\u103d\u1032 \u1014\u103e\u1004\u1037\u103a \u1019\u1014\u1000\u103a(\u101e\u102d\u102f\u1037)\u100a\u1014\u1031 \u1021\u1031\u102c\u1004\u103a\u1019\u103c\u1004\u103a\u1005\u103d\u102c\u101b\u103d\u1031\u1038\u1001\u103b\u101a\u103a\u1015\u103c\u102e\u1038\u1015\u102b\u101e\u100a\u103a\u104b", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    Toast.makeText(getApplicationContext(), "Successfully choosed Date & AM/PM.", Toast.LENGTH_SHORT).show();
                                                }

                                                // The database opened in startSellAction is closed
                                                // only after the commit. This is its last use on the
                                                // success path.
                                                myDB.close();

                                                //Dismiss dialog
                                                spinFragment.dismiss();

                                                /**
                                                 *
                                                 * OPEN POS!!!!!
                                                 *
                                                 */
                                                openPOS();

                                            } else {
                                                // The database is closed on this path as well, and
                                                // when an exception occurs in the handler or the
                                                // request fails.
                                                myDB.close();
                                                //dismiss dialog
                                                spinFragment.dismiss();

                                                // The toast text depends on the saved language, like
                                                // every other message on this screen.
                                                if (loadedLang.equals("mmz")) {
                                                    Toast.makeText(getApplicationContext(), "\u1031\u1014\u102c\u1000\u1039\u1010\u1005\u1039\u107e\u1000\u102d\u1019\u1039 \u107e\u1000\u102d\u1033\u1038\u1005\u102c\u1038\u1031\u1015\u1038\u1015\u102b\u104b", Toast.LENGTH_SHORT).show();
                                                } else if (loadedLang.equals("mmu")) {
                                                    Toast.makeText(getApplicationContext(), "\u1014\u1031\u102c\u1000\u103a\u1010\u1005\u103a\u1000\u103c\u102d\u1019\u103a \u1000\u103c\u102d\u102f\u1038\u1005\u102c\u1038\u1015\u1031\u1038\u1015\u102b\u104b", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    Toast.makeText(getApplicationContext(), "Please try again!", Toast.LENGTH_SHORT).show();
                                                }
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // An exception thrown before beginTransaction leaves
                                            // no transaction open, and calling endTransaction then
                                            // would throw. The guard ends a transaction only when
                                            // one exists, and without setTransactionSuccessful
                                            // this rolls it back.
                                            if (myDB.inTransaction()) {
                                                myDB.endTransaction();
                                            }
                                            // Closes the database and dismisses the spinner, as
                                            // the other outcome paths do, so the user can try
                                            // again.
                                            myDB.close();
                                            spinFragment.dismiss();

                                            if (loadedLang.equals("mmz")) {
                                                Toast.makeText(getApplicationContext(), "\u1031\u1014\u102c\u1000\u1039\u1010\u1005\u1039\u107e\u1000\u102d\u1019\u1039 \u107e\u1000\u102d\u1033\u1038\u1005\u102c\u1038\u1031\u1015\u1038\u1015\u102b\u104b", Toast.LENGTH_SHORT).show();
                                            } else if (loadedLang.equals("mmu")) {
                                                Toast.makeText(getApplicationContext(), "\u1014\u1031\u102c\u1000\u103a\u1010\u1005\u103a\u1000\u103c\u102d\u1019\u103a \u1000\u103c\u102d\u102f\u1038\u1005\u102c\u1038\u1015\u1031\u1038\u1015\u102b\u104b", Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(getApplicationContext(), "Please try again!", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // Runs after the retry policy gives up or the server
                                        // returns an error status. The database is closed and the
                                        // spinner dismissed, and no toast is shown on this path.
                                        error.printStackTrace();
                                        myDB.close();
                                        //dismiss dialog
                                        spinFragment.dismiss();
                                    }
                                });

                                // Timeout of 30000 ms, one retry and a backoff multiplier of 1, so
                                // the retry also waits 30000 ms. In the worst case about 60
                                // seconds pass before the error callback runs.
                                jsonOblect.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));

                                // The request runs asynchronously. The loop continues and the
                                // cursor closes before any reply arrives.
                                requestQueue.add(jsonOblect);
                                // When the request finishes, by success or error, this queue is
                                // stopped so its dispatcher threads end. Each tap builds a fresh
                                // queue.
                                requestQueue.addRequestFinishedListener(request -> requestQueue.stop());

                            } catch (Exception e) {
                                // A failure while building the request, such as a JSONException
                                // from put, is logged, and the loop goes on to the next session
                                // row.
                                e.printStackTrace();
                            }

                        } while (cursor.moveToNext());
                    }

                    // The cursor closes right away, but myDB stays open until a response or error
                    // arrives, because the callbacks write through it.
                    cursor.close();

                } catch (Exception e) {
                    // Covers failures in opening or querying the database. The spinner has already
                    // been shown at this point.
                    e.printStackTrace();
                }

            } else {
                // Offline path. A long toast is shown and nothing else happens, with no spinner
                // and no database access.
                if (loadedLang.equals("mmz")) {
                    Toast.makeText(getApplicationContext(), "\u1021\u1004\u1039\u1010\u102c\u1014\u1000\u1039 \u1001\u103a\u102d\u1010\u1039\u1006\u1000\u1039\u1011\u102c\u1038\u1019\u1088 \u1019\u101b\u103d\u102d\u1015\u102b\u104b", Toast.LENGTH_LONG).show();
                } else if (loadedLang.equals("mmu")) {
                    Toast.makeText(getApplicationContext(), "\u1021\u1004\u103a\u1010\u102c\u1014\u1000\u103a \u1001\u103b\u102d\u1010\u103a\u1006\u1000\u103a\u1011\u102c\u1038\u1019\u103e\u102f \u1019\u101b\u103e\u102d\u1015\u102b\u104b", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "No internet connection!", Toast.LENGTH_LONG).show();
                }

            }
        }
    }

    /**
     * Starts POS without finishing this activity, so it stays on the back stack below POS.
     */
    public void openPOS() {
        Intent i = new Intent(this, POS.class);
        startActivity(i);
    }

    /**
     * Formats myCalendar as yyyy-MM-dd, the same pattern onCreate uses, so the field has one
     * format whichever way it was filled.
     */
    private void updateLabel() {

        String myFormat = "yyyy-MM-dd";
        // Locale.US keeps the digits ASCII and the pattern fixed, because this text is sent to the
        // server unchanged.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        dateLabel.setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * super.onBackPressed() is not called, so the back key does not close this screen. The way
     * forward is the Start button.
     */
    @Override
    public void onBackPressed() {
        // Do nothing
    }

    /**
     * Hides the keyboard for whatever view has focus.
     */
    public void hideSoftKeyboard() {
        // getCurrentFocus() returns null when no view has focus, and the window token call below
        // would then throw, so that case is skipped.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * getActiveNetworkInfo() returns null when no network is active. The null check comes first so
     * isConnected() is called only on a real object.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }


    //SSL certificate for https
    private SSLSocketFactory getSocketFactory() {
        // Builds an SSL socket factory whose trust store holds a single certificate from res/raw.
        // Connections through it accept only servers whose chain leads to that certificate.
        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X.509");
            // openRawResource throws Resources.NotFoundException if the resource is missing. That
            // is not one of the exceptions caught below, so it reaches the caller.
            InputStream caInput = getResources().openRawResource(R.raw.bluediamond7_com);
            Certificate ca;
            try {
                // Parses the certificate in the raw file. The stream is closed in finally whether
                // parsing succeeds or fails.
                ca = cf.generateCertificate(caInput);
                Log.e("CERT", "ca=" + ((X509Certificate) ca).getSubjectDN());
            } finally {
                caInput.close();
            }

            // A new keystore of the platform default type. It is kept only in memory and is not
            // saved.
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) sets up an empty keystore. Without it, setCertificateEntry throws
            // KeyStoreException because the store is not initialized.
            keyStore.load(null, null);
            // The only entry, so it is the only trust anchor the trust manager below accepts.
            keyStore.setCertificateEntry("ca", ca);

            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            // Uses the platform's default trust manager algorithm, built on the one-certificate
            // keystore instead of the system CA list.
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            // Installed as the process-wide default for HttpsURLConnection. It applies to every
            // such connection opened afterwards in the app, not only to Volley's.
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String s, SSLSession sslSession) {
                    Log.e("CipherUsed", sslSession.getCipherSuite());
                    // Case-sensitive exact match, so only that one host name passes verification.
                    // Any other name, including one with a different case, is rejected.
                    return s.compareTo("api.lottery-host.example") == 0; //The Hostname of your server
                }
            });

            // Create an SSLContext that uses our TrustManager
            SSLContext context = SSLContext.getInstance("TLS");
            // No key managers and the default random source. Only the trust managers from the
            // bundled certificate are supplied.
            context.init(null, tmf.getTrustManagers(), null);

            // Also sets the process-wide default socket factory. The same context is returned
            // below for the HurlStack in startSellAction.
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());

            // A factory from the same context as the default set above, so Volley requests and
            // other HttpsURLConnections trust the same certificate.
            return context.getSocketFactory();

        } catch (CertificateException e) {
            // Each checked exception is logged and control falls through to the null return.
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

        // Reached only when one of the caught exceptions occurred. The caller passes this null
        // straight into the HurlStack constructor.
        return null;
    }

}

/*
 * Lets the user pick a date and an am/pm period, sends them with the stored session and login ids
 * to an HTTPS endpoint, and on a "success" reply replaces the local POS tables in the SQLite
 * database "Bzluckda" with the rows the server returns. onCreate reads the language code and login
 * ids from that database, sets fonts and texts for that language, and fills the date field with
 * today. The date picker and radio buttons then update dateLabel and ampm_value. startSellAction
 * checks both inputs and connectivity, shows a spinner the user cannot cancel, and sends one
 * Volley POST for each session row over a queue built on getSocketFactory. The response and error
 * callbacks share the database handle opened in startSellAction, close it, dismiss the spinner,
 * and show a toast in the loaded language; both a "success" and a "failure" status lead on to
 * InitialVC.
 */
package com.zenvilor.lucky7;

import android.app.DatePickerDialog;
import android.content.ContentValues;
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
import com.android.volley.RetryPolicy;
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
 * Activity whose state is the chosen date (myCalendar and dateLabel), the chosen period
 * (ampm_value), the language code and the login ids. onCreate fills all of them, and
 * startSellAction and its Volley callbacks read them; Volley delivers those callbacks on the main
 * thread.
 */
public class SellChangeDate extends AppCompatActivity {

    /**
     * Views bound in onCreate. Each gets its font and text in all three language branches there,
     * so a new label has to be added to every branch.
     */
    TextView selectMainTitle, dateTitleLabel, ampmTitleLabel;
    EditText dateLabel;
    RadioButton amTitleLabel, pmTitleLabel;
    Button startSellBtn;
    /**
     * apiUrl is the prefix for the request path. loadedLang picks texts and fonts: "mmz", "mmu",
     * or English for anything else. ampm_value stays empty until a radio button is checked, and
     * while it is empty submission is blocked. logInServerId and logInUserId come from the last
     * login_logs row and go into the request body.
     */
    String apiUrl, loadedLang, ampm_value, logInServerId, logInUserId;
    /**
     * Backs the date picker. It starts at the moment the activity is created, and the listener
     * changes only its year, month and day. The time fields keep their starting values and are
     * never formatted.
     */
    Calendar myCalendar = Calendar.getInstance();

    /**
     * Runs when the picker confirms a date. monthOfYear is zero-based, like Calendar.MONTH, so it
     * is stored unchanged; SimpleDateFormat then prints month 0 as 01 and month 11 as 12.
     */
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // Rewrites dateLabel. The request is built from that text, not from myCalendar, so
            // this call is what carries a picked date into startSellAction.
            updateLabel();
        }

    };

    /**
     * The order of steps matters. Views are bound first, the database read sets loadedLang, the
     * fonts and texts for that language are applied next, and the date prefill runs last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sell_change_date);
        // The base URL comes from the application object, so the Application class must be
        // GlobalVariable or this cast throws ClassCastException.
        apiUrl = ((GlobalVariable) getApplication()).apiUrlData();
        // Keeps the soft keyboard hidden when the screen opens, because no field here takes typed
        // input.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        selectMainTitle = (TextView) findViewById(R.id.selectMainTitle);
        dateTitleLabel = (TextView) findViewById(R.id.dateTitleLabel);
        dateLabel = (EditText) findViewById(R.id.dateLabel);
        ampmTitleLabel = (TextView) findViewById(R.id.ampmTitleLabel);
        amTitleLabel = (RadioButton) findViewById(R.id.amTitleLabel);
        pmTitleLabel = (RadioButton) findViewById(R.id.pmTitleLabel);
        startSellBtn = (Button) findViewById(R.id.startSellBtn);

        // With focus disabled, a tap never brings up the keyboard, and the text changes only
        // through the picker or the prefill at the end of onCreate.
        dateLabel.setFocusable(false);

        // Empty means no period chosen. startSellAction refuses to send while it stays empty.
        ampm_value = "";

        // These stay empty if login_logs has no rows or the read throws; in that case they are
        // sent as empty strings.
        logInServerId = "";
        logInUserId = "";

        // Opens a new picker on each ACTION_DOWN, seeded from myCalendar, so it reopens at the
        // last picked date (today the first time).
        dateLabel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    // The dialog reports the chosen date through the date listener field, not
                    // through this touch handler.
                    new DatePickerDialog(SellChangeDate.this, date, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH)).show();

                }

                // Returning true consumes every touch event, ACTION_UP included, so the EditText's
                // own click and selection handling never runs.
                return true;
            }
        });



        //CHECK WHICH LANGUAGE IS LOADED
        loadedLang = "eng";

        // A failure in either query is only logged. loadedLang then stays "eng" and the login ids
        // stay empty, and the screen goes on with those defaults.
        try{
            // Same private database name that startSellAction opens. openOrCreateDatabase makes an
            // empty file if none exists; the queries then throw because the tables are missing,
            // and the catch takes over.
            SQLiteDatabase myDB = openOrCreateDatabase("Bzluckda", MODE_PRIVATE, null);
            Cursor resultLang = myDB.rawQuery("SELECT * FROM pos_language", null);
            // The loop overwrites loadedLang on each row, so with several rows the first column of
            // the last row wins.
            if(resultLang.getCount() > 0){
                if(resultLang.moveToFirst()){
                    do {
                        loadedLang = resultLang.getString(0);
                    }while (resultLang.moveToNext());
                }
            }
            resultLang.close();

            // Columns 0 and 1 of the last login_logs row become the server id and the user id;
            // earlier rows are overwritten.
            Cursor result = myDB.rawQuery("SELECT * FROM login_logs", null);
            if (result.moveToFirst()){
                do {
                    logInServerId = result.getString(0);
                    logInUserId = result.getString(1);

                }while (result.moveToNext());
            }
            result.close();

            myDB.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        // All three branches do the same steps with a different font asset and different strings.
        // "mmz" loads zawgyi_one.ttf, "mmu" loads pyidaungsu.ttf, and any other value, including
        // the default "eng", loads archivo_narrow.ttf.
        if (loadedLang.equals("mmz")){
            Typeface myCustomFont = Typeface.createFromAsset(getApplicationContext().getAssets(),"zawgyi_one.ttf");
            SpannableString s = new SpannableString("\u101b\u1000\u1039\u1005\u103c\u1032\u108f\u103d\u1004\u1039\u1037 \u1014\u1036\u1014\u1000\u1039/\u100a\u1031\u1014");
            // setTitle takes no Typeface, so the title is wrapped in a SpannableString with a
            // CustomTypefaceSpan over its whole length to apply the loaded font.
            s.setSpan(new CustomTypefaceSpan("", myCustomFont), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            setTitle(s);

            selectMainTitle.setTypeface(myCustomFont);
            dateTitleLabel.setTypeface(myCustomFont);
            dateLabel.setTypeface(myCustomFont);
            ampmTitleLabel.setTypeface(myCustomFont);
            amTitleLabel.setTypeface(myCustomFont);
            pmTitleLabel.setTypeface(myCustomFont);
            startSellBtn.setTypeface(myCustomFont);

            selectMainTitle.setText("\u101b\u1000\u1039\u1005\u103c\u1032\u108f\u103d\u1004\u1039\u1037 \u1014\u1036\u1014\u1000\u1039/\u100a\u1031\u1014\u1000\u102d\u102f\u1031\u101b\u103c\u1038\u1001\u103a\u101a\u1039\u1031\u1015\u1038\u1015\u102b");
            dateTitleLabel.setText(" \u101b\u1000\u1039\u1005\u103c\u1032");
            ampmTitleLabel.setText(" \u1014\u1036\u1014\u1000\u1039(\u101e\u102d\u102f\u1094)\u100a\u1031\u1014");
            amTitleLabel.setText("\u1014\u1036\u1014\u1000\u1039");
            pmTitleLabel.setText("\u100a\u1031\u1014");
            startSellBtn.setText("\u1031\u103b\u1015\u102c\u1004\u1039\u1038\u1019\u100a\u1039");
        }else if (loadedLang.equals("mmu")){
            // Same structure as the "mmz" branch, with its own font file and strings; the widgets
            // get the same setTypeface calls in the same order.
            Typeface myCustomFont = Typeface.createFromAsset(getApplicationContext().getAssets(),"pyidaungsu.ttf");
            SpannableString s = new SpannableString("\u101b\u1000\u103a\u1005\u103d\u1032\u1014\u103e\u1004\u1037\u103a \u1014\u1036\u1014\u1000\u103a/\u100a\u1014\u1031");
            s.setSpan(new CustomTypefaceSpan("", myCustomFont), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            setTitle(s);

            selectMainTitle.setTypeface(myCustomFont);
            dateTitleLabel.setTypeface(myCustomFont);
            dateLabel.setTypeface(myCustomFont);
            ampmTitleLabel.setTypeface(myCustomFont);
            amTitleLabel.setTypeface(myCustomFont);
            pmTitleLabel.setTypeface(myCustomFont);
            startSellBtn.setTypeface(myCustomFont);

            selectMainTitle.setText("\u101b\u1000\u103a\u1005\u103d\u1032\u1014\u103e\u1004\u1037\u103a \u1014\u1036\u1014\u1000\u103a/\u100a\u1014\u1031\u1000\u102d\u102f\u101b\u103d\u1031\u1038\u1001\u103b\u101a\u103a\u1015\u1031\u1038\u1015\u102b");
            dateTitleLabel.setText(" \u101b\u1000\u103a\u1005\u103d\u1032");
            ampmTitleLabel.setText(" \u1014\u1036\u1014\u1000\u103a(\u101e\u102d\u102f\u1037)\u100a\u1014\u1031");
            amTitleLabel.setText("\u1014\u1036\u1014\u1000\u103a");
            pmTitleLabel.setText("\u100a\u1014\u1031");
            startSellBtn.setText("\u1015\u103c\u1031\u102c\u1004\u103a\u1038\u1019\u100a\u103a");
        }else{
            // Fallback branch. Any language code other than the two Myanmar codes ends up here
            // with English texts.
            Typeface myCustomFont = Typeface.createFromAsset(getApplicationContext().getAssets(),"archivo_narrow.ttf");
            SpannableString s = new SpannableString("Select Date & AM/PM");
            s.setSpan(new CustomTypefaceSpan("", myCustomFont), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            setTitle(s);

            selectMainTitle.setTypeface(myCustomFont);
            dateTitleLabel.setTypeface(myCustomFont);
            dateLabel.setTypeface(myCustomFont);
            ampmTitleLabel.setTypeface(myCustomFont);
            amTitleLabel.setTypeface(myCustomFont);
            pmTitleLabel.setTypeface(myCustomFont);
            startSellBtn.setTypeface(myCustomFont);

            selectMainTitle.setText("Select Date & AM/PM");
            dateTitleLabel.setText(" Date");
            ampmTitleLabel.setText(" AM/PM");
            amTitleLabel.setText("AM");
            pmTitleLabel.setText("PM");
            startSellBtn.setText("Change");
        }

        // Get Current Date
        Date c = Calendar.getInstance().getTime();
        // Locale.US, as in updateLabel. Both write the pattern yyyy-MM-dd: four-digit year, then
        // two-digit month and day.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Formats today's date, so the date field is never empty when the screen opens and the
        // user only has to choose a period before sending. myCalendar also starts at today, so the
        // picker and the label agree until a date is picked.
        String formattedDate = df.format(c);
        dateLabel.setText(formattedDate);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so this activity is not finished: POS starts on top of it and it
        // stays on the back stack.
        openPOSVC();
    }

    /**
     * Starts POS with an explicit intent and leaves this activity running below it.
     */
    public void openPOSVC(){
        Intent intent = new Intent(SellChangeDate.this, POS.class);
        startActivity(intent);
    }

    /**
     * Receives the clicked RadioButton and stores "am" or "pm" according to its id, but only when
     * that button is now checked.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch(view.getId()) {
            // The break belongs to the case, not to the if, so it runs whether or not the button
            // is checked. An unchecked click leaves ampm_value as it was.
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
     * Checks run in a fixed order: date text first, then period, then connectivity. Each failed
     * check only shows a toast in the loaded language and sends nothing. Only when all three pass
     * is the spinner shown and a request queued.
     */
    public void startSellAction(View view){
        String date_value = dateLabel.getText().toString();
        // Only the length of the field text is checked; its format is not. The prefill and
        // updateLabel both write yyyy-MM-dd.
        if (date_value.length() > 0){
            if (ampm_value.length() > 0){
                // Logged at error level to trace the values sent below.
                Log.e("AM/PM", ampm_value);
                Log.e("Date", date_value);

                // Connectivity is checked once, before any database work or request;
                // isNetworkAvailable decides what counts as available.
                if (isNetworkAvailable()) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    MySpinnerDialog mySpinnerDialog = new MySpinnerDialog();
                    // Shown before any request is queued. The callbacks capture this instance and
                    // dismiss it.
                    mySpinnerDialog.show(fragmentManager, "");
                    // The spinner cannot be cancelled by the user. It is dismissed on every reply
                    // and on a request error.
                    mySpinnerDialog.setCancelable(false);

                    try{
                        // This handle outlives the method. The callbacks capture it for the
                        // transaction and close it, and startSellAction itself never closes it.
                        SQLiteDatabase myDB = openOrCreateDatabase("Bzluckda", MODE_PRIVATE, null);
                        // A request is built and queued for every session row. Column 0 supplies
                        // the member id and columns 4, 5 and 6 the admin, agent and member-agent
                        // ids.
                        Cursor resultSession = myDB.rawQuery("SELECT * FROM session", null);
                        if (resultSession.moveToFirst()){
                            do {
                                String adminid = resultSession.getString(4);
                                String agentid = resultSession.getString(5);
                                String mem_agentid = resultSession.getString(6);
                                String memid = resultSession.getString(0);

                                try{
                                    // Each row gets its own queue, built on a HurlStack with the
                                    // SSL factory from getSocketFactory. That call also installs
                                    // HTTPS defaults for the whole process each time it runs.
                                    RequestQueue requestQueue = Volley.newRequestQueue(SellChangeDate.this, new HurlStack(null, getSocketFactory()));
                                    // The path suffix is appended directly, so apiUrl has to end
                                    // with a path separator for the URL to be well formed.
                                    String URL = apiUrl+"orders/ydqhcksyksfb";
                                    // The body holds the four ids from session, the date text as
                                    // yyyy-MM-dd, "am" or "pm", and the two login ids read in
                                    // onCreate.
                                    JSONObject jsonBody = new JSONObject();
                                    jsonBody.put("adminId",adminid);
                                    jsonBody.put("agentId",agentid);
                                    jsonBody.put("memberAgentId",mem_agentid);
                                    jsonBody.put("memberId",memid);
                                    jsonBody.put("date",date_value);
                                    jsonBody.put("ampm",ampm_value);
                                    jsonBody.put("logInServerId",logInServerId);
                                    jsonBody.put("logInUserId",logInUserId);

                                    // POST with a JSON body. Volley runs the listener on the main
                                    // thread, and the toasts and database calls below depend on
                                    // that.
                                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, jsonBody, new Response.Listener<JSONObject>() {
                                        @Override
                                        public void onResponse(JSONObject response) {
                                            try {
                                                // Every key below is read with getString before the
                                                // status is checked. A reply missing any of them,
                                                // even a failure reply, throws into the catch and
                                                // shows the generic retry toast instead of the login
                                                // prompt.
                                                String statusBack = response.getString("status");
                                                // The value is thrown away, but the call still
                                                // requires the key to be present.
                                                response.getString("errorMsg");
                                                String euTotalAmt = response.getString("euTotalAmt");
                                                String euNumbLimit = response.getString("euNumbLimit");
                                                String euBorrow = response.getString("euBorrow");
                                                String euGave = response.getString("euGive");
                                                String luckyNumber = response.getString("luckyNumber");
                                                String memCommi = response.getString("memCommi");
                                                String memPrize = response.getString("memPrize");

                                                // Logs the request values and the reply fields
                                                // before the status decides what happens next.
                                                Log.e("Order Date", date_value);
                                                Log.e("Period", ampm_value);
                                                Log.e("Total Amt", euTotalAmt);
                                                Log.e("Numb Limit", euNumbLimit);
                                                Log.e("Borrow Amt", euBorrow);
                                                Log.e("Gave Amt", euGave);
                                                Log.e("Lucky Number", luckyNumber);
                                                Log.e("Mem Commi", memCommi);
                                                Log.e("Mem Prize", memPrize);

                                                // Only the exact string "success" takes this path.
                                                // "failure" and every other value are handled below,
                                                // and none of them touches the tables.
                                                if (statusBack.equals("success")){
                                                    // Delete POS SQLite
                                                    myDB.beginTransaction();
                                                    // The eight tables are cleared inside the
                                                    // transaction, so after the inserts below they hold
                                                    // only the data for the newly chosen period.
                                                    // hot_numbers is cleared here and not refilled.
                                                    myDB.execSQL("DELETE FROM sessionselected");
                                                    myDB.execSQL("DELETE FROM ps_orders");
                                                    myDB.execSQL("DELETE FROM ps_orders_items_desc");
                                                    myDB.execSQL("DELETE FROM ps_orders_items");
                                                    myDB.execSQL("DELETE FROM ps_orders_each_user_limit");
                                                    myDB.execSQL("DELETE FROM lucky_numbers");
                                                    myDB.execSQL("DELETE FROM hot_numbers");
                                                    myDB.execSQL("DELETE FROM selectedprizecommi");

                                                    // One row records the chosen date and period with
                                                    // the prize and commission percentages from the
                                                    // reply, stored as the strings received.
                                                    ContentValues newSelectedPrize = new ContentValues();

                                                    newSelectedPrize.put("ordered_date",date_value);
                                                    newSelectedPrize.put("ordered_period",ampm_value);
                                                    newSelectedPrize.put("prize_percent",memPrize);
                                                    newSelectedPrize.put("commission_percent",memCommi);

                                                    myDB.insert("selectedprizecommi",null,newSelectedPrize);

                                                    ContentValues newSelectedSession = new ContentValues();

                                                    newSelectedSession.put("selected_date",date_value);
                                                    newSelectedSession.put("selected_period",ampm_value);

                                                    // After the delete above, this leaves
                                                    // sessionselected with one row: the date and period
                                                    // just chosen.
                                                    myDB.insert("sessionselected",null,newSelectedSession);

                                                    // Insert into ps_orders_each_user_limit

                                                    ContentValues newOrdersEachUserLimit = new ContentValues();

                                                    newOrdersEachUserLimit.put("ps_users_id",memid);
                                                    // The role id is the fixed text "4", not a value
                                                    // taken from the reply.
                                                    newOrdersEachUserLimit.put("ps_users_role_id","4");
                                                    newOrdersEachUserLimit.put("ordered_date",date_value);
                                                    newOrdersEachUserLimit.put("ordered_period",ampm_value);
                                                    newOrdersEachUserLimit.put("total_amount",euTotalAmt);
                                                    newOrdersEachUserLimit.put("each_numb_limit",euNumbLimit);
                                                    newOrdersEachUserLimit.put("borrow_limit",euBorrow);
                                                    newOrdersEachUserLimit.put("give_limit",euGave);

                                                    // The limit fields are copied as strings from the
                                                    // euTotalAmt, euNumbLimit, euBorrow and euGive keys
                                                    // of the reply.
                                                    myDB.insert("ps_orders_each_user_limit",null,newOrdersEachUserLimit);

                                                    // Insert into lucky numbers
                                                    if (luckyNumber.length() == 2){
                                                        ContentValues newLuckyNumbers = new ContentValues();

                                                        newLuckyNumbers.put("date",date_value);
                                                        newLuckyNumbers.put("period",ampm_value);
                                                        newLuckyNumbers.put("number",luckyNumber);

                                                        myDB.insert("lucky_numbers",null,newLuckyNumbers);
                                                    }

                                                    // The deletes and inserts share one transaction. If
                                                    // an array is missing or an element lacks a key, the
                                                    // catch below rolls them all back.
                                                    JSONArray orderListBack = response.getJSONArray("order_list");
                                                    // Each order object maps 15 reply keys one to one
                                                    // onto ps_orders columns. An empty array simply
                                                    // inserts nothing.
                                                    for (int j = 0; j < orderListBack.length(); j++) {
                                                        JSONObject obj = orderListBack.getJSONObject(j);

                                                        String resOrderId = obj.getString("res_order_id");
                                                        String resOrderNumb = obj.getString("res_order_numb");
                                                        String resAdminId = obj.getString("res_admin_id");
                                                        String resAgentId = obj.getString("res_agent_id");
                                                        String resMemAgentId = obj.getString("res_member_agent_id");
                                                        String resMemId = obj.getString("res_member_id");
                                                        String resOrderRole = obj.getString("res_order_role");
                                                        String resOrderedDate = obj.getString("res_ordered_date");
                                                        String resOrderedPeriod = obj.getString("res_ordered_period");
                                                        String resSubTotal = obj.getString("res_subTotal");
                                                        String resTaxTotal = obj.getString("res_taxTotal");
                                                        String resGrandTotal = obj.getString("res_grandTotal");
                                                        String resCreateUser = obj.getString("res_created_user");
                                                        String resCreatedDateTime = obj.getString("res_created_datetime");
                                                        String resStatus = obj.getString("res_status");

                                                        ContentValues newOrder = new ContentValues();

                                                        newOrder.put("orders_id", resOrderId);
                                                        newOrder.put("order_number", resOrderNumb);
                                                        newOrder.put("admin_id", resAdminId);
                                                        newOrder.put("agent_id", resAgentId);
                                                        newOrder.put("member_agent_id", resMemAgentId);
                                                        newOrder.put("member_id", resMemId);
                                                        newOrder.put("ordered_role_id", resOrderRole);
                                                        newOrder.put("ordered_date", resOrderedDate);
                                                        newOrder.put("ordered_period", resOrderedPeriod);
                                                        newOrder.put("subTotal", resSubTotal);
                                                        newOrder.put("taxTotal", resTaxTotal);
                                                        newOrder.put("grandTotal", resGrandTotal);
                                                        newOrder.put("created_user_id", resCreateUser);
                                                        newOrder.put("created_datetime", resCreatedDateTime);
                                                        newOrder.put("status", resStatus);

                                                        myDB.insert("ps_orders", null, newOrder);
                                                    }
                                                    // Item descriptions go to ps_orders_items_desc. The
                                                    // 13 keys carry the res_desc_ prefix, and orders_id
                                                    // holds the server's order id as sent.
                                                    JSONArray orderItemDescListBack = response.getJSONArray("item_desc_list");
                                                    for (int a = 0; a < orderItemDescListBack.length(); a++){
                                                        JSONObject obja = orderItemDescListBack.getJSONObject(a);

                                                        String resDescId = obja.getString("res_desc_id");
                                                        String resDescOrderId = obja.getString("res_desc_orders_id");
                                                        String resDescription = obja.getString("res_desc_description");
                                                        String resTotalAmount = obja.getString("res_desc_total_amount");
                                                        String resOrderedDate = obja.getString("res_desc_ordered_date");
                                                        String resOrderedPeriod = obja.getString("res_desc_ordered_period");
                                                        String resAdminId = obja.getString("res_desc_admin_id");
                                                        String resAgentId = obja.getString("res_desc_agent_id");
                                                        String resMemAgentId = obja.getString("res_desc_member_agent_id");
                                                        String resMemId = obja.getString("res_desc_member_id");
                                                        String resOrderRole = obja.getString("res_desc_ordered_role_id");
                                                        String resCreateUser = obja.getString("res_desc_created_user_id");
                                                        String resCreatedDateTime = obja.getString("res_desc_created_datetime");

                                                        ContentValues newOrderDesc = new ContentValues();

                                                        newOrderDesc.put("desc_id", resDescId);
                                                        newOrderDesc.put("orders_id", resDescOrderId);
                                                        newOrderDesc.put("description", resDescription);
                                                        newOrderDesc.put("total_amount", resTotalAmount);
                                                        newOrderDesc.put("ordered_date", resOrderedDate);
                                                        newOrderDesc.put("ordered_period", resOrderedPeriod);
                                                        newOrderDesc.put("admin_id", resAdminId);
                                                        newOrderDesc.put("agent_id", resAgentId);
                                                        newOrderDesc.put("member_agent_id", resMemAgentId);
                                                        newOrderDesc.put("member_id", resMemId);
                                                        newOrderDesc.put("ordered_role_id", resOrderRole);
                                                        newOrderDesc.put("created_user_id", resCreateUser);
                                                        newOrderDesc.put("created_datetime", resCreatedDateTime);

                                                        myDB.insert("ps_orders_items_desc", null, newOrderDesc);
                                                    }

                                                    // Each order item carries both an orders_id and a
                                                    // desc_id from the reply. The key
                                                    // res_item_ordered_am_pm fills the ordered_period
                                                    // column.
                                                    JSONArray orderItemListBack = response.getJSONArray("order_item_list");
                                                    for (int b = 0; b < orderItemListBack.length(); b++){
                                                        JSONObject objb = orderItemListBack.getJSONObject(b);

                                                        String resItemId = objb.getString("res_item_id");
                                                        String resItemOrderId = objb.getString("res_item_order_id");
                                                        String resItemDescId = objb.getString("res_item_desc_id");
                                                        String resItemPcode = objb.getString("res_item_pcode");
                                                        String resItemAmount = objb.getString("res_item_amount");
                                                        String resItemOrderedDate = objb.getString("res_item_ordered_date");
                                                        String resItemOrderedAmPm = objb.getString("res_item_ordered_am_pm");
                                                        String resItemAdminId = objb.getString("res_item_admin_id");
                                                        String resItemAgentId = objb.getString("res_item_agent_id");
                                                        String resItemMemAgentId = objb.getString("res_item_member_agent_id");
                                                        String resItemMemId = objb.getString("res_item_member_id");
                                                        String resItemOrderRole = objb.getString("res_item_ordered_role_id");
                                                        String resItemCreateUser = objb.getString("res_item_created_user_id");
                                                        String resItemCreatedDateTime = objb.getString("res_item_created_datetime");

                                                        ContentValues newOrderItem = new ContentValues();

                                                        newOrderItem.put("items_id", resItemId);
                                                        newOrderItem.put("orders_id", resItemOrderId);
                                                        newOrderItem.put("desc_id", resItemDescId);
                                                        newOrderItem.put("product_code", resItemPcode);
                                                        newOrderItem.put("amount", resItemAmount);
                                                        newOrderItem.put("ordered_date", resItemOrderedDate);
                                                        newOrderItem.put("ordered_period", resItemOrderedAmPm);
                                                        newOrderItem.put("admin_id", resItemAdminId);
                                                        newOrderItem.put("agent_id", resItemAgentId);
                                                        newOrderItem.put("member_agent_id", resItemMemAgentId);
                                                        newOrderItem.put("member_id", resItemMemId);
                                                        newOrderItem.put("ordered_role_id", resItemOrderRole);
                                                        newOrderItem.put("created_user_id", resItemCreateUser);
                                                        newOrderItem.put("created_datetime", resItemCreatedDateTime);

                                                        myDB.insert("ps_orders_items", null, newOrderItem);
                                                    }
                                                    // These two calls must stay in this order:
                                                    // endTransaction commits only when
                                                    // setTransactionSuccessful was called before it.
                                                    myDB.setTransactionSuccessful();
                                                    myDB.endTransaction();

                                                    // The success toast uses the same three-way language
                                                    // choice as onCreate.
                                                    if (loadedLang.equals("mmz")){
                                                        Toast.makeText(getApplicationContext(),
                                                                "\u1031\u101b\u102c\u1004\u1039\u1038\u1001\u103a\u1019\u100a\u1039\u1037 \u101b\u1000\u1039\u1005\u103c\u1032 \u108f\u103d\u1004\u1039\u1037 \u1019\u1014\u1000\u1039(\u101e\u102d\u102f\u1094)\u100a\u1031\u1014 \u1000\u102d\u102f\u1031\u1021\u102c\u1004\u1039\u103b\u1019\u1004\u1039\u1005\u103c\u102c \u1031\u103b\u1015\u102c\u1004\u1039\u1038\u101c\u1032\u103b\u1015\u102e\u1038\u1015\u102b\u101e\u100a\u1039\u104b", Toast.LENGTH_SHORT).show();
                                                    }else if (loadedLang.equals("mmu")){
                                                        Toast.makeText(getApplicationContext(),
                                                                "\u101b\u1031\u102c\u1004\u103a\u1038\u1001\u103b\u1019\u100a\u1037\u103a \u101b\u1000\u103a\u1005\u103d\u1032 \u1014\u103e\u1004\u1037\u103a \u1019\u1014\u1000\u103a(\u101e\u102d\u102f\u1037)\u100a\u1014\u1031 \u1000\u102d\u102f\u1021\u1031\u102c\u1004\u103a\u1019\u103c\u1004\u103a\u1005\u103d\u102c \u1015\u103c\u1031\u102c\u1004\u103a\u1038\u101c\u1032\u1015\u103c\u102e\u1038\u1015\u102b\u101e\u100a\u103a\u104b", Toast.LENGTH_SHORT).show();
                                                    }else {
                                                        Toast.makeText(getApplicationContext(),
                                                                "Successfully changed Date & AM/PM.", Toast.LENGTH_SHORT).show();
                                                    }

                                                    // The database opened for the request is closed on
                                                    // every reply and on a request error. The response
                                                    // callback uses the same handle that was captured
                                                    // when the request was built.
                                                    myDB.close();
                                                    mySpinnerDialog.dismiss();
                                                    // InitialVC starts after a successful change, and
                                                    // this activity is not finished.
                                                    openInitialVC();
                                                }else {
                                                    // On "failure" the user is sent back to InitialVC to
                                                    // log in again.
                                                    if (statusBack.equals("failure")){
                                                        // No transaction was started on this path, so
                                                        // closing the handle is the only database cleanup.
                                                        myDB.close();
                                                        mySpinnerDialog.dismiss();

                                                        if (loadedLang.equals("mmz")){
                                                            Toast.makeText(getApplicationContext(),
                                                                    "\u1021\u1031\u1000\u102c\u1004\u1039\u1037\u1011\u1032\u101e\u102d\u102f\u1094 \u1031\u1014\u102c\u1000\u1039\u1010\u1005\u1039\u107e\u1000\u102d\u1019\u1039\u103b\u1015\u1014\u1039\u101d\u1004\u1039\u1031\u1015\u1038\u1015\u102b\u104b", Toast.LENGTH_LONG).show();
                                                        }else if (loadedLang.equals("mmu")){
                                                            Toast.makeText(getApplicationContext(),
                                                                    "\u1021\u1000\u1031\u102c\u1004\u1037\u103a\u1011\u1032\u101e\u102d\u102f\u1037 \u1014\u1031\u102c\u1000\u103a\u1010\u1005\u103a\u1000\u103c\u102d\u1019\u103a\u1015\u103c\u1014\u103a\u101d\u1004\u103a\u1015\u1031\u1038\u1015\u102b\u104b", Toast.LENGTH_LONG).show();
                                                        }else {
                                                            Toast.makeText(getApplicationContext(),
                                                                    "Please login again!", Toast.LENGTH_LONG).show();
                                                        }

                                                        Intent intent = new Intent(getApplicationContext(), InitialVC.class);
                                                        startActivity(intent);
                                                    }else {
                                                        // Any status other than "success" or "failure"
                                                        // leaves the tables unchanged and keeps the user on
                                                        // this screen so they can send again.
                                                        myDB.close();
                                                        mySpinnerDialog.dismiss();
                                                        if (loadedLang.equals("mmz")){
                                                            Toast.makeText(getApplicationContext(),
                                                                    "\u1031\u1014\u102c\u1000\u1039\u1010\u1005\u1039\u107e\u1000\u102d\u1019\u1039 \u107e\u1000\u102d\u1033\u1038\u1005\u102c\u1038\u1031\u1015\u1038\u1015\u102b\u104b", Toast.LENGTH_SHORT).show();
                                                        }else if (loadedLang.equals("mmu")){
                                                            Toast.makeText(getApplicationContext(),
                                                                    "\u1014\u1031\u102c\u1000\u103a\u1010\u1005\u103a\u1000\u103c\u102d\u1019\u103a \u1000\u103c\u102d\u102f\u1038\u1005\u102c\u1038\u1015\u1031\u1038\u1015\u102b\u104b", Toast.LENGTH_SHORT).show();
                                                        }else {
                                                            Toast.makeText(getApplicationContext(),
                                                                    "Please try again!", Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                }
                                            } catch (Exception e) {
                                                // Ending the transaction without the success mark
                                                // discards it. isOpen is tested first so that
                                                // inTransaction is only asked of an open handle.
                                                if (myDB.isOpen() && myDB.inTransaction()){
                                                    myDB.endTransaction();
                                                }
                                                myDB.close();
                                                // dismissAllowingStateLoss still dismisses when the
                                                // activity state has already been saved, where a
                                                // plain dismiss would throw.
                                                mySpinnerDialog.dismissAllowingStateLoss();
                                                if (loadedLang.equals("mmz")){
                                                    Toast.makeText(getApplicationContext(),
                                                            "\u1031\u1014\u102c\u1000\u1039\u1010\u1005\u1039\u107e\u1000\u102d\u1019\u1039 \u107e\u1000\u102d\u1033\u1038\u1005\u102c\u1038\u1031\u1015\u1038\u1015\u102b\u104b", Toast.LENGTH_SHORT).show();
                                                }else if (loadedLang.equals("mmu")){
                                                    Toast.makeText(getApplicationContext(),
                                                            "\u1014\u1031\u102c\u1000\u103a\u1010\u1005\u103a\u1000\u103c\u102d\u1019\u103a \u1000\u103c\u102d\u102f\u1038\u1005\u102c\u1038\u1015\u1031\u1038\u1015\u102b\u104b", Toast.LENGTH_SHORT).show();
                                                }else {
                                                    Toast.makeText(getApplicationContext(),
                                                            "Please try again!", Toast.LENGTH_SHORT).show();
                                                }
                                                e.printStackTrace();
                                            }

                                        }

                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            // Runs when Volley gives up on the request, for
                                            // example after a timeout, a failed connection or a
                                            // non-2xx status. No table was touched, so closing the
                                            // handle is the only database cleanup.
                                            myDB.close();
                                            mySpinnerDialog.dismissAllowingStateLoss();
                                            if (loadedLang.equals("mmz")){
                                                Toast.makeText(getApplicationContext(),
                                                        "\u1031\u1014\u102c\u1000\u1039\u1010\u1005\u1039\u107e\u1000\u102d\u1019\u1039 \u107e\u1000\u102d\u1033\u1038\u1005\u102c\u1038\u1031\u1015\u1038\u1015\u102b\u104b", Toast.LENGTH_SHORT).show();
                                            }else if (loadedLang.equals("mmu")){
                                                Toast.makeText(getApplicationContext(),
                                                        "\u1014\u1031\u102c\u1000\u103a\u1010\u1005\u103a\u1000\u103c\u102d\u1019\u103a \u1000\u103c\u102d\u102f\u1038\u1005\u102c\u1038\u1015\u1031\u1038\u1015\u102b\u104b", Toast.LENGTH_SHORT).show();
                                            }else {
                                                Toast.makeText(getApplicationContext(),
                                                        "Please try again!", Toast.LENGTH_SHORT).show();
                                            }
                                            error.printStackTrace();
                                        }
                                    });

                                    // Each attempt first waits up to 30000 ms. Retries use
                                    // Volley's default retry count and backoff multiplier, and the
                                    // multiplier grows the timeout on each retry.
                                    int socketTimeout = 30000;//30 seconds
                                    RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                                    jsonObjectRequest.setRetryPolicy(policy);
                                    requestQueue.add(jsonObjectRequest);
                                    // The listener stops this queue once a request finishes, so
                                    // each per-row queue serves one request and then shuts down
                                    // its threads.
                                    requestQueue.addRequestFinishedListener(request -> requestQueue.stop());

                                }catch (Exception e){
                                    // A JSON or queue setup error for one row is logged, and the
                                    // loop goes on to the next session row.
                                    e.printStackTrace();
                                }

                            } while (resultSession.moveToNext());
                        }
                        // Only the session cursor is closed here; the database handle belongs to
                        // the callbacks.
                        resultSession.close();

                    }catch (Exception e){
                        // Covers the session query and loop. A failure here is only logged.
                        e.printStackTrace();
                    }
                }else {
                    // No spinner was shown and no request was queued on this path. The no-network
                    // toast uses LENGTH_LONG, while the validation toasts use LENGTH_SHORT.
                    if (loadedLang.equals("mmz")){
                        Toast.makeText(getApplicationContext(),
                                "\u1021\u1004\u1039\u1010\u102c\u1014\u1000\u1039 \u1001\u103a\u102d\u1010\u1039\u1006\u1000\u1039\u1011\u102c\u1038\u1019\u1088 \u1019\u101b\u103d\u102d\u1015\u102b\u104b", Toast.LENGTH_LONG).show();
                    }else if (loadedLang.equals("mmu")){
                        Toast.makeText(getApplicationContext(),
                                "\u1021\u1004\u103a\u1010\u102c\u1014\u1000\u103a \u1001\u103b\u102d\u1010\u103a\u1006\u1000\u103a\u1011\u102c\u1038\u1019\u103e\u102f \u1019\u101b\u103e\u102d\u1015\u102b\u104b", Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(getApplicationContext(),
                                "No internet connection!", Toast.LENGTH_LONG).show();
                    }
                }

            }else {
                // Reached when no radio button has been checked since the activity was created,
                // because ampm_value is only ever set to "am" or "pm".
                if (loadedLang.equals("mmz")){
                    Toast.makeText(this,
                            "\u1014\u1036\u1014\u1000\u1039(\u101e\u102d\u102f\u1094)\u100a\u1031\u1014 \u1000\u102d\u102f\u1031\u101b\u103c\u1038\u1001\u103a\u101a\u1039\u1031\u1015\u1038\u1015\u102b\u104b", Toast.LENGTH_SHORT).show();
                }else if (loadedLang.equals("mmu")){
                    Toast.makeText(this,
                            "\u1014\u1036\u1014\u1000\u103a(\u101e\u102d\u102f\u1037)\u100a\u1014\u1031 \u1000\u102d\u102f\u101b\u103d\u1031\u1038\u1001\u103b\u101a\u103a\u1015\u1031\u1038\u1015\u102b\u104b", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(this,
                            "Please choose AM/PM!", Toast.LENGTH_SHORT).show();
                }
            }
        }else {
            if (loadedLang.equals("mmz")){
                Toast.makeText(this,
                        "\u101b\u1000\u1039\u1005\u103c\u1032\u1000\u102d\u102f \u1031\u101b\u103c\u1038\u1001\u103a\u101a\u1039\u1031\u1015\u1038\u1015\u102b\u104b", Toast.LENGTH_SHORT).show();
            }else if (loadedLang.equals("mmu")){
                Toast.makeText(this,
                        "\u101b\u1000\u103a\u1005\u103d\u1032\u1000\u102d\u102f \u101b\u103d\u1031\u1038\u1001\u103b\u101a\u103a\u1015\u1031\u1038\u1015\u102b\u104b", Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(this,
                        "Please choose the date!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the same intent as openPOSVC: starts POS and leaves this activity running.
     */
    public void openPOS(){
        Intent intent = new Intent(SellChangeDate.this, POS.class);
        startActivity(intent);
    }

    /**
     * Used after a successful change. Like the other navigation methods, it does not finish this
     * activity.
     */
    public void openInitialVC(){
        Intent intent = new Intent(SellChangeDate.this, InitialVC.class);
        startActivity(intent);
    }

    /**
     * Formats only the date fields of myCalendar. Locale.US keeps the digits and the yyyy-MM-dd
     * layout the same whatever the device locale, matching the prefill in onCreate.
     */
    private void updateLabel() {
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        dateLabel.setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * Does nothing when no view has focus, because the window token comes from the focused view.
     */
    public void hideSoftKeyboard(){
        if(getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * True only when an active network exists and reports itself connected. It says nothing about
     * whether the API host answers; failures there reach onErrorResponse instead.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Builds a TLS context whose trust managers check server chains against just the one
     * certificate stored as a raw resource. As side effects it installs that factory and a
     * hostname verifier as process-wide HttpsURLConnection defaults. It runs again for every
     * queued request and re-reads the resource each time. On any of the caught exceptions it
     * prints the stack trace and returns null.
     */
    private SSLSocketFactory getSocketFactory() {

        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = getResources().openRawResource(R.raw.bluediamond7_com);
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
                // Logs the certificate's subject name. The cast holds because an X.509
                // CertificateFactory returns X509Certificate instances.
                Log.e("CERT", "ca=" + ((X509Certificate) ca).getSubjectDN());
            } finally {
                // Closed in finally, so the resource stream is released even when parsing throws.
                caInput.close();
            }

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // A KeyStore must be loaded before entries can be added. Loading with null creates an
            // empty store, which then gets the single certificate under the alias "ca".
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            // The factory is initialized from that store, so its one certificate is the only trust
            // anchor and the system CA list plays no part.
            tmf.init(keyStore);

            // Replaces the default verifier for every HttpsURLConnection in the process, not just
            // this request. compareTo returns 0 only for an exact, case-sensitive match of the
            // whole host name.
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                public boolean verify(String hostname, SSLSession session) {
                    // Logs the negotiated cipher suite on each hostname check.
                    Log.e("CipherUsed", session.getCipherSuite());
                    return hostname.compareTo("api.host.example")==0; // Only the pinned server host is accepted
                }
            });

            // Create an SSLContext that uses our TrustManager
            SSLContext context = SSLContext.getInstance("TLS");
            // Passing null key managers means the client presents no certificate of its own; null
            // for the random source uses the default SecureRandom.
            context.init(null, tmf.getTrustManagers(), null);
            // Also becomes the default for every later HttpsURLConnection, so other code in the
            // process that opens HTTPS connections inherits this factory.
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());

            return context.getSocketFactory();

        } catch (CertificateException e) {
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

        // Reached only after one of the caught exceptions; startSellAction then passes null to the
        // HurlStack it builds.
        return null;
    }
}

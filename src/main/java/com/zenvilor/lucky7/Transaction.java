/*
 * Shows a member's transaction history for a chosen date range, stored in a local SQLite database
 * and refreshed from a server. onCreate reads the saved language code and the last requested date
 * range, then sets the title, labels and fonts to match. The two date fields open a shared date
 * picker, and the field value is set by the `val` flag. getReportAction posts one request per
 * session row; a successful reply replaces the payment_method, selected_transaction_report_date
 * and ps_transaction tables, and populatedata then rebuilds the list from ps_transaction, as it
 * also does in onResume. The inner adapter turns category codes into coloured labels, and tapping
 * a row opens TransactionDetail.
 */
package com.zenvilor.lucky7;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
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
import java.util.ArrayList;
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

public class Transaction extends AppCompatActivity {

    /**
     * Base URL from the application object; getReportAction appends the endpoint path to it by
     * plain concatenation, so any separator must already be at its end.
     */
    String apiUrl;

    TextView dfTitleLabel, dtTitleLabel;
    EditText dateFromLabel, dateToLabel;
    Button getReportBtn;
    ListView listView;

    /**
     * Shared by populatedata, the list adapter and the item click listener. populatedata clears
     * and refills this same list, and the adapter wraps this reference, so a list position maps
     * directly to an index here.
     */
    ArrayList<TransactionObj> transactionList = new ArrayList<>();

    /**
     * Holds the last picked date, so the picker reopens on it. Both date fields share it.
     */
    Calendar myCalendar;

    /**
     * Set to 1 by the date-from field and 2 by the date-to field before the user can pick a date.
     * updateYourLabel reads it to choose which field gets the result.
     */
    int val;

    /**
     * Language code read from pos_language. "mmz" selects the Zawgyi texts and font, "mmu" the
     * Unicode ones, and any other value, including the "eng" default, selects English.
     */
    String loadedLang;

    /**
     * Binds the views, wires the date fields to the picker, restores the language and the last
     * report range from the database, then applies that language to the title and labels. Each
     * database read is guarded, so a missing table leaves the defaults in place instead of
     * stopping the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction);

        GlobalVariable globalVar = (GlobalVariable) getApplication();
        apiUrl = globalVar.apiUrlData();
        dfTitleLabel = findViewById(R.id.dfTitleLabel);
        dateFromLabel = findViewById(R.id.dateFromLabel);
        dtTitleLabel = findViewById(R.id.dtTitleLabel);
        dateToLabel = findViewById(R.id.dateToLabel);
        getReportBtn = findViewById(R.id.getReportBtn);
        listView = findViewById(R.id.listView);
        // Not focusable, so no keyboard opens and the text cannot be typed. Clicks still reach the
        // listeners below, so a date comes only from the picker or from the stored range.
        dateFromLabel.setFocusable(false);
        dateToLabel.setFocusable(false);

        myCalendar = Calendar.getInstance();

        dateFromLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog does not block, and onDateSet runs only after the user picks a date.
                // The flag set on the next line is therefore in place before updateYourLabel reads
                // it.
                showDatePickerDialog();
                val = 1;
            }
        });

        dateToLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePickerDialog();
                val = 2;
            }
        });

        // Default kept when pos_language is empty or the read fails.
        loadedLang = "eng";

        SQLiteDatabase myDB = null;
        try {

            // Every method opens the database by this same name and closes its own handle when
            // done.
            myDB = openOrCreateDatabase("Bzluckda", MODE_PRIVATE, null);

            Cursor languageCur = myDB.rawQuery("SELECT * FROM pos_language", null);

            // Every row is visited and each overwrites loadedLang, so with several rows the last
            // row's column 0 wins.
            if(languageCur.getCount() > 0) {
                if (languageCur.moveToFirst()) {
                    do {
                        loadedLang = languageCur.getString(0);
                    } while (languageCur.moveToNext());
                }
            }

            languageCur.close();

            Cursor dateCur = myDB.rawQuery("SELECT * FROM selected_transaction_report_date", null);

            // Restored only when exactly one row exists; with zero or several rows both fields
            // stay empty. A successful report reply empties this table and inserts one row, which
            // keeps it at one row.
            if(dateCur.getCount() == 1) {
                if (dateCur.moveToFirst()) {
                    do {
                        String dateFrom = dateCur.getString(0);
                        String dateTo = dateCur.getString(1);

                        dateFromLabel.setText(dateFrom);
                        dateToLabel.setText(dateTo);
                    } while (dateCur.moveToNext());
                }
            }

            dateCur.close();

            myDB.close();

        } catch (Exception e) {
            // A failure here leaves loadedLang and the date fields as far as they were set before
            // the error, and the UI setup below still runs.
            e.printStackTrace();
            if (myDB != null) myDB.close();
        }

        // The title gets its font through a CustomTypefaceSpan over the whole text because
        // setTitle takes text, not a typeface. The three labels get the same font directly.
        if(loadedLang.equals("mmz")) {
            Typeface mmTypeface = Typeface.createFromAsset(getApplicationContext().getAssets(),"zawgyi_one.ttf");
            SpannableString actionBarName = new SpannableString("\u1019\u103d\u1010\u1039\u1010\u1019\u1039\u1038\u1019\u103a\u102c\u1038"); // Zawgyi version
            actionBarName.setSpan(new CustomTypefaceSpan("" , mmTypeface), 0 ,  actionBarName.length(),  Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            setTitle(actionBarName);

            dfTitleLabel.setTypeface(mmTypeface);
            dtTitleLabel.setTypeface(mmTypeface);
            getReportBtn.setTypeface(mmTypeface);

            dfTitleLabel.setText("\u101b\u1000\u1039\u1005\u103c\u1032\u1019\u103d : ");
            dtTitleLabel.setText("\u101b\u1000\u1039\u1005\u103c\u1032\u101e\u102d\u102f\u1094 : ");
            getReportBtn.setText("\u1005\u102c\u101b\u1004\u1039\u1038\u101b\u103d\u102c\u1019\u100a\u1039");
        } else if(loadedLang.equals("mmu")) {
            Typeface mmTypeface = Typeface.createFromAsset(getApplicationContext().getAssets(),"pyidaungsu.ttf");
            SpannableString actionBarName = new SpannableString("\u1019\u103e\u1010\u103a\u1010\u1019\u103a\u1038\u1019\u103b\u102c\u1038"); // Unicode version
            actionBarName.setSpan(new CustomTypefaceSpan("" , mmTypeface), 0 ,  actionBarName.length(),  Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            setTitle(actionBarName);

            dfTitleLabel.setTypeface(mmTypeface);
            dtTitleLabel.setTypeface(mmTypeface);
            getReportBtn.setTypeface(mmTypeface);

            dfTitleLabel.setText("\u101b\u1000\u103a\u1005\u103d\u1032\u1019\u103e : ");
            dtTitleLabel.setText("\u101b\u1000\u103a\u1005\u103d\u1032\u101e\u102d\u102f\u1037 : ");
            getReportBtn.setText("\u1005\u102c\u101b\u1004\u103a\u1038\u101b\u103e\u102c\u1019\u100a\u103a");
        } else {
            // Also used for any language code other than "mmz" or "mmu".
            Typeface engTypeface = Typeface.createFromAsset(getApplicationContext().getAssets(),"archivo_narrow.ttf");
            SpannableString actionBarName = new SpannableString("Transaction History"); // English version
            actionBarName.setSpan(new CustomTypefaceSpan("" , engTypeface), 0 ,  actionBarName.length(),  Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            setTitle(actionBarName);

            dfTitleLabel.setTypeface(engTypeface);
            dtTitleLabel.setTypeface(engTypeface);
            getReportBtn.setTypeface(engTypeface);

            dfTitleLabel.setText("Date From : ");
            dtTitleLabel.setText("Date To : ");
            getReportBtn.setText("Get Report");
        }
    }

    /**
     * Checks that both dates are filled, showing a localised toast for the first one missing, then
     * checks for a network and sends the report requests. The from/to order of the dates is not
     * compared here.
     */
    public void getReportAction(View view) {
        String dateFrom = dateFromLabel.getText().toString();
        String dateTo = dateToLabel.getText().toString();

        // The fields are only filled by the picker or the stored range, so an empty string means
        // no date was chosen yet.
        if(dateFrom.length() <= 0) {
            if(loadedLang.equals("mmz")) {
                Toast.makeText(this, "\u101b\u1000\u1039\u1005\u103c\u1032\u1019\u103d \u1000\u102d\u102f\u103b\u1016\u100a\u1039\u1037\u1005\u103c\u1000\u1039\u1031\u1015\u1038\u1015\u102b\u104b", Toast.LENGTH_SHORT).show(); // Zawgyi version
            } else if(loadedLang.equals("mmu")) {
                Toast.makeText(this, "\u101b\u1000\u103a\u1005\u103d\u1032\u1019\u103e \u1000\u102d\u102f\u1016\u103c\u100a\u1037\u103a\u1005\u103d\u1000\u103a\u1015\u1031\u1038\u1015\u102b\u104b", Toast.LENGTH_SHORT).show(); // Unicode version
            } else {
                Toast.makeText(this, "Enter Date From!", Toast.LENGTH_SHORT).show(); // English version
            }
        } else if(dateTo.length() <= 0) {
            if(loadedLang.equals("mmz")) {
                Toast.makeText(this, "\u101b\u1000\u1039\u1005\u103c\u1032\u101e\u102d\u102f\u1094 \u1000\u102d\u102f\u103b\u1016\u100a\u1039\u1037\u1005\u103c\u1000\u1039\u1031\u1015\u1038\u1015\u102b\u104b", Toast.LENGTH_SHORT).show(); // Zawgyi version
            } else if(loadedLang.equals("mmu")) {
                Toast.makeText(this, "\u101b\u1000\u103a\u1005\u103d\u1032\u101e\u102d\u102f\u1037 \u1000\u102d\u102f\u1016\u103c\u100a\u1037\u103a\u1005\u103d\u1000\u103a\u1015\u1031\u1038\u1015\u102b\u104b", Toast.LENGTH_SHORT).show(); // Unicode version
            } else {
                Toast.makeText(this, "Enter Date To!", Toast.LENGTH_SHORT).show(); // English version
            }
        } else {
            // Without a network no spinner is shown and no request is built; only the toast in the
            // else branch appears.
            if(isNetworkAvailable()) {

                FragmentManager fm = getSupportFragmentManager();
                MySpinnerDialog mySpin = new MySpinnerDialog();
                // Not cancelable, so the user cannot dismiss the spinner; only the response or
                // error callbacks close it, or the branch for an empty session table.
                mySpin.show(fm, "");
                mySpin.setCancelable(false);

                try {

                    // One handle is shared by every request built below. Each request adds a
                    // reference to it, and this method's own close near the end drops only the
                    // reference taken by this open, so callbacks that arrive later still find it
                    // open.
                    SQLiteDatabase myDB = openOrCreateDatabase("Bzluckda", MODE_PRIVATE, null);

                    Cursor sessionCur = myDB.rawQuery("SELECT * FROM session", null);

                    // One request is sent per session row. Each uses that row's column 0 as member
                    // id and column 6 as agent id. Only the first reply stored empties
                    // ps_transaction, so later replies keep the rows stored before them.
                    final boolean[] cleared = {false};
                    // An empty session table sends nothing, so the spinner is dismissed at once in
                    // the else branch.
                    if (sessionCur.moveToFirst()) {
                        do {

                            String memberId = sessionCur.getString(0);
                            String memAgentId = sessionCur.getString(6);

                            try {
                                // A new queue is made for each session row. Its HurlStack uses the
                                // socket factory from getSocketFactory, which trusts only the
                                // bundled certificate.
                                RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(null, getSocketFactory()));

                                String apiFullUrl = apiUrl + "transaction/autzmmavou";

                                // Dates are sent as shown in the fields, in the yyyy-MM-dd form
                                // that updateYourLabel writes.
                                JSONObject jsonParams = new JSONObject();
                                jsonParams.put("dateFrom", dateFrom);
                                jsonParams.put("dateTo", dateTo);
                                jsonParams.put("memberId", memberId);
                                jsonParams.put("memAgentId", memAgentId);

                                // Volley delivers these callbacks on the main thread by default.
                                // The database writes, the cleared flag and the UI updates for
                                // different session rows therefore run one after another and never
                                // overlap.
                                JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, apiFullUrl, jsonParams,
                                        new Response.Listener<JSONObject>() {

                                            @Override
                                            public void onResponse(JSONObject response) {
                                                try {

                                                    // getString throws when a key is missing, and the
                                                    // catch below treats that like a failed reply: it
                                                    // rolls back and shows the retry toast.
                                                    String status = response.getString("status");
                                                    String errorMsg = response.getString("errorMsg");

                                                    // Any status other than "success" leaves all three
                                                    // tables unchanged and shows the retry toast.
                                                    if(status.equals("success")){

                                                        // On success the three tables are emptied before
                                                        // refilling, ps_transaction by this refresh's first
                                                        // reply only. They therefore only ever hold the most
                                                        // recent report and never mix in rows from an
                                                        // earlier date range. One transaction keeps the old
                                                        // rows when the reply fails to read partway.
                                                        myDB.beginTransaction();
                                                        myDB.execSQL("DELETE FROM payment_method");
                                                        myDB.execSQL("DELETE FROM selected_transaction_report_date");
                                                        if (!cleared[0]) myDB.execSQL("DELETE FROM ps_transaction");

                                                        // Since payment_method is emptied by every
                                                        // successful reply, with several session rows the
                                                        // table ends up holding only the last reply's list.
                                                        JSONArray paymentMethArr = response.getJSONArray("payment_method_list");

                                                        for (int j = 0; j < paymentMethArr.length(); j++) {

                                                            JSONObject pmObj = paymentMethArr.getJSONObject(j);

                                                            // A missing field in any entry throws and rolls back
                                                            // the whole transaction, including the deletes
                                                            // above.
                                                            String payMethId = pmObj.getString("pay_meth_id");
                                                            String payMethName = pmObj.getString("pay_meth_name");
                                                            String payMethCreatedDtm = pmObj.getString("pay_meth_created");
                                                            String payMethStatus = pmObj.getString("pay_meth_status");

                                                            Log.e("Pay Meth Name", payMethName);

                                                            ContentValues pmCV = new ContentValues();
                                                            pmCV.put("payment_method_id", payMethId);
                                                            pmCV.put("name", payMethName);
                                                            pmCV.put("created_datetime", payMethCreatedDtm);
                                                            pmCV.put("status", payMethStatus);
                                                            myDB.insert("payment_method", null, pmCV);
                                                        }

                                                        // The table was emptied above, so exactly one row
                                                        // remains, which is the count onCreate needs to
                                                        // restore the fields.
                                                        ContentValues dateCV = new ContentValues();
                                                        dateCV.put("date_from", dateFrom);
                                                        dateCV.put("date_to", dateTo);
                                                        myDB.insert("selected_transaction_report_date", null, dateCV);

                                                        JSONArray transArr = response.getJSONArray("transaction_list");

                                                        // Rows are only appended here. Because
                                                        // ps_transaction is cleared only by the first stored
                                                        // reply, rows for all session rows build up across
                                                        // replies.
                                                        for (int i = 0; i < transArr.length(); i++) {
                                                            JSONObject rsObj = transArr.getJSONObject(i);

                                                            String tranId = rsObj.getString("tran_id");
                                                            String tranMemAgentId = rsObj.getString("tran_mem_agent_id");
                                                            String tranMemberId = rsObj.getString("tran_member_id");
                                                            String tranNumb = rsObj.getString("tran_order_numb");
                                                            String tranAmount = rsObj.getString("tran_amount");
                                                            String tranCategory = rsObj.getString("tran_category");
                                                            String tranPayMethId = rsObj.getString("tran_pay_meth_id");
                                                            String tranNotes = rsObj.getString("tran_notes");
                                                            String tranCreatedDtm = rsObj.getString("tran_created_dtm");
                                                            String tranPsOrdNumb = rsObj.getString("tran_ps_ord_numb");
                                                            String tranPsPlayDate = rsObj.getString("tran_ps_play_date");
                                                            String tranPsPlayPeriod = rsObj.getString("tran_ps_play_period");
                                                            String tranPsPlayAmount = rsObj.getString("tran_ps_play_amount");
                                                            String tranStatus = rsObj.getString("tran_status");

                                                            Log.e("Tran Numb", tranNumb);

                                                            ContentValues orderCV = new ContentValues();
                                                            orderCV.put("ps_transaction_id", tranId);
                                                            orderCV.put("member_agent_id", tranMemAgentId);
                                                            orderCV.put("member_id", tranMemberId);
                                                            orderCV.put("order_number", tranNumb);
                                                            orderCV.put("amount", tranAmount);
                                                            orderCV.put("category", tranCategory);
                                                            orderCV.put("payment_method_id", tranPayMethId);
                                                            orderCV.put("notes", tranNotes);
                                                            orderCV.put("created_datetime", tranCreatedDtm);
                                                            orderCV.put("ps_order_number", tranPsOrdNumb);
                                                            orderCV.put("ps_play_ordered_date", tranPsPlayDate);
                                                            orderCV.put("ps_play_ordered_period", tranPsPlayPeriod);
                                                            orderCV.put("ps_play_ordered_amount", tranPsPlayAmount);
                                                            orderCV.put("status", tranStatus);
                                                            myDB.insert("ps_transaction", null, orderCV);

                                                        }
                                                        // Committing before setting the flag means a first
                                                        // reply that fails to store leaves the clear to the
                                                        // next reply that succeeds.
                                                        myDB.setTransactionSuccessful();
                                                        myDB.endTransaction();
                                                        cleared[0] = true;

                                                        // Each successful reply calls dismiss, so with
                                                        // several session rows the first reply to arrive
                                                        // closes the spinner.
                                                        mySpin.dismiss();

                                                        // Releases the reference this request took before it
                                                        // was queued.
                                                        myDB.close();

                                                        // Reloads from ps_transaction through its own
                                                        // database handle, so the list is rebuilt after each
                                                        // reply and grows as later replies add rows.
                                                        populatedata();

                                                        if (loadedLang.equals("mmz")) {
                                                            Toast.makeText(getApplicationContext(), "\u1019\u103d\u1010\u1039\u1010\u1019\u1039\u1038 \u1005\u102c\u101b\u1004\u1039\u1038\u1019\u103a\u102c\u1038\u1000\u102d\u102f \u1031\u1021\u102c\u1004\u1039\u103b\u1019\u1004\u1039\u1005\u103c\u102c \u1019\u103c\u1019\u1039\u1038\u1019\u1036\u103b\u1015\u102e\u1038\u1015\u102b\u101e\u100a\u1039\u104b", Toast.LENGTH_LONG).show(); // Zawgyi version
                                                        } else if(loadedLang.equals("mmu")) {
                                                            Toast.makeText(getApplicationContext(), "\u1019\u103e\u1010\u103a\u1010\u1019\u103a\u1038 \u1005\u102c\u101b\u1004\u103a\u1038\u1019\u103b\u102c\u1038\u1000\u102d\u102f \u1021\u1031\u102c\u1004\u103a\u1019\u103c\u1004\u103a\u1005\u103d\u102c \u1019\u103d\u1019\u103a\u1038\u1019\u1036\u1015\u103c\u102e\u1038\u1015\u102b\u101e\u100a\u103a\u104b", Toast.LENGTH_LONG).show(); // Unicode version
                                                        } else {
                                                            Toast.makeText(getApplicationContext(), "Successfully updated report.", Toast.LENGTH_LONG).show(); // English version
                                                        }

                                                    } else {
                                                        mySpin.dismiss();

                                                        myDB.close();

                                                        if (loadedLang.equals("mmz")) {
                                                            Toast.makeText(getApplicationContext(), "\u1031\u1014\u102c\u1000\u1039\u1010\u107e\u1000\u102d\u1019\u1039 \u107e\u1000\u102d\u1033\u1038\u1005\u102c\u1038\u1031\u1015\u1038\u1015\u102b\u104b", Toast.LENGTH_LONG).show(); // Zawgyi version
                                                        } else if(loadedLang.equals("mmu")) {
                                                            Toast.makeText(getApplicationContext(), "\u1014\u1031\u102c\u1000\u103a\u1010\u1000\u103c\u102d\u1019\u103a \u1000\u103c\u102d\u102f\u1038\u1005\u102c\u1038\u1015\u1031\u1038\u1015\u102b\u104b", Toast.LENGTH_LONG).show(); // Unicode version
                                                        } else {
                                                            Toast.makeText(getApplicationContext(), "Please try again!", Toast.LENGTH_LONG).show(); // English version
                                                        }
                                                    }

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    // The error may come before beginTransaction, such
                                                    // as a missing status key, or after it. Ending
                                                    // without setTransactionSuccessful rolls back the
                                                    // deletes and inserts, so the earlier report stays.
                                                    if (myDB.inTransaction()) myDB.endTransaction();
                                                    mySpin.dismiss();
                                                    myDB.close();
                                                    if (loadedLang.equals("mmz")) {
                                                        Toast.makeText(getApplicationContext(), "\u1031\u1014\u102c\u1000\u1039\u1010\u107e\u1000\u102d\u1019\u1039 \u107e\u1000\u102d\u1033\u1038\u1005\u102c\u1038\u1031\u1015\u1038\u1015\u102b\u104b", Toast.LENGTH_LONG).show(); // Zawgyi version
                                                    } else if(loadedLang.equals("mmu")) {
                                                        Toast.makeText(getApplicationContext(), "\u1014\u1031\u102c\u1000\u103a\u1010\u1000\u103c\u102d\u1019\u103a \u1000\u103c\u102d\u102f\u1038\u1005\u102c\u1038\u1015\u1031\u1038\u1015\u102b\u104b", Toast.LENGTH_LONG).show(); // Unicode version
                                                    } else {
                                                        Toast.makeText(getApplicationContext(), "Please try again!", Toast.LENGTH_LONG).show(); // English version
                                                    }
                                                }

                                            }
                                        }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // A network or HTTP error shows no toast; it only
                                        // dismisses the spinner and releases this request's
                                        // database reference.
                                        error.printStackTrace();

                                        mySpin.dismiss();

                                        myDB.close();
                                    }
                                });

                                // 30-second timeout per attempt, with Volley's default retry count
                                // and backoff multiplier.
                                jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                                // Each request holds its own reference to myDB, released by the
                                // close in its callback, so one reply does not close it for others.
                                myDB.acquireReference();
                                requestQueue.add(jsonObjReq);
                                // Each queue holds this one request, so stopping it once the
                                // request finishes ends that queue's worker threads.
                                requestQueue.addRequestFinishedListener(request -> requestQueue.stop());

                            } catch (Exception e) {
                                // A failure while building the request skips this session row. It
                                // comes before acquireReference, so no reference is left to
                                // release.
                                e.printStackTrace();
                            }
                        } while (sessionCur.moveToNext());
                    } else {
                        mySpin.dismiss();
                    }

                    // Drops only the reference from openOrCreateDatabase; the handle stays open
                    // until every queued request's callback has released its own reference.
                    sessionCur.close();
                    myDB.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                if(loadedLang.equals("mmz")) {
                    Toast.makeText(getApplicationContext(), "\u1021\u1004\u1039\u1010\u102c\u1014\u1000\u1039 \u1001\u103a\u102d\u1010\u1039\u1006\u1000\u1039\u1011\u102c\u1038\u1019\u1088 \u1019\u101b\u103d\u102d\u1015\u102b\u104b", Toast.LENGTH_LONG).show(); // Zawgyi version
                } else if(loadedLang.equals("mmu")) {
                    Toast.makeText(getApplicationContext(), "\u1021\u1004\u103a\u1010\u102c\u1014\u1000\u103a \u1001\u103b\u102d\u1010\u103a\u1006\u1000\u103a\u1011\u102c\u1038\u1019\u103e\u102f \u1019\u101b\u103e\u102d\u1015\u102b\u104b", Toast.LENGTH_LONG).show(); // Unicode version
                } else {
                    Toast.makeText(getApplicationContext(), "No internet connection!", Toast.LENGTH_LONG).show(); // English version
                }
            }
        }
    }

    /**
     * Runs after onCreate on first start and each time the activity returns to the foreground,
     * such as back from TransactionDetail, so the list always reflects the stored table.
     */
    @Override
    protected void onResume() {
        super.onResume();

        populatedata();
    }

    /**
     * Rebuilds transactionList from ps_transaction, taking for each session row the rows that
     * match its agent id (column 6) and member id (column 0), the same pair sent in the report
     * request. Rows are newest first within each session, and a fresh adapter and click listener
     * are attached at the end.
     */
    public void populatedata() {
        transactionList.clear();

        SQLiteDatabase myDB = null;
        try {

            myDB = openOrCreateDatabase("Bzluckda", MODE_PRIVATE, null);

            Cursor sessionCur = myDB.rawQuery("SELECT * FROM session", null);

            if (sessionCur.moveToFirst()) {
                do {
                    String memberId = sessionCur.getString(0);

                    // String.valueOf turns a null column into the text "null", which then takes
                    // part in the match as a literal. created_datetime is sorted as text, which
                    // follows time order for the yyyy-MM-dd HH:mm:ss form parsed below.
                    Cursor transactionCur = myDB.rawQuery("SELECT * FROM ps_transaction WHERE member_agent_id = ? AND member_id = ? ORDER BY created_datetime DESC", new String[]{String.valueOf(sessionCur.getString(6)), String.valueOf(memberId)});

                    if (transactionCur.moveToFirst()) {
                        do {

                            // Columns are read by position, so these indexes depend on the column
                            // order of ps_transaction.
                            String tranId = transactionCur.getString(0);
                            String tranOrderNumb = transactionCur.getString(3);
                            String tranAmount = transactionCur.getString(4);
                            String tranCategory = transactionCur.getString(5);
                            String tranCreatedDtm = transactionCur.getString(8);

                            // An amount that is not numeric throws here. The outer catch then
                            // closes the database and skips the rest of the loop and the adapter
                            // assignment below.
                            Double dbAmount = Double.parseDouble(tranAmount);

                            // Rounds to whole units with default-locale grouping. For example,
                            // 150000 becomes "150,000", and the sign step below shows "+150,000";
                            // -2500 stays "-2,500" and 0 stays "0" with no plus sign.
                            String formattedNumber = String.format("%,.0f", dbAmount);

                            String displayAmount;
                            if(dbAmount > 0) {
                                displayAmount = "+" + formattedNumber;
                            } else {
                                displayAmount = formattedNumber;
                            }

                            SimpleDateFormat ourDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                            // Falls back to the current time when the stored text does not parse,
                            // so such a row shows the moment the list was built.
                            Date ourDate = new Date();
                            try {
                                ourDate = ourDateFormat.parse(tranCreatedDtm);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Changes the 24-hour time to a 12-hour clock with an AM/PM marker;
                            // for example, 13:05:00 is shown as 01:05:00 PM.
                            SimpleDateFormat transactionDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");

                            String tranDateTime = transactionDateFormat.format(ourDate);

                            TransactionObj tranObj = new TransactionObj(tranId, tranOrderNumb, tranCategory, tranDateTime, displayAmount);

                            transactionList.add(tranObj);

                        } while (transactionCur.moveToNext());
                    }

                    transactionCur.close();

                } while (sessionCur.moveToNext());
            }

            sessionCur.close();
            myDB.close();

            // The adapter wraps transactionList itself, not a copy, so the click listener below
            // can index that list by the clicked position.
            TransactionListAdapter adapter = new TransactionListAdapter(getApplicationContext(), R.layout.wallet_cell_layout, transactionList);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                    String tranId = transactionList.get(position).getTranId();
                    String tranOrderNumb = transactionList.get(position).getTranNumb();

                    // The detail screen receives the row's transaction id and order number as
                    // extras.
                    Intent detailPage = new Intent(getApplicationContext(), TransactionDetail.class);
                    detailPage.putExtra("tranId", tranId);
                    detailPage.putExtra("tranOrderNumb", tranOrderNumb);
                    startActivity(detailPage);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            if (myDB != null) myDB.close();
        }
    }

    /**
     * Opens at the date held in myCalendar, which starts as today and then keeps the last pick.
     * The chosen date goes to the date listener below.
     */
    public void showDatePickerDialog() {
        new DatePickerDialog(this, date, myCalendar
                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }


    /**
     * Writes the picked day into myCalendar and then updates the field picked by val. The picker's
     * month is zero-based, as Calendar.MONTH is, so it is stored without adjustment.
     */
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateYourLabel();
        }

    };

    /**
     * Locale.US keeps the digits and form fixed no matter the device locale, and yyyy-MM-dd is the
     * form getReportAction sends to the server.
     */
    private void updateYourLabel() {
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        // val tells which field opened the picker: 1 = date from, otherwise date to
        if(val == 1) {
            dateFromLabel.setText(sdf.format(myCalendar.getTime()));
        } else {
            dateToLabel.setText(sdf.format(myCalendar.getTime()));
        }

    }

    /**
     * Adapter over the activity's list. originalList and filteredList are the same reference
     * passed in, and count, item and id all read originalList.
     */
    class TransactionListAdapter extends ArrayAdapter<TransactionObj> {

        private Context mContext;
        private int mResource;

        ArrayList<TransactionObj> originalList;
        ArrayList<TransactionObj> filteredList;

        public TransactionListAdapter(Context context, int resource, ArrayList<TransactionObj> objects) {
            super(context, resource, objects);
            mContext = context;
            mResource = resource;
            originalList = objects;
            filteredList = objects;
        }

        @Override
        public int getCount() {
            return originalList.size();
        }

        @Override
        public TransactionObj getItem(int position) {
            return originalList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the first index whose element equals the item at this position.
            return originalList.indexOf(getItem(position));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            String tranId = getItem(position).getTranId();
            String tranNumb = getItem(position).getTranNumb();
            String tranCategory = getItem(position).getTranCategory();
            String tranDtm = getItem(position).getTranDtm();
            String tranAmount = getItem(position).getTranAmount();

            TransactionObj tranObj = new TransactionObj(tranId, tranNumb, tranCategory, tranDtm, tranAmount);

            View view;

            ViewHolder holder;

            // A new row view is inflated only when none is offered for reuse. Its four label
            // lookups are cached in a ViewHolder kept in the view's tag, so a recycled view skips
            // findViewById.
            if(convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                view = inflater.inflate(mResource, parent, false);

                holder = new ViewHolder();
                holder.orderNumbLabel = (TextView) view.findViewById(R.id.orderNumbLabel);
                holder.orderCategoryLabel = (TextView) view.findViewById(R.id.orderCategoryLabel);
                holder.orderDateTimeLabel = (TextView) view.findViewById(R.id.orderDateTimeLabel);
                holder.orderAmountLabel = (TextView) view.findViewById(R.id.orderAmountLabel);

                view.setTag(holder);

            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            holder.orderNumbLabel.setText(tranNumb);

            holder.orderDateTimeLabel.setText(tranDtm);
            holder.orderAmountLabel.setText(tranAmount);

            // Category codes "1" to "6" map to a localised label; any other code shows an empty
            // label.
            if(tranCategory.equals("1")) {
                if(loadedLang.equals("mmz")) {
                    holder.orderCategoryLabel.setText("\u1031\u1004\u103c\u1011\u1015\u1039\u103b\u1016\u100a\u1039\u1037"); // Zawgyi version
                } else if (loadedLang.equals("mmu")) {
                    holder.orderCategoryLabel.setText("\u1004\u103d\u1031\u1011\u1015\u103a\u1016\u103c\u100a\u1037\u103a"); // Unicode version
                } else {
                    holder.orderCategoryLabel.setText("Top Up"); // English version
                }
            } else if(tranCategory.equals("2")) {
                if(loadedLang.equals("mmz")) {
                    holder.orderCategoryLabel.setText("\u1031\u1004\u103c\u1011\u102f\u1010\u1039\u101a\u1030");  // Zawgyi version
                } else if (loadedLang.equals("mmu")) {
                    holder.orderCategoryLabel.setText("\u1004\u103d\u1031\u1011\u102f\u1010\u103a\u101a\u1030"); // Unicode version
                } else {
                    holder.orderCategoryLabel.setText("Withdraw"); // English version
                }
            } else if(tranCategory.equals("3")) {
                if(loadedLang.equals("mmz")) {
                    holder.orderCategoryLabel.setText("Lucky \u1031\u1015\u102b\u1004\u1039\u1038\u1011\u100a\u1039\u1037"); // Zawgyi version
                } else if (loadedLang.equals("mmu")) {
                    holder.orderCategoryLabel.setText("Lucky \u1015\u1031\u102b\u1004\u103a\u1038\u1011\u100a\u1037\u103a"); // Unicode version
                } else {
                    holder.orderCategoryLabel.setText("Lucky Added"); // English version
                }
            } else if(tranCategory.equals("4")) {
                if(loadedLang.equals("mmz")) {
                    holder.orderCategoryLabel.setText("\u1000\u1005\u102c\u1038 \u108f\u102f\u1010\u1039\u101a\u1030"); // Zawgyi version
                } else if (loadedLang.equals("mmu")) {
                    holder.orderCategoryLabel.setText("\u1000\u1005\u102c\u1038 \u1014\u102f\u1010\u103a\u101a\u1030"); // Unicode version
                } else {
                    holder.orderCategoryLabel.setText("Play Deducted"); // English version
                }
            } else if(tranCategory.equals("5")) {
                if(loadedLang.equals("mmz")) {
                    holder.orderCategoryLabel.setText("\u1031\u1018\u102c\u1000\u1039\u1001\u103a\u102c \u103b\u1015\u1033\u103b\u1015\u1004\u1039"); // Zawgyi version
                } else if (loadedLang.equals("mmu")) {
                    holder.orderCategoryLabel.setText("\u1018\u1031\u102c\u1000\u103a\u1001\u103b\u102c \u1015\u103c\u102f\u1015\u103c\u1004\u103a"); // Unicode version
                } else {
                    holder.orderCategoryLabel.setText("Edit Voucher"); // English version
                }
            } else if(tranCategory.equals("6")) {
                if(loadedLang.equals("mmz")) {
                    holder.orderCategoryLabel.setText("\u1031\u1018\u102c\u1000\u1039\u1001\u103a\u102c \u1016\u103a\u1000\u1039\u103b\u1001\u1004\u1039\u1038"); // Zawgyi version
                } else if (loadedLang.equals("mmu")) {
                    holder.orderCategoryLabel.setText("\u1018\u1031\u102c\u1000\u103a\u1001\u103b\u102c \u1016\u103b\u1000\u103a\u1001\u103c\u1004\u103a\u1038"); // Unicode version
                } else {
                    holder.orderCategoryLabel.setText("Deleted Voucher"); // English version
                }
            } else {
                holder.orderCategoryLabel.setText("");
            }

            // Codes "1" and "3" are shown in green and "2", "4", "5" and "6" in red. Any other
            // code sets no colour, so a recycled view keeps the colour of the row it showed
            // before.
            if(tranCategory.equals("1")) {
                holder.orderCategoryLabel.setTextColor(Color.parseColor("#009900"));
            } else if(tranCategory.equals("2")) {
                holder.orderCategoryLabel.setTextColor(Color.parseColor("#c72a25"));
            } else if(tranCategory.equals("3")) {
                holder.orderCategoryLabel.setTextColor(Color.parseColor("#009900"));
            } else if(tranCategory.equals("4")) {
                holder.orderCategoryLabel.setTextColor(Color.parseColor("#c72a25"));
            } else if(tranCategory.equals("5")) {
                holder.orderCategoryLabel.setTextColor(Color.parseColor("#c72a25"));
            } else if(tranCategory.equals("6")) {
                holder.orderCategoryLabel.setTextColor(Color.parseColor("#c72a25"));
            }

            return view;
        }

        /**
         * Caches a row's four labels so recycled views skip lookups.
         */
        class ViewHolder {
            TextView orderNumbLabel;
            TextView orderCategoryLabel;
            TextView orderDateTimeLabel;
            TextView orderAmountLabel;
        }
    }

    /**
     * Builds a TLS socket factory whose trust manager accepts only server chains that lead to the
     * certificate in the raw resource. It also installs that factory and a fixed-hostname verifier
     * as process-wide defaults for HttpsURLConnection. On any caught exception it logs the error
     * and returns null.
     */
    private SSLSocketFactory getSocketFactory() {

        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // The stream is closed in the finally block even when the certificate fails to parse.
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
            // Loading with a null stream makes an empty keystore, so the single entry added next
            // is its only trusted certificate.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            // Replaces the default verifier for every HttpsURLConnection in the process. A
            // connection passes only when the hostname exactly equals the fixed name.
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    Log.e("CipherUsed", session.getCipherSuite());
                    return hostname.compareTo("api.server.example")==0; //The Hostname of your server
                }
            });

            SSLContext sslContext = SSLContext.getInstance("TLS");
            // No key managers are given, so no client certificate is offered; the null random
            // source makes the default one be used.
            sslContext.init(null, tmf.getTrustManagers(), null);

            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());

            return sslContext.getSocketFactory();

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
        return null;
    }

    /**
     * Reports whether an active network exists and is connected; it does not test whether the
     * server can be reached.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


}

/*
 * Shows a report for a chosen date range as a list of daily rows plus four totals. The user fills
 * two read-only date fields through a date picker and taps the button. The handler reads each row
 * of the local session table and posts one JSON request per row over TLS that trusts only a
 * bundled certificate. A successful response refills weeklyList, which the nested adapter draws,
 * and sets the total labels. The language code is read once in onCreateView into loadedLang, and
 * that shared field then picks fonts and text in the layout, the listeners and the adapter alike.
 */
package com.zenvilor.lucky7;

import android.app.DatePickerDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeeklyReport extends Fragment {

    /**
     * Root view inflated in onCreateView; every findViewById lookup in this fragment goes through
     * it.
     */
    View myView;

    /**
     * loadedLang holds the language code chosen in onCreateView and defaults to "eng". sessPlayKU
     * is overwritten from each session row just before that row's request is built. apiUrl is the
     * base the report path is joined to.
     */
    String loadedLang,sessPlayKU,apiUrl;

    //for labels
    TextView dfTitleLabel,dtTitleLabel,allFinalGrandLabel,allCommiAmtLabel,allPrizeAmtLabel,allFinalAmtLabel;

    /**
     * Both fields are made non-focusable below, so their text comes only from updateYourLabel in
     * yyyy-MM-dd form, or stays empty; the button handler checks only that the length is above
     * zero.
     */
    EditText dateFromLabel,dateToLabel;

    Button getReportBtn;

    /**
     * Gets a new adapter over weeklyList on every successful response.
     */
    ListView listView;

    /**
     * The same list instance is handed to each adapter, so the adapter reads it directly; it is
     * cleared on each button tap and again before each successful response refills it.
     */
    ArrayList<WeeklyObj> weeklyList=new ArrayList<>();

    /**
     * One calendar serves both date fields, so the picker opens on the last date picked in either
     * field.
     */
    Calendar myCalendar;
    /**
     * Tells updateYourLabel which field to fill: 1 means the From field, and any other value means
     * the To field.
     */
    int val;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        myView = inflater.inflate(R.layout.activity_weekly_report, container, false);

        sessPlayKU="";
        // The base URL comes from the application object, which must be a GlobalVariable for this
        // cast to succeed.
        apiUrl=((GlobalVariable) getActivity().getApplication()).apiUrlData();

        // No field here takes typed input, so the keyboard is kept hidden when the screen opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        dfTitleLabel=(TextView) myView.findViewById(R.id.dfTitleLabel);
        dtTitleLabel=(TextView) myView.findViewById(R.id.dtTitleLabel);

        dateFromLabel=(EditText) myView.findViewById(R.id.dateFromLabel);
        dateToLabel=(EditText) myView.findViewById(R.id.dateToLabel);

        getReportBtn=(Button) myView.findViewById(R.id.getReportBtn);
        listView=(ListView) myView.findViewById(R.id.listView);

        allFinalGrandLabel=(TextView) myView.findViewById(R.id.allFinalGrandLabel);
        allCommiAmtLabel=(TextView) myView.findViewById(R.id.allCommiAmtLabel);
        allPrizeAmtLabel=(TextView) myView.findViewById(R.id.allPrizeAmtLabel);
        allFinalAmtLabel=(TextView) myView.findViewById(R.id.allFinalAmtLabel);

        // Without focus, a tap fires the click listener and opens the picker instead of the
        // keyboard.
        dateFromLabel.setFocusable(false);
        dateToLabel.setFocusable(false);

        // Starts at the current date, so the first picker opens on today.
        myCalendar = Calendar.getInstance();

        dateFromLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog();
                // Setting val after show() still works because show() returns at once, and
                // onDateSet runs only later when the user confirms a date.
                val=1;
            }
        });

        dateToLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog();
                // Same as the From field, but val 2 routes the picked date to the To field.
                val=2;
            }
        });

        // Kept when the table has no rows, or when opening or querying the database throws.
        loadedLang="eng";

        SQLiteDatabase db = null;
        try{

            // openOrCreateDatabase creates an empty database if none exists; the query on a
            // missing table then throws and lands in the catch, leaving "eng".
            db = getActivity().openOrCreateDatabase("Bzluckda",Context.MODE_PRIVATE,null);
            Cursor resultSet = db.rawQuery("SELECT * FROM pos_language",null);

            // Every row overwrites loadedLang, so the last row wins: rows "eng" then "mmu" leave
            // "mmu".
            if(resultSet.getCount()>0){
                if(resultSet.moveToFirst()){
                    do {
                        loadedLang=resultSet.getString(0);
                    } while (resultSet.moveToNext());
                }
            }
            resultSet.close();
            db.close();
        }catch (Exception e){
            e.printStackTrace();
            // Closes the database on the failure path too.
            if (db != null) db.close();
        }

        // Each of the three branches loads its own font from assets, sets the activity title,
        // applies the font to the labels and button, and writes the label text. Any code other
        // than "mmz" or "mmu" falls to the English branch.
        if(loadedLang.equals("mmz")) {

            Typeface zawgyi = Typeface.createFromAsset(getActivity().getAssets(), "zawgyi_one.ttf");

            SpannableString sp = new SpannableString("\u1021\u1015\u1010\u1039\u1005\u1025\u1039 \u1005\u102c\u101b\u1004\u1039\u1038");
            // The span covers index 0 to the full length, so the whole title is drawn in the
            // loaded font.
            sp.setSpan(new CustomTypefaceSpan("", zawgyi), 0, sp.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            getActivity().setTitle(sp);

            dfTitleLabel.setTypeface(zawgyi);
            dtTitleLabel.setTypeface(zawgyi);
            getReportBtn.setTypeface(zawgyi);

            // The total labels get the font now even though they are empty; their text is set only
            // when a report arrives.
            allFinalGrandLabel.setTypeface(zawgyi);
            allCommiAmtLabel.setTypeface(zawgyi);
            allPrizeAmtLabel.setTypeface(zawgyi);
            allFinalAmtLabel.setTypeface(zawgyi);

            //set text for mm zawgyi
            dfTitleLabel.setText("\u101b\u1000\u1039\u1005\u103c\u1032\u1019\u103d : ");
            dtTitleLabel.setText("\u101b\u1000\u1039\u1005\u103c\u1032\u101e\u102d\u102f\u1094 : ");

            getReportBtn.setText("\u1005\u102c\u101b\u1004\u1039\u1038\u101b\u103d\u102c\u1019\u100a\u1039");

        }else if(loadedLang.equals("mmu")) {

            Typeface uni = Typeface.createFromAsset(getActivity().getAssets(), "pyidaungsu.ttf");

            SpannableString sp = new SpannableString("\u1021\u1015\u1010\u103a\u1005\u1009\u103a \u1005\u102c\u101b\u1004\u103a\u1038");
            // Same full-length span as the other branches, with this branch's font.
            sp.setSpan(new CustomTypefaceSpan("", uni), 0, sp.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            getActivity().setTitle(sp);

            dfTitleLabel.setTypeface(uni);
            dtTitleLabel.setTypeface(uni);
            getReportBtn.setTypeface(uni);

            allFinalGrandLabel.setTypeface(uni);
            allCommiAmtLabel.setTypeface(uni);
            allPrizeAmtLabel.setTypeface(uni);
            allFinalAmtLabel.setTypeface(uni);

            //set text for mm unicode
            dfTitleLabel.setText("\u101b\u1000\u103a\u1005\u103d\u1032\u1019\u103e : ");
            dtTitleLabel.setText("\u101b\u1000\u103a\u1005\u103d\u1032\u101e\u102d\u102f\u1037 : ");

            getReportBtn.setText("\u1005\u102c\u101b\u1004\u103a\u1038\u101b\u103e\u102c\u1019\u100a\u103a");

        }else {

            Typeface eng = Typeface.createFromAsset(getActivity().getAssets(), "archivo_narrow.ttf");

            SpannableString sp = new SpannableString("Weekly Report");
            // Full-length span again, so the English title also uses the bundled font.
            sp.setSpan(new CustomTypefaceSpan("", eng), 0, sp.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            getActivity().setTitle(sp);

            dfTitleLabel.setTypeface(eng);
            dtTitleLabel.setTypeface(eng);
            getReportBtn.setTypeface(eng);

            allFinalGrandLabel.setTypeface(eng);
            allCommiAmtLabel.setTypeface(eng);
            allPrizeAmtLabel.setTypeface(eng);
            allFinalAmtLabel.setTypeface(eng);

            //set text for english
            dfTitleLabel.setText("Date From : ");
            dtTitleLabel.setText("Date To : ");

            getReportBtn.setText("Get Report");

        }

        // Checks the From date, then the To date, then the network, and only then reads the
        // session rows and sends the requests. Each failed check ends the tap with a toast in the
        // loaded language.
        getReportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                weeklyList.clear();

                // The totals are blanked before any check, so a tap with a missing date still
                // leaves them empty.
                allFinalGrandLabel.setText("");
                allCommiAmtLabel.setText("");
                allPrizeAmtLabel.setText("");
                allFinalAmtLabel.setText("");

                String dateFrom=dateFromLabel.getText().toString();
                String dateTo=dateToLabel.getText().toString();

                // From is checked first, so when both fields are empty only the From message
                // appears.
                if(dateFrom.length() > 0){

                    if(dateTo.length() > 0){

                        // This checks only that a connected network exists; unreachable servers
                        // and timeouts are reported through the error listener instead.
                        if (isNetworkAvailable()) {

                            final FragmentManager fm = getActivity().getSupportFragmentManager();
                            final MySpinnerDialog mySpin=new MySpinnerDialog();
                            mySpin.show(fm, "");
                            // Being non-cancelable, the spinner is closed only in code: in
                            // onResponse, in onErrorResponse, or in the no-rows branch below.
                            mySpin.setCancelable(false);

                            try{

                                // The values sent are copied out of the cursor into each request
                                // body before the database is closed, so the close after the loop
                                // does not affect requests still in flight.
                                SQLiteDatabase db = getActivity().openOrCreateDatabase("Bzluckda",Context.MODE_PRIVATE,null);

                                Cursor resultSet = db.rawQuery("SELECT * FROM session",null);

                                // Every row of the session table produces its own request, so with
                                // several rows several reports are fetched, and the last response
                                // to arrive wins the list and the totals. With no rows nothing is
                                // sent and the spinner shown above is dismissed at once.
                                if(resultSet.moveToFirst()){
                                    do {
                                        // The columns are read by position from SELECT *, so
                                        // indexes 0, 4, 5, 6 and 16 depend on the session table's
                                        // column order.
                                        String sessId=resultSet.getString(0);
                                        String sessAdmId=resultSet.getString(4);
                                        String sessAgId=resultSet.getString(5);
                                        String sessMaId=resultSet.getString(6);

                                        sessPlayKU=resultSet.getString(16);

                                        try {

                                            // Each row gets its own queue. Its HTTP stack uses the
                                            // socket factory from getSocketFactory, which rebuilds
                                            // the trust setup from the bundled certificate on
                                            // every call.
                                            RequestQueue queue = Volley.newRequestQueue(getActivity(), new HurlStack(null, getSocketFactory()));
                                            // The path is joined directly to apiUrl with no
                                            // separator added.
                                            String url = apiUrl + "report/tlnmissdmzny";

                                            // The body carries the four ids from the session row,
                                            // the two dates exactly as shown in the fields, and
                                            // the playku value.
                                            JSONObject postparams = new JSONObject();
                                            postparams.put("memberId",sessId);
                                            postparams.put("adminId", sessAdmId);
                                            postparams.put("agentId", sessAgId);
                                            postparams.put("memAgentId", sessMaId);

                                            postparams.put("dateFrom", dateFrom);
                                            postparams.put("dateTo", dateTo);
                                            postparams.put("playku", sessPlayKU);

                                            // Volley delivers both listeners on the main thread,
                                            // which lets them touch views directly.
                                            JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url,postparams,
                                                    new Response.Listener<JSONObject>() {
                                                        @Override
                                                        public void onResponse(JSONObject response) {

                                                            // The spinner is non-cancelable, so both this and the
                                                            // error listener below dismiss it.
                                                            mySpin.dismiss();

                                                            try {

                                                                // getString throws if a key is missing. The catch
                                                                // below only logs it, so even a failure response
                                                                // must carry all six keys before its errorMsg toast
                                                                // can show.
                                                                String status = response.getString("status");
                                                                String erroMsg = response.getString("errorMsg");

                                                                String allGrand = response.getString("allGrand");
                                                                String allCommi = response.getString("allCommi");
                                                                String allPrize = response.getString("allPrize");
                                                                String allFinal = response.getString("allFinal");



                                                                // Only the exact string "success" counts; any other
                                                                // status shows the server's errorMsg.
                                                                if (status.equals("success")) {

                                                                    JSONArray jArray = response.getJSONArray("result_list");
                                                                    // Clearing again means a later response replaces the
                                                                    // rows instead of appending to those of an earlier
                                                                    // one.
                                                                    weeklyList.clear();
                                                                    for(int x=0; x<jArray.length(); x++) {
                                                                        JSONObject newObj = jArray.getJSONObject(x);

                                                                        String odate=newObj.getString("ordered_date");
                                                                        String oper=newObj.getString("ordered_period");

                                                                        String dgrand=newObj.getString("dailyGrand");
                                                                        String dcommiper=newObj.getString("dailyCommiPercent");
                                                                        String dprize=newObj.getString("dailyPrizeAmt");
                                                                        String dprizeper=newObj.getString("dailyPrizePercent");
                                                                        String dprized=newObj.getString("dailyCalPrizeAmt");
                                                                        String dfinal=newObj.getString("dailyFinal");

                                                                        // The period is upper-cased and added after a space,
                                                                        // so period "am" makes the label end in " AM".
                                                                        String finalDate=odate+" "+oper.toUpperCase();

                                                                        WeeklyObj wobj=new WeeklyObj(finalDate,dgrand,dcommiper,dprize,dfinal);
                                                                        weeklyList.add(wobj);

                                                                    }

                                                                    // A new adapter is built over the shared list on
                                                                    // each success rather than refreshing the old one.
                                                                    WeeklyReportAdapter myAdapter = new WeeklyReportAdapter(getActivity().getApplicationContext(), R.layout.weekly_cell_layout, weeklyList);
                                                                    listView.setAdapter(myAdapter);

                                                                    // parseDouble throws on a non-numeric total. The
                                                                    // catch then leaves the total labels blank even
                                                                    // though the list has already been shown.
                                                                    Double formatAllGrand = Double.parseDouble(allGrand);
                                                                    Double formatAllCommi = Double.parseDouble(allCommi);
                                                                    Double formatAllPrize = Double.parseDouble(allPrize);
                                                                    Double formatAllFinal = Double.parseDouble(allFinal);

                                                                    // "%,.0f" groups thousands and rounds half up to a
                                                                    // whole number, so "1234567.6" shows as "1,234,568".
                                                                    String str_allGrand = String.format("%,.0f", formatAllGrand);
                                                                    String str_allCommi = String.format("%,.0f", formatAllCommi);
                                                                    String str_allPrize = String.format("%,.0f", formatAllPrize);
                                                                    String str_allFinal = String.format("%,.0f", formatAllFinal);


                                                                    allFinalGrandLabel.setTextColor(Color.parseColor("#062fff"));
                                                                    allCommiAmtLabel.setTextColor(Color.parseColor("#062fff"));
                                                                    allPrizeAmtLabel.setTextColor(Color.parseColor("#FF0000")); // Red
                                                                    // Zero counts as a non-negative result and stays
                                                                    // blue; "-1500" shows as "-1,500" in red.
                                                                    if (formatAllFinal >= 0) {
                                                                        allFinalAmtLabel.setTextColor(Color.parseColor("#062fff")); // Blue
                                                                    } else {
                                                                        allFinalAmtLabel.setTextColor(Color.parseColor("#FF0000")); // Red
                                                                    }

                                                                    //for setting language
                                                                    if(loadedLang.equals("mmz")){

                                                                        allFinalGrandLabel.setText("\u1005\u102f\u1005\u102f\u1031\u1015\u102b\u1004\u1039\u1038 \u1021\u1010\u1004\u1039(\u1031\u1004\u103c) : "+str_allGrand);
                                                                        allCommiAmtLabel.setText("\u1005\u102f\u1005\u102f\u1031\u1015\u102b\u1004\u1039\u1038 \u1031\u1000\u102c\u1039(\u1015\u1019\u102c\u100f) : "+str_allCommi);
                                                                        allPrizeAmtLabel.setText("\u1005\u102f\u1005\u102f\u1031\u1015\u102b\u1004\u1039\u1038 \u1021\u1031\u1015\u102b\u1000\u1039(\u1031\u1004\u103c) : "+str_allPrize);
                                                                        allFinalAmtLabel.setText("\u1005\u102f\u1005\u102f\u1031\u1015\u102b\u1004\u1039\u1038 \u1021\u1001\u103a\u1033\u1015\u1039 : "+str_allFinal);

                                                                    }else if(loadedLang.equals("mmu")){

                                                                        allFinalGrandLabel.setText("\u1005\u102f\u1005\u102f\u1015\u1031\u102b\u1004\u103a\u1038 \u1021\u1010\u1004\u103a(\u1004\u103d\u1031) : "+str_allGrand);
                                                                        allCommiAmtLabel.setText("\u1005\u102f\u1005\u102f\u1015\u1031\u102b\u1004\u103a\u1038 \u1000\u1031\u102c\u103a(\u1015\u1019\u102c\u100f) : "+str_allCommi);
                                                                        allPrizeAmtLabel.setText("\u1005\u102f\u1005\u102f\u1015\u1031\u102b\u1004\u103a\u1038 \u1021\u1015\u1031\u102b\u1000\u103a(\u1004\u103d\u1031) : "+str_allPrize);
                                                                        allFinalAmtLabel.setText("\u1005\u102f\u1005\u102f\u1015\u1031\u102b\u1004\u103a\u1038 \u1021\u1001\u103b\u102f\u1015\u103a : "+str_allFinal);

                                                                    }else{

                                                                        allFinalGrandLabel.setText("All Total Amount: "+str_allGrand);
                                                                        allCommiAmtLabel.setText("All Commission Amount: "+str_allCommi);
                                                                        allPrizeAmtLabel.setText("All Prize Amount: "+str_allPrize);
                                                                        allFinalAmtLabel.setText("All Final Amount: "+str_allFinal);

                                                                    }



                                                                } else {
                                                                    //In case Of Error
                                                                    Toast.makeText(getActivity().getApplicationContext(), erroMsg, Toast.LENGTH_LONG).show();
                                                                }
                                                            } catch (Exception e) {
                                                                // Parse failures are only logged. The spinner was
                                                                // already dismissed before this try, so it never
                                                                // stays up after a response.
                                                                e.printStackTrace();
                                                            }

                                                        }
                                                    }, new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                    // Whatever the cause of the VolleyError, whether a
                                                    // timeout or an HTTP error status, the user sees the
                                                    // no-connection message.
                                                    error.printStackTrace();
                                                    mySpin.dismiss();
                                                    if(loadedLang.equals("mmz")) {
                                                        Toast.makeText(getActivity().getApplicationContext(), "\u1021\u1004\u1039\u1010\u102c\u1014\u1000\u1039 \u1001\u103a\u102d\u1010\u1039\u1006\u1000\u1039\u1011\u102c\u1038\u1019\u1088 \u1019\u101b\u103d\u102d\u1015\u102b\u104b", Toast.LENGTH_LONG).show();
                                                    }else if(loadedLang.equals("mmu")){
                                                        Toast.makeText(getActivity().getApplicationContext(), "\u1021\u1004\u103a\u1010\u102c\u1014\u1000\u103a \u1001\u103b\u102d\u1010\u103a\u1006\u1000\u103a\u1011\u102c\u1038\u1019\u103e\u102f \u1019\u101b\u103e\u102d\u1015\u102b\u104b", Toast.LENGTH_LONG).show();
                                                    }else{
                                                        Toast.makeText(getActivity().getApplicationContext(), "No internet connection!", Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            });

                                            // Sets a 30000 ms initial timeout, with Volley's
                                            // default retry count and backoff multiplier.
                                            req.setRetryPolicy(new DefaultRetryPolicy(30000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                            queue.add(req);
                                            // Each queue holds exactly one request, so stopping it
                                            // once that request finishes, by response or by error,
                                            // ends its dispatcher threads.
                                            queue.addRequestFinishedListener(request -> queue.stop());

                                        } catch (Exception e) {
                                            // A failure while building the request, such as a JSON
                                            // put, is only logged, and the loop moves on to the
                                            // next session row.
                                            e.printStackTrace();
                                        }

                                    } while (resultSet.moveToNext());
                                } else {
                                    // No session rows means no request and no listener, so the
                                    // spinner must be closed here.
                                    mySpin.dismiss();
                                }
                                resultSet.close();
                                db.close();

                            }catch(Exception e){
                                // Database or cursor failures are only logged.
                                e.printStackTrace();
                            }

                        } else {
                            // Shown when isNetworkAvailable finds no connected network; the text
                            // matches the one used by the error listener.
                            if(loadedLang.equals("mmz")) {

                                Toast.makeText(getActivity().getApplicationContext(), "\u1021\u1004\u1039\u1010\u102c\u1014\u1000\u1039 \u1001\u103a\u102d\u1010\u1039\u1006\u1000\u1039\u1011\u102c\u1038\u1019\u1088 \u1019\u101b\u103d\u102d\u1015\u102b\u104b", Toast.LENGTH_LONG).show();
                            }else if(loadedLang.equals("mmu")){
                                Toast.makeText(getActivity().getApplicationContext(), "\u1021\u1004\u103a\u1010\u102c\u1014\u1000\u103a \u1001\u103b\u102d\u1010\u103a\u1006\u1000\u103a\u1011\u102c\u1038\u1019\u103e\u102f \u1019\u101b\u103e\u102d\u1015\u102b\u104b", Toast.LENGTH_LONG).show();
                            }else{
                                Toast.makeText(getActivity().getApplicationContext(), "No internet connection!", Toast.LENGTH_LONG).show();
                            }

                        }

                    }else{

                        // From is filled but To is empty.
                        if(loadedLang.equals("mmz")) {
                            Toast.makeText(getActivity(), "\u101b\u1000\u1039\u1005\u103c\u1032\u101e\u102d\u102f\u1094 \u1000\u102d\u102f\u103b\u1016\u100a\u1039\u1037\u1005\u103c\u1000\u1039\u1031\u1015\u1038\u1015\u102b\u104b", Toast.LENGTH_SHORT).show();
                        }else if(loadedLang.equals("mmu")){
                            Toast.makeText(getActivity(), "\u101b\u1000\u103a\u1005\u103d\u1032\u101e\u102d\u102f\u1037 \u1000\u102d\u102f\u1016\u103c\u100a\u1037\u103a\u1005\u103d\u1000\u103a\u1015\u1031\u1038\u1015\u102b\u104b", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(getActivity(), "Enter Date To!", Toast.LENGTH_SHORT).show();
                        }

                    }

                }else{

                    // From is empty, whatever To holds.
                    if(loadedLang.equals("mmz")) {
                        Toast.makeText(getActivity(), "\u101b\u1000\u1039\u1005\u103c\u1032\u1019\u103d \u1000\u102d\u102f\u103b\u1016\u100a\u1039\u1037\u1005\u103c\u1000\u1039\u1031\u1015\u1038\u1015\u102b\u104b", Toast.LENGTH_SHORT).show();
                    }else if(loadedLang.equals("mmu")){
                        Toast.makeText(getActivity(), "\u101b\u1000\u103a\u1005\u103d\u1032\u1019\u103e \u1000\u102d\u102f\u1016\u103c\u100a\u1037\u103a\u1005\u103d\u1000\u103a\u1015\u1031\u1038\u1015\u102b\u104b", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(getActivity(), "Enter Date From!", Toast.LENGTH_SHORT).show();
                    }

                }

            }
        });

        return myView;
    }

    /**
     * The picker passes a 0-based month, and Calendar.MONTH is also 0-based, so the values are
     * stored without adjustment before the field text is refreshed.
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
     * Opens on the shared calendar's date, which is today on first use and the last picked date
     * after that. The listener above receives the result.
     */
    public void showDatePickerDialog() {
        new DatePickerDialog(getActivity(), date, myCalendar
                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Formats the shared calendar into the field picked by val. Locale.US keeps the digits ASCII
     * whatever the device locale, so month index 0 with day 5 gives "01" and "05" in the MM and dd
     * slots.
     */
    private void updateYourLabel() {
        //set format pattern
        String myFormat="yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        // Any val other than 1, including the starting 0, writes to the To field.
        if(val == 1) {
            dateFromLabel.setText(sdf.format(myCalendar.getTime()));
        }else{
            dateToLabel.setText(sdf.format(myCalendar.getTime()));
        }
    }

    /**
     * Draws one row per WeeklyObj in the list it was given, with labels in the loaded language,
     * numbers formatted, and amounts coloured by sign. It reads the fragment's loadedLang
     * directly, so it must be built after onCreateView has set that field.
     */
    class WeeklyReportAdapter extends ArrayAdapter<WeeklyObj> {

        private Context mContext;
        private int mResource;

        ArrayList<WeeklyObj> originalList;
        ArrayList<WeeklyObj> filteredlist;

        /**
         * The same list reference goes to the superclass and to both fields, so the adapter shows
         * the list's current contents rather than a copy.
         */
        public  WeeklyReportAdapter(Context context, int resource, ArrayList<WeeklyObj> originalList) {
            super(context,resource,originalList);
            mContext = context;
            mResource = resource;
            this.originalList=originalList;
            this.filteredlist=originalList;
        }

        /**
         * Reads the item's five strings, reuses or inflates the row view, parses and formats the
         * four numbers, then sets colours and language-specific text.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            String finalDatePeriod = getItem(position).getOrderedDate();
            String strLoGrand = getItem(position).getGrandTotal();
            String strLoCommiPer = getItem(position).getCommiPercent();
            String strLoPrizeAmt = getItem(position).getPrizeAmt();
            String strLoFinalAmt = getItem(position).getFinalAmt();

            WeeklyObj wObj=new WeeklyObj(finalDatePeriod,strLoGrand,strLoCommiPer,strLoPrizeAmt,strLoFinalAmt);

            ViewHolder mainViewholder = null;

            // convertView is null only when there is no recycled row to reuse. The holder stored
            // in its tag means findViewById runs once per inflated row, not on every bind.
            if(convertView == null) {
                mainViewholder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(mResource, parent, false);

                mainViewholder.datePeriodLabel = (TextView) convertView.findViewById(R.id.datePeriodLabel);
                mainViewholder.grandLabel = (TextView) convertView.findViewById(R.id.grandLabel);
                mainViewholder.commiPercentLabel = (TextView) convertView.findViewById(R.id.commiPercentLabel);
                mainViewholder.prizeAmtLabel = (TextView) convertView.findViewById(R.id.prizeAmtLabel);
                mainViewholder.finalAmtLabel = (TextView) convertView.findViewById(R.id.finalAmtLabel);

                convertView.setTag(mainViewholder);
            }
            else {
                mainViewholder = (ViewHolder) convertView.getTag();
            }

            mainViewholder.datePeriodLabel.setText(finalDatePeriod);

            // Each of the four strings must be numeric for parseDouble to succeed.
            Double formatGrand = Double.parseDouble(strLoGrand);
            Double formatCommiPer = Double.parseDouble(strLoCommiPer);
            Double formatPrizeAmt = Double.parseDouble(strLoPrizeAmt);
            Double formatFinalAmt = Double.parseDouble(strLoFinalAmt);

            // Whole-number format with grouping, rounding half up, so "1234.5" shows as "1,235".
            String str_grand = String.format("%,.0f", formatGrand);
            // The commission percent keeps up to two decimals, so 2.5 shows as "2.5".
            String str_commipermt = new DecimalFormat("#,##0.##").format(formatCommiPer);
            String str_prizeamt = String.format("%,.0f", formatPrizeAmt);
            String str_finalamt = String.format("%,.0f", formatFinalAmt);


            // The final amount label gets a colour in both branches, so a recycled row never keeps
            // the colour from its previous item.
            mainViewholder.grandLabel.setTextColor(Color.parseColor("#062fff"));  // Blue
            mainViewholder.prizeAmtLabel.setTextColor(Color.parseColor("#FF0000")); // Red
            // Zero is shown in blue along with positive results, and only negative results turn
            // red.
            if(formatFinalAmt >= 0){
                mainViewholder.finalAmtLabel.setTextColor(Color.parseColor("#062fff")); // Blue
            }else{
                mainViewholder.finalAmtLabel.setTextColor(Color.parseColor("#FF0000")); // Red
            }

            //for setting language
            if(loadedLang.equals("mmz")){

                mainViewholder.grandLabel.setText("\u1021\u1010\u1004\u1039(\u1031\u1004\u103c) : "+str_grand);
                mainViewholder.commiPercentLabel.setText("\u1031\u1000\u102c\u1039 (%) : "+str_commipermt);
                mainViewholder.prizeAmtLabel.setText("\u1021\u1031\u1015\u102b\u1000\u1039(\u1031\u1004\u103c) : "+str_prizeamt);
                mainViewholder.finalAmtLabel.setText("\u1021\u1001\u103a\u1033\u1015\u1039 : "+str_finalamt);

            }else if(loadedLang.equals("mmu")){

                mainViewholder.grandLabel.setText("\u1021\u1010\u1004\u103a(\u1004\u103d\u1031) : "+str_grand);
                mainViewholder.commiPercentLabel.setText("\u1000\u1031\u102c\u103a (%) : "+str_commipermt);
                mainViewholder.prizeAmtLabel.setText("\u1021\u1015\u1031\u102b\u1000\u103a(\u1004\u103d\u1031) : "+str_prizeamt);
                mainViewholder.finalAmtLabel.setText("\u1021\u1001\u103b\u102f\u1015\u103a : "+str_finalamt);

            }else{

                mainViewholder.grandLabel.setText("Total Amount: "+str_grand);
                mainViewholder.commiPercentLabel.setText("Commission Percent: "+str_commipermt);
                mainViewholder.prizeAmtLabel.setText("Prize Amount: "+str_prizeamt);
                mainViewholder.finalAmtLabel.setText("Final Amount: "+str_finalamt);

            }

            return convertView;
        }

        @Override
        public int getCount() {
            // Counts the backing list directly, so the row count follows whatever the list
            // currently holds.
            return originalList.size();
        }

        @Override
        public WeeklyObj getItem(int position) {
            return originalList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the index that indexOf finds for the item at this position.
            return originalList.indexOf(getItem(position));
        }

        /**
         * Caches the five row TextViews so that rebinding a recycled row skips the lookups.
         */
        class ViewHolder {
            TextView grandLabel;
            TextView commiPercentLabel;
            TextView prizeAmtLabel;
            TextView finalAmtLabel;
            TextView datePeriodLabel;
        }
    }

    /**
     * Builds an X.509 certificate from a raw resource and makes it the only entry of an empty
     * KeyStore. A TrustManagerFactory built from that store means the server's chain must lead to
     * this certificate. A TLS SSLContext is then made from those trust managers, installed as the
     * process-wide HttpsURLConnection default, and also returned. Any checked exception along the
     * way is logged, and the method returns null.
     */
    private SSLSocketFactory getSocketFactory() {

        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            InputStream caInput = getResources().openRawResource(R.raw.bluediamond7_com);
            Certificate ca;
            try {
                // The subject of the loaded certificate is logged under the tag "CERT".
                ca = cf.generateCertificate(caInput);
                Log.e("CERT", "ca=" + ((X509Certificate) ca).getSubjectDN());
            } finally {
                // The finally block closes the resource stream even when parsing the certificate
                // throws.
                caInput.close();
            }

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null creates an empty store, which must happen before
            // setCertificateEntry will accept an entry.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            // Only the report server's host name is accepted
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {

                @Override
                public boolean verify(String hostname, SSLSession session) {
                    final String TAG = "CipherUsed";
                    Log.e(TAG, session.getCipherSuite());
                    // compareTo equals 0 only for identical strings, so the match is exact and
                    // case-sensitive; the cipher suite is logged on every check.
                    return hostname.compareTo("meb.report-server.example") == 0;
                }
            });

            // Create an SSLContext that uses our TrustManager
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers means no client certificate is offered, and null SecureRandom uses
            // the default source.
            context.init(null, tmf.getTrustManagers(), null);
            // Every call also replaces the default factory for all HttpsURLConnection use in the
            // process.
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
        // Reached only when one of the caught exceptions was thrown above.
        return null;
    }

    /**
     * Returns true only when an active network exists and reports itself connected; that does not
     * show the report server is reachable.
     */
    private boolean isNetworkAvailable(){
        ConnectivityManager connectivityManager=(ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkinfo=connectivityManager.getActiveNetworkInfo();
        return activeNetworkinfo !=null && activeNetworkinfo.isConnected();
    }
}

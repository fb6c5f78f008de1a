/*
 * Acts as the launch screen. It creates or upgrades the local SQLite schema in the database
 * Bzluckda and reads the stored language code. It then asks the server for the current version,
 * starts a shared background refresh, and routes to login, date selection or POS depending on
 * which session tables hold rows. Every network call is a Volley JSON POST to apiUrl plus a fixed
 * path, sent through the socket factory from getSocketFactory, which trusts the one certificate it
 * loads from a raw resource. The timer, openPOS and forceLogOut all read the session,
 * sessionselected and login_logs tables that the schema block creates, so that block runs first in
 * onCreate. forceLogOut clears those tables and restarts this activity, which then routes to
 * login.
 */
package com.zenvilor.lucky7;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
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
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

/**
 * Shows only its layout and a non-cancelable spinner while onCreate decides which screen comes
 * next. The timer it may start keeps running on its own thread after that decision, and none of
 * the screen changes below call finish, so this activity stays in the back stack.
 */
public class InitialVC extends AppCompatActivity {

    /**
     * apiUrl is filled from the application object at the start of onCreate, and every request URL
     * below is built by appending a fixed path to it. loadedLang is read from pos_language before
     * the version request is queued, so its response callback sees the stored code.
     */
    String apiUrl, loadedLang;
    /**
     * A new Timer is created for each instance, but it is only scheduled when
     * globalVariable.getTimerStatus() is empty. After onCreate sets the status to "yes", an
     * instance whose check sees a non-empty status leaves its Timer unused.
     */
    Timer timerObj = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initial_vc);

        // getApplication returns the process-wide Application object. The cast only succeeds when
        // that object is a GlobalVariable, which also holds the timer status flag checked further
        // down.
        GlobalVariable globalVariable = (GlobalVariable) getApplication();
        apiUrl = globalVariable.apiUrlData();

        getSupportActionBar().hide();

        FragmentManager fm9 = getSupportFragmentManager();
        // This spinner covers the schema work and the routing check. It is dismissed on each of
        // the three routing paths at the end of onCreate.
        MySpinnerDialog mySpinNew = new MySpinnerDialog();
        mySpinNew.show(fm9, "");

        mySpinNew.setCancelable(false);

        try {
            // Every table uses IF NOT EXISTS, so running this block on each launch leaves existing
            // tables and their rows as they are. Every column is VARCHAR, so ids, amounts, limits
            // and dates are all stored as text.
            SQLiteDatabase myDbLang = openOrCreateDatabase("Bzluckda", MODE_PRIVATE, null);
            // The timer reads this table by column position: index 0 as the user id and index 6 as
            // the member agent id (bz_user_id is 0, bz_username 1 … bz_user_member_agent_id 6).
            // Reordering these columns would change what those reads return.
            myDbLang.execSQL("CREATE TABLE IF NOT EXISTS session ("
                    + "bz_user_id VARCHAR, "
                    + "bz_username VARCHAR, "
                    + "bz_user_fullname VARCHAR, "
                    + "bz_user_role_id VARCHAR, "
                    + "bz_user_admin_id VARCHAR, "
                    + "bz_user_agent_id VARCHAR, "
                    + "bz_user_member_agent_id VARCHAR, "
                    + "bz_user_allow_limit VARCHAR, "
                    + "bz_admin_plan_id VARCHAR, "
                    + "bz_admin_plan_end_date VARCHAR, "
                    + "bz_user_single_allow_limit VARCHAR, "
                    + "bz_user_am_lock_time VARCHAR, "
                    + "bz_user_pm_lock_time VARCHAR, "
                    + "bz_user_am_commission VARCHAR, "
                    + "bz_user_pm_commission VARCHAR"
                    + ")");
            // The timer reads column 0 as the date and column 1 as the period. The routing at the
            // end of onCreate sends the user to date selection while this table is empty.
            myDbLang.execSQL("CREATE TABLE IF NOT EXISTS sessionselected ("
                    + "selected_date VARCHAR, "
                    + "selected_period VARCHAR"
                    + ")");
            // Only column 0 of this table is read, just below. When it holds several rows, the
            // last one read wins.
            myDbLang.execSQL("CREATE TABLE IF NOT EXISTS pos_language ("
                    + "name VARCHAR"
                    + ")");
            myDbLang.execSQL("CREATE TABLE IF NOT EXISTS products ("
                    + "product_id VARCHAR, "
                    + "product_code VARCHAR"
                    + ")");
            // Orders, their description lines and their items all repeat ordered_date,
            // ordered_period and the admin, agent and member ids. forceLogOut empties all three
            // tables.
            myDbLang.execSQL("CREATE TABLE IF NOT EXISTS ps_orders ("
                    + "orders_id VARCHAR, "
                    + "order_number VARCHAR, "
                    + "admin_id VARCHAR, "
                    + "agent_id VARCHAR, "
                    + "member_agent_id VARCHAR, "
                    + "member_id VARCHAR, "
                    + "ordered_role_id VARCHAR, "
                    + "ordered_date VARCHAR, "
                    + "ordered_period VARCHAR, "
                    + "subTotal VARCHAR, "
                    + "taxTotal VARCHAR, "
                    + "grandTotal VARCHAR, "
                    + "created_user_id VARCHAR, "
                    + "created_datetime VARCHAR, "
                    + "status VARCHAR"
                    + ")");
            myDbLang.execSQL("CREATE TABLE IF NOT EXISTS ps_orders_items_desc ("
                    + "desc_id VARCHAR, "
                    + "orders_id VARCHAR, "
                    + "description VARCHAR, "
                    + "total_amount VARCHAR, "
                    + "ordered_date VARCHAR, "
                    + "ordered_period VARCHAR, "
                    + "admin_id VARCHAR, "
                    + "agent_id VARCHAR, "
                    + "member_agent_id VARCHAR, "
                    + "member_id VARCHAR, "
                    + "ordered_role_id VARCHAR, "
                    + "created_user_id VARCHAR, "
                    + "created_datetime VARCHAR"
                    + ")");
            myDbLang.execSQL("CREATE TABLE IF NOT EXISTS ps_orders_items ("
                    + "items_id VARCHAR, "
                    + "orders_id VARCHAR, "
                    + "desc_id VARCHAR, "
                    + "product_code VARCHAR, "
                    + "amount VARCHAR, "
                    + "ordered_date VARCHAR, "
                    + "ordered_period VARCHAR, "
                    + "admin_id VARCHAR, "
                    + "agent_id VARCHAR, "
                    + "member_agent_id VARCHAR, "
                    + "member_id VARCHAR, "
                    + "ordered_role_id VARCHAR, "
                    + "created_user_id VARCHAR, "
                    + "created_datetime VARCHAR"
                    + ")");
            // general_options, pos_language and printers are the only tables created here that
            // forceLogOut leaves intact, so their rows survive a logout.
            myDbLang.execSQL("CREATE TABLE IF NOT EXISTS general_options ("
                    + "name VARCHAR"
                    + ")");
            // openPOS and forceLogOut read column 0 as the server id and column 1 as the user id.
            // Each sends one request per row of this table.
            myDbLang.execSQL("CREATE TABLE IF NOT EXISTS login_logs ("
                    + "server_id VARCHAR, "
                    + "user_id VARCHAR"
                    + ")");
            myDbLang.execSQL("CREATE TABLE IF NOT EXISTS ps_orders_each_user_limit ("
                    + "ps_users_id VARCHAR, "
                    + "ps_users_role_id VARCHAR, "
                    + "ordered_date VARCHAR, "
                    + "ordered_period VARCHAR, "
                    + "total_amount VARCHAR, "
                    + "each_numb_limit VARCHAR, "
                    + "borrow_limit VARCHAR, "
                    + "give_limit VARCHAR"
                    + ")");
            // The timer looks here for a row matching the selected date and period to choose its
            // request branch. It inserts a row only when the server answers with status success.
            myDbLang.execSQL("CREATE TABLE IF NOT EXISTS lucky_numbers ("
                    + "date VARCHAR, "
                    + "period VARCHAR, "
                    + "number VARCHAR"
                    + ")");
            myDbLang.execSQL("CREATE TABLE IF NOT EXISTS printers ("
                    + "name VARCHAR, "
                    + "series_name VARCHAR, "
                    + "auto_print VARCHAR, "
                    + "interface VARCHAR, "
                    + "paper_size VARCHAR"
                    + ")");
            // On each response the timer deletes every row here and inserts one new row. The
            // limit_amount column is not in this CREATE; an older database gains it through the
            // ALTER below.
            myDbLang.execSQL("CREATE TABLE IF NOT EXISTS hot_numbers ("
                    + "date VARCHAR, "
                    + "period VARCHAR, "
                    + "number VARCHAR"
                    + ")");
            myDbLang.execSQL("CREATE TABLE IF NOT EXISTS payment_method ("
                    + "payment_method_id VARCHAR, "
                    + "name VARCHAR, "
                    + "created_datetime VARCHAR, "
                    + "status VARCHAR"
                    + ")");
            // Like hot_numbers, the timer empties this table and writes a single row for the
            // current user on every response it parses.
            myDbLang.execSQL("CREATE TABLE IF NOT EXISTS ps_wallets ("
                    + "member_agent_id VARCHAR, "
                    + "member_id VARCHAR, "
                    + "wallet_amount VARCHAR, "
                    + "status VARCHAR"
                    + ")");
            myDbLang.execSQL("CREATE TABLE IF NOT EXISTS ps_transaction ("
                    + "ps_transaction_id VARCHAR, "
                    + "member_agent_id VARCHAR, "
                    + "member_id VARCHAR, "
                    + "order_number VARCHAR, "
                    + "amount VARCHAR, "
                    + "category VARCHAR, "
                    + "payment_method_id VARCHAR, "
                    + "notes VARCHAR, "
                    + "created_datetime VARCHAR, "
                    + "ps_order_number VARCHAR, "
                    + "ps_play_ordered_date VARCHAR, "
                    + "ps_play_ordered_period VARCHAR, "
                    + "ps_play_ordered_amount VARCHAR, "
                    + "status VARCHAR"
                    + ")");
            myDbLang.execSQL("CREATE TABLE IF NOT EXISTS selected_transaction_report_date ("
                    + "date_from VARCHAR, "
                    + "date_to VARCHAR"
                    + ")");
            // Columns added after a table first existed need ALTER TABLE, because CREATE TABLE IF
            // NOT EXISTS does nothing to a table that is already present. Each check runs before
            // its ALTER so a later launch does not add the same column again, which SQLite rejects
            // as a duplicate column name. Each table is created above before it is checked, so a
            // false result here means the column is absent.
            boolean checkMemType = existsColumnInTable(myDbLang, "session", "bz_user_type");
            if(checkMemType){
                Log.e("Exist or Not","Member Type YES");
            }else{
                Log.e("Exist or Not","Member Type NO");
                // SQLite only accepts ADD COLUMN with NOT NULL when a non-null default is given.
                // Rows already in session therefore get '0' in bz_user_type.
                myDbLang.execSQL("ALTER TABLE session ADD bz_user_type VARCHAR DEFAULT '0' NOT NULL");
            }
            boolean checkPlayUnit = existsColumnInTable(myDbLang, "session", "play_unit");
            if(checkPlayUnit){
                Log.e("Session Play Unit","YES");
            }else{
                Log.e("Session Play Unit","NO");
                // Same pattern as bz_user_type: existing session rows get '0' for play_unit.
                myDbLang.execSQL("ALTER TABLE session ADD play_unit VARCHAR DEFAULT '0' NOT NULL");
            }
            boolean checkLimitAmount = existsColumnInTable(myDbLang, "hot_numbers", "limit_amount");
            if(checkLimitAmount){
                Log.e("Exist or Not","YES");
            }else{
                Log.e("Exist or Not","NO");
                // The default is empty text. The timer also writes an empty limit_amount on each
                // hot number it inserts.
                myDbLang.execSQL("ALTER TABLE hot_numbers ADD limit_amount VARCHAR DEFAULT '' NOT NULL");
            }
            // This is a separate new table, so its position after the ALTER statements does not
            // affect them.
            myDbLang.execSQL("CREATE TABLE IF NOT EXISTS selectedprizecommi ("
                    + "ordered_date VARCHAR, "
                    + "ordered_period VARCHAR, "
                    + "prize_percent VARCHAR, "
                    + "commission_percent VARCHAR"
                    + ")");
            Log.e("Selected Prize Commi","success created");
            myDbLang.close();
        } catch (Exception e) {
            // An exception at any statement skips the rest of this block, including the close. The
            // app then carries on with whatever schema exists.
            e.printStackTrace();
        }

        // The default is set before the query, so it stays eng when pos_language is empty or the
        // query throws.
        loadedLang = "eng";
        try {
            SQLiteDatabase myDbLang = openOrCreateDatabase("Bzluckda", MODE_PRIVATE, null);
            Cursor c7p = myDbLang.rawQuery("SELECT * FROM pos_language", null);
            // The loop overwrites loadedLang with each row's column 0. For example, rows eng then
            // mmu leave mmu.
            if (c7p.getCount() > 0 && c7p.moveToFirst()) {
                do {
                    loadedLang = c7p.getString(0);
                } while (c7p.moveToNext());
            }
            c7p.close();
            myDbLang.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The version check only shows a toast and does not hold up routing. The request is
        // asynchronous, and the routing code below runs at once.
        if (isNetworkAvailable()) {
            try {
                // A new request queue is built for this one request. getSocketFactory also
                // installs its socket factory and host check as the HttpsURLConnection defaults
                // each time it is called.
                RequestQueue requestQueueNew2 = Volley.newRequestQueue(getApplicationContext(), new HurlStack(null, getSocketFactory()));
                String urlNew2 = apiUrl + "version/wiwjnswvka";
                // The version endpoint is sent an empty JSON object as its body.
                JSONObject get_requestNow2 = new JSONObject();
                JsonObjectRequest jsonObjectRequestNew2 = new
                        JsonObjectRequest(Request.Method.POST, urlNew2, get_requestNow2, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject responseNow2) {
                                try {
                                    // getString throws JSONException when status or version is
                                    // missing. The catch below then only prints it, and no toast
                                    // appears.
                                    String prStatus = responseNow2.getString("status");
                                    String getVersion = responseNow2.getString("version");
                                    if (prStatus.equals("success")) {
                                        // The comparison is on exact text, so any server version
                                        // other than 1.13 shows the toast. For example, 1.13.0 or
                                        // 1.2 both trigger it, and so does 1.13 with trailing
                                        // spaces.
                                        if(!getVersion.equals("1.13")){
                                            // The codes mmz and mmu each pick a fixed message with
                                            // the version inserted. Any other code, including the
                                            // default eng, gets the English text.
                                            if(loadedLang.equals("mmz")){
                                                Toast.makeText(getApplicationContext(), "\u1031\u1006\u102c\u1037\u101d\u1032\u101c\u1039 Version "+getVersion+" \u1000\u102d\u102f \u103b\u1019\u103d\u1004\u1039\u1037\u1010\u1004\u1039\u1031\u1015\u1038\u1015\u102b\u104b",
                                                        Toast.LENGTH_LONG).show();
                                            }else if(loadedLang.equals("mmu")){
                                                Toast.makeText(getApplicationContext(), "\u1006\u1031\u102c\u1037\u101d\u1032\u101c\u103a Version "+getVersion+" \u1000\u102d\u102f \u1019\u103c\u103e\u1004\u1037\u103a\u1010\u1004\u103a\u1015\u1031\u1038\u1015\u102b\u104b",
                                                        Toast.LENGTH_LONG).show();
                                            }else{
                                                Toast.makeText(getApplicationContext(), "Please update the latest version: "+getVersion,
                                                        Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A failed version request is only printed. The user sees nothing
                                // and routing is unaffected.
                                error.printStackTrace();
                            }
                        });
                // Each request gets a 30000 ms timeout with Volley's default retry count and
                // backoff multiplier. The same policy is used for every request in this class.
                jsonObjectRequestNew2.setRetryPolicy(new DefaultRetryPolicy(30000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueueNew2.add(jsonObjectRequestNew2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Periodically refresh the lucky number, hot number and wallet amount for the selected session
        if(globalVariable.getTimerStatus().length() <= 0){
            // The flag is set before scheduling. The first run comes 5000 ms after scheduling and
            // then one every 10000 ms, on the Timer's own background thread.
            globalVariable.setTimerStatus("yes");
            timerObj.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        // Each tick opens its own handle. It is closed in the request callbacks
                        // when a request was queued, or at the end of the tick otherwise.
                        SQLiteDatabase myDbWallAmt = openOrCreateDatabase("Bzluckda", MODE_PRIVATE, null);
                        boolean requestSent = false;
                        Cursor cSession = myDbWallAmt.rawQuery("SELECT * FROM session", null);
                        // A request is only built when session has exactly one row. With zero
                        // rows, or more than one, the tick sends nothing and just closes the
                        // handle.
                        if (cSession.getCount() == 1 && cSession.moveToFirst()) {
                            do {
                                String userIdNow = cSession.getString(0);
                                String memAgntIdNow = cSession.getString(6);
                                Cursor cTimeS = myDbWallAmt.rawQuery("SELECT * FROM sessionselected", null);
                                // The same exactly-one-row rule applies to sessionselected. With
                                // no selected date and period, nothing is refreshed this tick.
                                if (cTimeS.getCount() == 1 && cTimeS.moveToFirst()) {
                                    do {
                                        String dateNewLuk = cTimeS.getString(0);
                                        String periodNewLuk = cTimeS.getString(1);

                                        // This lookup only chooses the branch below. Both branches
                                        // post the same body to the same endpoint.
                                        Cursor c2Lu = myDbWallAmt.rawQuery("SELECT * FROM lucky_numbers WHERE date = ? AND period = ?",
                                                new String[]{String.valueOf(dateNewLuk), String.valueOf(periodNewLuk)});
                                        int checkLuc = c2Lu.getCount();
                                        // The branches differ only in their callbacks. When no
                                        // lucky number is stored for this date and period, a
                                        // success response also inserts one into lucky_numbers.
                                        // Otherwise only hot_numbers and ps_wallets are refreshed.
                                        if(checkLuc == 0){
                                            if (isNetworkAvailable()) {
                                                try {
                                                    RequestQueue requestQueueNSLA = Volley.newRequestQueue(getApplicationContext(), new HurlStack(null, getSocketFactory()));
                                                    String urlNSLA = apiUrl + "lucky/fzncsmvgappt";
                                                    JSONObject get_requestNSLA = new JSONObject();
                                                    // The body carries the selected date and period plus
                                                    // the user id (session column 0) and member agent id
                                                    // (session column 6).
                                                    get_requestNSLA.put("ordered_date", dateNewLuk);
                                                    get_requestNSLA.put("ordered_period", periodNewLuk);
                                                    get_requestNSLA.put("userId", userIdNow);
                                                    get_requestNSLA.put("memAgentId", memAgntIdNow);
                                                    JsonObjectRequest jsonObjectRequestNSLA = new
                                                            JsonObjectRequest(Request.Method.POST, urlNSLA, get_requestNSLA, new Response.Listener<JSONObject>() {
                                                                @Override
                                                                public void onResponse(JSONObject responseNSLA) {
                                                                    try {
                                                                        // All five keys are read before any write. A
                                                                        // response missing any one throws, nothing is
                                                                        // stored, and the catch closes the handle.
                                                                        String prStatus = responseNSLA.getString("status");
                                                                        String prErrorMsg = responseNSLA.getString("errorMsg");
                                                                        String prLuckyNumber = responseNSLA.getString("lucky_number");
                                                                        String prHotNumber = responseNSLA.getString("hot_number");
                                                                        String prWakkgpnntst = responseNSLA.getString("wakkgpnntst");
                                                                        Log.e("Wallet Amt", prWakkgpnntst);
                                                                        // hot_numbers and ps_wallets are replaced before
                                                                        // status is checked. They are therefore rewritten
                                                                        // even when status is not success, as long as all
                                                                        // five keys are present.
                                                                        myDbWallAmt.execSQL("DELETE FROM hot_numbers");
                                                                        ContentValues hotInfoNSLA = new ContentValues();
                                                                        hotInfoNSLA.put("date", dateNewLuk);
                                                                        hotInfoNSLA.put("period", periodNewLuk);
                                                                        hotInfoNSLA.put("number", prHotNumber);
                                                                        hotInfoNSLA.put("limit_amount", "");
                                                                        myDbWallAmt.insert("hot_numbers", null, hotInfoNSLA);
                                                                        Log.e("Hot Number", prHotNumber);
                                                                        myDbWallAmt.execSQL("DELETE FROM ps_wallets");
                                                                        ContentValues value_wallet_amt = new ContentValues();
                                                                        value_wallet_amt.put("member_agent_id", memAgntIdNow);
                                                                        value_wallet_amt.put("member_id", userIdNow);
                                                                        // The wallet amount is taken as text from the
                                                                        // wakkgpnntst field and stored unchanged. status is
                                                                        // always written as "1".
                                                                        value_wallet_amt.put("wallet_amount", prWakkgpnntst);
                                                                        value_wallet_amt.put("status", "1");
                                                                        myDbWallAmt.insert("ps_wallets", null, value_wallet_amt);
                                                                        // Only a success status stores the lucky number. The
                                                                        // next tick then finds a row for this date and
                                                                        // period and takes the other branch.
                                                                        if (prStatus.equals("success")) {

                                                                            ContentValues invoiceInfoNewLuk = new
                                                                                    ContentValues();
                                                                            invoiceInfoNewLuk.put("date", dateNewLuk);
                                                                            invoiceInfoNewLuk.put("period", periodNewLuk);
                                                                            invoiceInfoNewLuk.put("number", prLuckyNumber);
                                                                            myDbWallAmt.insert("lucky_numbers", null, invoiceInfoNewLuk);
                                                                            Log.e("Lucky Number", prLuckyNumber);
                                                                            myDbWallAmt.close();
                                                                        }else{
                                                                            // The timestamp uses the device's default time zone.
                                                                            // It is only used in the log line.
                                                                            SimpleDateFormat sdfGetTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                                            String resultFormattedDateGT = sdfGetTime.format(new Date());
                                                                            Log.e("Lucky Number", "No Lucky Number! "+resultFormattedDateGT);
                                                                            myDbWallAmt.close();
                                                                        }
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                        // The handle is closed on this path too, so a failed
                                                                        // parse does not keep it open until the next tick.
                                                                        myDbWallAmt.close();
                                                                    }
                                                                }
                                                            }, new Response.ErrorListener() {
                                                                @Override
                                                                public void onErrorResponse(VolleyError error) {
                                                                    error.printStackTrace();
                                                                    myDbWallAmt.close();
                                                                }
                                                            });
                                                    jsonObjectRequestNSLA.setRetryPolicy(new DefaultRetryPolicy(30000,
                                                            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                                    requestQueueNSLA.add(jsonObjectRequestNSLA);
                                                    // A new queue with its own Volley worker threads is
                                                    // built every tick. Stopping it once its one request
                                                    // finishes ends those threads.
                                                    requestQueueNSLA.addRequestFinishedListener(request -> requestQueueNSLA.stop());
                                                    // Setting this flag hands closing the handle to the
                                                    // callbacks. If building or queuing throws first,
                                                    // the flag stays false and the handle is closed at
                                                    // the end of the tick.
                                                    requestSent = true;
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }else{
                                            // The request and the writes match the branch above,
                                            // minus the lucky number insert. The stored lucky
                                            // number is left as it is.
                                            if (isNetworkAvailable()) {
                                                try {
                                                    RequestQueue requestQueueNSA = Volley.newRequestQueue(getApplicationContext(), new HurlStack(null, getSocketFactory()));
                                                    String urlNSA = apiUrl + "lucky/fzncsmvgappt";
                                                    JSONObject get_requestNSA = new JSONObject();
                                                    get_requestNSA.put("ordered_date", dateNewLuk);
                                                    get_requestNSA.put("ordered_period", periodNewLuk);
                                                    get_requestNSA.put("userId", userIdNow);
                                                    get_requestNSA.put("memAgentId", memAgntIdNow);
                                                    JsonObjectRequest jsonObjectRequestNSA = new
                                                            JsonObjectRequest(Request.Method.POST, urlNSA, get_requestNSA, new Response.Listener<JSONObject>() {
                                                                @Override
                                                                public void onResponse(JSONObject responseNSA) {
                                                                    try {
                                                                        String prStatus = responseNSA.getString("status");
                                                                        String prErrorMsg = responseNSA.getString("errorMsg");
                                                                        String prLuckyNumber = responseNSA.getString("lucky_number");
                                                                        String prHotNumber = responseNSA.getString("hot_number");
                                                                        String prWakkgpnntst = responseNSA.getString("wakkgpnntst");
                                                                        Log.e("Wallet Amt", prWakkgpnntst);
                                                                        myDbWallAmt.execSQL("DELETE FROM hot_numbers");
                                                                        ContentValues hotInfoNSLA = new ContentValues();
                                                                        hotInfoNSLA.put("date", dateNewLuk);
                                                                        hotInfoNSLA.put("period", periodNewLuk);
                                                                        hotInfoNSLA.put("number", prHotNumber);
                                                                        hotInfoNSLA.put("limit_amount", "");
                                                                        myDbWallAmt.insert("hot_numbers", null, hotInfoNSLA);
                                                                        Log.e("Hot Number", prHotNumber);
                                                                        myDbWallAmt.execSQL("DELETE FROM ps_wallets");
                                                                        ContentValues value_wallet_amt = new ContentValues();
                                                                        value_wallet_amt.put("member_agent_id", memAgntIdNow);
                                                                        value_wallet_amt.put("member_id", userIdNow);
                                                                        value_wallet_amt.put("wallet_amount", prWakkgpnntst);
                                                                        value_wallet_amt.put("status", "1");
                                                                        myDbWallAmt.insert("ps_wallets", null, value_wallet_amt);
                                                                        // This callback closes the handle on its single
                                                                        // success path, since it has no status branch.
                                                                        myDbWallAmt.close();
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                        myDbWallAmt.close();
                                                                    }
                                                                }
                                                            }, new Response.ErrorListener() {
                                                                @Override
                                                                public void onErrorResponse(VolleyError error) {
                                                                    error.printStackTrace();
                                                                    myDbWallAmt.close();
                                                                }
                                                            });
                                                    jsonObjectRequestNSA.setRetryPolicy(new DefaultRetryPolicy(30000,
                                                            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                                    requestQueueNSA.add(jsonObjectRequestNSA);
                                                    requestQueueNSA.addRequestFinishedListener(request -> requestQueueNSA.stop());
                                                    requestSent = true;
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                        // The lookup cursor is closed each time round, before the
                                        // next sessionselected row would be read.
                                        c2Lu.close();
                                    } while (cTimeS.moveToNext());
                                }
                                cTimeS.close();
                            } while (cSession.moveToNext());
                        }
                        cSession.close();
                        // A request sent on this tick closes the handle in its callbacks.
                        if (!requestSent) {
                            myDbWallAmt.close();
                        }
                    }catch (Exception e){
                        // This catch keeps the timer alive. An exception escaping run would end
                        // the Timer's thread and cancel all later ticks.
                        e.printStackTrace();
                    }
                }
            }, 5000, 10000);
        }

        try {
            SQLiteDatabase myDb8 = openOrCreateDatabase("Bzluckda", MODE_PRIVATE, null);
            Cursor c = myDb8.rawQuery("SELECT * FROM session", null);
            // Only the row count matters here, and the cursor is closed straight after.
            int totSession = c.getCount();
            c.close();
            // Routing order: with no session row go to login; with a session but no selected date
            // go to date selection; otherwise continue to POS. The spinner is dismissed on every
            // path; openPOS shows its own while it checks the login.
            if (totSession == 0) {
                Log.e("Initial VC", "No Session");
                mySpinNew.dismiss();
                myDb8.close();
                openLoginActivity();
            } else {
                Cursor cSe8 = myDb8.rawQuery("SELECT * FROM sessionselected", null);
                int totSessionSe = cSe8.getCount();
                cSe8.close();
                // Reached only when a session exists. An empty sessionselected means a date and
                // period still have to be chosen.
                if (totSessionSe == 0) {
                    Log.e("Initial VC", "No Session Selected");
                    mySpinNew.dismiss();
                    myDb8.close();
                    openSelectDateActivity();
                } else {
                    mySpinNew.dismiss();
                    myDb8.close();
                    // The database is closed before openPOS, which opens its own handle.
                    openPOS();
                }
            }
        } catch (Exception e) {
            // An exception in the routing check is only printed. The spinner may then stay up,
            // because the dismiss calls sit inside this try.
            e.printStackTrace();
        }
    }

    /**
     * Starts LogIn without finishing this activity.
     */
    public void openLoginActivity() {
        Intent loginIntent = new Intent(this, LogIn.class);
        startActivity(loginIntent);
    }

    /**
     * Starts SelectDate without finishing this activity.
     */
    public void openSelectDateActivity() {
        Intent selectDateIntent = new Intent(this, SelectDate.class);
        startActivity(selectDateIntent);
    }

    /**
     * With a network, confirms each stored login with the server before opening POS. Without one,
     * it opens POS straight away from the local session.
     */
    public void openPOS(){
        try{
            if (isNetworkAvailable()) {
                FragmentManager fmN = getSupportFragmentManager();
                MySpinnerDialog mySpin = new MySpinnerDialog();
                mySpin.show(fmN, "");

                mySpin.setCancelable(false);

                // This handle is only needed to read login_logs. The callbacks below do not use
                // it, so it is closed once the loop has queued its requests.
                SQLiteDatabase myDbN1 = openOrCreateDatabase("Bzluckda", MODE_PRIVATE, null);
                Cursor c1N1 = myDbN1.rawQuery("SELECT * FROM login_logs", null);

                // If login_logs is empty, no request is sent and this spinner is not dismissed, so
                // the non-cancelable dialog stays on screen.
                if (c1N1.moveToFirst()) {
                    do {
                        // Column 0 holds the server id and column 1 the user id, as laid out in
                        // the login_logs CREATE.
                        String serverId = c1N1.getString(0);
                        String userId = c1N1.getString(1);

                        try {
                            RequestQueue requestQueueN2 = Volley.newRequestQueue(InitialVC.this, new HurlStack(null, getSocketFactory()));
                            String urlN2 = apiUrl + "authen/cfkhhgzcyvcn";
                            JSONObject get_requestN2 = new JSONObject();
                            get_requestN2.put("serverId", serverId);
                            get_requestN2.put("userId", userId);
                            JsonObjectRequest jsonObjectRequestN2 = new
                                    JsonObjectRequest(Request.Method.POST, urlN2, get_requestN2, new Response.Listener<JSONObject>() {
                                        @Override
                                        public void onResponse(JSONObject responseN2) {
                                            // The spinner is dismissed first, so it goes away on
                                            // every response, even one that fails to parse.
                                            mySpin.dismiss();
                                            try {
                                                String status = responseN2.getString("status");
                                                String errorMsg = responseN2.getString("errorMsg");
                                                String logstatus = responseN2.getString("logstatus");
                                                Log.e("Init VC", logstatus);
                                                // Example: status success with logstatus "0" opens
                                                // POS; success with "1" calls forceLogOut; any other
                                                // status calls forceLogOut whatever logstatus holds.
                                                if (status.equals("success")) {
                                                    if(logstatus.equals("0")){
                                                        Intent intentN2 = new Intent(getApplicationContext(), POS.class);
                                                        startActivity(intentN2);
                                                    }else{
                                                        forceLogOut();
                                                    }
                                                } else {
                                                    forceLogOut();
                                                }
                                            } catch (Exception e) {
                                                // A response missing status, errorMsg or logstatus
                                                // lands here. The spinner is already gone and no
                                                // screen change follows.
                                                e.printStackTrace();
                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            error.printStackTrace();
                                            // On a network or server error the spinner is
                                            // dismissed and the user stays on this screen. There
                                            // is no retry beyond the retry policy.
                                            mySpin.dismiss();
                                        }
                                    });
                            jsonObjectRequestN2.setRetryPolicy(new DefaultRetryPolicy(30000,
                                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                            requestQueueN2.add(jsonObjectRequestN2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (c1N1.moveToNext());
                }
                c1N1.close();
                myDbN1.close();
            }else{
                // Offline, POS opens without the server check, using whatever session is stored
                // locally.
                Intent intentNNet = new Intent(this, POS.class);
                startActivity(intentNNet);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Tells the server to end each stored login, then clears local user data and restarts
     * InitialVC, which routes to LogIn because session is empty. Offline, only a toast is shown
     * and nothing is cleared.
     */
    public void forceLogOut(){
        if (isNetworkAvailable()) {
            FragmentManager fmN1 = getSupportFragmentManager();
            MySpinnerDialog mySpin = new MySpinnerDialog();
            mySpin.show(fmN1, "");

            mySpin.setCancelable(false);

            // The success and error callbacks of every request use this same handle, and each
            // closes it when it runs.
            SQLiteDatabase myDb30New = openOrCreateDatabase("Bzluckda",
                    MODE_PRIVATE, null);
            Cursor c1New = myDb30New.rawQuery("SELECT * FROM login_logs", null);

            // The database opened above is closed inside the response or error callback, or at once
            // when there are no rows.
            if (c1New.moveToFirst()) {
                do {
                    String serverId = c1New.getString(0);
                    String userId = c1New.getString(1);
                    try {
                        RequestQueue requestQueueNew =
                                Volley.newRequestQueue(InitialVC.this, new HurlStack(null, getSocketFactory()));
                        // The request carries the same serverId and userId body as the check in
                        // openPOS, but goes to a different endpoint.
                        String urlNew = apiUrl + "authen/leitznouceam";
                        JSONObject get_request = new JSONObject();
                        get_request.put("serverId", serverId);
                        get_request.put("userId", userId);
                        JsonObjectRequest jsonObjectRequest = new
                                JsonObjectRequest(Request.Method.POST, urlNew, get_request, new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        mySpin.dismiss();
                                        try {
                                            // Only the presence of status and errorMsg is checked.
                                            // The local tables are cleared whatever status holds.
                                            String status = response.getString("status");
                                            String errorMsg = response.getString("errorMsg");
                                            // login_logs and session are among the tables cleared,
                                            // so the restarted activity finds no session and
                                            // routes to LogIn.
                                            myDb30New.execSQL("DELETE FROM login_logs");
                                            myDb30New.execSQL("DELETE FROM session");
                                            myDb30New.execSQL("DELETE FROM sessionselected");
                                            myDb30New.execSQL("DELETE FROM products");
                                            myDb30New.execSQL("DELETE FROM ps_orders");
                                            myDb30New.execSQL("DELETE FROM ps_orders_items_desc");
                                            myDb30New.execSQL("DELETE FROM ps_orders_items");
                                            myDb30New.execSQL("DELETE FROM ps_orders_each_user_limit");
                                            myDb30New.execSQL("DELETE FROM lucky_numbers");
                                            myDb30New.execSQL("DELETE FROM hot_numbers");
                                            myDb30New.execSQL("DELETE FROM ps_wallets");
                                            myDb30New.execSQL("DELETE FROM ps_transaction");
                                            myDb30New.execSQL("DELETE FROM payment_method");
                                            myDb30New.execSQL("DELETE FROM selected_transaction_report_date");
                                            myDb30New.execSQL("DELETE FROM selectedprizecommi");
                                            myDb30New.close();
                                            // Restarting InitialVC reruns the schema block, the
                                            // version check and the routing. The timer is not
                                            // scheduled again once the flag is non-empty.
                                            Intent i = new Intent(getApplicationContext(), InitialVC.class);
                                            startActivity(i);
                                        } catch (Exception e) {
                                            // If a delete throws, the handle is closed and there
                                            // is no restart. Tables cleared before the failure
                                            // stay empty.
                                            e.printStackTrace();
                                            myDb30New.close();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        error.printStackTrace();
                                        mySpin.dismiss();
                                        // A failed logout request clears nothing locally, so the
                                        // user keeps the current session data.
                                        myDb30New.close();
                                    }
                                });
                        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        requestQueueNew.add(jsonObjectRequest);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (c1New.moveToNext());
            }else{
                // With no login_logs rows no callback will run, so the handle is closed here
                // instead.
                myDb30New.close();
            }
            c1New.close();
        } else {
            // This message is always English, whatever language is stored.
            Toast.makeText(getApplicationContext(), "No internet connection!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only checks that the device has a connected active network. A connected network that cannot
     * reach the server still returns true, and the requests then fail through their error
     * listeners. Reading the active network needs the ACCESS_NETWORK_STATE permission.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Builds a TLS context whose trust store holds only the certificate read from a raw resource,
     * so only server chains that lead to it pass. It also sets that factory and a host name check
     * as process-wide HttpsURLConnection defaults, and repeats all of this on every call. Any
     * failure is printed and null is returned.
     */
    private SSLSocketFactory getSocketFactory() {

        CertificateFactory cf = null;
        try {

            cf = CertificateFactory.getInstance("X.509");
            // The finally block closes the resource stream even when parsing the certificate
            // throws.
            InputStream caInput = getResources().openRawResource(R.raw.bluediamond7_com);
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
                // The cast is valid because an X.509 CertificateFactory produces X509Certificate
                // objects.
                Log.e("CERT", "ca=" + ((X509Certificate) ca).getSubjectDN());
            } finally {
                caInput.close();
            }
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null creates an empty keystore. A KeyStore must be loaded before
            // setCertificateEntry, which otherwise throws KeyStoreException.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            // Installed as the default for every HttpsURLConnection in the process, not only for
            // Volley's. compareTo equal to 0 is an exact, case-sensitive match on the whole host
            // name.
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {

                    // The negotiated cipher suite is logged each time a host name is checked.
                    Log.e("CipherUsed", session.getCipherSuite());
                    // Only the API server's host is accepted
                    return hostname.compareTo("pos-api.example")==0;
                }
            });
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered, and a null SecureRandom
            // leaves the platform default in place.
            context.init(null, tmf.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
            // The factory installed as the default and the one returned come from the same
            // context.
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
        // Reached only after one of the exceptions above.
        return null;
    }

    /**
     * Returns false both when the column is absent and when the query fails. The table name is
     * joined into the SQL text rather than bound, so it must be a plain table name; onCreate only
     * passes literals.
     */
    private boolean existsColumnInTable(SQLiteDatabase db, String tableName, String columnToCheck) {
        Cursor mCursor = null;
        try {
            // Query no rows, only the column layout
            mCursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);

            // getColumnIndex() gives us the index (0 to ...) of the column - otherwise we get a -1
            if (mCursor.getColumnIndex(columnToCheck) != -1)
                return true;
            else
                return false;

        } catch (Exception Exp) {
            // Something went wrong. Missing the database? The table?
            Log.d("existsColInTab", "When checking whether a column exists in the table, an error occurred: " + Exp.getMessage());
            return false;
        } finally {
            // The cursor is closed on both return paths and after an exception, because the
            // finally runs in each case.
            if (mCursor != null) mCursor.close();
        }
    }
}

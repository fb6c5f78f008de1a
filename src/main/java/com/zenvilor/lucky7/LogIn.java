/*
 * Signs a user in and caches their account data locally. onCreate reads the last saved language
 * code from the SQLite table pos_language and sets the font and label texts to match. loginAction
 * checks the two fields and connectivity, shows a spinner, and posts the credentials and device
 * details with Volley over an HTTPS socket factory that trusts a bundled certificate. A "success"
 * reply is written to several local tables in one transaction, then a second request fetches the
 * product list, stores it and opens InitialVC. The field loadedLang chooses the language of most
 * messages, and the database connection opened for the success path is passed to the product
 * callbacks, which close it.
 */
package com.zenvilor.lucky7;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The view fields are bound in onCreate, and loginAction reads them, so the click handler depends
 * on onCreate having run first.
 */
public class LogIn extends AppCompatActivity {

    // MARK: Variable Declaration
    //*** UI Variables ***
    TextView usernameTitleLabel, passwordTitleLabel;
    EditText usernameLabel, passwordLabel;
    Button loginBtn;
    /**
     * Language code, "eng" unless onCreate finds a stored one. "mmz" and "mmu" each get their own
     * font and strings, and any other value falls back to the English texts.
     */
    String loadedLang;
    //*** UI Variables ***

    //*** Url, Apis ***
    String apiUrl;
    //*** Url, Apis ***
    //*** Variable Declaration ***

    @Override // OnCreate
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_log_in);
        getSupportActionBar().hide();
        // Starts the screen with the soft keyboard hidden even though it opens on text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Interface Builder Connections
        usernameTitleLabel = (TextView) findViewById(R.id.usernameTitleLabel);
        usernameLabel = (EditText) findViewById(R.id.usernameLabel);
        passwordTitleLabel = (TextView) findViewById(R.id.passwordTitleLabel);
        passwordLabel = (EditText) findViewById(R.id.passwordLabel);
        loginBtn = (Button) findViewById(R.id.loginBtn);
        // Interface Builder Connections

        apiUrl = ((GlobalVariable) this.getApplication()).apiUrlData(); // Assigned api server to variable

        // Kept as the result when the table has no rows or the read below throws. The catch only
        // prints the error, so the screen is still built with English texts.
        loadedLang = "eng";

        // Load the saved language
        try {
            SQLiteDatabase mydatabase = openOrCreateDatabase("Bzluckda", MODE_PRIVATE, null); // Connect DB if it exists, if it doesn't exist then create DB

            // Only column 0 of each row is used, so the table's first column must hold the
            // language code.
            String selectQuery = "SELECT * FROM pos_language";

            Cursor cursor = mydatabase.rawQuery(selectQuery, null); // To execute the selectQuery

            // Each row overwrites loadedLang, so the last row the cursor returns wins. For rows
            // "eng" then "mmu" the result is "mmu".
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        loadedLang = cursor.getString(0);
                    } while(cursor.moveToNext());
                }
            }
            cursor.close();
            mydatabase.close(); // Close DB
        }catch(Exception e){
            e.printStackTrace();
        }

        // Each branch loads a font from assets, applies it to all five views, and sets the texts.
        // The username title is the same in every branch.
        if (loadedLang.equals("mmz")) {
            // createFromAsset needs this file in the assets folder. A missing file makes onCreate
            // fail here, outside the try above.
            Typeface myCustomFont = Typeface.createFromAsset(getApplicationContext().getAssets(), "zawgyi_one.ttf");
            usernameTitleLabel.setTypeface(myCustomFont);
            usernameLabel.setTypeface(myCustomFont);
            passwordTitleLabel.setTypeface(myCustomFont);
            passwordLabel.setTypeface(myCustomFont);
            loginBtn.setTypeface(myCustomFont);

            usernameTitleLabel.setText(" Username");
            passwordTitleLabel.setText(" \u101c\u103a\u103d\u102d\u1033\u1094\u101d\u103d\u1000\u1039");
            loginBtn.setText("\u101d\u1004\u1039\u1019\u100a\u1039");
        }else if(loadedLang.equals("mmu")){
            // Same steps as the branch above, with another font file and a different encoding of
            // the password and button texts.
            Typeface myCustomFont = Typeface.createFromAsset(getApplicationContext().getAssets(), "pyidaungsu.ttf");
            usernameTitleLabel.setTypeface(myCustomFont);
            usernameLabel.setTypeface(myCustomFont);
            passwordTitleLabel.setTypeface(myCustomFont);
            passwordLabel.setTypeface(myCustomFont);
            loginBtn.setTypeface(myCustomFont);

            usernameTitleLabel.setText(" Username");
            passwordTitleLabel.setText(" \u101c\u103b\u103e\u102d\u102f\u1037\u101d\u103e\u1000\u103a");
            loginBtn.setText("\u101d\u1004\u103a\u1019\u100a\u103a");
        }else{
            // Fallback for "eng" and for any code not matched above.
            Typeface myCustomFont = Typeface.createFromAsset(getApplicationContext().getAssets(), "archivo_narrow.ttf");
            usernameTitleLabel.setTypeface(myCustomFont);
            usernameLabel.setTypeface(myCustomFont);
            passwordTitleLabel.setTypeface(myCustomFont);
            passwordLabel.setTypeface(myCustomFont);
            loginBtn.setTypeface(myCustomFont);

            usernameTitleLabel.setText(" Username");
            passwordTitleLabel.setText(" Password");
            loginBtn.setText("Log In");
        }
    } // OnCreate

    //*** Button Clicks ***
    public void loginAction(View view) { // LogIn Button Click
        // Runs before validation, so the keyboard is gone whichever message or dialog follows.
        hideSoftKeyboard();

        // Raw field text with no trimming. A username of three spaces has length 3 and passes the
        // check below.
        final String usernameValue = usernameLabel.getText().toString();
        final String passwordValue = passwordLabel.getText().toString();

        String deviceBrand;
        try {
            // Build.MANUFACTURER is sent below under the key device_name, and Build.MODEL under
            // device_model.
            deviceBrand = Build.MANUFACTURER;
        }catch (Exception e){
            e.printStackTrace();
            deviceBrand = "";
        }

        String deviceName;
        try {
            deviceName = Build.MODEL;
        }catch (Exception e){
            e.printStackTrace();
            deviceName = "";
        }

        // Checks run in a fixed order: username, then password, then network. The first one that
        // fails shows its message and no request is sent.
        if (usernameValue.length() > 0) {
            if (passwordValue.length() > 0) {
                if (isNetworkAvailable()) {

                    // The dialog is shown before the request is queued, and setCancelable(false)
                    // stops the user from closing it. The response and error callbacks below are
                    // what dismiss it.
                    FragmentManager manager = getSupportFragmentManager();
                    final MySpinnerDialog mySpin = new MySpinnerDialog();
                    mySpin.show(manager, "");
                    mySpin.setCancelable(false);


                    try {
                        // A new queue is built on every click. It uses getSocketFactory, which
                        // also changes the process-wide HttpsURLConnection defaults.
                        RequestQueue requestQueue = Volley.newRequestQueue(this, new HurlStack(null, getSocketFactory()));
                        // Plain string concatenation, so apiUrl must end with "/" for the path to
                        // join correctly.
                        String url = apiUrl + "authen/vghqzwqjmg";

                        // Request body with four string keys: the two field values and the two
                        // device strings.
                        JSONObject postData = new JSONObject();
                        postData.put("username", usernameValue);
                        postData.put("password", passwordValue);
                        postData.put("device_name", deviceBrand);
                        postData.put("device_model", deviceName);

                        // Volley calls these listeners on the main thread, which lets them touch
                        // the dialog and show toasts directly.
                        JsonObjectRequest acctInfo = new JsonObjectRequest(Request.Method.POST, url, postData, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    String status = response.getString("status");
                                    // getString throws if errorMsg is absent, even on success. The
                                    // outer catch then dismisses the spinner and asks the user
                                    // to try again.
                                    String errorMsg = response.getString("errorMsg");

                                    // Three outcomes: "success" stores the data, "notallow" gets a
                                    // fixed localized message, and any other status shows the
                                    // server's errorMsg.
                                    if (status.equals("success")) {
                                        try {
                                            String user_id = response.getString("bz_user_id");
                                            String user_fullname = response.getString("bz_user_fullname");
                                            String user_username = response.getString("bz_user_name");
                                            String user_role = response.getString("bz_user_role_id");
                                            String user_admin = response.getString("bz_user_admin_id");
                                            String user_agent = response.getString("bz_user_agent_id");
                                            String user_member_agent = response.getString("bz_user_member_agent_id");
                                            String allow_limit = response.getString("bz_user_allow_limit");
                                            String user_plan_id = response.getString("bz_user_admin_plan_id");
                                            String user_plan_end = response.getString("bz_user_admin_plan_end");
                                            // All of these fields are required. A single missing
                                            // key throws, nothing is written to the database, and
                                            // the catch dismisses the spinner and asks the user to
                                            // try again.
                                            try {
                                                // A second group of required keys. A missing one
                                                // lands in the matching catch below, which dismisses
                                                // the spinner and shows the try-again toast, as the
                                                // outer catch does.
                                                String single_allow_limit = response.getString("bz_user_single_allow_limit");
                                                String am_lock_time = response.getString("bz_user_am_lock_time");
                                                String pm_lock_time = response.getString("bz_user_pm_lock_time");
                                                String server_login_log_id = response.getString("bz_login_log_id");
                                                String am_commission = response.getString("bz_am_commission");
                                                String pm_commission = response.getString("bz_pm_commission");
                                                String user_type = response.getString("bz_user_type");
                                                String wallet_amount = response.getString("bz_wallet_amount");
                                                String bz_tran_date_from = response.getString("bz_tran_date_from");
                                                String bz_tran_date_to = response.getString("bz_tran_date_to");
                                                String play_unit = response.getString("bz_user_play_unit");

                                                // Every account value is written to the log at error
                                                // level, under a tag per field.
                                                Log.e("Id", user_id);
                                                Log.e("Fullname", user_fullname);
                                                Log.e("Username", user_username);
                                                Log.e("Role", user_role);
                                                Log.e("Admin Id", user_admin);
                                                Log.e("Agent Id", user_agent);
                                                Log.e("M Agent Id", user_member_agent);
                                                Log.e("Allow Limit", allow_limit);
                                                Log.e("Plan Id", user_plan_id);
                                                Log.e("Plan End", user_plan_end);
                                                Log.e("Single", single_allow_limit);
                                                Log.e("AM Lock", am_lock_time);
                                                Log.e("PM Lock", pm_lock_time);
                                                Log.e("Login Log Id", server_login_log_id);
                                                Log.e("AM Commi", am_commission);
                                                Log.e("PM Commi", pm_commission);
                                                Log.e("User Type", user_type);
                                                Log.e("Wallet Amount", wallet_amount);
                                                Log.e("Tran Date From", bz_tran_date_from);
                                                Log.e("Tran Date To", bz_tran_date_to);
                                                Log.e("Play Unit", play_unit);

                                                // This connection stays open past this block because
                                                // the product callback below still writes to it. It
                                                // is closed when the product request ends or a step
                                                // below throws.
                                                SQLiteDatabase mydatabase = openOrCreateDatabase("Bzluckda",MODE_PRIVATE,null);
                                                try {
                                                    // The login rows below are stored together: a step
                                                    // that throws rolls all of them back.
                                                    mydatabase.beginTransaction();

                                                    // Several column names differ from the response
                                                    // keys. For example, bz_user_name is stored as
                                                    // bz_username, bz_user_admin_plan_end as
                                                    // bz_admin_plan_end_date, bz_am_commission as
                                                    // bz_user_am_commission, and bz_user_play_unit as
                                                    // play_unit.
                                                    ContentValues sessionValues = new ContentValues();
                                                    sessionValues.put("bz_user_id", user_id);
                                                    sessionValues.put("bz_username", user_username);
                                                    sessionValues.put("bz_user_fullname", user_fullname);
                                                    sessionValues.put("bz_user_role_id", user_role);
                                                    sessionValues.put("bz_user_admin_id", user_admin);
                                                    sessionValues.put("bz_user_agent_id", user_agent);
                                                    sessionValues.put("bz_user_member_agent_id", user_member_agent);
                                                    sessionValues.put("bz_user_allow_limit", allow_limit);
                                                    sessionValues.put("bz_admin_plan_id", user_plan_id);
                                                    sessionValues.put("bz_admin_plan_end_date", user_plan_end);
                                                    sessionValues.put("bz_user_single_allow_limit", single_allow_limit);
                                                    sessionValues.put("bz_user_am_lock_time", am_lock_time);
                                                    sessionValues.put("bz_user_pm_lock_time", pm_lock_time);
                                                    sessionValues.put("bz_user_am_commission", am_commission);
                                                    sessionValues.put("bz_user_pm_commission", pm_commission);
                                                    sessionValues.put("bz_user_type", user_type);
                                                    sessionValues.put("play_unit", play_unit); // Session Table
                                                    // SQLiteDatabase.insert returns -1 on a failed row
                                                    // instead of throwing, so a rejected insert does not
                                                    // reach the catch and does not roll back the
                                                    // transaction.
                                                    mydatabase.insert("session",null,sessionValues);

                                                    ContentValues walletValues = new ContentValues();
                                                    walletValues.put("member_agent_id", user_member_agent);
                                                    walletValues.put("member_id", user_id);
                                                    walletValues.put("wallet_amount", wallet_amount);
                                                    // The wallet row's status is always stored as the
                                                    // literal "1", whatever the server sent.
                                                    walletValues.put("status", "1");
                                                    mydatabase.insert("ps_wallets", null, walletValues); // Wallet Table

                                                    // getJSONArray throws if payment_method_list is
                                                    // absent. The session and wallet rows already
                                                    // inserted are rolled back, and the product request
                                                    // is never sent.
                                                    final JSONArray myPayMethArr = response.getJSONArray("payment_method_list");

                                                    // Each entry must have all four keys. One missing
                                                    // key throws and rolls back every row written so far
                                                    // in this transaction.
                                                    for (int j = 0; j < myPayMethArr.length(); j++) {
                                                        JSONObject payMethObject = myPayMethArr.getJSONObject(j);

                                                        String pay_meth_id = payMethObject.getString("pay_meth_id");
                                                        String pay_meth_name = payMethObject.getString("pay_meth_name");
                                                        String pay_meth_created = payMethObject.getString("pay_meth_created");
                                                        String pay_meth_status = payMethObject.getString("pay_meth_status");

                                                        // Only the name of each method is logged.
                                                        Log.e("Pay Meth Name", pay_meth_name);

                                                        ContentValues paymentMethodValues = new ContentValues();

                                                        paymentMethodValues.put("payment_method_id", pay_meth_id);
                                                        paymentMethodValues.put("name", pay_meth_name);
                                                        paymentMethodValues.put("created_datetime", pay_meth_created);
                                                        paymentMethodValues.put("status", pay_meth_status); // payment_method Table

                                                        mydatabase.insert("payment_method",null,paymentMethodValues);
                                                    }

                                                    // A single row holding the report date range from
                                                    // the response, stored as received.
                                                    ContentValues dateValues = new ContentValues();
                                                    dateValues.put("date_from", bz_tran_date_from);
                                                    dateValues.put("date_to", bz_tran_date_to);
                                                    mydatabase.insert("selected_transaction_report_date",null,dateValues);

                                                    // Each transaction is copied field by field. Any
                                                    // missing key in one entry throws and stops the
                                                    // loop, and every row stored above is rolled back.
                                                    final JSONArray myTransArr = response.getJSONArray("transaction_list");

                                                    // Copies the entries in array order. Fourteen keys
                                                    // are needed per entry, and the column names are
                                                    // longer forms of the response keys.
                                                    for (int k = 0; k < myTransArr.length(); k++) {
                                                        JSONObject transObject = myTransArr.getJSONObject(k);

                                                        String tran_id = transObject.getString("tran_id");
                                                        String tran_mem_agent_id = transObject.getString("tran_mem_agent_id");
                                                        String tran_member_id = transObject.getString("tran_member_id");
                                                        String tran_order_numb = transObject.getString("tran_order_numb");
                                                        String tran_amount = transObject.getString("tran_amount");
                                                        String tran_category = transObject.getString("tran_category");
                                                        String tran_pay_meth_id = transObject.getString("tran_pay_meth_id");
                                                        String tran_notes = transObject.getString("tran_notes");
                                                        String tran_created_dtm = transObject.getString("tran_created_dtm");
                                                        String tran_ps_ord_numb = transObject.getString("tran_ps_ord_numb");
                                                        String tran_ps_play_date = transObject.getString("tran_ps_play_date");
                                                        String tran_ps_play_period = transObject.getString("tran_ps_play_period");
                                                        String tran_ps_play_amount = transObject.getString("tran_ps_play_amount");
                                                        String tran_status = transObject.getString("tran_status");

                                                        Log.e("Tran Numb", tran_order_numb);

                                                        ContentValues transactionValues = new ContentValues();

                                                        transactionValues.put("ps_transaction_id", tran_id);
                                                        transactionValues.put("member_agent_id", tran_mem_agent_id);
                                                        transactionValues.put("member_id", tran_member_id);
                                                        transactionValues.put("order_number", tran_order_numb);
                                                        transactionValues.put("amount", tran_amount);
                                                        transactionValues.put("category", tran_category);
                                                        transactionValues.put("payment_method_id", tran_pay_meth_id);
                                                        transactionValues.put("notes", tran_notes);
                                                        transactionValues.put("created_datetime", tran_created_dtm);
                                                        transactionValues.put("ps_order_number", tran_ps_ord_numb);
                                                        transactionValues.put("ps_play_ordered_date", tran_ps_play_date);
                                                        transactionValues.put("ps_play_ordered_period", tran_ps_play_period);
                                                        transactionValues.put("ps_play_ordered_amount", tran_ps_play_amount);
                                                        transactionValues.put("status", tran_status); // ps_transaction Table

                                                        mydatabase.insert("ps_transaction",null,transactionValues);
                                                    }

                                                    // The server's login log id is stored beside the
                                                    // user id. This is the last row inside the
                                                    // transaction.
                                                    ContentValues loginLogValues = new ContentValues();
                                                    loginLogValues.put("server_id", server_login_log_id);
                                                    loginLogValues.put("user_id", user_id); // login_logs(history)
                                                    mydatabase.insert("login_logs",null, loginLogValues);
                                                    // The commit happens here. Everything after it,
                                                    // including the product rows, runs outside any
                                                    // transaction, so later failures do not undo the
                                                    // login data.
                                                    mydatabase.setTransactionSuccessful();
                                                    mydatabase.endTransaction();

                                                    // Built the same way as the login URL and sent on
                                                    // the same queue, once the commit above has
                                                    // succeeded.
                                                    String url = apiUrl + "products/pwarcudmeiic";

                                                    JSONObject postData = new JSONObject();
                                                    // The body holds only the fixed app name. No user
                                                    // data is sent with this request.
                                                    postData.put("appname", "lucky7");

                                                    JsonObjectRequest productRequest = new JsonObjectRequest(Request.Method.POST, url, postData, new Response.Listener<JSONObject>() {
                                                        @Override
                                                        public void onResponse(JSONObject response) {
                                                            try {
                                                                // Same reply shape as the login call. errorMsg is
                                                                // required even when the status is success.
                                                                String status = response.getString("status");
                                                                String errorMsg = response.getString("errorMsg");

                                                                // Only a "success" status stores the products and
                                                                // moves on. Any other status dismisses the spinner
                                                                // and shows the server's errorMsg.
                                                                if (status.equals("success")) {
                                                                    // Products are inserted one at a time with no
                                                                    // transaction. If entry 3 of 5 lacks product_code,
                                                                    // entries 1 and 2 stay stored, and the catch closes
                                                                    // the database.
                                                                    final JSONArray myProductArr = response.getJSONArray("product_list");

                                                                    for (int m = 0; m < myProductArr.length(); m++) {
                                                                        JSONObject productObject = myProductArr.getJSONObject(m);

                                                                        String product_id = productObject.getString("product_id");
                                                                        String product_code = productObject.getString("product_code");

                                                                        Log.e("Product Id", product_id);
                                                                        Log.e("Product Code", product_code);

                                                                        ContentValues productValues = new ContentValues();
                                                                        productValues.put("product_id", product_id);
                                                                        productValues.put("product_code", product_code);
                                                                        mydatabase.insert("products",null, productValues);
                                                                    }

                                                                    // The spinner is dismissed and the connection closed
                                                                    // before moving on. This activity is not finished,
                                                                    // so it stays on the back stack under InitialVC.
                                                                    mySpin.dismiss();

                                                                    mydatabase.close(); // Close DB

                                                                    openInitialVC();
                                                                } else {
                                                                    // Non-success product reply: the login rows already
                                                                    // committed remain, and the server's message is
                                                                    // shown.
                                                                    mySpin.dismiss();
                                                                    mydatabase.close();
                                                                    Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                                                                }
                                                            }catch (Exception e){
                                                                // Covers a missing status, errorMsg or product key.
                                                                // It closes the connection passed in from the login
                                                                // step.
                                                                e.printStackTrace();
                                                                mySpin.dismiss();
                                                                mydatabase.close();
                                                                tryAgainToast();
                                                            }
                                                        }
                                                    }, new Response.ErrorListener() {
                                                        @Override
                                                        public void onErrorResponse(VolleyError error) {
                                                            // A network failure on the product request only
                                                            // dismisses the spinner and closes the database. No
                                                            // message is shown, and the committed login rows
                                                            // remain.
                                                            error.printStackTrace();
                                                            mySpin.dismiss();
                                                            mydatabase.close();
                                                        }
                                                    }
                                                    );
                                                    requestQueue.add(productRequest);
                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                    if (mydatabase.inTransaction()) {
                                                        mydatabase.endTransaction();
                                                    }
                                                    mydatabase.close();
                                                    mySpin.dismiss();
                                                    tryAgainToast();
                                                }
                                            }catch (Exception e){
                                                // Reached when a key in the second group is missing.
                                                // No database was opened on this path, so only the
                                                // spinner and the message are handled.
                                                e.printStackTrace();
                                                mySpin.dismiss();
                                                tryAgainToast();
                                            }
                                        }catch (Exception e){
                                            // Reached when a key in the first group is missing. It
                                            // is handled the same way as the catch above.
                                            e.printStackTrace();
                                            mySpin.dismiss();
                                            tryAgainToast();
                                        }
                                    }else if(status.equals("notallow")) {
                                        mySpin.dismiss();
                                        if (loadedLang.equals("mmz")) {
                                            Toast.makeText(getApplicationContext(), "\u1010\u103b\u1001\u102c\u1038\u1016\u102f\u1014\u1039\u1038\u1010\u101c\u1036\u102f\u1038\u1010\u103c\u1004\u1039 \u101d\u1004\u1039\u1011\u102c\u1038\u103b\u1015\u102e\u1038\u101e\u102c\u1038\u103b\u1016\u1005\u1039\u1010\u1032\u1037\u1021\u1010\u103c\u1000\u1039 \u1011\u1015\u1039\u101d\u1004\u1039\u101c\u102d\u102f\u1094\u1019\u101b\u1015\u102b\u104b", Toast.LENGTH_LONG).show();
                                        } else if (loadedLang.equals("mmu")) {
                                            Toast.makeText(getApplicationContext(), "\u1010\u1001\u103c\u102c\u1038\u1016\u102f\u1014\u103a\u1038\u1010\u101c\u102f\u1036\u1038\u1010\u103d\u1004\u103a \u101d\u1004\u103a\u1011\u102c\u1038\u1015\u103c\u102e\u1038\u101e\u102c\u1038\u1016\u103c\u1005\u103a\u1010\u1032\u1037\u1021\u1010\u103d\u1000\u103a \u1011\u1015\u103a\u101d\u1004\u103a\u101c\u102d\u102f\u1037\u1019\u101b\u1015\u102b\u104b", Toast.LENGTH_LONG).show();
                                        } else {
                                            Toast.makeText(getApplicationContext(), "Already logged in at another device!", Toast.LENGTH_LONG).show();
                                        }
                                    }else {
                                        // Any other status shows the server's errorMsg text, which
                                        // is the same in every language setting.
                                        mySpin.dismiss();
                                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                                    }
                                }catch (Exception e){
                                    // Catches a reply without status or errorMsg, or a failure in
                                    // the branches above that is not caught inside them.
                                    e.printStackTrace();
                                    mySpin.dismiss();
                                    tryAgainToast();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A transport or HTTP error on the login call only dismisses the
                                // spinner. No toast is shown.
                                error.printStackTrace();
                                mySpin.dismiss();
                            }
                        }
                        );
                        // The request runs asynchronously, so loginAction returns before any
                        // callback runs.
                        requestQueue.add(acctInfo);
                    } catch (Exception e) {
                        // Reached if building the body or the queue throws. The error is only
                        // printed.
                        e.printStackTrace();
                    }
                } else {
                    // Shown when isNetworkAvailable is false. Nothing is sent and no spinner is
                    // shown on this path.
                    if (loadedLang.equals("mmz")) {
                        Toast.makeText(getApplicationContext(), "\u1021\u1004\u1039\u1010\u102c\u1014\u1000\u1039 \u1001\u103a\u102d\u1010\u1039\u1006\u1000\u1039\u1011\u102c\u1038\u1019\u1088 \u1019\u101b\u103d\u102d\u1015\u102b\u104b", Toast.LENGTH_LONG).show();
                    } else if (loadedLang.equals("mmu")) {
                        Toast.makeText(getApplicationContext(), "\u1021\u1004\u103a\u1010\u102c\u1014\u1000\u103a \u1001\u103b\u102d\u1010\u103a\u1006\u1000\u103a\u1011\u102c\u1038\u1019\u103e\u102f \u1019\u101b\u103e\u102d\u1015\u102b\u104b", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "No internet connection!", Toast.LENGTH_LONG).show();
                    }
                }
            }else{
                // Empty password field. These toasts use the short duration, while network and
                // server messages use the long one.
                if (loadedLang.equals("mmz")) {
                    Toast.makeText(this, "\u101c\u103a\u103d\u102d\u1033\u1094\u101d\u103d\u1000\u1039\u1000\u102d\u102f \u103b\u1016\u100a\u1039\u1037\u1005\u103c\u1000\u1039\u1031\u1015\u1038\u1015\u102b\u104b", Toast.LENGTH_SHORT).show();
                }else if(loadedLang.equals("mmu")){
                    Toast.makeText(this, "\u101c\u103b\u103e\u102d\u102f\u1037\u101d\u103e\u1000\u103a\u1000\u102d\u102f \u1016\u103c\u100a\u1037\u103a\u1005\u103d\u1000\u103a\u1015\u1031\u1038\u1015\u102b\u104b", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(this, "Enter the password!", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // Empty username field. It is checked before the password, so when both are empty only
            // this message appears.
            if (loadedLang.equals("mmz")) {
                Toast.makeText(this, "Username \u1000\u102d\u102f\u103b\u1016\u100a\u1037\u1039\u1005\u103c\u1000\u1039\u1031\u1015\u1038\u1015\u102b\u104b", Toast.LENGTH_SHORT).show();
            }else if(loadedLang.equals("mmu")){
                Toast.makeText(this, "Username \u1000\u102d\u102f\u1016\u103c\u100a\u1037\u103a\u1005\u103d\u1000\u103a\u1015\u1031\u1038\u1015\u102b\u104b", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(this, "Enter the username!", Toast.LENGTH_SHORT).show();
            }
        }
    }
    //*** Button Clicks ***

    //*** Functions ***
    public void openInitialVC(){
        // Starts InitialVC on top of this activity without any extras, so InitialVC has to read
        // what it needs from the local tables.
        Intent intent = new Intent(this, InitialVC.class);
        startActivity(intent);
    }

    private boolean isNetworkAvailable() { // Check Network
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network. isConnected then
        // requires the connected state, so a network that is still connecting counts as
        // unavailable.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void hideSoftKeyboard() // Hide Soft Keyboard
    {
        // hideSoftInputFromWindow needs a window token from a focused view. With no focus there is
        // nothing to hide.
        if (getCurrentFocus() != null)
        {
            InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Shown when a sign-in or product reply cannot be read or stored.
     */
    public void tryAgainToast() {
        // Same language choice as the other messages. Any code other than "mmz" or "mmu" gets the
        // English text.
        if (loadedLang.equals("mmz")) {
            Toast.makeText(getApplicationContext(), "\u1031\u1014\u102c\u1000\u1039\u1010\u1005\u1039\u107e\u1000\u102d\u1019\u1039 \u107e\u1000\u102d\u1033\u1038\u1005\u102c\u1038\u1031\u1015\u1038\u1015\u102b\u104b", Toast.LENGTH_LONG).show();
        } else if (loadedLang.equals("mmu")) {
            Toast.makeText(getApplicationContext(), "\u1014\u1031\u102c\u1000\u103a\u1010\u1005\u103a\u1000\u103c\u102d\u1019\u103a \u1000\u103c\u102d\u102f\u1038\u1005\u102c\u1038\u1015\u1031\u1038\u1015\u102b\u104b", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getApplicationContext(), "Please try again!", Toast.LENGTH_LONG).show();
        }
    }

    public void showSoftKeyboard(View view) // It shows the keyboard in a view
    {
        InputMethodManager inputMethodManager  = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The view takes focus first because showSoftInput opens the keyboard for the view that
        // has input focus.
        view.requestFocus();
        inputMethodManager.showSoftInput(view, 0);
    }

    public static boolean checkEmail(String email) { // Email Pattern Validation
        Pattern patternString = Pattern.compile ("[a-zA-Z0-9+._%-+]{1,256}@[a-zA-Z0-9][a-zA-Z0-9-]{0,64}" + "(.[a-zA-Z0-9][a-zA-Z0-9-]{0,25})+");
        Matcher validEmail = patternString.matcher(email);
        return validEmail.matches();
    }

    @Override
    public void onBackPressed() { // Back Button Press
        // Nothing to write
    }

    /**
     * Builds a TLS socket factory that trusts only the certificate in the raw resource. It returns
     * null if any of the listed checked exceptions occurs.
     */
    private SSLSocketFactory getSocketFactory() {

        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X.509");

            // Load the bundled CA certificate
            InputStream caInput = getResources().openRawResource(R.raw.bluediamond7_com);
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
                Log.e("CERT", "ca=" + ((X509Certificate) ca).getSubjectDN());
            } finally {
                // The stream is closed whether or not parsing succeeds.
                caInput.close();
            }

            // Create a KeyStore containing our trusted CAs
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) creates an empty keystore. A KeyStore must be loaded before
            // setCertificateEntry can be called on it.
            keyStore.load(null, null);
            // The only entry, under the alias "ca", so the trust managers built from this store
            // accept only chains ending at this certificate.
            keyStore.setCertificateEntry("ca", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    Log.e("CipherUsed", session.getCipherSuite());
                    // compareTo returns 0 only for an identical string. Any other host, or the
                    // same host with different letter case, is rejected.
                    return hostname.compareTo("api.server.example") == 0; //Make sure it matches our domain
                }
            };
            // Sets the process-wide default, so every HttpsURLConnection created afterwards uses
            // this verifier, not only the Volley stack.
            HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier); //Tell the URLConnection to use our HostnameVerifier

            // Create an SSLContext that uses our TrustManager
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is presented, and a null SecureRandom
            // uses the default source.
            sslContext.init(null, tmf.getTrustManagers(), null);
            // Also made the process-wide default for HttpsURLConnection, in addition to being
            // returned for the HurlStack.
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
        // Reached only through one of the catches above. Unchecked exceptions are not caught and
        // propagate to the caller.
        return null;
    }
    //*** Functions ***
}

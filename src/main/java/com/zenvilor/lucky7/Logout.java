/*
 * Logs the user out on the server for each row of login_logs, then wipes the local session and
 * sales tables and restarts the app at InitialVC. onCreateView does all the work as soon as the
 * fragment is attached, and only when isNetworkAvailable reports a connected network. Each row
 * gets its own Volley POST sent over the socket factory built by getSocketFactory. The response
 * listener does the clearing and the restart. The spinner opened before the requests is dismissed
 * by whichever listener fires, on success or on error.
 */
package com.zenvilor.lucky7;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

/**
 * The drawer's Log Out: closes each login_logs row on the server as InitialVC.forceLogOut does,
 * clears the same tables (pos_language, printers and general_options stay), then restarts
 * InitialVC, which routes to LogIn. It shows no view of its own.
 */
public class Logout extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without an active, connected network nothing is sent or cleared, and the user stays
        // logged in locally.
        if (isNetworkAvailable()) {
            final MySpinnerDialog mySpin = new MySpinnerDialog();
            // The spinner is made non-cancelable right after show, so the user cannot back out
            // while the logout requests are pending.
            mySpin.show(getFragmentManager(), "");
            mySpin.setCancelable(false);

            final Context appContext = getActivity().getApplicationContext();
            // The base URL comes from the Application subclass. The endpoint path is appended to
            // it.
            final String apiUrl = ((GlobalVariable) getActivity().getApplication()).apiUrlData();
            // This is the same database name the tests open through AppTestBase.rows, so both see
            // the same tables.
            final SQLiteDatabase myDb = getActivity().openOrCreateDatabase("Bzluckda", Context.MODE_PRIVATE, null);
            // Column 0 of each row is sent as serverId and column 1 as userId. An empty table
            // sends nothing, and the spinner then stays up.
            Cursor c1 = myDb.rawQuery("SELECT * FROM login_logs", null);
            if (c1.moveToFirst()) {
                do {
                    try {
                        // Each row builds a new RequestQueue, using an HTTP stack wired to the
                        // bundled-certificate socket factory.
                        RequestQueue requestQueue = Volley.newRequestQueue(appContext, new HurlStack(null, getSocketFactory()));
                        JSONObject get_request = new JSONObject();
                        get_request.put("serverId", c1.getString(0));
                        get_request.put("userId", c1.getString(1));
                        JsonObjectRequest jsonObjectRequest = new
                                JsonObjectRequest(Request.Method.POST, apiUrl + "authen/leitznouceam", get_request, new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        // dismissAllowingStateLoss avoids the
                                        // IllegalStateException a plain dismiss throws once the
                                        // activity's state has been saved. Responses can arrive
                                        // after that point.
                                        mySpin.dismissAllowingStateLoss();
                                        try {
                                            // getString throws JSONException when a key is
                                            // missing, which skips the clearing and the restart
                                            // below. The values themselves are not used.
                                            response.getString("status");
                                            response.getString("errorMsg");
                                            // These tables are emptied while the settings tables
                                            // are left as they are. A table added to the schema
                                            // that holds per-user data must be listed here to be
                                            // cleared on logout.
                                            String[] tables = {"login_logs", "session", "sessionselected", "products",
                                                    "ps_orders", "ps_orders_items_desc", "ps_orders_items",
                                                    "ps_orders_each_user_limit", "lucky_numbers", "hot_numbers",
                                                    "ps_wallets", "ps_transaction", "payment_method",
                                                    "selected_transaction_report_date", "selectedprizecommi"};
                                            for (String table : tables) {
                                                myDb.execSQL("DELETE FROM " + table);
                                            }
                                            myDb.close();
                                            Intent i = new Intent(appContext, InitialVC.class);
                                            // NEW_TASK is required to start an activity from an
                                            // application context. CLEAR_TASK drops the existing
                                            // back stack, so the user cannot return to the
                                            // logged-in screens.
                                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            appContext.startActivity(i);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        mySpin.dismissAllowingStateLoss();
                                        error.printStackTrace();
                                    }
                                });
                        requestQueue.add(jsonObjectRequest);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (c1.moveToNext());
            }
            // The cursor can be closed here because each request already holds its own copied ids.
            // The answers arrive later on the main thread.
            c1.close();
        }
        return null;
    }

    /**
     * Trusts only the certificate bundled as R.raw.bluediamond7_com, as the other screens do.
     */
    private SSLSocketFactory getSocketFactory() {
        try {
            // The keystore is loaded with null input to create an empty store, then given a single
            // entry named "ca". The TrustManagerFactory built from it accepts only chains leading
            // to that certificate.
            InputStream caInput = getResources().openRawResource(R.raw.bluediamond7_com);
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            try {
                keyStore.setCertificateEntry("ca", CertificateFactory.getInstance("X.509").generateCertificate(caInput));
            } finally {
                // The finally block closes the raw resource stream even when certificate parsing
                // throws.
                caInput.close();
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), null);
            return context.getSocketFactory();
        } catch (Exception e) {
            // On any failure the method falls through and returns null instead of throwing.
            e.printStackTrace();
        }
        return null;
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, hence the null check
        // before isConnected.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}

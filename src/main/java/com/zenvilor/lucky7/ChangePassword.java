/*
 * Shows a change-password screen whose title, labels and font follow a language code read from the
 * local SQLite database, then checks the two entered passwords and posts the new one to the
 * server. onCreate stores that code in loadedLang, and updPasswordAction and its Volley callbacks
 * later read it to pick toast text. updPasswordAction validates the input, checks connectivity,
 * shows a spinner the user cannot dismiss, and sends one JSON POST per row of the session table.
 * Each request uses a TLS socket factory from getSocketFactory, built from a certificate bundled
 * as a raw resource. The response or error listener closes the spinner.
 */
package com.zenvilor.lucky7;

import android.app.Activity;
import android.content.Context;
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

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

/**
 * Holds the views found once in onCreate; updPasswordAction relies on onCreate having set them and
 * loadedLang before it runs.
 */
public class ChangePassword extends AppCompatActivity {

    TextView chPassTitleLabel, newPassTitleLabel, conPassTitleLabel;
    /**
     * Read as plain strings on submit; their contents are cleared only after the server reports
     * success.
     */
    EditText newPassLabel, conPassLabel;
    Button submitBtn;

    /**
     * apiUrl is the base prefix joined with request paths; loadedLang is the language code that
     * selects fonts and message text.
     */
    String apiUrl, loadedLang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        chPassTitleLabel = (TextView) findViewById(R.id.chPassTitleLabel);
        newPassTitleLabel = (TextView) findViewById(R.id.newPassTitleLabel);
        newPassLabel = (EditText) findViewById(R.id.newPassLabel);
        conPassTitleLabel = (TextView) findViewById(R.id.conPassTitleLabel);
        conPassLabel = (EditText) findViewById(R.id.conPassLabel);
        submitBtn = (Button) findViewById(R.id.submitBtn);

        // The cast assumes the application object is a GlobalVariable; otherwise it throws
        // ClassCastException before any view is set up.
        GlobalVariable globalVariable = (GlobalVariable) this.getApplication();
        apiUrl = globalVariable.apiUrlData();
        // Keeps the soft keyboard closed when the screen opens, even though the password fields
        // can take focus.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Default kept when the pos_language table is empty, or when opening or querying it
        // throws.
        loadedLang = "eng";
        SQLiteDatabase bzDB = null;
        try {
            bzDB = this.openOrCreateDatabase("Bzluckda", MODE_PRIVATE, null);
            Cursor bzCursor = bzDB.rawQuery("SELECT * FROM pos_language", null);
            // The loop overwrites loadedLang on each row, so the last row's first column wins; for
            // rows "mmz" then "eng", loadedLang ends as "eng".
            if ((bzCursor.getCount() > 0) && (bzCursor.moveToFirst())) {
                do {
                    String dataLang = bzCursor.getString(0);
                    loadedLang = dataLang;
                } while(bzCursor.moveToNext());
            }
            bzCursor.close();
            bzDB.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Closes the database on failure too, so the connection is not left open.
            if (bzDB != null) bzDB.close();
        }

        Typeface typeFace;

        // The three branches share one shape: load a font asset, set a styled title, apply the
        // font to the same six views, then set four texts. A new view needs its font and text
        // added in every branch.
        if (loadedLang.equals("mmz")) {
            typeFace = Typeface.createFromAsset(getApplicationContext().getAssets(), "zawgyi_one.ttf");
            SpannableString s = new SpannableString("\u1021\u1031\u1000\u102c\u1004\u1039\u1037\u104f\u101c\u103a\u103d\u1033\u102d\u1094\u101d\u103d\u1000\u1039\u1031\u103b\u1015\u102c\u1004\u1039\u1038\u1019\u100a\u1039");
            // Spanning the whole title string makes the action bar title use the same font as the
            // rest of the screen.
            s.setSpan(new CustomTypefaceSpan("", typeFace), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            setTitle(s);

            chPassTitleLabel.setTypeface(typeFace);
            newPassTitleLabel.setTypeface(typeFace);
            newPassLabel.setTypeface(typeFace);
            conPassTitleLabel.setTypeface(typeFace);
            conPassLabel.setTypeface(typeFace);
            submitBtn.setTypeface(typeFace);

            chPassTitleLabel.setText("\u1021\u1031\u1000\u102c\u1004\u1039\u1037\u104f \u101c\u103a\u103d\u102d\u1033\u1094\u101d\u103d\u1000\u1039");
            newPassTitleLabel.setText(" \u101c\u103a\u103d\u102d\u1033\u1094\u101d\u103d\u1000\u1039\u1021\u101e\u1005\u1039");
            conPassTitleLabel.setText(" \u1021\u1010\u100a\u1039\u103b\u1015\u1033 \u101c\u103a\u103d\u102d\u1033\u1094\u101d\u103d\u1000\u1039\u1021\u101e\u1005\u1039");
            submitBtn.setText("\u1021\u1010\u100a\u1039\u103b\u1015\u1033\u1019\u100a\u1039");
        } else if (loadedLang.equals("mmu")) {
            typeFace = Typeface.createFromAsset(getApplicationContext().getAssets(), "pyidaungsu.ttf");
            SpannableString s = new SpannableString("\u1021\u1000\u1031\u102c\u1004\u1037\u103a\u104f\u101c\u103b\u103e\u102d\u102f\u1037\u101d\u103e\u1000\u103a\u1015\u103c\u1031\u102c\u1004\u103a\u1038\u1019\u100a\u103a");
            s.setSpan(new CustomTypefaceSpan("", typeFace), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            setTitle(s);

            chPassTitleLabel.setTypeface(typeFace);
            newPassTitleLabel.setTypeface(typeFace);
            newPassLabel.setTypeface(typeFace);
            conPassTitleLabel.setTypeface(typeFace);
            conPassLabel.setTypeface(typeFace);
            submitBtn.setTypeface(typeFace);

            chPassTitleLabel.setText("\u1021\u1000\u1031\u102c\u1004\u1037\u103a\u104f \u101c\u103b\u103e\u102d\u102f\u1037\u101d\u103e\u1000\u103a");
            newPassTitleLabel.setText(" \u101c\u103b\u103e\u102d\u102f\u1037\u101d\u103e\u1000\u103a\u1021\u101e\u1005\u103a");
            conPassTitleLabel.setText(" \u1021\u1010\u100a\u103a\u1015\u103c\u102f \u101c\u103b\u103e\u102d\u102f\u1037\u101d\u103e\u1000\u103a\u1021\u101e\u1005\u103a");
            submitBtn.setText("\u1021\u1010\u100a\u103a\u1015\u103c\u102f\u1019\u100a\u103a");
        } else {
            // Any code other than "mmz" or "mmu", including unknown values, falls back to English
            // text and this font.
            typeFace = Typeface.createFromAsset(getApplicationContext().getAssets(), "archivo_narrow.ttf");
            SpannableString s = new SpannableString("Change Password");
            s.setSpan(new CustomTypefaceSpan("", typeFace), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            setTitle(s);

            chPassTitleLabel.setTypeface(typeFace);
            newPassTitleLabel.setTypeface(typeFace);
            newPassLabel.setTypeface(typeFace);
            conPassTitleLabel.setTypeface(typeFace);
            conPassLabel.setTypeface(typeFace);
            submitBtn.setTypeface(typeFace);

            chPassTitleLabel.setText("Change your account password");
            newPassTitleLabel.setText(" New Password");
            conPassTitleLabel.setText(" Confirm Password");
            submitBtn.setText("Confirm");
        }
    }

    public void updPasswordAction(View view) {
        hideSoftKeyboard();

        final String newPass = newPassLabel.getText().toString();
        String confirmPass = conPassLabel.getText().toString();

        // Checks run in a fixed order and only the first failure is reported: empty new password,
        // empty confirmation, then mismatch. A length of zero means empty, so a password of only
        // spaces passes these checks.
        if (newPass.length() <= 0) {
            if (loadedLang.equals("mmz")) {
                Toast.makeText(this, "\u101c\u103a\u103d\u1033\u102d\u1094\u101d\u103d\u1000\u1039\u1021\u101e\u1005\u1039\u1000\u102d\u102f\u103b\u1016\u100a\u1039\u1037\u1005\u103c\u1000\u1039\u1031\u1015\u1038\u1015\u102b\u104b", Toast.LENGTH_SHORT).show();
            } else if (loadedLang.equals("mmu")) {
                Toast.makeText(this, "\u101c\u103b\u103e\u102d\u102f\u1037\u101d\u103e\u1000\u103a\u1021\u101e\u1005\u103a\u1000\u102d\u102f\u1016\u103c\u100a\u1037\u103a\u1005\u103d\u1000\u103a\u1015\u1031\u1038\u1015\u102b\u104b", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Enter your new password!", Toast.LENGTH_SHORT).show();
            }
        } else if (confirmPass.length() <= 0) {
            if (loadedLang.equals("mmz")) {
                Toast.makeText(this, "\u1021\u1010\u100a\u1039\u103b\u1015\u1033 \u101c\u103a\u103d\u1033\u102d\u1094\u101d\u103d\u1000\u1039\u1021\u101e\u1005\u1039\u1000\u102d\u102f\u103b\u1016\u100a\u1039\u1037\u1005\u103c\u1000\u1039\u1031\u1015\u1038\u1015\u102b\u104b", Toast.LENGTH_SHORT).show();
            } else if (loadedLang.equals("mmu")) {
                Toast.makeText(this, "\u1021\u1010\u100a\u103a\u1015\u103c\u102f \u101c\u103b\u103e\u102d\u102f\u1037\u101d\u103e\u1000\u103a\u1021\u101e\u1005\u103a\u1000\u102d\u102f\u1016\u103c\u100a\u1037\u103a\u1005\u103d\u1000\u103a\u1015\u1031\u1038\u1015\u102b\u104b", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Enter your new confirm password!", Toast.LENGTH_SHORT).show();
            }
        } else if (!newPass.equals(confirmPass)) {
            if (loadedLang.equals("mmz")) {
                Toast.makeText(this, "\u101c\u103d\u103a\u1033\u102d\u1094\u101d\u103d\u1000\u1039\u1021\u101e\u1005\u1039 \u108f\u103d\u1004\u1039\u1037 \u1021\u1010\u100a\u1039\u103b\u1015\u1033\u101c\u103d\u103a\u102d\u1033\u1094\u101d\u103d\u1000\u1039\u1021\u101e\u1005\u1039 \u1010\u1030\u101b\u1019\u100a\u1039\u104b", Toast.LENGTH_SHORT).show();
            } else if (loadedLang.equals("mmu")) {
                Toast.makeText(this, "\u101c\u103b\u103e\u102d\u102f\u1037\u101d\u103e\u1000\u103a\u1021\u101e\u1005\u103a \u1014\u103e\u1004\u1037\u103a \u1021\u1010\u100a\u103a\u1015\u103c\u102f\u101c\u103b\u103e\u102d\u102f\u1037\u101d\u103e\u1000\u103a\u1021\u101e\u1005\u103a \u1010\u1030\u101b\u1019\u100a\u103a\u104b", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "New Password & Confirm Password must be the same!", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Connectivity is checked only once both fields pass, so an offline user still sees
            // validation messages first.
            if (isNetworkAvailable()) {

                final FragmentManager fragmentManager = getSupportFragmentManager();
                final MySpinnerDialog mySpin = new MySpinnerDialog();
                // Made non-cancelable right after showing, so only the response or error listener
                // can close it.
                mySpin.show(fragmentManager, "");
                mySpin.setCancelable(false);

                try {
                    SQLiteDatabase bzDB = this.openOrCreateDatabase("Bzluckda", MODE_PRIVATE, null);
                    Cursor bzCursor = bzDB.rawQuery("SELECT * FROM session", null);
                    // Sends one request per session row; each row's first column becomes userId,
                    // and each request gets its own queue.
                    if (bzCursor.moveToFirst()) {
                        do {
                            String memCode = bzCursor.getString(0);
                            // getSocketFactory runs again for every row, which also resets the
                            // process-wide HttpsURLConnection defaults each time.
                            RequestQueue requestQueue = Volley.newRequestQueue(this, new HurlStack(null, getSocketFactory()));
                            // Plain concatenation: apiUrl needs a trailing slash, or the path runs
                            // straight into its last segment.
                            String url = apiUrl + "authen/xtalkegotemj";
                            JSONObject postData = new JSONObject();
                            // The request body carries only these two fields; the confirmation
                            // value is never sent.
                            postData.put("userId", memCode);
                            postData.put("newPass", newPass);

                            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, postData, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        // Dismissed before parsing, so the spinner closes even if
                                        // reading the response fails.
                                        mySpin.dismiss();
                                        // Both keys are read before status is checked, so a
                                        // response lacking either one throws JSONException into
                                        // the catch: no toast appears and the fields are not
                                        // cleared.
                                        String stats = response.getString("status");
                                        String errMsg = response.getString("errorMsg");
                                        if (stats.equals("success")) {
                                            if (loadedLang.equals("mmz")) {
                                                Toast.makeText(getApplicationContext(), "\u1021\u1031\u1000\u102c\u1004\u1039\u1037\u104f \u101c\u103d\u103a\u1033\u102d\u1095\u101d\u103d\u1000\u1039\u1021\u101e\u1005\u1039\u1000\u102d\u102f \u1031\u1021\u102c\u1004\u1039\u103b\u1019\u1004\u1039\u1005\u103c\u102c\u1031\u103b\u1015\u102c\u1004\u1039\u1038\u101c\u1032\u103b\u1015\u102e\u1038\u1015\u102b\u101e\u100a\u1039\u104b", Toast.LENGTH_SHORT).show();
                                            } else if (loadedLang.equals("mmu")) {
                                                Toast.makeText(getApplicationContext(), "\u1021\u1000\u1031\u102c\u1004\u1037\u103a\u104f \u101c\u103b\u103e\u102d\u102f\u1037\u101d\u103e\u1000\u103a\u1021\u101e\u1005\u103a\u1000\u102d\u102f \u1021\u1031\u102c\u1004\u103a\u1019\u103c\u1004\u103a\u1005\u103d\u102c\u1015\u103c\u1031\u102c\u1004\u103a\u1038\u101c\u1032\u1015\u103c\u102e\u1038\u1015\u102b\u101e\u100a\u103a\u104b", Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(getApplicationContext(), "Successfully changed new password.", Toast.LENGTH_SHORT).show();
                                            }
                                            // Fields are cleared only on success, so after a
                                            // failure the user can retry without retyping.
                                            newPassLabel.setText("");
                                            conPassLabel.setText("");
                                        } else {
                                            // On failure the server's errorMsg is shown as
                                            // received, in whatever language the server sent.
                                            Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // A transport or HTTP error only closes the spinner; no toast
                                    // is shown and the typed passwords stay in place.
                                    error.printStackTrace();
                                    // The spinner is not cancelable, so it must be closed here too
                                    try {
                                        mySpin.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            requestQueue.add(jsonObjectRequest);
                            // Stops this per-row queue once its request finishes, so its
                            // dispatcher threads do not stay alive after the single call.
                            requestQueue.addRequestFinishedListener(request -> requestQueue.stop());

                        } while(bzCursor.moveToNext());
                    }
                    // Closing the cursor and database here does not affect the pending requests,
                    // because each already holds its own copy of memCode and the body.
                    bzCursor.close();
                    bzDB.close();
                } catch (Exception e) {
                    // A failure opening the table, building the body or creating the queue is only
                    // printed; no message reaches the user.
                    e.printStackTrace();
                }
            } else {
                // Uses a long toast, unlike the validation messages, and leaves both fields
                // untouched.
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

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so the null check comes
        // before isConnected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void hideSoftKeyboard() {
        // Nothing is done when no view has focus, because there is then no window token to pass.
        if (ChangePassword.this.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) ChangePassword.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(ChangePassword.this.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Builds a TLS socket factory whose trust manager knows only the certificate bundled as a raw
     * resource. It also installs that factory and a host name check as HttpsURLConnection
     * defaults. Any listed exception is printed and the method returns null.
     */
    private SSLSocketFactory getSocketFactory(){

        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X.509");

            // The stream is closed in the finally block whether or not the certificate parses.
            InputStream caInput = getResources().openRawResource(R.raw.bluediamond7_com);
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
                Log.e("CERT", "ca=" + ((X509Certificate) ca).getSubjectDN());
            } finally {
                caInput.close();
            }

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null arguments creates an empty keystore; setCertificateEntry would
            // throw KeyStoreException on a keystore that was never loaded.
            keyStore.load(null, null);
            // The keystore holds a single entry, so trust rests entirely on this one certificate.
            keyStore.setCertificateEntry("ca", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            final TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            // The trust managers built from this factory accept server chains that lead to the
            // certificate in keyStore.
            tmf.init(keyStore);

            // Tell the URLConnection to use a SocketFactory from our SSLContext
            HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    Log.e("CipherUsed", session.getCipherSuite());
                    // Logs the negotiated cipher suite, then accepts only an exact, case-sensitive
                    // match with one fixed host name.
                    return hostname.compareTo("meb.sample-service.example") == 0;
                }
            };
            // These defaults are process-wide, so they also apply to later HttpsURLConnection use
            // elsewhere in the app.
            HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is presented; a null random source lets
            // the platform choose its default.
            context.init(null, tmf.getTrustManagers(), null);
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
        // Reached only after one of the catches above, leaving the caller with a null factory.
        return null;
    }

}

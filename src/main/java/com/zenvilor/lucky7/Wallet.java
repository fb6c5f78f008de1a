/*
 * Shows the member's wallet balance. On creation it reads a language code from the local SQLite
 * database and sets the title, labels and fonts to match. On every resume it fills the balance
 * label from the stored ps_wallets rows. Pull-to-refresh posts one request per session row, using
 * a TLS socket factory built from a certificate in a raw resource, then replaces the stored
 * balances with the replies and re-reads them. During a refresh the database handle is shared with
 * the request callbacks through reference counting, and the history button opens the Transaction
 * screen.
 */
package com.zenvilor.lucky7;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

public class Wallet extends Fragment {

    TextView myBalanceTitleLabel;
    TextView balanceValueLabel;
    Button historyBtn;
    SwipeRefreshLayout pullToRefresh;
    
    View myView;
    /**
     * Language code read from pos_language. "mmz" selects the Zawgyi font set, "mmu" the Unicode
     * one, and any other value falls back to English. refreshContent also uses it to pick the
     * toast text.
     */
    String loadedLang;

    /**
     * Request paths are appended straight onto this value, so it must already end with whatever
     * separator the server expects before the path.
     */
    String apiUrl;
    
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        myView = inflater.inflate(R.layout.wallet_layout, container, false);

        apiUrl = ((GlobalVariable) getActivity().getApplication()).apiUrlData();

        myBalanceTitleLabel = (TextView) myView.findViewById(R.id.myBalanceTitleLabel);
        balanceValueLabel = (TextView) myView.findViewById(R.id.balanceValueLabel);
        historyBtn = (Button) myView.findViewById(R.id.historyBtn);
        pullToRefresh = (SwipeRefreshLayout) myView.findViewById(R.id.pullToRefresh);

        // This default survives when the database cannot be opened, when pos_language is missing
        // (rawQuery throws and the catch runs) or when the table has no rows.
        loadedLang = "eng";
        SQLiteDatabase myDB = null;
        try {
            myDB = getActivity().openOrCreateDatabase("Bzluckda", Context.MODE_PRIVATE, null);

            Cursor myCsr = myDB.rawQuery("SELECT * FROM pos_language", null);
            if(myCsr.getCount() > 0) {
                if(myCsr.moveToFirst()) {
                    do {
                        // Each row overwrites the value, so with several rows the last one read
                        // wins; column 0 is taken as the code.
                        loadedLang = myCsr.getString(0);
                    } while(myCsr.moveToNext());
                }
            }
            myCsr.close();
            myDB.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Closes the handle when the failure came after opening, such as a missing table; the
            // cursor never exists in that case.
            if (myDB != null) myDB.close();
        }

        // The three branches differ only in font asset, title and label text. Each wraps the title
        // in a span so the title uses the same typeface as the labels.
        if (loadedLang.equals("mmz")) {
            //Set Zawgyi Font
            Typeface myFont = Typeface.createFromAsset(getActivity().getAssets(), "zawgyi_one.ttf");
            SpannableString s = new SpannableString("ပိုက္ဆံအိတ္");
            s.setSpan(new CustomTypefaceSpan("", myFont), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            getActivity().setTitle(s);
            myBalanceTitleLabel.setTypeface(myFont);
            historyBtn.setTypeface(myFont);

            myBalanceTitleLabel.setText("လက္က်န္ေငြ (က်ပ္)");
            historyBtn.setText("မွတ္တမ္းမ်ား");
        } else if (loadedLang.equals("mmu")) {
            //Set Unicode Font
            Typeface myFont = Typeface.createFromAsset(getActivity().getAssets(), "pyidaungsu.ttf");
            SpannableString s = new SpannableString("ပိုက်ဆံအိတ်");
            s.setSpan(new CustomTypefaceSpan("", myFont), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            getActivity().setTitle(s);
            myBalanceTitleLabel.setTypeface(myFont);
            historyBtn.setTypeface(myFont);

            myBalanceTitleLabel.setText("လက်ကျန်ငွေ (ကျပ်)");
            historyBtn.setText("မှတ်တမ်းများ");
        } else {

            //Set English Font
            Typeface myFont = Typeface.createFromAsset(getActivity().getAssets(), "archivo_narrow.ttf");
            SpannableString s = new SpannableString("Wallet");
            s.setSpan(new CustomTypefaceSpan("", myFont), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            getActivity().setTitle(s);
            myBalanceTitleLabel.setTypeface(myFont);
            historyBtn.setTypeface(myFont);

            myBalanceTitleLabel.setText("My Balance (Ks)");
            historyBtn.setText("History");
        }

        historyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The context only supplies the package for the explicit Transaction target; the
                // fragment's own startActivity launches it.
                Intent newPage = new Intent(getActivity().getApplicationContext(), Transaction.class);
                startActivity(newPage);
            }
        });

        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshContent();
            }
        });

        return myView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads ps_wallets at each resume without a network call, so the label matches whatever
        // the last refresh stored.
        populatedata();
    }

    public void refreshContent() {
        // When offline, no database work happens: only a message is shown, and the spinner stops a
        // second later.
        if (isNetworkAvailable()) {
            try {
                // Opened once for the whole refresh. For example, with two session rows the count
                // goes 1, then 2 and 3 as requests are queued, then 2 after the close below the
                // loop, and it reaches 0 when the second callback closes.
                final SQLiteDatabase myDB = getActivity().openOrCreateDatabase("Bzluckda", Context.MODE_PRIVATE, null);

                Cursor sesCsr = myDB.rawQuery("SELECT * FROM session", null);
                // Only the first balance stored empties ps_wallets, so later replies keep the
                // balances stored before them.
                final boolean[] cleared = {false};
                // cleared is an array so the anonymous listeners, which may only capture
                // effectively final locals, can still flip its single element.
                if(sesCsr.moveToFirst()) {
                    do {
                        // Column 0 is used as the member id and column 6 as the member agent id,
                        // the same columns populatedata reads.
                        final String uid = sesCsr.getString(0);
                        final String mbagtid = sesCsr.getString(6);
                        try {
                            // A new queue is built for each session row, and getSocketFactory runs
                            // again each time, re-installing the process-wide defaults. If it
                            // returns null, HurlStack gets no custom factory.
                            RequestQueue queue = Volley.newRequestQueue(getActivity(), new HurlStack(null, getSocketFactory()));
                            String url = apiUrl+"transaction/goyvmcrglu";

                            JSONObject jsonParams = new JSONObject();
                            jsonParams.put("memberId", uid);
                            jsonParams.put("memAgentId", mbagtid);

                            // Volley delivers both listeners on the main thread; each captures the
                            // uid and mbagtid of its own iteration.
                            final JsonObjectRequest jor = new JsonObjectRequest(Request.Method.POST, url, jsonParams, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject resp) {
                                    try {
                                        // getString throws JSONException if any of the three keys
                                        // is absent, so a reply without errorMsg goes to the catch
                                        // below and none of the later steps run.
                                        String status = resp.getString("status");
                                        resp.getString("errorMsg");
                                        String walletAmount = resp.getString("wakkgpnntst");

                                        // Only an exact "success" status stores anything. Any
                                        // other status just releases this request's reference and
                                        // stops the spinner, with no message.
                                        if(status.equals("success")) {
                                            //Delete balance from Android
                                            if(!cleared[0]) myDB.execSQL("DELETE FROM ps_wallets");
                                            cleared[0] = true;
                                            //Save balance from server into Android
                                            ContentValues cv = new ContentValues();
                                            cv.put("member_agent_id", mbagtid);
                                            cv.put("member_id", uid);
                                            cv.put("wallet_amount", walletAmount);
                                            cv.put("status", "1");
                                            // status "1" is the marker populatedata filters on.
                                            // wallet_amount is kept as the server's string and
                                            // parsed only when read back.
                                            myDB.insert("ps_wallets", null, cv);
                                            // The database handle is shared by all request
                                            // callbacks from this refresh; each close releases
                                            // only this request's reference.
                                            myDB.close();

                                            //Stop Loading
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Runs one second after the reply, on the main
                                                    // thread that created the Handler, so the spinner
                                                    // stays visible briefly even on a fast reply.
                                                    pullToRefresh.setRefreshing(false);
                                                }
                                            }, 1000);

                                            //Pull Balance From Android
                                            populatedata();

                                            //Show success message in the selected language
                                            if(loadedLang.equals("mmz")) {
                                                Toast.makeText(getActivity().getApplicationContext(), "\u1015\u102d\u102f\u1000\u1039\u1006\u1036\u1021\u102d\u1010\u1039 \u1015\u1019\u102c\u100f \u1000\u102d\u102f\u1031\u1021\u102c\u1004\u1039\u103b\u1019\u1004\u1039\u1005\u103c\u102c \u103b\u1015\u1033\u103b\u1015\u1004\u1039\u103b\u1015\u102e\u1038\u1015\u102b\u101e\u100a\u1039\u104b", Toast.LENGTH_LONG).show();
                                            } else if (loadedLang.equals("mmu")) {
                                                Toast.makeText(getActivity().getApplicationContext(), "ပိုက်ဆံအိတ် ပမာဏ ကိုအောင်မြင်စွာ ပြုပြင်ပြီးပါသည်။", Toast.LENGTH_LONG).show();
                                            } else {
                                                Toast.makeText(getActivity().getApplicationContext(), "Successfully updated Wallet Amount.", Toast.LENGTH_LONG).show();
                                            }
                                        } else {
                                            myDB.close();

                                            //Stop Loading
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    pullToRefresh.setRefreshing(false);
                                                }
                                            }, 1000);
                                        }
                                    } catch(Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError err) {
                                    // Volley calls this for timeouts, connection failures and
                                    // error HTTP statuses alike, once retries are used up. The
                                    // spinner stops at once, without the one-second delay.
                                    err.printStackTrace();
                                    myDB.close();
                                    pullToRefresh.setRefreshing(false);
                                    // The view's context stays valid after the fragment is left.
                                    if(loadedLang.equals("mmz")) {
                                        Toast.makeText(myView.getContext(), "\u1021\u1004\u1039\u1010\u102c\u1014\u1000\u1039 \u1001\u103a\u102d\u1010\u1039\u1006\u1000\u1039\u1011\u102c\u1038\u1019\u1088 \u1019\u101b\u103d\u102d\u1015\u102b\u104b", Toast.LENGTH_LONG).show();
                                    } else if (loadedLang.equals("mmu")) {
                                        Toast.makeText(myView.getContext(), "အင်တာနက် ချိတ်ဆက်ထားမှု မရှိပါ။", Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(myView.getContext(), "No internet connection!", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                            // Initial timeout is 5000*6 = 30000 ms; retry count and backoff
                            // multiplier are Volley's defaults.
                            jor.setRetryPolicy(new DefaultRetryPolicy(5000*6, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                            // Each request holds its own reference to myDB, released by the close
                            // in its callback, so one reply does not close it for the others.
                            myDB.acquireReference();
                            queue.add(jor);
                            // Stops this row's own queue once its single request finishes,
                            // successful or not, so its dispatcher threads end.
                            queue.addRequestFinishedListener(request -> queue.stop());
                        }catch(Exception e) {
                            e.printStackTrace();
                        }
                    } while(sesCsr.moveToNext());
                } else {
                    // No session rows means no request was sent, and nothing else would end the
                    // spinner.
                    pullToRefresh.setRefreshing(false);
                }
                sesCsr.close();
                myDB.close();
            }catch(Exception e) {
                e.printStackTrace();
            }
        } else {
            if(loadedLang.equals("mmz")) {
                Toast.makeText(getActivity().getApplicationContext(), "\u1021\u1004\u1039\u1010\u102c\u1014\u1000\u1039 \u1001\u103a\u102d\u1010\u1039\u1006\u1000\u1039\u1011\u102c\u1038\u1019\u1088 \u1019\u101b\u103d\u102d\u1015\u102b\u104b", Toast.LENGTH_LONG).show();
            } else if (loadedLang.equals("mmu")) {
                Toast.makeText(getActivity().getApplicationContext(), "အင်တာနက် ချိတ်ဆက်ထားမှု မရှိပါ။", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity().getApplicationContext(), "No internet connection!", Toast.LENGTH_LONG).show();
            }

            //Stop Loading
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefresh.setRefreshing(false);
                }
            }, 1000);
        }
    }

    /**
     * Shows the stored balance for the session member with digit grouping, or 0 when nothing
     * matches.
     */
    public void populatedata() {
        try {
            SQLiteDatabase myDB = getActivity().openOrCreateDatabase("Bzluckda", Context.MODE_PRIVATE, null);

            // Stays "0" unless some session row has exactly one matching ps_wallets row; with
            // several session rows, a later match overwrites an earlier one.
            String tx_balance = "0";
            Cursor posCsr = myDB.rawQuery("SELECT * FROM session", null);
            if(posCsr.moveToFirst()) {
                do
                {
                    String memberId = posCsr.getString(0);
                    String memberAgentId = posCsr.getString(6);

                    Cursor myCsr = myDB.rawQuery("SELECT * FROM ps_wallets WHERE member_agent_id = ? AND member_id = ? AND status = '1'",
                            new String[]{String.valueOf(memberAgentId), String.valueOf(memberId)});
                    // Zero or several matching status-1 rows leave tx_balance unchanged, so
                    // duplicate rows are never shown as a balance.
                    if(myCsr.getCount() == 1) {
                        if(myCsr.moveToFirst()) {
                            do {
                                // Column 2 is read as the amount.
                                tx_balance = myCsr.getString(2);
                            } while(myCsr.moveToNext());
                        }
                    }
                    myCsr.close();
                } while(posCsr.moveToNext());
            }
            posCsr.close();
            myDB.close();

            // Example: "1234567.5" parses to 1234567.5, and "%,.0f" rounds it with the default
            // locale's grouping, giving "1,234,568" in an English locale. A null or non-numeric
            // amount throws here; the catch runs and the label keeps its previous text.
            double balance = Double.parseDouble(tx_balance);
            balanceValueLabel.setText(String.format("%,.0f", balance));
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Loads one X.509 certificate from a raw resource into an empty keystore, builds a TLS context
     * that trusts that keystore, and installs it, with a fixed-host verifier, as the
     * HttpsURLConnection default. Each listed checked exception is logged and null is returned;
     * since all of them are thrown before the defaults are set, the defaults stay unchanged then.
     */
    private SSLSocketFactory getSocketFactory() {

        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X.509");

            InputStream caInput = getResources().openRawResource(R.raw.bluediamond7_com);

            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
                // Logs the certificate's subject name at error level on every call.
                Log.e("CERT", "ca=" + ((X509Certificate) ca).getSubjectDN());
            } finally {
                // The stream is closed even when certificate parsing throws.
                caInput.close();
            }

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with nulls initialises an empty keystore; setCertificateEntry throws
            // KeyStoreException on one that was never loaded.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    Log.e("CipherUsed", session.getCipherSuite());
                    // compareTo returns 0 only for identical strings, so exactly one host name
                    // passes, case-sensitively. Connections that use the default verifier fail for
                    // any other host.
                    return hostname.compareTo("api.wallet-host.example")==0;
                }
            };

            // Create an SSLContext that uses our TrustManager
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers means no client certificate is offered; null SecureRandom uses the
            // default source.
            context.init(null, tmf.getTrustManagers(), null);

            // These defaults apply to every later HttpsURLConnection in the process, not only to
            // this fragment's requests.
            HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
            return context.getSocketFactory();

        }catch (CertificateException e) {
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
     * False when there is no active network or it is not connected. It does not show whether the
     * server itself can be reached.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}

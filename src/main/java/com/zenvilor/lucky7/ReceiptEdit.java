/*
 * Shows the detail rows of one stored receipt, read from the local SQLite database "Bzluckda", and
 * lets the user tick rows and delete them through the server. onCreate reads the display language,
 * a session flag and the order header. onResume then calls populatedata, which rebuilds
 * receiptList from ps_orders_items_desc and binds it through ReceiptEditAdapter. The adapter's
 * check boxes add and remove desc ids in the shared selectedDescIdArray, which deleteBtnAction
 * joins into a comma list and posts over a TLS connection pinned by getSocketFactory. On a
 * "success" status the same ids are deleted locally, the order totals and per-user limit row are
 * rewritten, and the list is rebuilt.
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
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

/**
 * Holds the selection and the order header values between the UI callbacks, so onCreate must run
 * before populatedata or deleteBtnAction read order_id, sessPlayKU or the upd* fields.
 */
public class ReceiptEdit extends AppCompatActivity {

    Button deleteBtn;
    ListView listView;
    TextView voucherNumberLabel,voucherDateLabel,voucherAmPmLabel,numberTitleLabel,amountTitleLabel;

    /**
     * Backing list for the adapter; populatedata clears and refills this same instance, and the
     * adapter keeps a reference to it rather than a copy of its contents.
     */
    ArrayList<ReceiptDetailObj> receiptList = new ArrayList<>();
    /**
     * order_grand is posted to the server as read from the order row, and the upd* values are
     * written into the per-user limit row after a successful delete.
     */
    String order_id, order_numb,loadedLang,sessPlayKU,updOrderMemberId,updOrderDate,updOrderPeriod,apiUrl,order_grand;
    /**
     * Desc ids currently ticked, shared by the adapter's check box listeners and the delete
     * action; equality is by string value, so "7" and "07" count as different ids.
     */
    ArrayList<String> selectedDescIdArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt_edit);

        // Starting these as empty strings keeps the later equals checks and ContentValues puts
        // from meeting null when the database reads below fail or find no rows.
        sessPlayKU = ""; updOrderMemberId = ""; updOrderDate= ""; updOrderPeriod= "";
        // Base URL for the delete request; the endpoint path is appended to it in deleteBtnAction.
        apiUrl = ((GlobalVariable) getApplication()).apiUrlData();
        // Stays "0" when no matching order row is found, and that value is what gets posted as
        // order_grand.
        order_grand = "0";
        selectedDescIdArray = new ArrayList<>();

        // These extras key every query here; populatedata filters by order_id alone, while the
        // header query needs both to match.
        order_id = getIntent().getStringExtra("order_id");
        order_numb = getIntent().getStringExtra("order_numb");

        voucherNumberLabel = (TextView) findViewById(R.id.voucherNumberLabel);
        voucherDateLabel = (TextView) findViewById(R.id.voucherDateLabel);
        voucherAmPmLabel = (TextView) findViewById(R.id.voucherAmPmLabel);
        numberTitleLabel = (TextView) findViewById(R.id.numberTitleLabel);
        amountTitleLabel = (TextView) findViewById(R.id.amountTitleLabel);
        listView = (ListView) findViewById(R.id.listView);
        deleteBtn = (Button) findViewById(R.id.deleteBtn);

        // Load Language
        loadedLang = "eng";
        try {
            SQLiteDatabase db = openOrCreateDatabase("Bzluckda", MODE_PRIVATE, null);
            Cursor c = db.rawQuery("SELECT * FROM pos_language", null);
            // If pos_language holds several rows, the loop leaves column 0 of the last row in
            // loadedLang.
            if(c.getCount()>0) {
                if (c.moveToFirst()) {
                    do {
                        loadedLang = c.getString(0);
                    } while (c.moveToNext());
                }
            }
            c.close();

            Cursor c2 = db.rawQuery("SELECT * FROM session", null);
            if (c2.moveToFirst()) {
                do {
                    // Likewise the last session row wins; column index 16 depends on the table's
                    // column order, so adding columns before it shifts the value read.
                    sessPlayKU = c2.getString(16); //ku=1
                } while (c2.moveToNext());
            }
            c2.close();

            db.close();

        }catch (Exception e){
            e.printStackTrace();
        }

        // Language
        if(loadedLang.equals("mmz")){
            Typeface tf = Typeface.createFromAsset(getApplicationContext().getAssets(), "zawgyi_one.ttf");
            SpannableString s = new SpannableString("\u1031\u1018\u102c\u1000\u1039\u1001\u103a\u102c\u1014\u1036\u1015\u102b\u1010\u1039 #"+order_numb+" \u1000\u102d\u102f\u103b\u1015\u1033\u103b\u1015\u1004\u1039\u1019\u100a\u1039");
            // Spanning 0 to s.length() covers the order number inserted in the middle of the text,
            // so the whole title uses the loaded font.
            s.setSpan (new CustomTypefaceSpan("",tf), 0, s.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            setTitle(s);
            numberTitleLabel.setText("\u1021\u1000\u103c\u1000\u1039\u1014\u1036\u1015\u102b\u1010\u1039");
            amountTitleLabel.setText("\u1015\u1019\u102c\u100f");
            deleteBtn.setText("\u1016\u103a\u1000\u1039\u1019\u100a\u1039");
        }else if(loadedLang.equals("mmu")){
            Typeface tf = Typeface.createFromAsset(getApplicationContext().getAssets(), "pyidaungsu.ttf");
            SpannableString s = new SpannableString("\u1018\u1031\u102c\u1000\u103a\u1001\u103b\u102c\u1014\u1036\u1015\u102b\u1010\u103a #"+order_numb+" \u1000\u102d\u102f\u1015\u103c\u102f\u1015\u103c\u1004\u103a\u1019\u100a\u103a");
            s.setSpan (new CustomTypefaceSpan("",tf), 0, s.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            setTitle(s);
            numberTitleLabel.setText("\u1021\u1000\u103d\u1000\u103a\u1014\u1036\u1015\u102b\u1010\u103a");
            amountTitleLabel.setText("\u1015\u1019\u102c\u100f");
            deleteBtn.setText("\u1016\u103b\u1000\u103a\u1019\u100a\u103a");
        }else{
            Typeface tf = Typeface.createFromAsset(getApplicationContext().getAssets(), "archivo_narrow.ttf");
            SpannableString s = new SpannableString("Edit Receipt Number: #"+order_numb);
            s.setSpan (new CustomTypefaceSpan("",tf), 0, s.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            setTitle(s);
            numberTitleLabel.setText("Number");
            amountTitleLabel.setText("Amount");
            deleteBtn.setText("Delete");
        }

        // Load Data
        try{
            SQLiteDatabase db = openOrCreateDatabase("Bzluckda", MODE_PRIVATE, null);
            // Bound arguments pass the two ids as strings; if several rows match, the loop below
            // leaves the values of the last one.
            Cursor c = db.rawQuery("SELECT * FROM ps_orders WHERE orders_id = ? AND order_number= ?", new String[]{order_id, order_numb});
            if(c.moveToFirst()){
                do {
                    String orderDateStr = c.getString(7);
                    String orderPeriodStr = c.getString(8);
                    String order_grandStr = c.getString(11);
                    String orderMemberId = c.getString(5);

                    // Saved for the success path of the delete request, which copies them into
                    // ps_orders_each_user_limit.
                    updOrderMemberId = orderMemberId;
                    updOrderDate = orderDateStr;
                    updOrderPeriod = orderPeriodStr;

                    voucherNumberLabel.setText("#"+order_numb);
                    voucherDateLabel.setText(orderDateStr);
                    // A null period column throws here before order_grand is assigned; the catch
                    // below then leaves order_grand at "0" while the three upd* values are already
                    // set.
                    voucherAmPmLabel.setText(orderPeriodStr.toUpperCase());

                    order_grand = order_grandStr;
                } while (c.moveToNext());
            }
            c.close();

            db.close();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    // Load the data into the list view here
    @Override
    protected void onResume() {
        // Runs after onCreate and again each time the activity returns to the foreground, so the
        // list reflects any database change made meanwhile.
        super.onResume();

        populatedata();
    }

    /**
     * Rebuilds receiptList from ps_orders_items_desc for this order and attaches a fresh adapter;
     * it is also called after a successful delete to drop the removed rows.
     */
    public void populatedata(){

        // Clearing first keeps repeated calls from appending duplicate rows.
        receiptList.clear();

        // Locale.US forces '.' as the decimal separator so Double.valueOf can parse the formatted
        // text back; "#.00" rounds to two places and drops a leading zero, so 5 / 100 = 0.05
        // becomes ".05", which still parses to 0.05.
        DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));

        // Load Data
        try{
            SQLiteDatabase db = openOrCreateDatabase("Bzluckda", MODE_PRIVATE, null);
            Cursor c = db.rawQuery("SELECT * FROM ps_orders_items_desc WHERE orders_id = ? ORDER BY desc_id", new String[]{order_id});
            if(c.moveToFirst()){
                do {
                    String desc_id = c.getString(0);
                    String desc_desc = c.getString(2);
                    // A null or non-numeric amount throws here; the catch below ends the loop, yet
                    // rows already added are still shown by the adapter.
                    Double desc_amount = Double.parseDouble(c.getString(3));

                    // With the session flag "1", stored amounts are divided by 100 and rounded to
                    // two places, for example 1234 becomes 12.34; zero and negative amounts are
                    // left as stored.
                    if(sessPlayKU.equals("1") && desc_amount>0){
                        desc_amount = desc_amount / 100;
                        desc_amount = Double.valueOf(df.format(desc_amount));
                    }

                    // Fixes two decimals in the row text, so 12.34 stays "12.34" and 500.0 becomes
                    // "500.00"; Locale.US again keeps '.' so the adapter can parse it.
                    String amountWithTwoDecimals = String.format(Locale.US, "%.2f",desc_amount);

                    ReceiptDetailObj receiptObj = new ReceiptDetailObj(desc_id, desc_desc,amountWithTwoDecimals);
                    receiptList.add(receiptObj);

                } while (c.moveToNext());
            }
            c.close();

            db.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        // Set Voucher List to List View
        ReceiptEditAdapter adapter = new ReceiptEditAdapter(ReceiptEdit.this,R.layout.receiptedit_cell_layout,receiptList);
        listView.setAdapter(adapter);


    }

    // Handle Delete Button Actions
    public void deleteBtnAction(View view){

        // Joins the selected ids with trailing commas, for example ["7","9"] gives "7,9," and the
        // trim below turns it into "7,9".
        String descIdList = "";
        for(int x=0;x<selectedDescIdArray.size();x++){
            descIdList += selectedDescIdArray.get(x) +",";
        }

        if(descIdList.length()>0){
            descIdList = descIdList.substring(0, descIdList.length()-1);
        }

        Log.e("Selected",descIdList);

        // With nothing selected no dialog appears, and the else branch asks the user to pick an
        // item.
        if(descIdList.length()>0){

            String titleMsg,bodyMsg;
            if(loadedLang.equals("mmz")){
                titleMsg = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038\u1014\u1036\u1015\u102b\u1010\u1039";
                bodyMsg = "\u1031\u101b\u103c\u1038\u1001\u103a\u101a\u1039\u1011\u102c\u1038\u1031\u101e\u102c \u1021\u1031\u101b\u102c\u1004\u1039\u1038\u1021\u1000\u103c\u1000\u1039\u1019\u103a\u102c\u1038\u1000\u102d\u102f \u1016\u103a\u1000\u1039\u101b\u1014\u1039\u1031\u101e\u1001\u103a\u102c\u1015\u102b\u101e\u101c\u102c\u1038?";
            }else if(loadedLang.equals("mmu")){
                titleMsg = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038\u1014\u1036\u1015\u102b\u1010\u103a";
                bodyMsg = "\u101b\u103d\u1031\u1038\u1001\u103b\u101a\u103a\u1011\u102c\u1038\u101e\u1031\u102c \u1021\u101b\u1031\u102c\u1004\u103a\u1038\u1021\u1000\u103d\u1000\u103a\u1019\u103b\u102c\u1038\u1000\u102d\u102f \u1016\u103b\u1000\u103a\u101b\u1014\u103a\u101e\u1031\u1001\u103b\u102c\u1015\u102b\u101e\u101c\u102c\u1038?";
            }else{
                titleMsg = "Edit Voucher";
                bodyMsg = "Are you confirm to delete selected items?";
            }

            // A final copy is needed because the dialog's anonymous listener cannot capture the
            // reassigned descIdList.
            String finalDescIdList = descIdList;
            // Not cancelable, so only Yes or No closes it; No has no listener and just dismisses.
            new AlertDialog.Builder(ReceiptEdit.this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(titleMsg)
                    .setMessage(bodyMsg)
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            // The spinner and request are only started when a connected network
                            // exists; otherwise a no-connection toast is shown.
                            if(isNetworkAvailable()){

                                FragmentManager fm;
                                fm = getSupportFragmentManager();
                                MySpinnerDialog mySpin = new MySpinnerDialog();
                                mySpin.show(fm, "");
                                // The spinner cannot be dismissed by the user; it is closed in
                                // onResponse, or in onErrorResponse with a "try again" toast.
                                mySpin.setCancelable(false);

                                try{

                                    // A new queue is built for each confirmation and stopped by
                                    // the finished listener below; its HurlStack uses the socket
                                    // factory that trusts only the bundled certificate.
                                    RequestQueue queue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(null, getSocketFactory()));
                                    String url = apiUrl+"manageorders/xycwatlnmhwi";

                                    // The server receives the joined id list rather than the
                                    // array, together with the order keys, the stored grand total
                                    // and the session flag.
                                    JSONObject postParam= new JSONObject();
                                    postParam.put("order_id", order_id);
                                    postParam.put("order_numb", order_numb);
                                    postParam.put("order_grand", order_grand);
                                    postParam.put("descIdList", finalDescIdList);
                                    postParam.put("playku", sessPlayKU);

                                    JsonObjectRequest jsObjRequest = new JsonObjectRequest
                                            (Request.Method.POST, url, postParam, new Response.Listener<JSONObject>() {

                                                @Override
                                                public void onResponse(JSONObject response) {
                                                    // Dismissed before parsing so the spinner closes
                                                    // even when the body below throws.
                                                    mySpin.dismiss();
                                                    try {
                                                        String status = response.getString("status");
                                                        // The value is unused, but getString still throws
                                                        // when the key is missing, and the catch at the end
                                                        // then skips every branch, including the status
                                                        // alerts.
                                                        response.getString("errorMsg");

                                                        String ordersubTotal = response.getString("grandTotal");
                                                        String eachUserTotal = response.getString("euTotalAmt");
                                                        String eachUserNumbLimit = response.getString("euNumbLimit");
                                                        String eachUserBorrow = response.getString("euBorrow");
                                                        String eachUserGave = response.getString("euGive");

                                                        // Only on "success" is the local database changed;
                                                        // every other status leaves local rows untouched.
                                                        if(status.equals("success")){

                                                            try {

                                                                SQLiteDatabase db = openOrCreateDatabase("Bzluckda", MODE_PRIVATE, null);

                                                                Log.e("Each Limit Total",eachUserTotal);
                                                                Log.e("E N Limit",eachUserNumbLimit);
                                                                Log.e("Borrow",eachUserBorrow);
                                                                Log.e("Give",eachUserGave);

                                                                // ps_orders_each_user_limit
                                                                db.execSQL("DELETE FROM ps_orders_each_user_limit");
                                                                ContentValues eachULimitValues = new ContentValues();
                                                                eachULimitValues.put("ps_users_id", updOrderMemberId);
                                                                eachULimitValues.put("ps_users_role_id", "4");
                                                                eachULimitValues.put("ordered_date", updOrderDate);
                                                                eachULimitValues.put("ordered_period", updOrderPeriod);
                                                                eachULimitValues.put("total_amount", eachUserTotal);
                                                                eachULimitValues.put("each_numb_limit", eachUserNumbLimit);
                                                                eachULimitValues.put("borrow_limit", eachUserBorrow);
                                                                eachULimitValues.put("give_limit", eachUserGave);
                                                                db.insert("ps_orders_each_user_limit", null, eachULimitValues);

                                                                Log.e("Total Amt",eachUserTotal);
                                                                Log.e("Numb Limit",eachUserNumbLimit);
                                                                Log.e("Borrow Amt",eachUserBorrow);
                                                                Log.e("Gave Amt",eachUserGave);

                                                                ContentValues values = new ContentValues();
                                                                // Both subTotal and grandTotal take the server's
                                                                // grandTotal, replacing the stored values for this
                                                                // order.
                                                                values.put("subTotal", ordersubTotal);
                                                                values.put("grandTotal", ordersubTotal);

                                                                db.update("ps_orders", values, "orders_id = " + order_id, null);

                                                                // For each selected id the desc row is removed
                                                                // first, then every ps_orders_items row of this
                                                                // order that points at that desc id.
                                                                for(int i=0;i<selectedDescIdArray.size();i++){
                                                                    String d_id = selectedDescIdArray.get(i);

                                                                    db.execSQL("DELETE FROM ps_orders_items_desc WHERE desc_id = "+d_id);

                                                                    // Item ids are read from the first column of each
                                                                    // match and deleted one at a time while the cursor
                                                                    // stays open.
                                                                    Cursor c = db.rawQuery("SELECT * FROM ps_orders_items WHERE orders_id = ? AND desc_id = ?", new String[]{order_id, d_id});
                                                                    if(c.moveToFirst()){
                                                                        do {
                                                                            db.execSQL("DELETE FROM ps_orders_items WHERE items_id = "+c.getString(0));
                                                                        } while (c.moveToNext());
                                                                    }
                                                                    c.close();

                                                                }

                                                                // Refresh the Listview
                                                                populatedata();

                                                                // Language
                                                                if(loadedLang.equals("mmz")){
                                                                    Toast.makeText(getApplicationContext(),"\u1031\u101b\u103c\u1038\u1001\u103a\u101a\u1039\u1011\u102c\u1038\u1031\u101e\u102c \u1016\u103a\u1000\u1039\u1019\u100a\u1039\u1037\u1021\u1000\u103c\u1000\u1039\u1019\u103a\u102c\u1038\u1000\u102d\u102f \u1031\u1021\u102c\u1004\u1039\u103b\u1019\u1004\u1039\u1005\u103c\u102c\u1016\u103a\u1000\u1039\u103b\u1015\u102e\u1038\u1015\u102b\u103b\u1015\u102e\u1038\u104b",Toast.LENGTH_LONG).show();
                                                                }else if(loadedLang.equals("mmu")){
                                                                    Toast.makeText(getApplicationContext(),"\u101b\u103d\u1031\u1038\u1001\u103b\u101a\u103a\u1011\u102c\u1038\u101e\u1031\u102c \u1016\u103b\u1000\u103a\u1019\u100a\u1037\u103a\u1021\u1000\u103d\u1000\u103a\u1019\u103b\u102c\u1038\u1000\u102d\u102f \u1021\u1031\u102c\u1004\u103a\u1019\u103c\u1004\u103a\u1005\u103d\u102c\u1016\u103b\u1000\u103a\u1015\u103c\u102e\u1038\u1015\u102b\u1015\u103c\u102e\u1038\u104b",Toast.LENGTH_LONG).show();
                                                                }else{
                                                                    Toast.makeText(getApplicationContext(),"Successfully deleted selected numbers.",Toast.LENGTH_LONG).show();
                                                                }

                                                                // Cleared after the refresh, since the deleted ids
                                                                // no longer match any row; the next delete then
                                                                // starts with an empty selection.
                                                                selectedDescIdArray.clear();

                                                            }catch (Exception e){
                                                                e.printStackTrace();
                                                            }

                                                        }else{
                                                            // Each known refusal status opens its own alert with
                                                            // a sound, and any other status falls through to a
                                                            // "try again" toast.
                                                            if(status.equals("blocked")){

                                                                overDateTimeAlert();

                                                            }else if(status.equals("notactiveagent")){

                                                                agentNotActiveAlert();

                                                            }else if(status.equals("notactivememagent")){

                                                                membAgentNotActiveAlert();

                                                            }else if(status.equals("notactiveown")){

                                                                notActiveAlert();

                                                            }else{

                                                                if(loadedLang.equals("mmz")){
                                                                    Toast.makeText(getApplicationContext(),"\u1031\u1014\u102c\u1000\u1039\u1010\u1005\u1039\u107e\u1000\u102d\u1019\u1039 \u107e\u1000\u102d\u1033\u1038\u1005\u102c\u1038\u1031\u1015\u1038\u1015\u102b\u104b",Toast.LENGTH_LONG).show();
                                                                }else if(loadedLang.equals("mmu")){
                                                                    Toast.makeText(getApplicationContext(),"\u1014\u1031\u102c\u1000\u103a\u1010\u1005\u103a\u1000\u103c\u102d\u1019\u103a \u1000\u103c\u102d\u102f\u1038\u1005\u102c\u1038\u1015\u1031\u1038\u1015\u102b\u104b",Toast.LENGTH_LONG).show();
                                                                }else{
                                                                    Toast.makeText(getApplicationContext(),"Please try again!",Toast.LENGTH_LONG).show();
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
                                                    // Network failures, timeouts and HTTP error codes
                                                    // land here; the spinner is closed and a "try again"
                                                    // toast shown in the current language.
                                                    error.printStackTrace();
                                                    mySpin.dismiss();
                                                    if(loadedLang.equals("mmz")){
                                                        Toast.makeText(getApplicationContext(),"\u1031\u1014\u102c\u1000\u1039\u1010\u1005\u1039\u107e\u1000\u102d\u1019\u1039 \u107e\u1000\u102d\u1033\u1038\u1005\u102c\u1038\u1031\u1015\u1038\u1015\u102b\u104b",Toast.LENGTH_LONG).show();
                                                    }else if(loadedLang.equals("mmu")){
                                                        Toast.makeText(getApplicationContext(),"\u1014\u1031\u102c\u1000\u103a\u1010\u1005\u103a\u1000\u103c\u102d\u1019\u103a \u1000\u103c\u102d\u102f\u1038\u1005\u102c\u1038\u1015\u1031\u1038\u1015\u102b\u104b",Toast.LENGTH_LONG).show();
                                                    }else{
                                                        Toast.makeText(getApplicationContext(),"Please try again!",Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            });
                                    // Allows 30000 ms per attempt with Volley's default retry
                                    // count and backoff multiplier.
                                    jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                                            30000,
                                            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                    queue.add(jsObjRequest);
                                    // Stopping the queue once its request finishes, with or
                                    // without success, releases the dispatcher threads of the
                                    // per-tap queue.
                                    queue.addRequestFinishedListener(request -> queue.stop());

                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            }else{
                                if(loadedLang.equals("mmz")){
                                    Toast.makeText(getApplicationContext(),"\u1021\u1004\u1039\u1010\u102c\u1014\u1000\u1039 \u1001\u103a\u102d\u1010\u1039\u1006\u1000\u1039\u1011\u102c\u1038\u1019\u1088 \u1019\u101b\u103d\u102d\u1015\u102b\u104b",Toast.LENGTH_LONG).show();
                                }else if(loadedLang.equals("mmu")){
                                    Toast.makeText(getApplicationContext(),"\u1021\u1004\u103a\u1010\u102c\u1014\u1000\u103a \u1001\u103b\u102d\u1010\u103a\u1006\u1000\u103a\u1011\u102c\u1038\u1019\u103e\u102f \u1019\u101b\u103e\u102d\u1015\u102b\u104b",Toast.LENGTH_LONG).show();
                                }else{
                                    Toast.makeText(getApplicationContext(),"No internet connection!",Toast.LENGTH_LONG).show();
                                }

                            }

                        }

                    })
                    .setNegativeButton("No", null)
                    .show();

        }else{
            if(loadedLang.equals("mmz")){
                Toast.makeText(ReceiptEdit.this,"\u1016\u103a\u1000\u1039\u1019\u100a\u1039\u1037 \u1021\u1000\u103c\u1000\u1039\u1000\u102d\u102f\u1031\u101b\u103c\u1038\u1001\u103a\u101a\u1039\u1031\u1015\u1038\u1015\u102b\u104b",Toast.LENGTH_SHORT).show();
            }else if(loadedLang.equals("mmu")){
                Toast.makeText(ReceiptEdit.this,"\u1016\u103b\u1000\u103a\u1019\u100a\u1037\u103a \u1021\u1000\u103d\u1000\u103a\u1000\u102d\u102f\u101b\u103d\u1031\u1038\u1001\u103b\u101a\u103a\u1015\u1031\u1038\u1015\u102b\u104b",Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(ReceiptEdit.this,"Please select the item you want to delete!",Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Binds each ReceiptDetailObj to a row with a check box, a description and a whole-number
     * amount; originalList and filteredlist both refer to the list passed in, and count and items
     * come from originalList.
     */
    class ReceiptEditAdapter extends ArrayAdapter<ReceiptDetailObj> {
        private Context mContext;
        private int mResource;
        ArrayList<ReceiptDetailObj> originalList;
        ArrayList<ReceiptDetailObj> filteredlist;

        public ReceiptEditAdapter(Context context, int resource, ArrayList<ReceiptDetailObj> objects) {
            super(context, resource, objects);
            this.mContext = context;
            this.mResource = resource;
            originalList = objects;
            this.filteredlist = objects;
        }

        /**
         * Caches the three child views on each inflated row so recycled rows skip findViewById.
         */
        class ViewHolder {
            CheckBox descId;
            TextView descLabel, descAmtLabel;

        }

        @Override
        public int getCount() {
            return originalList.size();
        }

        @Override
        public ReceiptDetailObj getItem(int i) {
            return originalList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Returns the position of the first element equal to the item at i, found by indexOf.
            return originalList.indexOf(getItem(i));
        }


        @Override
        public View getView(final int i, View convertView, ViewGroup parent) {

            // These finals are captured by the check box listener, tying it to this row's desc id.
            final String descId = getItem(i).getDescId();
            final String descDesc = getItem(i).getDescDesc();
            final String descAmount = getItem(i).getDescAmount();

            ReceiptDetailObj receiptObj = new ReceiptDetailObj(descId,descDesc,descAmount);

            final ViewHolder holder;

            // A null convertView means no recycled row is available, so a new one is inflated and
            // its holder stored as the tag.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(mResource, parent, false);

                holder = new ViewHolder();
                holder.descId = (CheckBox) convertView.findViewById(R.id.descId);
                holder.descLabel = (TextView) convertView.findViewById(R.id.descLabel);
                holder.descAmtLabel = (TextView) convertView.findViewById(R.id.descAmtLabel);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The two-decimal string from populatedata is shown with grouping and no decimals in
            // the default locale, for example "1234.56" becomes "1,235".
            Double descAmtDouble = Double.parseDouble(descAmount);

            holder.descLabel.setText(descDesc);
            holder.descAmtLabel.setText(String.format("%,.0f", descAmtDouble));

            // Track which rows are selected for deletion
            holder.descId.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        Log.e("Checked",descId);
                        // The contains check keeps one entry per id when the box is set checked
                        // again during binding.
                        if(!selectedDescIdArray.contains(descId)){
                            selectedDescIdArray.add(descId);
                        }

                    } else {
                        Log.e("Un Checked",descId);
                        // Removes the first equal string; an id that is not present leaves the
                        // list unchanged.
                        selectedDescIdArray.remove(descId);
                    }

                }
            });

            // Recycled views keep their last checked state, so it is reset from the shared
            // selection; the new listener then fires with a state matching the list and adds or
            // removes nothing.
            if(selectedDescIdArray.contains(descId)) {
                holder.descId.setChecked(true);
            }else{
                holder.descId.setChecked(false);
            }

            return convertView;
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected; no active
     * network gives null and returns false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Builds a TLS socket factory whose trust store holds only the certificate bundled as a raw
     * resource, and also installs it and a hostname check as HttpsURLConnection defaults; returns
     * null if any listed exception is thrown.
     */
    private SSLSocketFactory getSocketFactory() {
        SSLSocketFactory sf = null;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = getResources().openRawResource(R.raw.bluediamond7_com);
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
                // Logs the certificate subject so the loaded certificate can be checked in the
                // log.
                Log.e("CERT", "ca=" + ((X509Certificate) ca).getSubjectDN());

            } finally {
                // Closing in finally releases the resource stream even when parsing the
                // certificate throws.
                caInput.close();
            }

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null stream and password creates an empty key store before the single
            // certificate entry is added.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);


            // Accepts a connection only when the requested host name equals one fixed name
            // exactly, and logs the negotiated cipher suite each time it runs.
            HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    String cipher = session.getCipherSuite();
                    Log.e("CipherUsed", cipher);

                    return (hostname.compareTo("api.sample-host.example")==0);
                }
            };
            // Set process-wide, so every later HttpsURLConnection in the app uses this check, not
            // just this activity's requests.
            HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);

            // Create an SSLContext that uses our TrustManager
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered, and a null random source
            // lets the provider choose its default.
            context.init(null, tmf.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
            // The same factory is returned for HurlStack, which applies it to its https
            // connections.
            sf = context.getSocketFactory();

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

        return sf;
    }

    // Alert Message
    public void notActiveAlert(){

        // Play Sound
        MediaPlayer mssgAlert = MediaPlayer.create(getApplicationContext(), R.raw.erro);
        // The error sound plays alongside the dialog, and the completion listener frees the player
        // once playback ends.
        mssgAlert.start();
        mssgAlert.setOnCompletionListener(MediaPlayer::release);

        // Language
        String titleMsg = "", bodyMsg = "";
        // Picks title and message by the language loaded in onCreate, with English as the
        // fallback.
        if(loadedLang.equals("mmz")){
            titleMsg = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038";
            bodyMsg = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038\u1021\u1000\u103c\u1000\u1039 \u103b\u1015\u1004\u1039\u104d\u1019\u101b\u1015\u102b\u104b \u101e\u1004\u1039\u104f \u1021\u1031\u1000\u102c\u1004\u1039\u1037\u1000\u102d\u102f\u1015\u102d\u1010\u1039\u1011\u102c\u1038\u1015\u102b\u101e\u100a\u1039\u104b";
        }else if(loadedLang.equals("mmu")){
            titleMsg = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038";
            bodyMsg = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038\u1021\u1000\u103d\u1000\u103a \u1015\u103c\u1004\u103a\u104d\u1019\u101b\u1015\u102b\u104b \u101e\u1004\u103a\u104f \u1021\u1000\u1031\u102c\u1004\u1037\u103a\u1000\u102d\u102f\u1015\u102d\u1010\u103a\u1011\u102c\u1038\u1015\u102b\u101e\u100a\u103a\u104b";
        }else{
            titleMsg = "Sell Numbers";
            bodyMsg = "Your account is NOT Active!";

        }
        //Display Alert Message
        new android.app.AlertDialog.Builder(ReceiptEdit.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(titleMsg)
                .setMessage(bodyMsg)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    // The empty handler means Ok only closes the dialog; nothing on the screen
                    // changes.
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();

    }

    /**
     * Shown when the server answers "notactiveagent"; same sound, dialog and language choice as
     * notActiveAlert, with its own text.
     */
    public void agentNotActiveAlert(){

        // Play Sound
        MediaPlayer mssgAlert = MediaPlayer.create(getApplicationContext(), R.raw.erro);
        mssgAlert.start();
        // Releasing on completion frees the player without keeping a reference to it in a field.
        mssgAlert.setOnCompletionListener(MediaPlayer::release);

        // Language
        String titleMsg = "", bodyMsg = "";
        if(loadedLang.equals("mmz")){
            titleMsg = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038";
            bodyMsg = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038\u1021\u1000\u103c\u1000\u1039 \u103b\u1015\u1004\u1039\u104d\u1019\u101b\u1015\u102b\u104b Agent \u1021\u1031\u1000\u102c\u1004\u1039\u1037\u1000\u102d\u102f\u1015\u102d\u1010\u1039\u1011\u102c\u1038\u1015\u102b\u101e\u100a\u1039\u104b";
        }else if(loadedLang.equals("mmu")){
            titleMsg = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038";
            bodyMsg = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038\u1021\u1000\u103d\u1000\u103a \u1015\u103c\u1004\u103a\u104d\u1019\u101b\u1015\u102b\u104b Agent \u1021\u1000\u1031\u102c\u1004\u1037\u103a\u1000\u102d\u102f\u1015\u102d\u1010\u103a\u1011\u102c\u1038\u1015\u102b\u101e\u100a\u103a\u104b";
        }else{
            titleMsg = "Sell Numbers";
            // English fallback text for this alert.
            bodyMsg = "Agent is NOT Active!";

        }
        //Display Alert Message
        new android.app.AlertDialog.Builder(ReceiptEdit.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(titleMsg)
                .setMessage(bodyMsg)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    // Ok only closes the dialog.
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();

    }

    /**
     * Shown for the "notactivememagent" status, following the same pattern as the alerts above.
     */
    public void membAgentNotActiveAlert(){

        // Play Sound
        MediaPlayer mssgAlert = MediaPlayer.create(getApplicationContext(), R.raw.erro);
        mssgAlert.start();
        // The player is released after it finishes playing.
        mssgAlert.setOnCompletionListener(MediaPlayer::release);

        // Language
        String titleMsg = "", bodyMsg = "";
        if(loadedLang.equals("mmz")){
            titleMsg = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038";
            bodyMsg = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038\u1021\u1000\u103c\u1000\u1039 \u103b\u1015\u1004\u1039\u104d\u1019\u101b\u1015\u102b\u104b Member Agent \u1021\u1031\u1000\u102c\u1004\u1039\u1037\u1000\u102d\u102f\u1015\u102d\u1010\u1039\u1011\u102c\u1038\u1015\u102b\u101e\u100a\u1039\u104b";
        }else if(loadedLang.equals("mmu")){
            titleMsg = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038";
            bodyMsg = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038\u1021\u1000\u103d\u1000\u103a \u1015\u103c\u1004\u103a\u104d\u1019\u101b\u1015\u102b\u104b Member Agent \u1021\u1000\u1031\u102c\u1004\u1037\u103a\u1000\u102d\u102f\u1015\u102d\u1010\u103a\u1011\u102c\u1038\u1015\u102b\u101e\u100a\u103a\u104b";
        }else{
            titleMsg = "Sell Numbers";
            // English fallback text for this alert.
            bodyMsg = "Member Agent is NOT Active!";

        }
        //Display Alert Message
        new android.app.AlertDialog.Builder(ReceiptEdit.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(titleMsg)
                .setMessage(bodyMsg)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    // Ok only closes the dialog.
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();

    }

    /**
     * Shown for the "blocked" status; it plays the same error sound and explains that the order's
     * date and AM/PM period are over.
     */
    public void overDateTimeAlert(){

        // Play Sound
        MediaPlayer mssgAlert = MediaPlayer.create(getApplicationContext(), R.raw.erro);
        mssgAlert.start();
        // The player is released after it finishes playing.
        mssgAlert.setOnCompletionListener(MediaPlayer::release);

        // Language
        String titleMsg = "", bodyMsg = "";
        if(loadedLang.equals("mmz")){
            titleMsg = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038";
            bodyMsg = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038\u1021\u1000\u103c\u1000\u1039 \u103b\u1015\u1004\u1039\u104d\u1019\u101b\u1015\u102b\u104b \u101b\u1000\u1039\u1006\u103c\u1032(\u101e\u102d\u102f\u1094) \u1019\u1014\u1000\u1039/\u100a \u1031\u1000\u103a\u102c\u1039\u101c\u103c\u1014\u1039\u1031\u1014\u1015\u102b\u103b\u1015\u102e\u1038\u104b";
        }else if(loadedLang.equals("mmu")){
            titleMsg = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038";
            bodyMsg = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038\u1021\u1000\u103d\u1000\u103a \u1015\u103c\u1004\u103a\u104d\u1019\u101b\u1015\u102b\u104b \u101b\u1000\u103a\u1006\u103d\u1032(\u101e\u102d\u102f\u1037) \u1019\u1014\u1000\u103a/\u100a \u1000\u103b\u1031\u102c\u103a\u101c\u103d\u1014\u103a\u1014\u1031\u1015\u102b\u1015\u103c\u102e\u1038\u104b";
        }else{
            titleMsg = "Over";
            // English fallback text for this alert.
            bodyMsg = "Ordered Date & AM/PM is over!";

        }
        //Display Alert Message
        new android.app.AlertDialog.Builder(ReceiptEdit.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(titleMsg)
                .setMessage(bodyMsg)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    // Ok only closes the dialog, and the receipt list stays as it was.
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();

    }

}

/*
 * Shows one saved sale voucher from the local SQLite database "Bzluckda" and offers three actions
 * on it: edit a line, carry an AM voucher to PM through a JSON POST, and print to a paired
 * Bluetooth printer. onCreate reads the language, session flag, order period, login ids and
 * printer name once into fields. onResume calls populatedata, which fills the header labels, the
 * pVoucher* fields and receiptList, and the inner ReceiptDetailAdapter renders that list. The
 * carry flow rebuilds the number list from ps_orders_items_desc and ps_orders_items and maps the
 * server's status to one of the alert methods. Printing draws each text line into a bitmap, turns
 * it into raster bytes and streams it over an RFCOMM socket, so it relies on populatedata having
 * run first.
 */
package com.zenvilor.lucky7;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import java.io.OutputStream;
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
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

/**
 * Activity for a single order, identified by the "order_id" and "order_numb" extras; every
 * database read and the upload are keyed on order_id.
 */
public class ReceiptDetail extends AppCompatActivity {

    /**
     * apiUrl is the base that the carry endpoint path is appended to; orderAmPm holds the order's
     * period from column 8 of ps_orders and decides whether carrying is allowed.
     */
    String apiUrl, orderAmPm;
    TextView voucherNumberLabel, voucherDateLabel, voucherAmPmLabel, voucherTotalAmtLabel, numberTitleLabel, amountTitleLabel;
    ListView listView;
    /**
     * sessPlayKU is compared with "1" everywhere an amount is read; when it matches, stored
     * amounts are divided by 100. The pVoucher* fields are written by populatedata and read later
     * by sendData when printing.
     */
    String loadedLang, logInServerId, logInUserId, pVoucherDate, pVoucherPeriod, pVoucherGrandTotal, sessPlayKU, order_id, order_numb;
    /**
     * Backing list for the ListView; it is handed to the adapter by reference, so clearing it in
     * populatedata also empties what the adapter sees.
     */
    ArrayList<ReceiptDetailObj> receiptList = new ArrayList<>();

    /**
     * Name of the paired Bluetooth device to print to, taken from the printers table in onCreate
     * and matched exactly against bonded device names in findBT.
     */
    String bt_printer_series_name;
    BluetoothAdapter mBluetoothAdapter;
    /**
     * Socket and streams are set by openBT's background thread and used by sendData and closeBT,
     * so those two must only run after a successful connect.
     */
    BluetoothSocket mmSocket;
    BluetoothDevice mmDevice;
    OutputStream mmOutputStream;
    InputStream mmInputStream;
    Thread workerThread;
    byte[] readBuffer;
    int readBufferPosition;
    /**
     * Set to true in closeBT; volatile makes a write on one thread visible to reads on another.
     */
    volatile boolean stopWorker;

    /**
     * Loads everything that stays fixed for the life of the screen; the order lines themselves are
     * loaded in onResume so they refresh after an edit screen returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt_detail);

        // The Application object is cast to GlobalVariable, so the app's manifest must declare
        // that class as the application.
        apiUrl = ((GlobalVariable) this.getApplication()).apiUrlData();

        // Empty defaults so later equals() calls never see null when a table is empty or the
        // database read below throws.
        orderAmPm = "";
        logInServerId = "";
        logInUserId = "";
        pVoucherDate = "";
        pVoucherPeriod = "";
        pVoucherGrandTotal = "";
        sessPlayKU = "";

        Intent intent = getIntent();
        // Both extras are stored as given; order_id is used as the bound parameter of every
        // ps_orders query, and order_numb is only shown and printed.
        order_id = intent.getStringExtra("order_id");
        order_numb = intent.getStringExtra("order_numb");

        voucherNumberLabel = (TextView)findViewById(R.id.voucherNumberLabel);
        voucherDateLabel = (TextView)findViewById(R.id.voucherDateLabel);
        voucherAmPmLabel = (TextView)findViewById(R.id.voucherAmPmLabel);
        voucherTotalAmtLabel = (TextView)findViewById(R.id.voucherTotalAmtLabel);
        numberTitleLabel = (TextView)findViewById(R.id.numberTitleLabel);
        amountTitleLabel = (TextView)findViewById(R.id.amountTitleLabel);
        listView = (ListView)findViewById(R.id.listView);

        // Falls back to English when pos_language has no rows or the read fails.
        loadedLang = "eng";
        try {
            SQLiteDatabase myDB = this.openOrCreateDatabase("Bzluckda", MODE_PRIVATE, null);
            Cursor cursor = myDB.rawQuery("SELECT * FROM pos_language", null);
            // The loop keeps overwriting, so when the table holds several rows the last row's
            // first column wins.
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        loadedLang = cursor.getString(0);
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();

            Cursor cursor2 = myDB.rawQuery("SELECT * FROM session", null);
            if (cursor2.moveToFirst()) {
                do {
                    // Column 16 of the last session row becomes sessPlayKU, which switches on the
                    // divide-by-100 scaling of amounts.
                    sessPlayKU = cursor2.getString(16);
                } while (cursor2.moveToNext());
            }
            cursor2.close();

            // Bound parameter rather than concatenation; column 8 of the matching order row is its
            // AM/PM period, later tested against "am" in carryReceiptAction.
            Cursor cursor3 = myDB.rawQuery("SELECT * FROM ps_orders WHERE orders_id = ?", new String[]{String.valueOf(order_id)});
            if (cursor3.moveToFirst()) {
                do {
                    orderAmPm = cursor3.getString(8);
                } while (cursor3.moveToNext());
            }
            cursor3.close();

            // Column 0 and 1 of the last login_logs row become the server and user ids sent with
            // the carry request.
            Cursor cursor4 = myDB.rawQuery("SELECT * FROM login_logs", null);
            if (cursor4.moveToFirst()) {
                do {
                    logInServerId = cursor4.getString(0);
                    logInUserId = cursor4.getString(1);
                } while (cursor4.moveToNext());
            }
            cursor4.close();
            myDB.close();
        } catch (Exception e) {e.printStackTrace();}
        // Each language gets its own font asset and strings; the title is a SpannableString so the
        // custom typeface applies to the action bar text, where a plain string would use the
        // default font.
        if (loadedLang.equals("mmz")) { //for Zawgyi
            Typeface tf = Typeface.createFromAsset(getApplicationContext().getAssets(), "zawgyi_one.ttf" );
            SpannableString ss = new SpannableString("\u1031\u1018\u102c\u1000\u1039\u1001\u103a\u102c\u1014\u1036\u1015\u102b\u1010\u1039 #"+order_numb);
            // The span covers the whole string, including the "#" and order number appended to the
            // localized prefix.
            ss.setSpan(new CustomTypefaceSpan("" , tf), 0 , ss.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            setTitle(ss);
            numberTitleLabel.setText("\u1021\u1000\u103c\u1000\u1039\u1014\u1036\u1015\u102b\u1010\u1039");
            amountTitleLabel.setText("\u1015\u1019\u102c\u100f");
        } else {
            if (loadedLang.equals("mmu")) { //for Unicode
                Typeface tf = Typeface.createFromAsset(getApplicationContext().getAssets(), "pyidaungsu.ttf" );
                SpannableString ss = new SpannableString("\u1018\u1031\u102c\u1000\u103a\u1001\u103b\u102c\u1014\u1036\u1015\u102b\u1010\u103a #"+order_numb);
                ss.setSpan(new CustomTypefaceSpan("" , tf), 0 , ss.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                setTitle(ss);
                numberTitleLabel.setText("\u1021\u1000\u103d\u1000\u103a\u1014\u1036\u1015\u102b\u1010\u103a");
                amountTitleLabel.setText("\u1015\u1019\u102c\u100f");
            } else { //for English
                Typeface tf = Typeface.createFromAsset(getApplicationContext().getAssets(), "archivo_narrow.ttf" );
                SpannableString ss = new SpannableString("Receipt Number: #"+order_numb);
                ss.setSpan(new CustomTypefaceSpan("" , tf), 0 , ss.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                setTitle(ss);
                numberTitleLabel.setText("Number");
                amountTitleLabel.setText("Amount");
            }
        }

        //for bluetooth printer series
        bt_printer_series_name = "";
        // Only printers stored with interface '3' are considered; if several match, the last row's
        // column 1 is the name used, and an empty string means none was found.
        try {
            SQLiteDatabase myDB = this.openOrCreateDatabase("Bzluckda", MODE_PRIVATE, null);
            Cursor cursor = myDB.rawQuery("SELECT * FROM printers WHERE interface = '3'", null);
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        bt_printer_series_name = cursor.getString(1);
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
            myDB.close();
        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Reloading here rather than in onCreate means returning from EditSoldNumber or ReceiptEdit
     * shows the updated lines and total.
     */
    @Override
    protected void onResume() {
        super.onResume();
        populatedata();
    }

    /**
     * Reads the order header and its description rows, updates the labels and print fields,
     * rebuilds the adapter and rebinds the click handler each time it runs.
     */
    public void populatedata() {
        // Clearing first keeps repeated onResume calls from appending the same rows again.
        receiptList.clear();
        String date, period;
        Double grand_total;
        // Pattern "#.00" rounds to two decimals; the scaled values are formatted with it and
        // parsed back into a Double.
        DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
        try {
            SQLiteDatabase myDB = this.openOrCreateDatabase("Bzluckda", MODE_PRIVATE, null);

            // Columns 7, 8 and 11 of the order row are its date, period and grand total; the label
            // texts come from the last matching row.
            Cursor c1 = myDB.rawQuery("SELECT * FROM ps_orders WHERE orders_id = ?", new String[]{String.valueOf(order_id)});
            if (c1.moveToFirst()) {
                do {
                    date = c1.getString(7);
                    period = c1.getString(8);
                    grand_total = Double.parseDouble(c1.getString(11));
                    // With playku on, a positive stored total is divided by 100 and rounded to two
                    // decimals, for example 150000 becomes 1500.00; zero or negative totals are
                    // left as stored.
                    if (sessPlayKU.equals("1")) {
                        if (grand_total > 0) {
                            grand_total = (grand_total / 100);
                            grand_total = Double.valueOf(df.format(grand_total));
                        }
                    }

                    // Kept in fields because sendData prints from these rather than querying the
                    // order again.
                    pVoucherDate = date;
                    pVoucherPeriod = period;
                    // "%,.0f" groups thousands and drops decimals, so 1500.00 becomes "1,500" and
                    // 1234.5 rounds to "1,235".
                    pVoucherGrandTotal = String.format("%,.0f", grand_total);

                    // The period is shown upper-cased, so "am" displays as "AM"; it is still
                    // stored lower case in orderAmPm.
                    voucherNumberLabel.setText("#"+order_numb);
                    voucherAmPmLabel.setText(period.toUpperCase());
                    if (loadedLang.equals("mmz")) {
                        voucherDateLabel.setText("\u101b\u1000\u1039\u1005\u103c\u1032 "+date);
                        voucherTotalAmtLabel.setText("\u1005\u102f\u1005\u102f\u1031\u1015\u102b\u1004\u1039\u1038\u1015\u1019\u102c\u100f : "+String.format("%,.0f", grand_total));
                    } else if (loadedLang.equals("mmu")) {
                        voucherDateLabel.setText("\u101b\u1000\u103a\u1005\u103d\u1032 "+date);
                        voucherTotalAmtLabel.setText("\u1005\u102f\u1005\u102f\u1015\u1031\u102b\u1004\u103a\u1038\u1015\u1019\u102c\u100f : "+String.format("%,.0f", grand_total));
                    } else {
                        voucherDateLabel.setText("Date: "+date);
                        voucherTotalAmtLabel.setText("Total: "+String.format("%,.0f", grand_total));
                    }
                } while (c1.moveToNext());
            }
            c1.close();


            // Rows are ordered by desc_id so the list, and the printout which uses the same
            // ordering, stay in entry order.
            Cursor c2 = myDB.rawQuery("SELECT * FROM ps_orders_items_desc WHERE orders_id = ? ORDER BY desc_id", new String[]{String.valueOf(order_id)});
            if (c2.moveToFirst()) {
                do {
                    String desc_id = c2.getString(0);
                    String desc = c2.getString(2);
                    // If column 3 is null or not numeric, the exception leaves the loop through
                    // the catch below, so only the rows read so far reach the list.
                    Double amount = Double.parseDouble(c2.getString(3));
                    if (sessPlayKU.equals("1")) {
                        if (amount > 0) {
                            amount = (amount / 100);
                            amount = Double.valueOf(df.format(amount));
                        }
                    }
                    // Stored as a two-decimal string; the adapter parses it again and shows it
                    // without decimals.
                    String amtStr = String.format(Locale.US, "%.2f", amount);
                    ReceiptDetailObj obj = new ReceiptDetailObj(desc_id, desc, amtStr);
                    receiptList.add(obj);
                } while (c2.moveToNext());
            }
            c2.close();
            myDB.close();
        } catch (Exception e) {e.printStackTrace();}
        // A new adapter is created on every call, wrapping the same receiptList instance.
        ReceiptDetailAdapter receiptDetailAdapter = new ReceiptDetailAdapter(ReceiptDetail.this, R.layout.receipt_detail_cell_style, receiptList);
        listView.setAdapter(receiptDetailAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's desc_id is looked up again in the database so the edit screen
                // gets the stored values rather than the scaled display amount.
                String dId = receiptList.get(position).getDescId();
                String newD;
                try {
                    SQLiteDatabase myDB = ReceiptDetail.this.openOrCreateDatabase("Bzluckda", MODE_PRIVATE, null);
                    Cursor c1 = myDB.rawQuery("SELECT * FROM ps_orders_items_desc WHERE desc_id = ?", new String[]{String.valueOf(dId)});
                    // Only proceeds when exactly one row has this desc_id; zero or duplicate
                    // matches open nothing.
                    if (c1.getCount() == 1) {
                        if (c1.moveToFirst()) {
                            do {
                                String desc = c1.getString(2);
                                String descAmt = c1.getString(3);
                                // A five-character prefix of the form "N/1NB" for N from 0 to 8 is
                                // shortened to "NB" and the rest is kept, so "3/13B" followed by
                                // "xyz" becomes "3Bxyz"; descriptions of five characters or fewer,
                                // or with any other prefix, pass unchanged.
                                if (desc.length() > 5) {
                                    String newRTwoD = desc.substring(0, 5);
                                    if (newRTwoD.equals("0/10B")) {
                                        newD = "0B" + desc.substring(5);
                                        desc = newD;
                                    } else {
                                        if (newRTwoD.equals("1/11B")) {
                                            newD = "1B" + desc.substring(5);
                                            desc = newD;
                                        } else {
                                            if (newRTwoD.equals("2/12B")) {
                                                newD = "2B" + desc.substring(5);
                                                desc = newD;
                                            } else {
                                                if (newRTwoD.equals("3/13B")) {
                                                    newD = "3B" + desc.substring(5);
                                                    desc = newD;
                                                } else {
                                                    if (newRTwoD.equals("4/14B")) {
                                                        newD = "4B" + desc.substring(5);
                                                        desc = newD;
                                                    } else {
                                                        if (newRTwoD.equals("5/15B")) {
                                                            newD = "5B" + desc.substring(5);
                                                            desc = newD;
                                                        } else {
                                                            if (newRTwoD.equals("6/16B")) {
                                                                newD = "6B" + desc.substring(5);
                                                                desc = newD;
                                                            } else {
                                                                if (newRTwoD.equals("7/17B")) {
                                                                    newD = "7B" + desc.substring(5);
                                                                    desc = newD;
                                                                } else {
                                                                    if (newRTwoD.equals("8/18B")) {
                                                                        newD = "8B" + desc.substring(5);
                                                                        desc = newD;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // Hyphens are removed only when the first one sits at index 2 or
                                // later, so "12-34" becomes "1234" while "-12" or "1-2" is kept as
                                // is.
                                if (desc.indexOf("-") > 1) {
                                    newD = desc.replaceAll("-", "");
                                    desc = newD;
                                }
                                // The raw stored amount string from column 3 is passed, not the
                                // scaled value shown in the list.
                                Intent editSoldNumber = new Intent(getApplicationContext(), EditSoldNumber.class);
                                editSoldNumber.putExtra("descId", dId);
                                editSoldNumber.putExtra("descDesc", desc);
                                editSoldNumber.putExtra("descAmt", descAmt);
                                editSoldNumber.putExtra("order_id", order_id);
                                editSoldNumber.putExtra("order_numb", order_numb);
                                startActivity(editSoldNumber);
                            } while (c1.moveToNext());
                        }
                    }
                    c1.close();
                    myDB.close();
                } catch (Exception e) {e.printStackTrace();}
            }
        });
    }

    /**
     * Inflates the delete and carry items and retitles them in the stored language, each with its
     * matching font.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.receipt_detail_menu, menu);

        MenuItem editBtn = menu.findItem(R.id.edit_btn);
        MenuItem carryBtn = menu.findItem(R.id.carry_btn);
        // The language is read again here instead of using loadedLang, with the same "eng" default
        // if the table is empty or unreadable.
        String tempLang = "eng";
        try {
            SQLiteDatabase myDB = this.openOrCreateDatabase("Bzluckda", MODE_PRIVATE, null);
            Cursor cursor = myDB.rawQuery("SELECT * FROM pos_language", null);
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        tempLang = cursor.getString(0);
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
            myDB.close();
        } catch (Exception e) {e.printStackTrace();}
        // Titles are set before the font helpers run, because each helper wraps the item's current
        // title in a span.
        if (tempLang.equals("mmz")) { //for Zawgyi
            editBtn.setTitle("\u1016\u103a\u1000\u1039\u1019\u100a\u1039");
            carryBtn.setTitle("\u101e\u101a\u1039\u1031\u1006\u102c\u1004\u1039");
            applyMMZFontToMenuItem(editBtn);
            applyMMZFontToMenuItem(carryBtn);
        } else {
            if (tempLang.equals("mmu")) { //for Unicode
                editBtn.setTitle("\u1016\u103b\u1000\u103a\u1019\u100a\u103a");
                carryBtn.setTitle("\u101e\u101a\u103a\u1006\u1031\u102c\u1004\u103a");
                applyMMUFontToMenuItem(editBtn);
                applyMMUFontToMenuItem(carryBtn);
            } else { //for English
                editBtn.setTitle("Delete");
                carryBtn.setTitle("Carry");
                applyENGFontToMenuItem(editBtn);
                applyENGFontToMenuItem(carryBtn);
            }
        }
        // Returning the superclass result keeps the menu shown.
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Routes the two menu items to their actions and reports every other id as unhandled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is ignored; the switch alone decides the return value.
        super.onOptionsItemSelected(item);
        int id = item.getItemId();
        switch (id) {
            case R.id.edit_btn: {
                editReceiptAction();
                return true;
            }

            case R.id.carry_btn: {
                carryReceiptAction();
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * Wraps the current title in a span using the Zawgyi font asset; the title must already be
     * set, since only existing text is restyled.
     */
    private void applyMMZFontToMenuItem(MenuItem mi) {
        Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "zawgyi_one.ttf" );
        SpannableString mNewTitle = new SpannableString(mi.getTitle());
        mNewTitle.setSpan(new CustomTypefaceSpan("" , font), 0 , mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(mNewTitle);
    }

    /**
     * Same as the Zawgyi helper, with the Pyidaungsu font asset.
     */
    private void applyMMUFontToMenuItem(MenuItem mi) {
        Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "pyidaungsu.ttf" );
        SpannableString mNewTitle = new SpannableString(mi.getTitle());
        mNewTitle.setSpan(new CustomTypefaceSpan("" , font), 0 , mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(mNewTitle);
    }

    /**
     * Same pattern with the Archivo Narrow font used for English.
     */
    private void applyENGFontToMenuItem(MenuItem mi) {
        Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "archivo_narrow.ttf" );
        SpannableString mNewTitle = new SpannableString(mi.getTitle());
        mNewTitle.setSpan(new CustomTypefaceSpan("" , font), 0 , mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(mNewTitle);
    }

    /**
     * Opens ReceiptEdit for the whole order, passing the same two identifiers this screen
     * received.
     */
    public void editReceiptAction() {
        Intent receiptEdit = new Intent(this, ReceiptEdit.class);
        receiptEdit.putExtra("order_id", order_id);
        receiptEdit.putExtra("order_numb", order_numb);
        startActivity(receiptEdit);
    }

    /**
     * Moves an AM voucher to the PM period by sending its full contents to the server after a
     * confirmation dialog; vouchers in any other period only get a toast.
     */
    public void carryReceiptAction() {
        // Exact, case-sensitive match on the stored period, so only the value "am" read in
        // onCreate allows carrying.
        if (orderAmPm.equals("am")) {
            String title, msg;
            // Same "#.00" rounding as populatedata, reused for the total, each description amount
            // and each item amount.
            DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
            if (loadedLang.equals("mmz")) { //for Zawgyi
                title = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038\u1031\u1018\u102c\u1000\u1039\u1001\u103a\u102c";
                msg = "\u1019\u1014\u1000\u1039 \u1021\u1031\u101b\u102c\u1004\u1039\u1038\u1031\u1018\u102c\u1000\u1039\u1001\u103a\u102c\u1000\u102d\u102f \u100a\u1031\u1014 \u101e\u102d\u102f\u1094\u1015\u102d\u102f\u1094\u101b\u1014\u1039\u1031\u101e\u1001\u103a\u102c\u1015\u102b\u101e\u101c\u102c\u1038?";
            } else {
                if (loadedLang.equals("mmu")) { //for Unicode
                    title = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038\u1018\u1031\u102c\u1000\u103a\u1001\u103b\u102c";
                    msg = "\u1019\u1014\u1000\u103a \u1021\u101b\u1031\u102c\u1004\u103a\u1038\u1018\u1031\u102c\u1000\u103a\u1001\u103b\u102c\u1000\u102d\u102f \u100a\u1014\u1031 \u101e\u102d\u102f\u1037\u1015\u102d\u102f\u1037\u101b\u1014\u103a\u101e\u1031\u1001\u103b\u102c\u1015\u102b\u101e\u101c\u102c\u1038?";
                } else { // for English
                    title = "Voucher";
                    msg = "Are you confirm to send this sale voucher to PM?";
                }
            }
            // setCancelable(false) forces a Yes or No answer; No has a null listener and only
            // closes the dialog.
            new AlertDialog.Builder(ReceiptDetail.this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(title).setMessage(msg).setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Checked only when Yes is tapped, so going offline while the dialog
                            // is open is still caught.
                            if (isNetworkAvailable()) {
                                FragmentManager fm = getSupportFragmentManager();
                                // The spinner is dismissed in each branch of the response handler;
                                // it stays visible while the request is in flight.
                                final MySpinnerDialog pdDialog = new MySpinnerDialog();
                                pdDialog.show(fm, "");
                                pdDialog.setCancelable(false);
                                try {
                                    // Declared final so the callbacks below can close the same
                                    // handle once the request has ended.
                                    final SQLiteDatabase myDB = ReceiptDetail.this.openOrCreateDatabase("Bzluckda", MODE_PRIVATE, null);
                                    Cursor cursor = myDB.rawQuery("SELECT * FROM ps_orders WHERE orders_id = ?", new String[]{String.valueOf(order_id)});
                                    if (cursor.moveToFirst()) {
                                        do {
                                            // Columns 2 to 7 of the order row are sent unchanged
                                            // as the ids, role and date in the JSON body.
                                            final String admin_id = cursor.getString(2);
                                            final String agent_id = cursor.getString(3);
                                            final String member_agent_id = cursor.getString(4);
                                            final String member_id = cursor.getString(5);
                                            final String ordered_role_id = cursor.getString(6);
                                            final String ordered_date = cursor.getString(7);
                                            // The total is scaled exactly as in populatedata but
                                            // formatted with "%.2f", so 1500.0 is sent as
                                            // "1500.00" without grouping.
                                            Double grand_total = Double.parseDouble(cursor.getString(11));
                                            if (sessPlayKU.equals("1")) {
                                                if (grand_total > 0) {
                                                    grand_total = (grand_total / 100);
                                                    grand_total = Double.valueOf(df.format(grand_total));
                                                }
                                            }
                                            final String ordered_grandTotal = String.format(Locale.US, "%.2f", grand_total);

                                            // Builds num_desc, the number list string, from every
                                            // description row of the order.
                                            Cursor cursor2 = myDB.rawQuery("SELECT * FROM ps_orders_items_desc WHERE orders_id = ?", new String[]{String.valueOf(order_id)});
                                            String num_desc = "";
                                            if (cursor2.moveToFirst()) {
                                                do {
                                                    String desc_id = cursor2.getString(0);
                                                    String num_desc_desc = cursor2.getString(2);

                                                    Double num_desc_amount = Double.parseDouble(cursor2.getString(3));
                                                    if (sessPlayKU.equals("1")) {
                                                        if (num_desc_amount > 0) {
                                                            num_desc_amount = (num_desc_amount / 100);
                                                            num_desc_amount = Double.valueOf(df.format(num_desc_amount));
                                                        }
                                                    }
                                                    String num_desc_amount_new = String.format(Locale.US, "%.2f", num_desc_amount);

                                                    // Each description's individual numbers come from
                                                    // ps_orders_items, matched on both order and
                                                    // description id.
                                                    Cursor cursor3 = myDB.rawQuery("SELECT * FROM ps_orders_items WHERE orders_id = ? AND desc_id = ?", new String[]{String.valueOf(order_id), String.valueOf(desc_id)});
                                                    String num_desc_items = "";
                                                    if (cursor3.moveToFirst()) {
                                                        do {
                                                            String tempNumb = cursor3.getString(3);

                                                            Double tempAmt = Double.parseDouble(cursor3.getString(4));
                                                            if (sessPlayKU.equals("1")) {
                                                                if (tempAmt > 0) {
                                                                    tempAmt = (tempAmt / 100);
                                                                    tempAmt = Double.valueOf(df.format(tempAmt));
                                                                }
                                                            }
                                                            String tempAmt2 = String.format(Locale.US, "%.2f", tempAmt);

                                                            // Items are joined as number-amount pairs, each
                                                            // followed by a comma, for example
                                                            // "12-100.00,21-100.00,".
                                                            num_desc_items = num_desc_items+tempNumb+"-"+tempAmt2+",";
                                                        } while (cursor3.moveToNext());
                                                    }
                                                    cursor3.close();
                                                    // The trailing comma is cut and the block is
                                                    // appended as description, "whh-whh", items,
                                                    // "whh-whh", amount, "amh-amh"; a description with
                                                    // no items contributes nothing.
                                                    if (num_desc_items.length() > 0) {
                                                        num_desc_items = num_desc_items.substring(0, num_desc_items.length()-1);
                                                        num_desc = num_desc+num_desc_desc+"whh-whh"+num_desc_items+"whh-whh"+num_desc_amount_new+"amh-amh";
                                                    }
                                                } while (cursor2.moveToNext());
                                            }
                                            cursor2.close();
                                            // Seven characters is the length of the final
                                            // "amh-amh" separator, so a single block ends like
                                            // "12Rwhh-whh12-100.00,21-100.00whh-whh200.00".
                                            if (num_desc.length() > 0) {
                                                num_desc = num_desc.substring(0, num_desc.length() - 7);
                                            }
                                            final String ordered_number_list = num_desc;

                                            // If no description had any items the list is empty,
                                            // no request is sent and noItemAlert is shown instead.
                                            if (ordered_number_list.length() > 0) {
                                                try {
                                                    String sendNumbUrl = apiUrl + "orders/wgnozfxelzie";
                                                    Context urlContext = ReceiptDetail.this.getApplicationContext();
                                                    // Builds a socket factory trusting only the bundled
                                                    // certificate and gives it to Volley's HurlStack, so
                                                    // this queue uses it for its HTTPS connections.
                                                    SSLSocketFactory sslSocketFactory = getSocketFactory();
                                                    HurlStack httpStack = new HurlStack(null, sslSocketFactory);
                                                    // A new request queue is created on every carry.
                                                    RequestQueue requestQueue = Volley.newRequestQueue(urlContext, httpStack);
                                                    JSONObject jsonBody = new JSONObject();
                                                    jsonBody.put("admin_id", admin_id);
                                                    jsonBody.put("agent_id", agent_id);
                                                    jsonBody.put("member_agent_id", member_agent_id);
                                                    jsonBody.put("member_id", member_id);
                                                    jsonBody.put("ordered_role_id", ordered_role_id);
                                                    jsonBody.put("ordered_date", ordered_date);
                                                    // The period is always sent as "pm"; the local row
                                                    // is not changed here, only the server is told.
                                                    jsonBody.put("ordered_am_pm", "pm");
                                                    jsonBody.put("ordered_grandTotal", ordered_grandTotal);
                                                    jsonBody.put("ordered_number_list", ordered_number_list);
                                                    jsonBody.put("logInServerId", logInServerId);
                                                    jsonBody.put("logInUserId", logInUserId);
                                                    jsonBody.put("playku", sessPlayKU);

                                                    // The callbacks run on the main thread, so the
                                                    // dialogs, toasts and activity start below can touch
                                                    // the UI directly.
                                                    JsonObjectRequest uploadNumbReq = new JsonObjectRequest(Request.Method.POST, sendNumbUrl, jsonBody, new Response.Listener<JSONObject>() {
                                                        @Override
                                                        public void onResponse(JSONObject response) {
                                                            try {
                                                                // getString throws if either key is missing, which
                                                                // skips all branches to the catch, which closes the
                                                                // database.
                                                                String status = response.getString("status");
                                                                String errorMsg = response.getString("errorMsg");
                                                                // Each known status dismisses the spinner and shows
                                                                // its own message.
                                                                if (status.equals("success")) {
                                                                    pdDialog.dismiss();
                                                                    if (loadedLang.equals("mmz")) { //for Zawgyi
                                                                        Toast.makeText(getApplicationContext(),"\u1021\u1031\u101b\u102c\u1004\u1039\u1038\u1014\u1036\u1015\u102b\u1010\u1039\u1019\u103a\u102c\u1038\u1000\u102d\u102f \u1031\u1021\u102c\u1004\u1039\u103b\u1019\u1004\u1039\u1005\u103c\u102c\u1015\u102d\u102f\u1094\u103b\u1015\u102e\u1038\u1015\u102b\u101e\u100a\u1039\u104b", Toast.LENGTH_SHORT).show();
                                                                    } else {
                                                                        if (loadedLang.equals("mmu")) { //for Unicode
                                                                            Toast.makeText(getApplicationContext(),"\u1021\u101b\u1031\u102c\u1004\u103a\u1038\u1014\u1036\u1015\u102b\u1010\u103a\u1019\u103b\u102c\u1038\u1000\u102d\u102f \u1021\u1031\u102c\u1004\u103a\u1019\u103c\u1004\u103a\u1005\u103d\u102c\u1015\u102d\u102f\u1037\u1015\u103c\u102e\u1038\u1015\u102b\u101e\u100a\u103a\u104b", Toast.LENGTH_SHORT).show();
                                                                        } else { //for English
                                                                            Toast.makeText(getApplicationContext(),"Successfully sent number list.", Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    }
                                                                } else {
                                                                    // "failure" is treated as a lost login: after the
                                                                    // toast the login screen (InitialVC) is started.
                                                                    if (status.equals("failure")) {
                                                                        pdDialog.dismiss();
                                                                        if (loadedLang.equals("mmz")) { //for Zawgyi
                                                                            Toast.makeText(getApplicationContext(),"\u1021\u1031\u101b\u102c\u1004\u1039\u1038\u1021\u1000\u103c\u1000\u1039\u1015\u102d\u102f\u1094\u104d \u1019\u101b\u1015\u102b\u104b \u1021\u1031\u1000\u102c\u1004\u1039\u1037\u1011\u1032\u101e\u102d\u102f\u1094 \u1031\u1014\u102c\u1000\u1039\u1010\u1005\u1039\u107e\u1000\u102d\u1019\u1039\u103b\u1015\u1014\u1039\u101d\u1004\u1039\u1031\u1015\u1038\u1015\u102b\u104b", Toast.LENGTH_LONG).show();
                                                                        } else {
                                                                            if (loadedLang.equals("mmu")) { //for Unicode
                                                                                Toast.makeText(getApplicationContext(),"\u1021\u101b\u1031\u102c\u1004\u103a\u1038\u1021\u1000\u103d\u1000\u103a\u1015\u102d\u102f\u1037\u104d \u1019\u101b\u1015\u102b\u104b \u1021\u1000\u1031\u102c\u1004\u1037\u103a\u1011\u1032\u101e\u102d\u102f\u1037 \u1014\u1031\u102c\u1000\u103a\u1010\u1005\u103a\u1000\u103c\u102d\u1019\u103a\u1015\u103c\u1014\u103a\u101d\u1004\u103a\u1015\u1031\u1038\u1015\u102b\u104b", Toast.LENGTH_LONG).show();
                                                                            } else { //for English
                                                                                Toast.makeText(getApplicationContext(),"Error on sending number! Please login again!", Toast.LENGTH_LONG).show();
                                                                            }
                                                                        }
                                                                        Intent initialVC = new Intent(getApplicationContext(), InitialVC.class);
                                                                        startActivity(initialVC);
                                                                    } else {
                                                                        // For "blocked" the server's errorMsg is shown as
                                                                        // the dialog message, listing the numbers concerned.
                                                                        if (status.equals("blocked")) {
                                                                            pdDialog.dismiss();
                                                                            blockNumbAlert(errorMsg);
                                                                        } else {
                                                                            if (status.equals("overdatetime")) {
                                                                                pdDialog.dismiss();
                                                                                overDateTimeAlert();
                                                                            } else {
                                                                                if (status.equals("notactive")) {
                                                                                    pdDialog.dismiss();
                                                                                    notActiveAlert();
                                                                                } else {
                                                                                    if (status.equals("agentnotactive")) {
                                                                                        pdDialog.dismiss();
                                                                                        agentNotActiveAlert();
                                                                                    } else {
                                                                                        if (status.equals("memberagentnotactive")) {
                                                                                            pdDialog.dismiss();
                                                                                            membAgentNotActiveAlert();
                                                                                        } else {
                                                                                            if (status.equals("barlimit")) {
                                                                                                pdDialog.dismiss();
                                                                                                barLimitAlert();
                                                                                            } else {
                                                                                                // The errorMsg is inserted into the localized
                                                                                                // message for the Myanmar languages; the English
                                                                                                // message does not include it.
                                                                                                if (status.equals("singlebarlimit")) {
                                                                                                    pdDialog.dismiss();
                                                                                                    singleBarLimitAlert(errorMsg);
                                                                                                } else {
                                                                                                    if (status.equals("notenoughwallet")) {
                                                                                                        pdDialog.dismiss();
                                                                                                        notEnoughWalletAlert();
                                                                                                    } else {
                                                                                                        // Any status not matched above falls through to a
                                                                                                        // long toast with the server's errorMsg.
                                                                                                        pdDialog.dismiss();
                                                                                                        Toast.makeText(getApplicationContext(),errorMsg, Toast.LENGTH_LONG).show();
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                                // Closes the handle opened when Yes was tapped; this
                                                                // runs for every status handled above.
                                                                myDB.close();
                                                            } catch (Exception e) {e.printStackTrace(); myDB.close();}
                                                        }
                                                    }, new Response.ErrorListener() {
                                                        @Override
                                                        public void onErrorResponse(VolleyError error) {
                                                            // Network and HTTP errors close the spinner and
                                                            // the handle and show the no-connection message.
                                                            error.printStackTrace();
                                                            pdDialog.dismiss();
                                                            myDB.close();
                                                            if (loadedLang.equals("mmz")) { //for Zawgyi
                                                                Toast.makeText(getApplicationContext(), "\u1021\u1004\u1039\u1010\u102c\u1014\u1000\u1039 \u1001\u103a\u102d\u1010\u1039\u1006\u1000\u1039\u1011\u102c\u1038\u1019\u1088 \u1019\u101b\u103d\u102d\u1015\u102b\u104b", Toast.LENGTH_LONG).show();
                                                            } else {
                                                                if (loadedLang.equals("mmu")) { //for Unicode
                                                                    Toast.makeText(getApplicationContext(), "\u1021\u1004\u103a\u1010\u102c\u1014\u1000\u103a \u1001\u103b\u102d\u1010\u103a\u1006\u1000\u103a\u1011\u102c\u1038\u1019\u103e\u102f \u1019\u101b\u103e\u102d\u1015\u102b\u104b", Toast.LENGTH_LONG).show();
                                                                } else { //for English
                                                                    Toast.makeText(getApplicationContext(), "No internet connection!", Toast.LENGTH_LONG).show();
                                                                }
                                                            }
                                                        }
                                                    });
                                                    // 30-second timeout, one retry, and a backoff
                                                    // multiplier of 1.0, so the retry also waits up to
                                                    // 30 seconds.
                                                    uploadNumbReq.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1.0f));
                                                    requestQueue.add(uploadNumbReq);
                                                    requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
                                                } catch (Exception e) {e.printStackTrace(); myDB.close();}
                                            } else {
                                                pdDialog.dismiss();
                                                myDB.close();
                                                noItemAlert();
                                            }
                                        } while (cursor.moveToNext());
                                    }
                                    cursor.close();
                                } catch (Exception e) {e.printStackTrace();}
                            } else {
                                // Shown when there is no connected network when Yes is tapped;
                                // nothing is read or sent.
                                if (loadedLang.equals("mmz")) { //for Zawgyi
                                    Toast.makeText(getApplicationContext(), "\u1021\u1004\u1039\u1010\u102c\u1014\u1000\u1039 \u1001\u103a\u102d\u1010\u1039\u1006\u1000\u1039\u1011\u102c\u1038\u1019\u1088 \u1019\u101b\u103d\u102d\u1015\u102b\u104b", Toast.LENGTH_LONG).show();
                                } else {
                                    if (loadedLang.equals("mmu")) { //for Unicode
                                        Toast.makeText(getApplicationContext(), "\u1021\u1004\u103a\u1010\u102c\u1014\u1000\u103a \u1001\u103b\u102d\u1010\u103a\u1006\u1000\u103a\u1011\u102c\u1038\u1019\u103e\u102f \u1019\u101b\u103e\u102d\u1015\u102b\u104b", Toast.LENGTH_LONG).show();
                                    } else { //for English
                                        Toast.makeText(getApplicationContext(), "No internet connection!", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                    }).setNegativeButton("No", null).show();
        } else {
            // Reached for any period other than "am", including an empty value when the order row
            // could not be read.
            if (loadedLang.equals("mmz")) { //for Zawgyi
                Toast.makeText(getApplicationContext(), "\u1019\u1014\u1000\u1039 \u1021\u1031\u101b\u102c\u1004\u1039\u1038\u1031\u1018\u102c\u1000\u1039\u1001\u103a\u102c\u1019\u103d\u101e\u102c \u100a\u1031\u1014\u101e\u102d\u102f\u1094 \u1015\u102d\u102f\u1094\u101c\u102d\u102f\u1094\u101b\u1015\u102b\u1019\u100a\u1039\u104b", Toast.LENGTH_SHORT).show();
            } else {
                if (loadedLang.equals("mmu")) { //for Unicode
                    Toast.makeText(getApplicationContext(), "\u1019\u1014\u1000\u103a \u1021\u101b\u1031\u102c\u1004\u103a\u1038\u1018\u1031\u102c\u1000\u103a\u1001\u103b\u102c\u1019\u103e\u101e\u102c \u100a\u1014\u1031\u101e\u102d\u102f\u1037 \u1015\u102d\u102f\u1037\u101c\u102d\u102f\u1037\u101b\u1015\u102b\u1019\u100a\u103a\u104b", Toast.LENGTH_SHORT).show();
                } else { //for English
                    Toast.makeText(getApplicationContext(), "Only AM Sale Voucher can carry to PM!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * True only when an active network exists and reports connected; it does not check that the
     * server can be reached.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Creates an SSL socket factory whose trust store holds only the certificate in raw resource
     * bluediamond7_com, and returns null if any step throws.
     */
    private SSLSocketFactory getSocketFactory() {
        SSLSocketFactory returnValue = null;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // The stream is closed in the finally block even when parsing the certificate fails.
            InputStream caInput = getResources().openRawResource(R.raw.bluediamond7_com);
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
                Log.e("CERT", "ca=" + ((X509Certificate) ca).getSubjectDN());
            } finally {
                caInput.close();
            }
            // A fresh empty keystore of the default type is loaded with null arguments and given
            // the single entry "ca", so the trust manager accepts only chains rooted in that
            // certificate.
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            // Accepts a host only when its name equals the literal string exactly; the cipher
            // suite is logged each time.
            HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                @Override
                public boolean verify(String s, SSLSession sslSession) {
                    Log.e("CipherUsed", sslSession.getCipherSuite());
                    return s.compareTo("api.server.example") == 0;
                }
            };
            // Both static setters change the defaults for every HttpsURLConnection in the process,
            // not just this request, and they are reset on every carry.
            HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
            SSLContext ctx = SSLContext.getInstance("TLS");
            // Passing null key managers means no client certificate is presented, and null
            // randomness uses the default source.
            ctx.init(null, trustManagerFactory.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
            returnValue = ctx.getSocketFactory();
        } catch (CertificateException e) {e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {e.printStackTrace();
        } catch (KeyStoreException e) {e.printStackTrace();
        } catch (FileNotFoundException e) {e.printStackTrace();
        } catch (IOException e) {e.printStackTrace();
        } catch (KeyManagementException e) {e.printStackTrace();
        }
        // Stays null when any of the listed exceptions was caught.
        return returnValue;
    }

    /**
     * Tells the user the order has no numbers to send; the Ok listener is empty, so tapping it
     * only closes the dialog.
     */
    public void noItemAlert() {
        String title, msg;
        if (loadedLang.equals("mmz")) { //for Zawgyi
            title = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038";
            msg = "\u1031\u101b\u102c\u1004\u1039\u1038\u1001\u103a\u1019\u100a\u1039\u1037 \u1014\u1036\u1015\u102b\u1010\u1039\u1000\u102d\u102f\u101b\u102d\u102f\u1000\u1039\u1011\u100a\u1039\u1037\u1031\u1015\u1038\u1015\u102b\u104b";
        } else {
            if (loadedLang.equals("mmu")) { //for Unicode
                title = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038";
                msg = "\u101b\u1031\u102c\u1004\u103a\u1038\u1001\u103b\u1019\u100a\u1037\u103a \u1014\u1036\u1015\u102b\u1010\u103a\u1000\u102d\u102f\u101b\u102d\u102f\u1000\u103a\u1011\u100a\u1037\u103a\u1015\u1031\u1038\u1015\u102b\u104b";
            } else { //for English
                title = "Numbers";
                msg = "No numbers to send!";
            }
        }
        // Uses the framework AlertDialog builder, unlike the support-library builder used for the
        // carry confirmation.
        new android.app.AlertDialog.Builder(ReceiptDetail.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(title).setMessage(msg)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {}
                }).show();
    }

    /**
     * Plays the bundled error sound, then shows the server-provided text as the message under a
     * localized title.
     */
    public void blockNumbAlert(String blockedNumbs) {
        // MediaPlayer.create returns a player already prepared, so start() can be called at once.
        MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.erro);
        mp.start();
        mp.setOnCompletionListener(MediaPlayer::release);
        String title;
        if (loadedLang.equals("mmz")) { //for Zawgyi
            title = "\u1000\u103c\u1000\u1039\u1010\u1014\u1039\u1038 \u1042\u1040\u1031\u1000\u103a\u102c\u1039 \u1021\u1000\u103c\u1000\u1039\u1019\u103a\u102c\u1038";
        } else {
            if (loadedLang.equals("mmu")) { //for Unicode
                title = "\u1000\u103d\u1000\u103a\u1010\u1014\u103a\u1038 \u1042\u1040\u1000\u103b\u1031\u102c\u103a \u1021\u1000\u103d\u1000\u103a\u1019\u103b\u102c\u1038";
            } else { //for English
                title = "Over Limit Numbers";
            }
        }
        new android.app.AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(title).setMessage(blockedNumbs)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {}
                }).show();
    }

    /**
     * Shown for the "overdatetime" status: error sound plus a dialog saying the order date and
     * period have passed.
     */
    public void overDateTimeAlert() {
        MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.erro);
        mp.start();
        mp.setOnCompletionListener(MediaPlayer::release);
        String title, msg;
        if (loadedLang.equals("mmz")) { //for Zawgyi
            title = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038";
            msg = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038\u1021\u1000\u103c\u1000\u1039\u1015\u102d\u102f\u1094\u104d \u1019\u101b\u1015\u102b\u104b \u101b\u1000\u1039\u1006\u103c\u1032(\u101e\u102d\u102f\u1094) \u1019\u1014\u1000\u1039/\u100a \u1031\u1000\u103a\u102c\u1039\u101c\u103c\u1014\u1039\u1031\u1014\u1015\u102b\u103b\u1015\u102e\u1038\u104b";
        } else {
            if (loadedLang.equals("mmu")) { //for Unicode
                title = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038";
                msg = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038\u1021\u1000\u103d\u1000\u103a\u1015\u102d\u102f\u1037\u104d \u1019\u101b\u1015\u102b\u104b \u101b\u1000\u103a\u1006\u103d\u1032(\u101e\u102d\u102f\u1037) \u1019\u1014\u1000\u103a/\u100a \u1000\u103b\u1031\u102c\u103a\u101c\u103d\u1014\u103a\u1014\u1031\u1015\u102b\u1015\u103c\u102e\u1038\u104b";
            } else { //for English
                title = "Over";
                msg = "Ordered Date & AM/PM is over!";
            }
        }
        new android.app.AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(title).setMessage(msg)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {}
                }).show();
    }

    /**
     * Shown for "notactive": error sound plus a dialog about the user's own account not being
     * active.
     */
    public void notActiveAlert() {
        MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.erro);
        mp.start();
        mp.setOnCompletionListener(MediaPlayer::release);
        String title, msg;
        if (loadedLang.equals("mmz")) { //for Zawgyi
            title = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038";
            msg = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038\u1021\u1000\u103c\u1000\u1039\u1015\u102d\u102f\u1094\u104d \u1019\u101b\u1015\u102b\u104b \u101e\u1004\u1039\u104f \u1021\u1031\u1000\u102c\u1004\u1039\u1037\u1000\u102d\u102f\u1015\u102d\u1010\u1039\u1011\u102c\u1038\u1015\u102b\u101e\u100a\u1039\u104b";
        } else {
            if (loadedLang.equals("mmu")) { //for Unicode
                title = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038";
                msg = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038\u1021\u1000\u103d\u1000\u103a\u1015\u102d\u102f\u1037\u104d \u1019\u101b\u1015\u102b\u104b \u101e\u1004\u103a\u104f \u1021\u1000\u1031\u102c\u1004\u1037\u103a\u1000\u102d\u102f\u1015\u102d\u1010\u103a\u1011\u102c\u1038\u1015\u102b\u101e\u100a\u103a\u104b";
            } else {
                title = "Sell Numbers";
                msg = "Your account is NOT Active!";
            }
        }
        new android.app.AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(title).setMessage(msg)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {}
                }).show();
    }

    /**
     * Shown for "agentnotactive"; same sound and dialog pattern with an agent message.
     */
    public void agentNotActiveAlert() {
        MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.erro);
        mp.start();
        mp.setOnCompletionListener(MediaPlayer::release);
        String title, msg;
        if (loadedLang.equals("mmz")) { //for Zawgyi
            title = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038";
            msg = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038\u1021\u1000\u103c\u1000\u1039\u1015\u102d\u102f\u1094\u104d \u1019\u101b\u1015\u102b\u104b Agent \u1021\u1031\u1000\u102c\u1004\u1039\u1037\u1000\u102d\u102f\u1015\u102d\u1010\u1039\u1011\u102c\u1038\u1015\u102b\u101e\u100a\u1039\u104b";
        } else {
            if (loadedLang.equals("mmu")) { //for Unicode
                title = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038";
                msg = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038\u1021\u1000\u103d\u1000\u103a\u1015\u102d\u102f\u1037\u104d \u1019\u101b\u1015\u102b\u104b Agent \u1021\u1000\u1031\u102c\u1004\u1037\u103a\u1000\u102d\u102f\u1015\u102d\u1010\u103a\u1011\u102c\u1038\u1015\u102b\u101e\u100a\u103a\u104b";
            } else {
                title = "Sell Numbers";
                msg = "Agent is NOT Active!";
            }
        }
        new android.app.AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(title).setMessage(msg)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {}
                }).show();
    }

    /**
     * Shown for "memberagentnotactive"; same pattern with a member agent message.
     */
    public void membAgentNotActiveAlert() {
        MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.erro);
        mp.start();
        mp.setOnCompletionListener(MediaPlayer::release);
        String title, msg;
        if (loadedLang.equals("mmz")) { //for Zawgyi
            title = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038";
            msg = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038\u1021\u1000\u103c\u1000\u1039\u1015\u102d\u102f\u1094\u104d \u1019\u101b\u1015\u102b\u104b Member Agent \u1021\u1031\u1000\u102c\u1004\u1039\u1037\u1000\u102d\u102f\u1015\u102d\u1010\u1039\u1011\u102c\u1038\u1015\u102b\u101e\u100a\u1039\u104b";
        } else {
            if (loadedLang.equals("mmu")) { //for Unicode
                title = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038";
                msg = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038\u1021\u1000\u103d\u1000\u103a\u1015\u102d\u102f\u1037\u104d \u1019\u101b\u1015\u102b\u104b Member Agent \u1021\u1000\u1031\u102c\u1004\u1037\u103a\u1000\u102d\u102f\u1015\u102d\u1010\u103a\u1011\u102c\u1038\u1015\u102b\u101e\u100a\u103a\u104b";
            } else {
                title = "Sell Numbers";
                msg = "Member Agent is NOT Active!";
            }
        }
        new android.app.AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(title).setMessage(msg)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {}
                }).show();
    }

    /**
     * Shown for "barlimit", when the total exceeds the allowed limit.
     */
    public void barLimitAlert() {
        MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.erro);
        mp.start();
        mp.setOnCompletionListener(MediaPlayer::release);
        String title, msg;
        if (loadedLang.equals("mmz")) { //for Zawgyi
            title = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038";
            msg = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038\u1021\u1000\u103c\u1000\u1039\u1015\u102d\u102f\u1094\u104d \u1019\u101b\u1015\u102b\u104b \u1001\u103c\u1004\u1039\u1037\u103b\u1015\u1033\u1011\u102c\u1038\u1031\u101e\u102c \u1031\u1002\u102b\u1004\u1039\u1038\u1001\u103a\u1033\u102d\u1038\u1015\u1019\u102c\u100f\u1011\u1015\u1039 \u1031\u1000\u103a\u102c\u1039\u101c\u103c\u1014\u1039\u1031\u1014\u1015\u102b\u101e\u100a\u1039\u104b";
        } else {
            if (loadedLang.equals("mmu")) { //for Unicode
                title = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038";
                msg = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038\u1021\u1000\u103d\u1000\u103a\u1015\u102d\u102f\u1037\u104d \u1019\u101b\u1015\u102b\u104b \u1001\u103d\u1004\u1037\u103a\u1015\u103c\u102f\u1011\u102c\u1038\u101e\u1031\u102c \u1002\u1031\u102b\u1004\u103a\u1038\u1001\u103b\u102d\u102f\u1038\u1015\u1019\u102c\u100f\u1011\u1015\u103a \u1000\u103b\u1031\u102c\u103a\u101c\u103d\u1014\u103a\u1014\u1031\u1015\u102b\u101e\u100a\u103a\u104b";
            } else { //for English
                title = "Sell Numbers";
                msg = "Over limit than allow limit!";
            }
        }
        new android.app.AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(title).setMessage(msg)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {}
                }).show();
    }

    /**
     * Shown for "singlebarlimit"; autoNumb is the server's errorMsg and appears in the Myanmar
     * messages only.
     */
    public void singleBarLimitAlert(String autoNumb) {
        MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.erro);
        mp.start();
        mp.setOnCompletionListener(MediaPlayer::release);
        String title, msg;
        if (loadedLang.equals("mmz")) { //for Zawgyi
            title = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038";
            msg = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038\u1021\u1000\u103c\u1000\u1039\u1015\u102d\u102f\u1094\u104d \u1019\u101b\u1015\u102b\u104b \u1014\u1036\u1015\u102b\u1010\u1039 "+autoNumb+" \u101e\u100a\u1039 \u1001\u103c\u1004\u1039\u1037\u103b\u1015\u1033\u1011\u102c\u1038\u1031\u101e\u102c \u1010\u1000\u103c\u1000\u1039\u1031\u1002\u102b\u1004\u1039\u1038\u1001\u103a\u102d\u1033\u1038\u1015\u1019\u102c\u100f\u1011\u1015\u1039 \u1031\u1000\u103a\u102c\u1039\u101c\u103c\u1014\u1039\u1031\u1014\u1015\u102b\u101e\u100a\u1039\u104b";
        } else {
            if (loadedLang.equals("mmu")) { //for Unicode
                title = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038";
                msg = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038\u1021\u1000\u103d\u1000\u103a\u1015\u102d\u102f\u1037\u104d \u1019\u101b\u1015\u102b\u104b \u1014\u1036\u1015\u102b\u1010\u103a "+autoNumb+" \u101e\u100a\u103a \u1001\u103d\u1004\u1037\u103a\u1015\u103c\u102f\u1011\u102c\u1038\u101e\u1031\u102c \u1010\u1000\u103d\u1000\u103a\u1002\u1031\u102b\u1004\u103a\u1038\u1001\u103b\u102d\u102f\u1038\u1015\u1019\u102c\u100f\u1011\u1015\u103a \u1000\u103b\u1031\u102c\u103a\u101c\u103d\u1014\u103a\u1014\u1031\u1015\u102b\u101e\u100a\u103a\u104b";
            } else { //for English
                title = "Sell Numbers";
                msg = "Over limit than allow limit!";
            }
        }
        new android.app.AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(title).setMessage(msg)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {}
                }).show();
    }

    /**
     * Shown for "notenoughwallet", when the wallet balance cannot cover the numbers.
     */
    public void notEnoughWalletAlert() {
        MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.erro);
        mp.start();
        mp.setOnCompletionListener(MediaPlayer::release);
        String title, msg;
        if (loadedLang.equals("mmz")) { //for Zawgyi
            title = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038";
            msg = "\u1021\u1031\u101b\u102c\u1004\u1039\u1038\u1021\u1000\u103c\u1000\u1039\u1015\u102d\u102f\u1094\u104d \u1019\u101b\u1015\u102b\u104b \u1015\u102d\u102f\u1000\u1039\u1006\u1036\u1021\u102d\u1010\u1039\u1010\u103c\u1004\u1039 \u1031\u1004\u103c\u1021\u101c\u1036\u102f\u1021\u1031\u101c\u102c\u1000\u1039 \u1019\u101b\u103d\u102d\u1015\u102b\u104b";
        } else {
            if (loadedLang.equals("mmu")) { //for Unicode
                title = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038";
                msg = "\u1021\u101b\u1031\u102c\u1004\u103a\u1038\u1021\u1000\u103d\u1000\u103a\u1015\u102d\u102f\u1037\u104d \u1019\u101b\u1015\u102b\u104b \u1015\u102d\u102f\u1000\u103a\u1006\u1036\u1021\u102d\u1010\u103a\u1010\u103d\u1004\u103a \u1004\u103d\u1031\u1021\u101c\u102f\u1036\u1021\u101c\u1031\u102c\u1000\u103a \u1019\u101b\u103e\u102d\u1015\u102b\u104b";
            } else { //for English
                title = "Sell Numbers";
                msg = "Can not send numbers! Not enough Wallet Amount!";
            }
        }
        new android.app.AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(title).setMessage(msg)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {}
                }).show();
    }

    //for printing receipt
    public void printReceipt(View view) {
        // Its View parameter is unused; it checks that an interface '3' printer is configured,
        // then finds the device and starts the connection, which prints when connected.
        try {
            SQLiteDatabase myDB = ReceiptDetail.this.openOrCreateDatabase("Bzluckda", MODE_PRIVATE, null);
            Cursor cursor = myDB.rawQuery("SELECT * FROM printers WHERE interface = '3'", null);
            // Only the presence of a row is checked here; the device name used is the one cached
            // in onCreate.
            if (cursor.getCount() > 0) {
                try {
                    findBT();
                    openBT();
                } catch (Exception ex) {ex.printStackTrace();}
            } else {
                if (loadedLang.equals("mmz")) { //for Zawgyi
                    Toast.makeText(ReceiptDetail.this, "Printer \u1000\u102d\u102f \u1031\u1006\u102c\u1037\u101d\u1032\u101c\u1039\u1011\u1032\u101e\u102d\u102f\u1094 \u1021\u101b\u1004\u1039\u1031\u1015\u102b\u1004\u1039\u1038\u1011\u100a\u1037\u1039\u1031\u1015\u1038\u1015\u102b\u104b", Toast.LENGTH_SHORT).show();
                } else {
                    if (loadedLang.equals("mmu")) { //for Unicode
                        Toast.makeText(ReceiptDetail.this, "Printer \u1000\u102d\u102f \u1006\u1031\u102c\u1037\u101d\u1032\u101c\u103a\u1011\u1032\u101e\u102d\u102f\u1037 \u1021\u101b\u1004\u103a\u1015\u1031\u102b\u1004\u103a\u1038\u1011\u100a\u1037\u103a\u1015\u1031\u1038\u1015\u102b\u104b", Toast.LENGTH_SHORT).show();
                    } else { //for English
                        Toast.makeText(ReceiptDetail.this, "Please add printer first!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            cursor.close();
            myDB.close();
        } catch (Exception e) {e.printStackTrace();}
    }

    //for bluetooth printer
    void findBT() {
        // Looks up the bonded device whose name equals the stored printer name and keeps it in
        // mmDevice.
        final String bt_printer_name = bt_printer_series_name;
        try {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null) {
                Toast.makeText(ReceiptDetail.this, "No bluetooth adapter available", Toast.LENGTH_LONG).show();
            }
            // Enabling Bluetooth is only requested; the system prompt returns later through
            // onActivityResult, and this method goes on to the bonded-device scan straight away.
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBluetooth, 0);
            }

            // Only already-paired devices are searched; there is no discovery scan, so the printer
            // must be paired in system settings first.
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    // The first device whose name matches exactly is used; with no match mmDevice
                    // keeps its earlier value.
                    if ((device.getName()).equals(bt_printer_name)) {
                        mmDevice = device;
                        break;
                    }
                }
            }
        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Opens an RFCOMM connection to mmDevice on a background thread and, once connected, runs
     * sendData back on the thread that called openBT.
     */
    void openBT() throws IOException {
        UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); //Standard SerialPortService ID
        // Creating the socket does not connect it; connect() below is the blocking step, which is
        // why it runs off the calling thread.
        mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
        try {
            // The progress dialog is dismissed in both the success and failure callbacks.
            final ProgressDialog dialog = ProgressDialog.show(ReceiptDetail.this, "Connecting", "Please wait...");
            // Created on the calling thread, normally the UI thread via printReceipt, so the
            // posted runnables can dismiss the dialog and show toasts.
            final Handler handler = new Handler();
            Thread thread = new Thread() {
                public void run() {
                    try {
                        // Blocks until the link is up or throws IOException, for example when the
                        // printer is switched off.
                        mmSocket.connect();
                        mmOutputStream = mmSocket.getOutputStream();
                        mmInputStream = mmSocket.getInputStream();
                        // The streams are assigned before this post, so sendData sees them when it
                        // runs.
                        handler.post(new Runnable() {
                            public void run() {
                                dialog.dismiss();
                                try {
                                    sendData();
                                } catch (IOException ex) {ex.printStackTrace(); closeBT();}
                            }
                        });
                    } catch (final IOException e) {
                        // The exception is declared final so the posted runnable can log it; the
                        // user only sees a hint to switch the printer on.
                        handler.post(new Runnable() {
                            public void run() {
                                e.printStackTrace();
                                dialog.dismiss();
                                Toast.makeText(getApplicationContext(), "Please turn on bluetooth printer!", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            };
            thread.start();
        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Writes the voucher as a series of 370-pixel-wide images: number, date and period, a rule,
     * one image per description, another rule, the total, and blank feed lines, then closes the
     * connection.
     */
    void sendData() throws IOException {
        DecimalFormat df = new DecimalFormat("#.00");

        // Font size 28 for the heading; each image's height follows from how many lines the text
        // wraps to.
        Bitmap bitmap1 = autoHeightDrawTextCenter("Voucher No.: "+order_numb, 370, 28);
        // getCenterLeft(48, ...) for a 370-pixel bitmap is (int)(24 - 46.25 / 2) = 0, so no left
        // padding bytes are added to these rows.
        byte[] bytes1 = bitmap2PrinterBytes(bitmap1, getCenterLeft(48, bitmap1));
        mmOutputStream.write(bytes1);
        mmOutputStream.flush();

        // Uses the fields set by populatedata; if it has not run yet these are still empty
        // strings.
        Bitmap bitmap2 = autoHeightDrawTextCenter(pVoucherDate+" "+pVoucherPeriod.toUpperCase(), 370, 23);
        byte[] bytes2 = bitmap2PrinterBytes(bitmap2, getCenterLeft(48, bitmap2));
        mmOutputStream.write(bytes2);
        mmOutputStream.flush();

        Bitmap bitmap3 = autoHeightDrawTextCenter("------------------------------------------------------------", 370, 22);
        byte[] bytes3 = bitmap2PrinterBytes(bitmap3, getCenterLeft(48, bitmap3));
        mmOutputStream.write(bytes3);
        mmOutputStream.flush();

        //print body of bill
        try {
            // Queries the same rows in the same desc_id order as the screen list, so the printout
            // matches what is shown.
            SQLiteDatabase myDB = ReceiptDetail.this.openOrCreateDatabase("Bzluckda", MODE_PRIVATE, null);
            Cursor cursor = myDB.rawQuery("SELECT * FROM ps_orders_items_desc WHERE orders_id = ? ORDER BY desc_id", new String[]{String.valueOf(order_id)});
            if (cursor.moveToFirst()) {
                do {
                    String num_desc = cursor.getString(2);
                    String num_desc_amount = cursor.getString(3);

                    // Only the description text is drawn, left aligned, wrapping onto extra lines
                    // when wider than 370 pixels.
                    Bitmap bitmap5 = autoHeightDrawTextLeft(num_desc, 370, 24);
                    byte[] bytes5 = bitmap2PrinterBytes(bitmap5, getCenterLeft(48, bitmap5));
                    mmOutputStream.write(bytes5);
                    mmOutputStream.flush();
                } while (cursor.moveToNext());
            }
            cursor.close();
            myDB.close();
        } catch (Exception e) {e.printStackTrace();}

        Bitmap bitmap8 = autoHeightDrawTextCenter("------------------------------------------------------------", 370, 22);
        byte[] bytes8 = bitmap2PrinterBytes(bitmap8, getCenterLeft(48, bitmap8));
        mmOutputStream.write(bytes8);
        mmOutputStream.flush();

        String totalStr;
        // The total string reuses pVoucherGrandTotal, already grouped and without decimals, for
        // example "Grand Total: 1,500".
        if (loadedLang.equals("mmz")) { //for Zawgyi
            totalStr = "\u1005\u102f\u1005\u102f\u1031\u1015\u102b\u1004\u1039\u1038  "+pVoucherGrandTotal;
        } else {
            if (loadedLang.equals("mmu")) { //for Unicode
                totalStr = "\u1005\u102f\u1005\u102f\u1015\u1031\u102b\u1004\u103a\u1038  "+pVoucherGrandTotal;
            } else { //for English
                totalStr = "Grand Total: "+pVoucherGrandTotal;
            }
        }
        // ALIGN_OPPOSITE puts the total against the right edge for left-to-right text.
        Bitmap bitmap9 = autoHeightDrawTextOpposite(totalStr, 370, 25);
        byte[] bytes9 = bitmap2PrinterBytes(bitmap9, getCenterLeft(48, bitmap9));
        mmOutputStream.write(bytes9);
        mmOutputStream.flush();

        // Six newlines make a tall blank image, feeding paper past the tear bar after the total.
        Bitmap bitmap10 = autoHeightDrawTextLeft("\n\n\n\n\n\n", 370, 22);
        byte[] bytes10 = bitmap2PrinterBytes(bitmap10, getCenterLeft(48, bitmap10));
        mmOutputStream.write(bytes10);
        mmOutputStream.flush();

        // Called after the last write, so each print opens and closes its own connection.
        closeBT();
    }

    /**
     * Sets stopWorker, then closes output, input and socket in that order; any failure is logged
     * under "Closed" rather than thrown.
     */
    void closeBT() {
        try {
            stopWorker = true;
            mmOutputStream.close();
            mmInputStream.close();
            mmSocket.close();
            Log.e("Closed", "Bluetooth");
        } catch (Exception e) {
            Log.e("Closed", "Error");
            e.printStackTrace();
        }
    }

    /**
     * Renders text right-aligned, black on white, into a bitmap of the given width whose height
     * matches the wrapped layout.
     */
    public static Bitmap autoHeightDrawTextOpposite(String msg, int width, int textSize) {
        TextPaint tp = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.LINEAR_TEXT_FLAG);
        tp.setStyle(Paint.Style.FILL);
        tp.setColor(Color.BLACK);
        tp.setTextSize(textSize);

        float spaceWidth = 1f;
        float spaceHeight = 0f;
        // Line spacing multiplier 1 and extra spacing 0 keep the font's natural line height;
        // includepad false leaves out extra top and bottom padding.
        android.text.StaticLayout layout = new android.text.StaticLayout(msg, tp,
                width, Layout.Alignment.ALIGN_OPPOSITE, spaceWidth, spaceHeight, false);
        // The bitmap height comes from the layout, so longer text that wraps to more lines yields
        // a taller image.
        Bitmap bit = Bitmap.createBitmap(width, layout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas cas = new Canvas(bit);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        // The canvas is filled white first because a new ARGB_8888 bitmap starts fully
        // transparent, which would not read as background in the luminance test of
        // bitmap2PrinterBytes.
        cas.drawPaint(paint);
        cas.save();
        cas.translate(0, 0);
        layout.draw(cas);
        cas.restore();
        return bit;
    }

    /**
     * Same rendering as autoHeightDrawTextOpposite but left aligned; used for the description
     * lines and the feed lines.
     */
    public static Bitmap autoHeightDrawTextLeft(String msg, int width, int textSize) {
        TextPaint tp = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.LINEAR_TEXT_FLAG);
        tp.setStyle(Paint.Style.FILL);
        tp.setColor(Color.BLACK);
        tp.setTextSize(textSize);

        float spaceWidth = 1f;
        float spaceHeight = 0f;
        StaticLayout layout = new StaticLayout(msg, tp,
                width, Layout.Alignment.ALIGN_NORMAL, spaceWidth, spaceHeight, false);
        Bitmap bit = Bitmap.createBitmap(width, layout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas cas = new Canvas(bit);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        cas.drawPaint(paint);
        cas.save();
        cas.translate(0, 0);
        layout.draw(cas);
        cas.restore();
        return bit;
    }

    /**
     * Same rendering with centered text; used for the heading, date and rule lines.
     */
    public static Bitmap autoHeightDrawTextCenter(String msg, int width, int textSize) {
        TextPaint tp = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.LINEAR_TEXT_FLAG);
        tp.setStyle(Paint.Style.FILL);
        tp.setColor(Color.BLACK);
        tp.setTextSize(textSize);

        float spaceWidth = 1f;
        float spaceHeight = 0f;
        StaticLayout layout = new StaticLayout(msg, tp,
                width, Layout.Alignment.ALIGN_CENTER, spaceWidth, spaceHeight, false);
        Bitmap bit = Bitmap.createBitmap(width, layout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas cas = new Canvas(bit);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        cas.drawPaint(paint);
        cas.save();
        cas.translate(0, 0);
        layout.draw(cas);
        cas.restore();
        return bit;
    }

    /**
     * Gives the left padding in bytes that centers the bitmap on a line of totalWidth bytes,
     * counting 8 pixels per byte; for a 200-pixel bitmap on 48 bytes it returns (int)(24 - 12.5) =
     * 11. The result is non-negative only for bitmaps up to 384 pixels wide.
     */
    public static int getCenterLeft(int totalWidth, Bitmap bitmap) {
        return (int)(totalWidth / 2f - (bitmap.getWidth() / 8f) / 2f);
    }

    // Converts a bitmap to raster lines for the printer: each row is 22, width byte, left padding, pixel bytes, 21, 1
    public static byte[] bitmap2PrinterBytes(Bitmap bitmap, int centerLeft) {
        // Builds rows of desWidth + 4 bytes each, so a 370-pixel-wide, 30-row bitmap with padding
        // 0 yields 30 rows of 50 bytes, 1500 bytes in total.
        byte[] result;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int desByteIdx = 0;
        // Integer division drops leftover pixels, so a 370-pixel row packs only its first 368
        // pixels into 46 bytes.
        int offset = w / 8;
        int desWidth = offset + centerLeft;
        // Each row holds the leading byte and the width byte, the padding and the pixel bytes,
        // then the two trailing bytes, matching the writes in the loop below.
        int destSize = (desWidth + 4) * h;
        result = new byte[destSize];
        byte[] temp = new byte[offset];
        int[] bits = new int[8];
        System.out.println("+++++++++++++++ Total Bytes: " + (offset + 4) * h);
        for (int k = 0; k < h; k ++) {
            for (int i = 0; i < offset; i++) {
                for (int j = 0; j < 8; j++) {
                    // Red, green and blue are masked out of the packed ARGB int, and alpha is
                    // ignored.
                    int color = bitmap.getPixel(i * 8 + j, k);
                    int red = (color & 0xFF0000) >> 16;
                    int green = (color & 0xFF00) >> 8;
                    int blue = color & 0xFF;
                    // A pixel is printed dark when its weighted luminance is at most 190, so mid
                    // greys from anti-aliased text edges still come out black, while the white
                    // background at 255 stays blank.
                    if ((int)(red * 0.299 + green * 0.587 + blue * 0.114) <= 190) {
                        bits[j] = 1;
                    } else {
                        bits[j] = 0;
                    }
                }
                // The eight bits are packed most significant first, so the leftmost pixel is bit
                // 7; dark, light, light, light, light, light, light, dark gives 128 + 1 = 129,
                // stored as the signed byte -127.
                temp[i] = (byte)(bits[0] * 128 + bits[1] * 64 + bits[2] * 32 + bits[3] * 16 + bits[4] * 8 + bits[5] * 4 + bits[6] * 2 + bits[7]);
            }
            // The first row writes at index 0 without pre-incrementing, and every later row
            // pre-increments from the previous row's last index, so rows follow one another with
            // no gap.
            if (k != 0) {
                result[(++desByteIdx)] = 22;
            } else {
                result[desByteIdx] = 22;
            }
            // The width byte counts padding plus pixel bytes; the cast keeps only the low eight
            // bits, so it is exact up to 255.
            result[(++desByteIdx)] = (byte)desWidth;
            // Padding bytes are zero, which prints blank, shifting the image right by centerLeft
            // bytes.
            for (int i = 0; i < centerLeft; i++) {
                result[(++desByteIdx)] = 0;
            }
            for (int i = 0; i < offset; i++) {
                result[(++desByteIdx)] = temp[i];
            }
            // Each row closes with the two fixed bytes 21 and 1.
            result[(++desByteIdx)] = 21;
            result[(++desByteIdx)] = 1;
        }
        return result;
    }

    /**
     * Binds ReceiptDetailObj rows to the receipt_detail_cell_style layout, showing description and
     * amount for each line.
     */
    class ReceiptDetailAdapter extends ArrayAdapter<ReceiptDetailObj> {

        private Context mContext;
        private int mResource;
        ArrayList<ReceiptDetailObj> originalList;
        ArrayList<ReceiptDetailObj> filteredlist;

        /**
         * The resource id is kept so getView can inflate that cell layout itself instead of
         * relying on the default ArrayAdapter view.
         */
        public ReceiptDetailAdapter(Context context, int resource, ArrayList<ReceiptDetailObj> objects) {
            super(context, resource, objects);
            mContext = context;
            mResource = resource;
            // Stores the caller's list reference, so count and items follow changes made to
            // receiptList.
            this.originalList = objects;
            filteredlist = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The row's fields are read through getItem, which indexes the same list that getCount
            // sizes.
            String desc_id = getItem(position).getDescId();
            String desc_desc = getItem(position).getDescDesc();
            String desc_amount = getItem(position).getDescAmount();
            ReceiptDetailObj adapterObj = new ReceiptDetailObj(desc_id, desc_desc, desc_amount);

            final ViewHolder holder;
            // Recycled rows reuse the ViewHolder in their tag, skipping inflation and the
            // findViewById lookups.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(mResource, parent, false);
                holder = new ViewHolder();
                holder.descriptionLabel = (TextView)convertView.findViewById(R.id.descriptionLabel);
                holder.descriptionAmountLabel = (TextView)convertView.findViewById(R.id.descriptionAmountLabel);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            holder.descriptionLabel.setText(desc_desc);
            Double amt = Double.parseDouble(desc_amount);
            // The "%.2f" string from populatedata is parsed and shown rounded with grouping, so
            // "1234.50" displays as "1,235"; a non-numeric amount would throw here.
            holder.descriptionAmountLabel.setText(String.format("%,.0f", amt));
            return convertView;
        }

        @Override
        public int getCount() {
            // Size of the list passed in, not ArrayAdapter's own copy, so clearing receiptList
            // also empties the count.
            return originalList.size();
        }

        @Override
        public ReceiptDetailObj getItem(int position) {
            return originalList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the index found by indexOf, which is the first element equal to the item at
            // this position.
            return originalList.indexOf(getItem(position));
        }

        /**
         * Caches the two labels of one cell so a recycled row needs no view lookups.
         */
        class ViewHolder {
            TextView descriptionLabel, descriptionAmountLabel;
        }
    }
}

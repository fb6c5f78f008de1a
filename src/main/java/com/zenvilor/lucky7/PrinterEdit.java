/*
 * Lets the user edit the single stored Bluetooth receipt printer, save it, delete it, or print a
 * test slip on it. onCreate reads the UI language and the current printer row from the local
 * SQLite database and fills the form. The search button copies a paired device name into the
 * read-only field. Update writes the form back to the printers row. Print Test resolves that name
 * to a bonded device, connects over RFCOMM on a background thread, and sends text rendered to
 * bitmaps and packed into raster bytes by the static helpers.
 */
package com.zenvilor.lucky7;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;
import java.util.UUID;

public class PrinterEdit extends AppCompatActivity{

    /**
     * View references are looked up once in onCreate, and every handler and the helpers below read
     * and write them.
     */
    Button searchBtn, saveBtn, printTestBtn;
    EditText printerNameLabel, btPrinterLabel;
    TextView printerNameTitleLabel, interfaceTitleLabel, paperSizeTitleLabel, btPrinterTitleLabel, printReceiptTitleLabel;
    Spinner interfaceSpinner, paperSizeSpinner;
    Switch autoPrintLabel;
    /**
     * The Bluetooth fields are shared between findBT, openBT, sendData and closeBT, so they must
     * run in that order: findBT sets mmDevice, and openBT fills the socket and streams that
     * sendData writes to and closeBT closes.
     */
    BluetoothAdapter mBluetoothAdapter;
    BluetoothSocket mmSocket;
    BluetoothDevice mmDevice;
    OutputStream mmOutputStream;
    InputStream mmInputStream;
    Thread workerThread;
    /**
     * Bytes of an incoming line pile up here until a newline arrives; readBufferPosition is the
     * next free index and is reset to 0 after each full line.
     */
    byte[] readBuffer;
    int readBufferPosition;
    /**
     * Volatile because the listener thread polls it while closeBT sets it from another thread, and
     * each thread must see the other's write.
     */
    volatile boolean stopWorker;

    /**
     * Holds "mmz", "mmu" or any other code; every localized branch compares against the first two
     * and treats everything else as English.
     */
    String loadedLang;
    /**
     * printerInterface is the key for both the load query and the update, paperSizeValue holds the
     * only paper option, and autoprint is the "yes"/"no" text stored in the auto-print column.
     */
    String printerInterface, paperSizeValue, autoprint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer_edit);

        // Defaults are set before the database read so that saving still has values when no
        // printer row exists yet.
        printerInterface = "3";
        paperSizeValue = "58";
        autoprint = "no";

        //hide input keyboard when start app.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        printerNameTitleLabel = (TextView)findViewById(R.id.printerNameTitleLabel);
        printerNameLabel = (EditText)findViewById(R.id.printerNameLabel);

        interfaceTitleLabel = (TextView)findViewById(R.id.interfaceTitleLabel);
        interfaceSpinner = (Spinner)findViewById(R.id.interfaceSpinner);

        paperSizeTitleLabel = (TextView)findViewById(R.id.paperSizeTitleLabel);
        paperSizeSpinner = (Spinner)findViewById(R.id.paperSizeSpinner);

        btPrinterTitleLabel = (TextView)findViewById(R.id.btPrinterTitleLabel);
        btPrinterLabel = (EditText)findViewById(R.id.btPrinterLabel);
        searchBtn = (Button)findViewById(R.id.searchBtn);

        printReceiptTitleLabel = (TextView)findViewById(R.id.printReceiptTitleLabel);
        autoPrintLabel = (Switch)findViewById(R.id.autoPrintLabel);

        saveBtn = (Button)findViewById(R.id.saveBtn);
        printTestBtn = (Button)findViewById(R.id.printTestBtn);

        // The code lists and the display-name lists run in parallel, entry for entry, but only the
        // name lists feed the adapters, so each spinner shows one fixed choice.
        ArrayList<String> spinnerArrayInt = new ArrayList<String>();
        ArrayList<String> spinnerArrayName = new ArrayList<String>();

        spinnerArrayInt.add("3");
        spinnerArrayName.add("Bluetooth");

        ArrayAdapter<String> interfaceAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, spinnerArrayName);
        interfaceSpinner.setAdapter(interfaceAdapter);

        ArrayList<String> paperSizeArrayInt = new ArrayList<String>();
        ArrayList<String> paperSizeArrayName = new ArrayList<String>();

        paperSizeArrayInt.add("58");

        paperSizeArrayName.add("58 mm");

        ArrayAdapter<String> paperSizeAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, paperSizeArrayName);
        paperSizeSpinner.setAdapter(paperSizeAdapter);

        // Keeps autoprint in step with the switch, so that saveBtnAction stores whatever the user
        // last toggled without reading the switch again.
        autoPrintLabel.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    autoprint = "yes";
                }else{
                    autoprint = "no";
                }
            }
        });

        // TYPE_NULL keeps the soft keyboard from opening, so the printer name is meant to be
        // filled by the search button rather than typed.
        btPrinterLabel.setInputType(InputType.TYPE_NULL);
        btPrinterLabel.setHint("No Bluetooth devices available");

        // If the database or the pos_language table can't be read, the catch below leaves this
        // "eng" default in place and the English branch runs.
        loadedLang = "eng";
        SQLiteDatabase myDatabase = null;
        try {
            myDatabase = openOrCreateDatabase("Bzluckda",MODE_PRIVATE, null);
            Cursor cursor = myDatabase.rawQuery("SELECT * FROM pos_language", null);
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    // The loop runs over every row and keeps overwriting the value, so the last
                    // row's first column decides the language.
                    do {
                        loadedLang = cursor.getString(0);
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
            myDatabase.close();
        }catch(Exception e){
            e.printStackTrace();
            if (myDatabase != null) myDatabase.close();
        }

        // Each language branch loads its own font file from assets and applies it to the title and
        // every label, so new widgets have to be added to all three branches.
        if(loadedLang.equals("mmz")) {
            Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "zawgyi_one.ttf");

            SpannableString s = new SpannableString("Printer \u1000\u102d\u102f\u103b\u1015\u1033\u103b\u1015\u1004\u1039\u1019\u100a\u1039");
            // The title is passed as a span, which applies the custom font to the action-bar title
            // as well as to the ordinary widgets.
            s.setSpan(new CustomTypefaceSpan("", font), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            setTitle(s);

            printerNameTitleLabel.setTypeface(font);
            printerNameLabel.setTypeface(font);

            interfaceTitleLabel.setTypeface(font);

            paperSizeTitleLabel.setTypeface(font);

            btPrinterTitleLabel.setTypeface(font);
            btPrinterLabel.setTypeface(font);
            searchBtn.setTypeface(font);

            printReceiptTitleLabel.setTypeface(font);
            autoPrintLabel.setTypeface(font);

            saveBtn.setTypeface(font);
            printTestBtn.setTypeface(font);

            printerNameTitleLabel.setText(" Printer \u1014\u102c\u1019\u100a\u1039");
            interfaceTitleLabel.setText(" \u1001\u103a\u102d\u1010\u1039\u1006\u1000\u1039\u1019\u1088");
            paperSizeTitleLabel.setText(" \u1005\u102c\u101b\u103c\u1000\u1039\u1021\u101b\u103c\u101a\u1039\u1021\u1005\u102c\u1038");
            btPrinterTitleLabel.setText(" Bluetooth Printer");
            searchBtn.setText("\u101b\u103d\u102c\u1019\u100a\u1039");
            printReceiptTitleLabel.setText(" \u1031\u1018\u102c\u1000\u1039\u1001\u103a\u102c\u1011\u102f\u1010\u1039\u1019\u100a\u1039");
            autoPrintLabel.setText(" \u1021\u101c\u102d\u102f\u1021\u1031\u101c\u103d\u103a\u102c\u1000\u1039\u1031\u1018\u102c\u1000\u1039\u1001\u103a\u102c\u1011\u102f\u1010\u1039\u1019\u100a\u1039");
            saveBtn.setText("\u101e\u102d\u1019\u1039\u1038\u1006\u100a\u1039\u1038\u1019\u100a\u1039");
            printTestBtn.setText("\u1005\u1019\u1039\u1038\u1011\u102f\u1010\u1039\u1019\u100a\u1039");

        }else if(loadedLang.equals("mmu")){
            Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "pyidaungsu.ttf");

            SpannableString s = new SpannableString("Printer \u1000\u102d\u102f\u1015\u103c\u102f\u1015\u103c\u1004\u103a\u1019\u100a\u103a");
            s.setSpan(new CustomTypefaceSpan("", font), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            setTitle(s);

            printerNameTitleLabel.setTypeface(font);
            printerNameLabel.setTypeface(font);

            interfaceTitleLabel.setTypeface(font);

            paperSizeTitleLabel.setTypeface(font);

            btPrinterTitleLabel.setTypeface(font);
            btPrinterLabel.setTypeface(font);
            searchBtn.setTypeface(font);

            printReceiptTitleLabel.setTypeface(font);
            autoPrintLabel.setTypeface(font);

            saveBtn.setTypeface(font);
            printTestBtn.setTypeface(font);

            /*-----------------------------------------------------------------------------------
            ****** translate printer_edit ui field action ******
            -----------------------------------------------------------------------------------*/
            printerNameTitleLabel.setText(" Printer \u1014\u102c\u1019\u100a\u103a");
            interfaceTitleLabel.setText(" \u1001\u103b\u102d\u1010\u103a\u1006\u1000\u103a\u1019\u103e\u102f");
            paperSizeTitleLabel.setText(" \u1005\u102c\u101b\u103d\u1000\u103a\u1021\u101b\u103d\u101a\u103a\u1021\u1005\u102c\u1038");
            btPrinterTitleLabel.setText(" Bluetooth Printer");
            searchBtn.setText("\u101b\u103e\u102c\u1019\u100a\u103a");
            printReceiptTitleLabel.setText(" \u1018\u1031\u102c\u1000\u103a\u1001\u103b\u102c\u1011\u102f\u1010\u103a\u1019\u100a\u103a");
            autoPrintLabel.setText(" \u1021\u101c\u102d\u102f\u1021\u101c\u103b\u103e\u1031\u102c\u1000\u103a\u1018\u1031\u102c\u1000\u103a\u1001\u103b\u102c\u1011\u102f\u1010\u103a\u1019\u100a\u103a");
            saveBtn.setText("\u101e\u102d\u1019\u103a\u1038\u1006\u100a\u103a\u1038\u1019\u100a\u103a");
            printTestBtn.setText("\u1005\u1019\u103a\u1038\u1011\u102f\u1010\u103a\u1019\u100a\u103a");

        }else{
            Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "archivo_narrow.ttf");

            SpannableString s = new SpannableString("Edit Printer");
            s.setSpan(new CustomTypefaceSpan("", font), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            setTitle(s);

            printerNameTitleLabel.setTypeface(font);
            printerNameLabel.setTypeface(font);

            interfaceTitleLabel.setTypeface(font);

            paperSizeTitleLabel.setTypeface(font);

            btPrinterTitleLabel.setTypeface(font);
            btPrinterLabel.setTypeface(font);
            searchBtn.setTypeface(font);

            printReceiptTitleLabel.setTypeface(font);
            autoPrintLabel.setTypeface(font);

            saveBtn.setTypeface(font);
            printTestBtn.setTypeface(font);

            printerNameTitleLabel.setText(" Printer Name");
            interfaceTitleLabel.setText(" Interface");
            paperSizeTitleLabel.setText(" Paper Size");
            btPrinterTitleLabel.setText(" Bluetooth Printer");
            searchBtn.setText("Search");
            printReceiptTitleLabel.setText(" Print Receipt");
            autoPrintLabel.setText(" Automatically print receipt");
            saveBtn.setText("Update");
            printTestBtn.setText("Print Test");

        }

        // Loads the stored printer for the fixed interface code; if several rows match, the last
        // one wins, because each pass overwrites the fields.
        try {
            myDatabase = openOrCreateDatabase("Bzluckda",MODE_PRIVATE, null);
            String selectPrinters = "SELECT * FROM printers WHERE interface = '" + printerInterface + "'";
            Cursor msCursor = myDatabase.rawQuery(selectPrinters, null);
            if (msCursor.moveToFirst()) {
                do {
                    // Columns are read by position, so index 0 goes to the name field, 1 to the
                    // Bluetooth device field and 2 to the auto-print flag.
                    String name = msCursor.getString(0);
                    String series = msCursor.getString(1);
                    String auto = msCursor.getString(2);

                    printerNameLabel.setText(name);

                    btPrinterLabel.setText(series);

                    // Any value other than exactly "yes" counts as off. setChecked also fires the
                    // switch listener, and the explicit assignment makes the same change.
                    if(auto.equals("yes")){
                        autoPrintLabel.setChecked(true);
                        autoprint = "yes";
                    }else{
                        autoPrintLabel.setChecked(false);
                        autoprint = "no";
                    }

                } while (msCursor.moveToNext());
            }
            msCursor.close();
            myDatabase.close();
        }catch(Exception e){
            e.printStackTrace();
            if (myDatabase != null) myDatabase.close();
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    /**
     * Shows a non-cancelable spinner, then puts a paired device name into the field. The loop
     * collects one name per bonded device, and with several paired devices the user picks one
     * from a list.
     */
    public void searchBtnAction(View v){
        FragmentManager fm = getSupportFragmentManager();

        MySpinnerDialog spinnerDialog = new MySpinnerDialog();

        spinnerDialog.show(fm, "");

        spinnerDialog.setCancelable(false);

        try {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null) {
                btPrinterLabel.setText("No Bluetooth devices available!");

                Toast.makeText(PrinterEdit.this, "No Bluetooth devices available!", Toast.LENGTH_SHORT).show();
            }

            // The enable request runs as a separate activity and returns at once, so the
            // bonded-device query below runs before the user has answered it.
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBluetooth, 0);
            }

            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                final ArrayList<String> names = new ArrayList<String>();
                for (BluetoothDevice device : pairedDevices) {
                    try {
                        // dismiss is called on every pass of the loop, so it runs again once the
                        // dialog is already gone; the per-device try catches anything those calls
                        // throw.
                        spinnerDialog.dismiss();
                        names.add(device.getName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (names.size() == 1) {
                    btPrinterLabel.setText(names.get(0));
                } else {
                    new AlertDialog.Builder(PrinterEdit.this).setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            btPrinterLabel.setText(names.get(which));
                        }
                    }).show();
                }

            } else {
                spinnerDialog.dismiss();

                Toast.makeText(PrinterEdit.this, "No Paired Bluetooth devices available!", Toast.LENGTH_SHORT).show();
            }
        }catch(Exception e){
            spinnerDialog.dismiss();
            e.printStackTrace();
        }
    }

    /**
     * Checks for a non-empty name first, then a non-empty device, showing a localized toast for
     * whichever is missing. Only when both are present does it open the database.
     */
    public void saveBtnAction(View v){
        String printername = printerNameLabel.getText().toString();
        String bluetooth = btPrinterLabel.getText().toString();

        if(printername.length() > 0){
            if(bluetooth.length() > 0){
                FragmentManager fm = getSupportFragmentManager();

                MySpinnerDialog spinnerDialog = new MySpinnerDialog();

                spinnerDialog.show(fm, "");

                spinnerDialog.setCancelable(false);

                try {
                    SQLiteDatabase myDatabase = openOrCreateDatabase("Bzluckda", MODE_PRIVATE, null);

                    // ContentValues keys must match the printers column names, since update writes
                    // them by name.
                    ContentValues values = new ContentValues();

                    values.put("name", printername);
                    values.put("series_name", bluetooth);
                    values.put("auto_print", autoprint);

                    // The where clause matches on the fixed interface code, so when no printers
                    // row exists nothing is inserted and the call affects zero rows.
                    myDatabase.update("printers", values, "interface = "+ printerInterface, null);

                    myDatabase.close();
                    myDatabase.close();

                    spinnerDialog.dismiss();

                    if(loadedLang.equals("mmz")){
                        Toast.makeText(getApplicationContext(), "Bluetooth Printer \u1000\u102d\u102f\u1031\u1021\u102c\u1004\u1039\u103b\u1019\u1004\u1039\u1005\u103c\u102c\u101e\u102d\u1019\u1039\u1038\u1006\u100a\u1039\u1038\u103b\u1015\u102e\u1038\u1015\u102b\u101e\u100a\u1039\u104b", Toast.LENGTH_LONG).show();

                    }else if(loadedLang.equals("mmu")){
                        Toast.makeText(getApplicationContext(), "Bluetooth Printer \u1000\u102d\u102f\u1021\u1031\u102c\u1004\u103a\u1019\u103c\u1004\u103a\u1005\u103d\u102c\u101e\u102d\u1019\u103a\u1038\u1006\u100a\u103a\u1038\u1015\u103c\u102e\u1038\u1015\u102b\u101e\u100a\u103a\u104b", Toast.LENGTH_LONG).show();

                    }else{
                        Toast.makeText(getApplicationContext(), "Successfully updated bluetooth printer.", Toast.LENGTH_LONG).show();

                    }

                    // Closes the screen only after a successful write. An exception skips both
                    // finish and the spinner dismiss above it, so the dialog stays open.
                    finish();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                if(loadedLang.equals("mmz")){
                    Toast.makeText(getApplicationContext(), "Bluetooth Printer \u1000\u102d\u102f\u101b\u103d\u102c\u1031\u1015\u1038\u1015\u102b\u104b", Toast.LENGTH_SHORT).show();
                }else if(loadedLang.equals("mmu")){
                    Toast.makeText(getApplicationContext(), "Bluetooth Printer \u1000\u102d\u102f\u101b\u103e\u102c\u1015\u1031\u1038\u1015\u102b\u104b", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getApplicationContext(), "Please search bluetooth printer!", Toast.LENGTH_SHORT).show();
                }
            }
        }else{
            if(loadedLang.equals("mmz")){
                Toast.makeText(getApplicationContext(), "Printer \u1014\u102c\u1019\u100a\u1039\u1000\u102d\u102f\u103b\u1016\u100a\u1039\u1037\u1005\u103c\u1000\u1039\u1031\u1015\u1038\u1015\u102b\u104b", Toast.LENGTH_SHORT).show();
            }else if(loadedLang.equals("mmu")){
                Toast.makeText(getApplicationContext(), "Printer \u1014\u102c\u1019\u100a\u103a\u1000\u102d\u102f\u1016\u103c\u100a\u1037\u103a\u1005\u103d\u1000\u103a\u1015\u1031\u1038\u1015\u102b\u104b", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(getApplicationContext(), "Please enter printer name!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs only when a device name is present: findBT picks the matching bonded device, and openBT
     * connects and prints asynchronously, so this method returns before anything is sent.
     */
    public void testBtnAction(View v) {
        String bluetooth = btPrinterLabel.getText().toString();

        if (bluetooth.length() > 0) {
            try {
                findBT();
                openBT();
            }catch(Exception e){
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Please turn on bluetooth printer!", Toast.LENGTH_SHORT).show();
            }
        }else{
            if(loadedLang.equals("mmz")){
                Toast.makeText(getApplicationContext(), "Bluetooth Printer \u1000\u102d\u102f\u101b\u103d\u102c\u1031\u1015\u1038\u1015\u102b\u104b", Toast.LENGTH_SHORT).show();
            }else if(loadedLang.equals("mmu")){
                Toast.makeText(getApplicationContext(), "Bluetooth Printer \u1000\u102d\u102f\u101b\u103e\u102c\u1015\u1031\u1038\u1015\u102b\u104b", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(getApplicationContext(), "Please search bluetooth printer!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Walks the bonded devices and stops at the first one whose name exactly equals the field
     * text. When none matches, mmDevice stays null.
     */
    void findBT() {
        String bluetooth = btPrinterLabel.getText().toString();
        mmDevice = null;

        try {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null) {
                Toast.makeText(this, "No bluetooth adapter available", Toast.LENGTH_LONG).show();
            }
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBluetooth, 0);
            }
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    if (device.getName().equals(bluetooth)) {
                        mmDevice = device;
                        break;
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the RFCOMM socket for mmDevice, then connects on a new thread because connect blocks.
     * The Handler is created on the calling UI thread, so both the success and the failure
     * callbacks run there.
     */
    void openBT() throws IOException {
        UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); //Standard SerialPortService ID
        mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);

        try {
            // The progress dialog stays up until one of the two posted runnables dismisses it, on
            // either connect success or IOException.
            final ProgressDialog dialog1 = ProgressDialog.show(PrinterEdit.this, "Connecting", "Please wait...");

            final Handler handler = new Handler();

            new Thread() {
                public void run() {
                    try {
                        mmSocket.connect();
                        // The streams are assigned only after connect succeeds, so sendData, which
                        // the success path runs, always sees open streams.
                        mmOutputStream = mmSocket.getOutputStream();
                        mmInputStream = mmSocket.getInputStream();
                        handler.post(new Runnable() {
                            public void run() {
                                dialog1.dismiss();

                                try {
                                    // sendData runs inside the posted runnable, so all the printer
                                    // writes happen on the UI thread once the connection exists.
                                    sendData();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    try {
                                        closeBT();
                                    } catch (IOException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            }
                        });
                    } catch (final IOException e) {
                        try {
                            mmSocket.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                        handler.post(new Runnable() {
                            public void run() {
                                e.printStackTrace();
                                dialog1.dismiss();

                                Toast.makeText(getApplicationContext(), "Please turn on bluetooth printer!", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }.start();
        }catch(Exception e1){
            e1.printStackTrace();
        }
    }

    /**
     * Starts a polling thread that reads whatever bytes are available and cuts them into
     * newline-ended lines. Each finished line is decoded as US-ASCII and shown as a toast on the
     * thread that called this method.
     */
    void beginListenForData() {
        try {
            final Handler handler = new Handler();
            // This is the ASCII code for a newline character
            final byte delimiter = 10;
            stopWorker = false;
            readBufferPosition = 0;
            readBuffer = new byte[1024];
            workerThread = new Thread(new Runnable() {
                public void run() {
                    // The loop ends on interrupt, on stopWorker being set by closeBT, or after an
                    // IOException, which sets the same flag.
                    while (!Thread.currentThread().isInterrupted() && !stopWorker) {
                        try {
                            int bytesAvailable = mmInputStream.available();
                            if (bytesAvailable > 0) {
                                byte[] packetBytes = new byte[bytesAvailable];
                                mmInputStream.read(packetBytes);
                                for (int i = 0; i < bytesAvailable; i++) {
                                    byte b = packetBytes[i];
                                    if (b == delimiter) {
                                        // The newline itself is never stored; only the
                                        // readBufferPosition bytes before it are copied out and
                                        // decoded.
                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(readBuffer, 0, encodedBytes, 0,
                                                encodedBytes.length);
                                        final String data = new String(encodedBytes, "US-ASCII");
                                        readBufferPosition = 0;
                                        handler.post(new Runnable() {
                                            public void run() {
                                                Toast.makeText(getApplicationContext(), data, Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    } else {
                                        readBuffer[readBufferPosition++] = b;
                                    }
                                }
                            }
                        } catch (IOException ex) {
                            stopWorker = true;
                        }
                    }
                }
            });
            workerThread.start();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends four images in sequence (a dash rule, the title, another rule, then the current time)
     * and closes the connection. Each one goes through drawText or breakDrawText, getCenterLeft
     * and bitmap2PrinterBytes.
     */
    void sendData() throws IOException {
        // At width 370, getCenterLeft(48, ...) gives (int)(24 - 370/8/2) = (int)(24 - 23.125) = 0,
        // so no padding bytes go before each row.
        Bitmap bitmapdash = drawText("----------------------------------------", 370,22);
        int imagePrintingWidth = PrinterEdit.getCenterLeft(48, bitmapdash);
        byte[] imageBytes = PrinterEdit.bitmap2PrinterBytes(bitmapdash, imagePrintingWidth); // 获取图片的打印字节数组


        // Each block is flushed before the next is rendered, so the printer receives the parts in
        // order.
        mmOutputStream.write(imageBytes);
        mmOutputStream.flush();


        Bitmap bitmaptitle = drawText("TEST RECEIPT", 370,22);
        int imagePrintingWidth1 = PrinterEdit.getCenterLeft(48, bitmaptitle);
        byte[] imageBytes1 = PrinterEdit.bitmap2PrinterBytes(bitmaptitle, imagePrintingWidth1); // 获取图片的打印字节数组


        mmOutputStream.write(imageBytes1);
        mmOutputStream.flush();


        Bitmap bitmapdash1 = drawText("----------------------------------------", 370,22);
        int imagePrintingWidth2 = PrinterEdit.getCenterLeft(48, bitmapdash1);
        byte[] imageBytes2 = PrinterEdit.bitmap2PrinterBytes(bitmapdash1, imagePrintingWidth2); // 获取图片的打印字节数组


        mmOutputStream.write(imageBytes2);
        mmOutputStream.flush();


        // hh with the a marker gives a 12-hour clock followed by the AM/PM marker.
        Date cDate = Calendar.getInstance().getTime(); SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd hh:mm a"); String formattedDate = fmt.format(cDate);

        // breakDrawText is used here because its bitmap height follows the layout, so the six
        // trailing newlines become blank rows that feed paper after the date.
        Bitmap bitmapdatetime = breakDrawText(formattedDate.toString()+"\n\n\n\n\n\n",370,22);
        int imagePrintingWidth4 = PrinterEdit.getCenterLeft(48, bitmapdatetime);
        byte[] imageBytes4 = PrinterEdit.bitmap2PrinterBytes(bitmapdatetime, imagePrintingWidth4); // 获取图片的打印字节数组


        mmOutputStream.write(imageBytes4);
        mmOutputStream.flush();

        // closeBT runs straight after the last flush, so every test print opens and closes its own
        // connection.
        closeBT();
    }

    // Close the connection to bluetooth printer.
    void closeBT() throws IOException {
        // stopWorker is set first so any listener thread leaves its loop. Failures while closing
        // are only logged, so this method never throws despite its throws clause.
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
     * Draws the text wrapped to the given width onto a white bitmap
     * whose height follows the wrapped text.
     */
    public static Bitmap breakDrawText(String cardText, int bitmapwidth, int textSize) {
        // Black text on a white background matters here, because bitmap2PrinterBytes turns dark
        // pixels into printed dots and light ones into blanks.
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        /**Set the drawing style to filled rectangle*/
        textPaint.setStyle(Paint.Style.FILL);
        /**
         * Set the color
         */
        textPaint.setColor(Color.BLACK);
        /**
         * Set the text size
         */
        textPaint.setTextSize(textSize);

        // The layout wraps the text at bitmapwidth pixels; with spacing multiplier 1.0 and extra
        // 0, its height is just the sum of its line heights.
        StaticLayout staticLayout = new StaticLayout(cardText, textPaint, bitmapwidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
        Bitmap bitmap = Bitmap.createBitmap(bitmapwidth, staticLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        // drawPaint fills the whole bitmap white first, since a new ARGB bitmap starts transparent
        // and its zero RGB values would count as dark.
        canvas.drawPaint(paint);

        canvas.save();
        // Location of translation text
        canvas.translate(0, 0);
        staticLayout.draw(canvas);
        canvas.restore();


        return bitmap;
    }

    /**
     * Same rendering as breakDrawText, but the bitmap is always 35 pixels tall, so only text that
     * fits in one line at this size shows fully; lower wrapped lines fall outside the bitmap and
     * are cut off.
     */
    public static Bitmap drawText(String text, int bitmapwidth, int textSize) {
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        /**Set the drawing style to filled rectangle*/
        textPaint.setStyle(Paint.Style.FILL);
        /**
         * Set the color
         */
        textPaint.setColor(Color.BLACK);
        /**
         * Set the text size
         */
        textPaint.setTextSize(textSize);

        StaticLayout staticLayout = new StaticLayout(text, textPaint, bitmapwidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
        // The fixed height of 35 is what sendData gets for the dash and title rows, so each of
        // them adds 35 raster lines to the output.
        Bitmap bitmap = Bitmap.createBitmap(bitmapwidth, 35, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawPaint(paint);

        canvas.save();
        // Location of translation text
        canvas.translate(0, 0);
        staticLayout.draw(canvas);
        canvas.restore();


        return bitmap;
    }

    /** * calculates the left margin per line, in order to center text or pictures on paper*/
    public static int getCenterLeft(int nc, Bitmap bitmap) {
        return (int) (nc / 2f - bitmap.getWidth() / 8f / 2f);
    }

    /**
     * * print pictures
     * *
     * * @param bitmap pictures
     * * @param left number of empty bytes placed before each line
     * */public static byte[] bitmap2PrinterBytes(Bitmap bitmap, int left) {
        // c is the write index into the output; it is bumped before each write except the first,
        // so each row takes exactly nc + left + 4 bytes and the array is filled to the end.
        int width, height, nc, c = 0;

        width = bitmap.getWidth();
        height = bitmap.getHeight();
        // Integer division drops leftover pixels: a 370-wide bitmap gives nc = 46, so only columns
        // 0 to 367 are sampled.
        nc = width / 8;
        byte[] printerBytesData = new byte[(nc + left + 4) * height];
        byte[] realData = new byte[nc];
        int[] bits = new int[8];
        System.out.println("+++++++++++++++ Total Bytes: " + (nc + 4) * height);
        for (int line = 0; line < height; line++) {
            for (int col = 0; col < nc; col++) {
                for (int index = 0; index < 8; index++) {
                    int pixel = bitmap.getPixel(col * 8 + index, line);
                    // The 0.299/0.587/0.114 weights give luminance; 190 or below counts as a dot.
                    // Black (0) gives 1, white (255) gives 0, and mid grey 128 also prints.
                    bits[index] = (int) (0.299 * ((pixel & 0xff0000) >> 16) + 0.587 * ((pixel & 0xff00) >> 8) + 0.114 * (pixel & 0xff)) <= 190 ? 1 : 0;
                }
                // bits[0], the leftmost of the eight pixels, becomes the highest bit, so eight
                // pixels dark, light, light, light, light, light, light, dark pack to 128 + 1 =
                // 129.
                int val = bits[7] + bits[6] * 2 + bits[5] * 4 + bits[4] * 8 + bits[3] * 16 + bits[2] * 32 + bits[1] * 64 + bits[0] * 128;
                realData[col] = (byte) val;
            }
            if (line != 0) c++;
            // Each row is framed the same way: 0x16, a count byte, left zero bytes, nc pixel
            // bytes, then 0x15 and 1.
            printerBytesData[c] = 0x16;
            c++;
            // The count byte holds nc + left, which must stay within one byte; for 46 + 0 it is
            // 46.
            printerBytesData[c] = (byte) (nc + left);
            for (int eachLeft = 0; eachLeft < left; eachLeft++) {
                c++;
                printerBytesData[c] = 0; //空数据
            }

            for (int col = 0; col < nc; col++) {
                c++;
                printerBytesData[c] = realData[col];
            }
            c++;
            printerBytesData[c] = (byte) 0x15;
            c++;
            printerBytesData[c] = 1;
        }
        return printerBytesData;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // The menu from printer_delete_menu supplies the deletePrinter item handled below.
        getMenuInflater().inflate(R.menu.printer_delete_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // The superclass result is ignored; this returns true only for the delete item and false
        // for everything else.
        super.onOptionsItemSelected(item);

        int id = item.getItemId();
        if(id == R.id.deletePrinter){

            deletePrinter();

            return true;
        }

        return false;
    }

    /**
     * Picks the dialog title and message by language, with English as the default, and asks for
     * confirmation. The Yes and No button labels stay English in every language.
     */
    public void deletePrinter(){
        /*-----------------------------------------------------------------------------------
        ****** delete printer ******
        -----------------------------------------------------------------------------------*/
        String title = "Delete Printer!";
        String text = "Do you want to delete this printer?";

        if(loadedLang.equals("mmz")){
            title = "Printer \u1000\u102d\u102f\u103b\u1016\u1010\u1039\u1019\u100a\u1039";
            text = "Printer \u1000\u102d\u102f\u103b\u1016\u1010\u1039\u1019\u100a\u1039\u1006\u102d\u102f\u1010\u102c \u1031\u101e\u1001\u103a\u102c\u1015\u102b\u101e\u101c\u102c\u1038?";

        }else if(loadedLang.equals("mmu")){
            title = "Printer \u1000\u102d\u102f\u1016\u103c\u1010\u103a\u1019\u100a\u103a";
            text = "Printer \u1000\u102d\u102f\u1016\u103c\u1010\u103a\u1019\u100a\u103a\u1006\u102d\u102f\u1010\u102c \u101e\u1031\u1001\u103b\u102c\u1015\u102b\u101e\u101c\u102c\u1038?";

        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(PrinterEdit.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        try{
                            SQLiteDatabase myDatabase = openOrCreateDatabase("Bzluckda",MODE_PRIVATE, null);

                            // A null where clause deletes every row in printers, not only the one
                            // for the current interface code.
                            myDatabase.delete("printers", null, null);

                            myDatabase.close();

                            if(loadedLang.equals("mmz")){
                                Toast.makeText(getApplicationContext(), "Printer \u1000\u102d\u102f\u1031\u1021\u102c\u1004\u1039\u103b\u1019\u1004\u1039\u1005\u103c\u102c \u103b\u1016\u1010\u1039\u103b\u1015\u102e\u1038\u1015\u102b\u101e\u100a\u1039\u104b", Toast.LENGTH_SHORT).show();
                            }else if(loadedLang.equals("mmu")){
                                Toast.makeText(getApplicationContext(), "Printer \u1000\u102d\u102f\u1021\u1031\u102c\u1004\u103a\u1019\u103c\u1004\u103a\u1005\u103d\u102c \u1016\u103c\u1010\u103a\u1015\u103c\u102e\u1038\u1015\u102b\u101e\u100a\u103a\u104b", Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(getApplicationContext(), "Successfully deleted printer.", Toast.LENGTH_SHORT).show();
                            }

                            // finish runs only when the delete succeeds. On an exception the
                            // screen stays open and nothing is shown to the user.
                            finish();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton("No", null);
        dialog.show();
    }

}

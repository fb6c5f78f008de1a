/*
 * Lets the user register a Bluetooth receipt printer: they give it a name, pick a paired device,
 * and then either save the settings as a row in the local printers table or print a test receipt.
 * The screen's text and fonts depend on the language code that onCreate reads from the
 * pos_language table, and every later toast branches on that same loadedLang. Printing runs
 * findBT, which turns the label text into a bonded device, then openBT, which connects on a
 * background thread and posts sendData back to the UI thread. sendData draws each line into a
 * bitmap, turns it into row-framed printer bytes, writes them and ends with closeBT.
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
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The Bluetooth fields (adapter, device, socket and its two streams) are shared by the click
 * handlers, the connecting thread and closeBT, while the read buffer fields belong to the worker
 * in beginListenForData.
 */
public class PrinterAdd extends AppCompatActivity {

    /**
     * View references are looked up once in onCreate and then read by the click handlers and the
     * language branches.
     */
    TextView printerNameTitleLabel;
    EditText printerNameLabel;
    TextView interfaceTitleLabel;
    Spinner interfaceSpinner;
    TextView paperSizeTitleLabel;
    Spinner paperSizeSpinner;
    TextView btPrinterTitleLabel;
    EditText btPrinterLabel;
    Button searchBtn;
    TextView printReceiptTitleLabel;
    Switch autoPrintLabel;
    Button saveBtn;
    Button printTestBtn;

    /**
     * Text values that saveBtnAction copies into the printers row; onCreate and the switch
     * listener are the only code here that writes them.
     */
    String printerInterface;
    String paperSizeValue;
    String autoprint;

    BluetoothAdapter mBluetoothAdapter;
    BluetoothDevice mmDevice;
    String loadedLang;

    OutputStream mmOutputStream;
    InputStream mmInputStream;
    Thread workerThread;

    /**
     * Line assembly state for beginListenForData: the bytes received since the last newline sit in
     * readBuffer up to readBufferPosition. stopWorker is volatile because closeBT and the worker's
     * own catch set it while the worker loop reads it.
     */
    byte[] readBuffer;
    int readBufferPosition;
    volatile boolean stopWorker;

    /**
     * Created by openBT; its background thread connects it, and closeBT, which can run from the UI
     * thread, closes it.
     */
    BluetoothSocket mmSocket;

    /**
     * Builds the form, sets the stored defaults, reads the language and applies fonts and text. It
     * touches no Bluetooth state; that is only acquired when a button is pressed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer_add);

        // These defaults match the single entry each spinner offers. Neither spinner gets a
        // selection listener, so saveBtnAction stores these values.
        printerInterface = "3";
        paperSizeValue = "58";
        autoprint = "no";

        // Keeps the soft keyboard closed when the screen opens, even though printerNameLabel is an
        // editable field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        this.printerNameTitleLabel = findViewById(R.id.printerNameTitleLabel);
        this.printerNameLabel = findViewById(R.id.printerNameLabel);
        this.interfaceTitleLabel = findViewById(R.id.interfaceTitleLabel);
        this.interfaceSpinner = findViewById(R.id.interfaceSpinner);
        this.paperSizeTitleLabel = findViewById(R.id.paperSizeTitleLabel);
        this.paperSizeSpinner = findViewById(R.id.paperSizeSpinner);
        this.btPrinterTitleLabel = findViewById(R.id.btPrinterTitleLabel);
        this.btPrinterLabel = findViewById(R.id.btPrinterLabel);
        this.searchBtn = findViewById(R.id.searchBtn);
        this.printReceiptTitleLabel = findViewById(R.id.printReceiptTitleLabel);
        this.autoPrintLabel = findViewById(R.id.autoPrintLabel);
        this.saveBtn = findViewById(R.id.saveBtn);
        this.printTestBtn = findViewById(R.id.printTestBtn);

        // Only the label list is given to the adapter; the matching value "3" reaches the database
        // through printerInterface instead.
        List<String> theInterfaceValues = new ArrayList<String>();
        List<String> theInterfaceLabels = new ArrayList<String>();

        theInterfaceValues.add("3");
        theInterfaceLabels.add("Bluetooth");

        ArrayAdapter<String> interfaceAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, theInterfaceLabels);
        this.interfaceSpinner.setAdapter(interfaceAdapter);

        List<String> thePaperSizeValues = new ArrayList<String>();
        List<String> thePaperSizeLabels = new ArrayList<String>();

        thePaperSizeValues.add("58");
        thePaperSizeLabels.add("58 mm");

        ArrayAdapter<String> paperSizeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, thePaperSizeLabels);
        this.paperSizeSpinner.setAdapter(paperSizeAdapter);

        // Copies the switch state into autoprint as "yes" or "no", the form in which saveBtnAction
        // stores it.
        this.autoPrintLabel.setOnCheckedChangeListener(
                new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(isChecked){
                            autoprint = "yes";
                        }else{
                            autoprint = "no";
                        }
                    }
                });

        // TYPE_NULL keeps the soft keyboard from opening for this field, which searchBtnAction
        // fills with the chosen device name; the hint shows while it is empty.
        this.btPrinterLabel.setInputType(InputType.TYPE_NULL);
        this.btPrinterLabel.setHint("No Bluetooth devices available");

        // Default language, kept when the table is missing, empty or unreadable.
        this.loadedLang = "eng";
        SQLiteDatabase mydatabase = null;
        Cursor languageCursor = null;
        try {
            mydatabase = openOrCreateDatabase("Bzluckda", MODE_PRIVATE, null);
            languageCursor = mydatabase.rawQuery("SELECT * FROM pos_language", null);
            // Each row is visited and overwrites loadedLang, so with several rows the first column
            // of the last row wins.
            if (languageCursor.getCount() > 0) {
                if (languageCursor.moveToFirst()){
                    do{
                        this.loadedLang = languageCursor.getString(0);
                    }while(languageCursor.moveToNext());
                }
            }
            languageCursor.close();
            mydatabase.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (languageCursor != null) languageCursor.close();
            if (mydatabase != null) mydatabase.close();
        }

        // Three branches that differ only in font asset and text: "mmz", "mmu", and every other
        // code including the default "eng". Each branch sets one font on every view and wraps the
        // title in a span built with that same font.
        if (loadedLang.equals("mmz")) {
            Typeface font = Typeface.createFromAsset( getApplicationContext().getAssets(), "zawgyi_one.ttf" );

            SpannableString s = new SpannableString("Printer \u1021\u101E\u1005\u1039\u1011\u100A\u1039\u1037\u1019\u100A\u1039");
            s.setSpan(new CustomTypefaceSpan("", font), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            setTitle(s);

            this.printerNameTitleLabel.setTypeface( font );
            this.printerNameLabel.setTypeface( font );
            this.interfaceTitleLabel.setTypeface( font );
            this.paperSizeTitleLabel.setTypeface( font );
            this.btPrinterTitleLabel.setTypeface( font );
            this.btPrinterLabel.setTypeface( font );
            this.searchBtn.setTypeface( font );
            this.printReceiptTitleLabel.setTypeface( font );
            this.autoPrintLabel.setTypeface( font );
            this.saveBtn.setTypeface( font );
            this.printTestBtn.setTypeface( font );

            this.printerNameTitleLabel.setText(" Printer \u1014\u102C\u1019\u100A\u1039");
            this.interfaceTitleLabel.setText(" \u1001\u103A\u102D\u1010\u1039\u1006\u1000\u1039\u1019\u1088");
            this.paperSizeTitleLabel.setText(" \u1005\u102C\u101B\u103C\u1000\u1039\u1021\u101B\u103C\u101A\u1039\u1021\u1005\u102C\u1038");
            this.btPrinterTitleLabel.setText(" Bluetooth Printer");
            this.searchBtn.setText("\u101B\u103D\u102C\u1019\u100A\u1039");
            this.printReceiptTitleLabel.setText(" \u1031\u1018\u102C\u1000\u1039\u1001\u103A\u102C\u1011\u102F\u1010\u1039\u1019\u100A\u1039");
            this.autoPrintLabel.setText(" \u1021\u101C\u102D\u102F\u1021\u1031\u101C\u103D\u103A\u102C\u1000\u1039\u1031\u1018\u102C\u1000\u1039\u1001\u103A\u102C\u1011\u102F\u1010\u1039\u1019\u100A\u1039");
            this.saveBtn.setText("\u101E\u102D\u1019\u1039\u1038\u1006\u100A\u1039\u1038\u1019\u100A\u1039");
            this.printTestBtn.setText("\u1005\u1019\u1039\u1038\u1011\u102F\u1010\u1039\u1019\u100A\u1039");
        }
        else if (loadedLang.equals("mmu")) {
            Typeface font = Typeface.createFromAsset( getApplicationContext().getAssets(), "pyidaungsu.ttf" );

            SpannableString s = new SpannableString("Printer \u1021\u101E\u1005\u103A\u1011\u100A\u1037\u103A\u1019\u100A\u103A");
            s.setSpan(new CustomTypefaceSpan("", font), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            setTitle(s);

            this.printerNameTitleLabel.setTypeface( font );
            this.printerNameLabel.setTypeface( font );
            this.interfaceTitleLabel.setTypeface( font );
            this.paperSizeTitleLabel.setTypeface( font );
            this.btPrinterTitleLabel.setTypeface( font );
            this.btPrinterLabel.setTypeface( font );
            this.searchBtn.setTypeface( font );
            this.printReceiptTitleLabel.setTypeface( font );
            this.autoPrintLabel.setTypeface( font );
            this.saveBtn.setTypeface( font );
            this.printTestBtn.setTypeface( font );

            this.printerNameTitleLabel.setText(" Printer \u1014\u102C\u1019\u100A\u103A");
            this.interfaceTitleLabel.setText(" \u1001\u103B\u102D\u1010\u103A\u1006\u1000\u103A\u1019\u103E\u102F");
            this.paperSizeTitleLabel.setText(" \u1005\u102C\u101B\u103D\u1000\u103A\u1021\u101B\u103D\u101A\u103A\u1021\u1005\u102C\u1038");
            this.btPrinterTitleLabel.setText(" Bluetooth Printer");
            this.searchBtn.setText("\u101B\u103E\u102C\u1019\u100A\u103A");
            this.printReceiptTitleLabel.setText(" \u1018\u1031\u102C\u1000\u103A\u1001\u103B\u102C\u1011\u102F\u1010\u103A\u1019\u100A\u103A");
            this.autoPrintLabel.setText(" \u1021\u101C\u102D\u102F\u1021\u101C\u103B\u103E\u1031\u102C\u1000\u103A\u1018\u1031\u102C\u1000\u103A\u1001\u103B\u102C\u1011\u102F\u1010\u103A\u1019\u100A\u103A");
            this.saveBtn.setText("\u101E\u102D\u1019\u103A\u1038\u1006\u100A\u103A\u1038\u1019\u100A\u103A");
            this.printTestBtn.setText("\u1005\u1019\u103A\u1038\u1011\u102F\u1010\u103A\u1019\u100A\u103A");
        }
        else {
            Typeface font = Typeface.createFromAsset( getApplicationContext().getAssets(), "archivo_narrow.ttf" );

            SpannableString s = new SpannableString("Add Printer");
            s.setSpan(new CustomTypefaceSpan("", font), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            setTitle(s);

            this.printerNameTitleLabel.setTypeface( font );
            this.printerNameLabel.setTypeface( font );
            this.interfaceTitleLabel.setTypeface( font );
            this.paperSizeTitleLabel.setTypeface( font );
            this.btPrinterTitleLabel.setTypeface( font );
            this.btPrinterLabel.setTypeface( font );
            this.searchBtn.setTypeface( font );
            this.printReceiptTitleLabel.setTypeface( font );
            this.autoPrintLabel.setTypeface( font );
            this.saveBtn.setTypeface( font );
            this.printTestBtn.setTypeface( font );

            this.printerNameTitleLabel.setText(" Printer Name");
            this.interfaceTitleLabel.setText(" Interface");
            this.paperSizeTitleLabel.setText(" Paper Size");
            this.btPrinterTitleLabel.setText(" Bluetooth Printer");
            this.searchBtn.setText("Search");
            this.printReceiptTitleLabel.setText(" Print Receipt");
            this.autoPrintLabel.setText(" Automatically print receipt");
            this.saveBtn.setText("Save");
            this.printTestBtn.setText("Print Test");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Fills btPrinterLabel from the names of devices that are already bonded; it starts no
     * discovery, so an unpaired printer never appears. The modal spinner is shown first, and each
     * path inside the try dismisses it.
     */
    public void searchBtnAction(View view) {
        FragmentManager fm = getSupportFragmentManager();
        MySpinnerDialog spinnerDialog = new MySpinnerDialog();
        spinnerDialog.show(fm, "");
        spinnerDialog.setCancelable(false);

        try {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if(mBluetoothAdapter == null) {
                btPrinterLabel.setText("No Bluetooth devices available!");
                Toast.makeText(this, "No Bluetooth devices available!", Toast.LENGTH_SHORT).show();
            }

            // The enable request is asynchronous: the code goes straight on to getBondedDevices
            // without waiting for the user's answer.
            if(!mBluetoothAdapter.isEnabled()) {
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBluetooth, 0);
            }

            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

            String printerName = "";
            if(pairedDevices.size() > 0) {
                // Each pass collects one name; with several paired devices the user picks the
                // printer from a list. dismiss is also called once per device.
                final List<String> names = new ArrayList<String>();
                for (BluetoothDevice device : pairedDevices) {
                    try {
                        spinnerDialog.dismiss();
                        printerName = device.getName();
                        names.add(printerName);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // With one name, printerName still holds it from the loop, so the label is set
                // directly; otherwise a list dialog lets the user pick and writes the chosen
                // entry. Example: bonded devices named "Printer1" and "Phone" give a two-item
                // dialog, and tapping the first sets the label to "Printer1".
                if (names.size() == 1) {
                    btPrinterLabel.setText(printerName);
                } else {
                    new AlertDialog.Builder(this).setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            btPrinterLabel.setText(names.get(which));
                        }
                    }).show();
                }
            }else{
                spinnerDialog.dismiss();
                Toast.makeText(this, "No Paired Bluetooth devices available!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            spinnerDialog.dismiss();
            e.printStackTrace();
        }
    }

    /**
     * Validates in a fixed order, the printer name first and then the chosen Bluetooth device, and
     * shows one toast in the current language for the first empty value. A row is inserted only
     * when both are non-empty.
     */
    public void saveBtnAction(View view) {
        String printer_name = this.printerNameLabel.getText().toString();
        String series_name = this.btPrinterLabel.getText().toString();

        // A length of zero or less means empty text; a name of only spaces passes.
        if(printer_name.length() <= 0){
            if (loadedLang.equals("mmz")) {
                Toast.makeText(getApplicationContext(), "Printer \u1014\u102C\u1019\u100A\u1039\u1000\u102D\u102F\u103B\u1016\u100A\u1039\u1037\u1005\u103C\u1000\u1039\u1031\u1015\u1038\u1015\u102B\u104B", Toast.LENGTH_SHORT).show();
            }
            else if (loadedLang.equals("mmu")) {
                Toast.makeText(getApplicationContext(), "Printer \u1014\u102C\u1019\u100A\u103A\u1000\u102D\u102F\u1016\u103C\u100A\u1037\u103A\u1005\u103D\u1000\u103A\u1015\u1031\u1038\u1015\u102B\u104B", Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(getApplicationContext(), "Please enter printer name!", Toast.LENGTH_SHORT).show();
            }
        }
        else if(series_name.length() <= 0){
            if (loadedLang.equals("mmz")) {
                Toast.makeText(getApplicationContext(), "Bluetooth Printer \u1000\u102D\u102F\u101B\u103D\u102C\u1031\u1015\u1038\u1015\u102B\u104B", Toast.LENGTH_SHORT).show();
            }
            else if (loadedLang.equals("mmu")) {
                Toast.makeText(getApplicationContext(), "Bluetooth Printer \u1000\u102D\u102F\u101B\u103E\u102C\u1015\u1031\u1038\u1015\u102B\u104B", Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(getApplicationContext(), "Please search bluetooth printer!", Toast.LENGTH_SHORT).show();
            }
        }
        else{
            FragmentManager fm = getSupportFragmentManager();
            MySpinnerDialog spinnerDialog = new MySpinnerDialog();
            spinnerDialog.show(fm, "");
            spinnerDialog.setCancelable(false);

            try {
                SQLiteDatabase mydatabase = openOrCreateDatabase("Bzluckda", MODE_PRIVATE, null);

                // One row per save. series_name stores the device name exactly as picked, the same
                // text findBT compares with bonded device names when printing.
                ContentValues cv = new ContentValues();
                cv.put("name", printer_name);
                cv.put("series_name", series_name);
                cv.put("auto_print", this.autoprint);
                cv.put("interface", this.printerInterface);
                cv.put("paper_size", this.paperSizeValue);

                mydatabase.insert("printers", null, cv);

                mydatabase.close();

                if (loadedLang.equals("mmz")) {
                    Toast.makeText(getApplicationContext(), "Bluetooth Printer \u1000\u102D\u102F\u1031\u1021\u102C\u1004\u1039\u103B\u1019\u1004\u1039\u1005\u103C\u102C\u101E\u102D\u1019\u1039\u1038\u1006\u100A\u1039\u1038\u103B\u1015\u102E\u1038\u1015\u102B\u101E\u100A\u1039\u104B", Toast.LENGTH_LONG).show();
                }
                else if (loadedLang.equals("mmu")) {
                    Toast.makeText(getApplicationContext(), "Bluetooth Printer \u1000\u102D\u102F\u1021\u1031\u102C\u1004\u103A\u1019\u103C\u1004\u103A\u1005\u103D\u102C\u101E\u102D\u1019\u103A\u1038\u1006\u100A\u103A\u1038\u1015\u103C\u102E\u1038\u1015\u102B\u101E\u100A\u103A\u104B", Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(getApplicationContext(), "Successfully added new printer.", Toast.LENGTH_LONG).show();
                }

                // The spinner is dismissed and the activity closed only after the insert call
                // returns without throwing. The success toast uses the application context, so it
                // still shows after finish.
                spinnerDialog.dismiss();
                finish();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A test print requires a device name in the label. findBT and openBT run in sequence, but the
     * connection finishes later on a background thread, so this method returns before anything is
     * printed. If no bonded device matches, mmDevice is null, openBT throws on it, and this catch
     * shows the turn-on toast.
     */
    public void testBtnAction(View view) throws IOException {
        if(this.btPrinterLabel.getText().toString().length() <= 0){
            if (loadedLang.equals("mmz")) {
                Toast.makeText(getApplicationContext(), "Bluetooth Printer \u1000\u102D\u102F\u101B\u103D\u102C\u1031\u1015\u1038\u1015\u102B\u104B", Toast.LENGTH_SHORT).show();
            }
            else if (loadedLang.equals("mmu")) {
                Toast.makeText(getApplicationContext(), "Bluetooth Printer \u1000\u102D\u102F\u101B\u103E\u102C\u1015\u1031\u1038\u1015\u102B\u104B", Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(getApplicationContext(), "Please search bluetooth printer!", Toast.LENGTH_SHORT).show();
            }
        }else{
            try {
                findBT();
                openBT();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Please turn on bluetooth printer!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Matches the bonded device whose name equals the label text exactly and stops at the first
     * match. If nothing matches, mmDevice stays null.
     */
    void findBT() {
        String printerName = this.btPrinterLabel.getText().toString();
        // Reset first so that a match from an earlier press cannot be reused when the label now
        // names a different device.
        mmDevice = null;
        try {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if(mBluetoothAdapter == null) {
                Toast.makeText(this, "No bluetooth adapter available", Toast.LENGTH_LONG).show();
            }

            if(!mBluetoothAdapter.isEnabled()) {
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBluetooth, 0);
            }

            // Same bonded-device lookup as searchBtnAction, so the label text matches here unless
            // the device was renamed or unpaired in between.
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            if(pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    if (device.getName().equals(printerName)) {
                        mmDevice = device;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the well-known Serial Port Profile UUID for the RFCOMM socket. connect blocks, so it
     * runs on a new thread while a progress dialog covers the screen. The Handler is created here
     * on the calling UI thread, so both outcomes post back to it.
     */
    void openBT() throws IOException {
        UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
        this.mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
        try {
            final ProgressDialog dialog = ProgressDialog.show(this, "Connecting", "Please wait...");
            final Handler handler = new Handler();
            new Thread() {
                public void run(){
                    try{
                        mmSocket.connect();
                        // The streams are taken only after connect succeeds; sendData and closeBT
                        // read them from the fields.
                        mmOutputStream = mmSocket.getOutputStream();
                        mmInputStream = mmSocket.getInputStream();

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the UI thread: the dialog is dismissed first, then
                                // sendData writes the whole receipt. If a write fails, closeBT
                                // releases the socket and streams.
                                dialog.dismiss();
                                try {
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

                    }catch(final IOException e) {
                        // A failed connect is reported as a request to switch the printer on. The
                        // socket is closed first.
                        try {
                            mmSocket.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                e.printStackTrace();
                                dialog.dismiss();
                                Toast.makeText(getApplicationContext(),
                                        "Please turn on bluetooth printer!",
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                };
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a worker that polls available() instead of blocking in read, splits incoming bytes on
     * newline (value 10) and toasts each finished line decoded as US-ASCII. Example: receiving
     * "OK\nA" toasts "OK" and leaves the byte for A in readBuffer with readBufferPosition at 1.
     * The loop ends when the thread is interrupted, when closeBT sets stopWorker, or when a read
     * throws.
     */
    void beginListenForData() {
        try {
            final Handler handler = new Handler();
            final byte delimiter = 10;
            stopWorker = false;

            readBufferPosition = 0;
            readBuffer = new byte[1024];

            workerThread = new Thread(new Runnable() {
                public void run() {
                    while(!Thread.currentThread().isInterrupted() && !stopWorker) {
                        try {
                            int bytesAvailable = mmInputStream.available();
                            if (bytesAvailable > 0) {
                                byte[] packetBytes = new byte[bytesAvailable];
                                mmInputStream.read(packetBytes);

                                for (int i = 0; i < bytesAvailable; i++) {
                                    byte b = packetBytes[i];
                                    if(b == delimiter) {
                                        // The delimiter itself is not kept; the line is copied out
                                        // and the position reset, so the next byte starts a new
                                        // line.
                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
                                        final String data = new String(encodedBytes, "US-ASCII");
                                        readBufferPosition = 0;

                                        handler.post(new Runnable() {
                                            public void run() {
                                                Toast.makeText(getApplicationContext(), "" + data, Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }else {
                                        readBuffer[readBufferPosition++] = b;
                                    }
                                }
                            }

                        } catch (IOException ex) {
                            // A read failure ends the loop instead of retrying.
                            stopWorker = true;
                        }
                    }
                }
            });

            workerThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints four blocks in order (rule, title, rule, timestamp), each drawn 370 pixels wide with
     * 22 pixel text, centred on a 48-byte row, and written and flushed before the next block. It
     * closes the connection at the end, so each test print needs a fresh openBT.
     */
    void sendData() throws IOException {
        String msg = "----------------------------------------";
        Bitmap decodedByte = drawText(msg, 370, 22);
        // Worked example: a 370 pixel bitmap is 46.25 bytes wide, so getCenterLeft returns
        // (int)(24 − 23.125) = 0 and no padding bytes are added.
        int leftPadding = getCenterLeft(48, decodedByte);
        byte[] printBytes = bitmap2PrinterBytes(decodedByte, leftPadding);
        this.mmOutputStream.write(printBytes);
        this.mmOutputStream.flush();

        msg="TEST RECEIPT";
        decodedByte = drawText(msg, 370, 22);
        leftPadding = getCenterLeft(48, decodedByte);
        printBytes = bitmap2PrinterBytes(decodedByte, leftPadding);
        this.mmOutputStream.write(printBytes);
        this.mmOutputStream.flush();

        msg = "----------------------------------------";
        decodedByte = drawText(msg, 370, 22);
        leftPadding = getCenterLeft(48, decodedByte);
        printBytes = bitmap2PrinterBytes(decodedByte, leftPadding);
        this.mmOutputStream.write(printBytes);
        this.mmOutputStream.flush();

        // The pattern's hh and a give a 12-hour time with an AM/PM marker. The six trailing
        // newlines become empty lines in breakDrawText's taller bitmap, which feeds blank paper
        // after the date.
        Date c = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm a");
        String orderDate = df.format(c);
        msg = orderDate+"\n\n\n\n\n\n";
        decodedByte = breakDrawText(msg, 370, 22);
        leftPadding = getCenterLeft(48, decodedByte);
        printBytes = bitmap2PrinterBytes(decodedByte, leftPadding);
        this.mmOutputStream.write(printBytes);
        this.mmOutputStream.flush();

        closeBT();
    }

    /**
     * Sets stopWorker first so a running listener loop exits. Any failure while closing, including
     * streams that were never opened, is caught and only logged, so callers see no exception from
     * it.
     */
    void closeBT() throws IOException {
        try {
            stopWorker = true;
            mmOutputStream.close();
            mmInputStream.close();
            mmSocket.close();
            Log.e("Closed","Bluetooth");
        } catch (Exception e) {
            Log.e("Closed","Error");
            e.printStackTrace();
        }
    }

    /**
     * Unlike drawText, sizes the bitmap to the laid-out text height, so wrapped lines and embedded
     * newlines each add a row of text. The background is filled white before the black text is
     * drawn, so bitmap2PrinterBytes reads the empty areas as clear bits.
     */
    public static Bitmap breakDrawText(String textToDraw, int width, int fontSize) {
        StaticLayout mTextLayout;

        TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextSize(fontSize);

        mTextLayout = new StaticLayout(textToDraw, mTextPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        Bitmap bitmap = Bitmap.createBitmap(width, mTextLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawPaint(paint);

        canvas.save();
        // A zero translate leaves the layout drawn from the top-left corner of the bitmap.
        canvas.translate(0,0);

        mTextLayout.draw(canvas);
        canvas.restore();

        return bitmap;
    }

    /**
     * Draws text into a bitmap that is always 35 pixels tall, however many lines the layout needs,
     * so it suits single short lines; anything below 35 pixels is cut off.
     */
    public static Bitmap drawText(String text, int textWidth, int textSize) {
        StaticLayout mTextLayout;

        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(textSize);

        // The layout still wraps at textWidth, even though only its top 35 pixels reach the
        // bitmap.
        mTextLayout = new StaticLayout(text, textPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

        // Create a fixed-height bitmap and canvas to draw to
        Bitmap b = Bitmap.createBitmap(textWidth, 35, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        c.drawPaint(paint);

        // Draw text to the Canvas
        c.save();
        c.translate(0,0);

        mTextLayout.draw(c);
        c.restore();

        return b;
    }

    /**
     * Returns the left padding, in bytes, that centres the bitmap on a row paperSize bytes wide,
     * counting 8 pixels as one byte. Example: paperSize 48 and width 370 give 24 − 23.125 = 0.875,
     * truncated to 0; a 200 pixel bitmap would give 24 − 12.5 = 11.5, truncated to 11.
     */
    public static int getCenterLeft(int paperSize, Bitmap bitmap){
        return (int) (paperSize / 2.0f - bitmap.getWidth() / 8.0f / 2.0f);
    }

    /**
     * Converts a bitmap into one framed record per pixel row, packing 8 horizontal pixels per byte
     * with the leftmost pixel in the highest bit. Only width / 8 whole bytes are used, so up to 7
     * rightmost pixels are dropped; a width of 370 gives 46 bytes and loses 2 pixels. Each record
     * is 4 framing bytes, plus paddingLeft zero bytes, plus the data, so a 370 × 35 bitmap with no
     * padding gives 35 × 50 = 1750 bytes.
     */
    public static byte[] bitmap2PrinterBytes(Bitmap bmp, int paddingLeft) {

        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int widthBytes = width / 8;
        byte[] resultBytes = new byte[height * (widthBytes+paddingLeft+4)];
        byte[] dataBuffer = new byte[widthBytes];
        int[] colorValues = new int[8];

        // The logged total leaves out the padding term, so it is below the array length whenever
        // paddingLeft is above zero.
        System.out.println("+++++++++++++++ Total Bytes: " + (height * (widthBytes + 4)));

        // Starts at -1 because every write uses pre-increment, so the first byte lands at index 0.
        int index = -1;
        for (int i = 0; i < height; i++) {

            // eight pixels merged into one byte, dark pixels become set bits
            for (int j = 0; j < widthBytes; j++) {

                for (int k = 0; k < 8; k++) {
                    int tempColor = bmp.getPixel(j * 8 + k, i);
                    // RGB
                    int red = (tempColor & 0x00ff0000) >> 16;
                    int green = (tempColor & 0x0000ff00) >> 8;
                    int blue = tempColor & 0x000000ff;
                    // Alpha is ignored. Brightness uses the 0.299/0.587/0.114 weights, and a value
                    // of 190 or less counts as dark. Example: 0xFF808080 gives 128, a set bit,
                    // while white gives 255, a clear bit.
                    int grey = (int) (red * 0.299 + green * 0.587 + blue * 0.114);

                    colorValues[k] = grey <= 190 ? 1 : 0;
                }

                // Example: if only the first and last of the eight pixels are dark, the result is
                // 128 + 1 = 129, stored as the byte -127.
                dataBuffer[j] = (byte) (colorValues[0] * 128 + colorValues[1] * 64
                        + colorValues[2] * 32 + colorValues[3] * 16
                        + colorValues[4] * 8 + colorValues[5] * 4
                        + colorValues[6] * 2 + colorValues[7]);
            }

            // each row: 0x16, row width, left padding, pixel data, 0x15, 0x01
            resultBytes[++index] = 22;
            // The width byte counts padding plus data, for example 46 + 0 = 46 for the test
            // receipt. The cast keeps the low 8 bits, so the value goes out unchanged up to 255.
            resultBytes[++index] = (byte) (widthBytes+paddingLeft);

            // Zero bytes are blank dots, and each padding byte shifts the image right by 8 pixels.
            for(int j = 0; j < paddingLeft; j++){
                resultBytes[++index] = 0;
            }

            for (int j = 0; j < widthBytes; j++) {
                resultBytes[++index] = dataBuffer[j];
            }
            resultBytes[++index] = 21;
            resultBytes[++index] = 1;
        }

        return resultBytes;
    }
}

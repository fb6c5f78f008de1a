/*
 * Lets the user choose one keypad feedback mode and stores it as the single row of the
 * general_options table in the "Bzluckda" database. onCreate sets fonts and labels from
 * pos_language, then reads general_options and checks the matching radio button.
 * onRadioButtonClicked receives the clicked button and updates originalValue.
 * saveGeneralOptionAction replaces the table contents with that value and opens POS. The stored
 * codes are "s", "v", "sv" and "o".
 */
package com.zenvilor.lucky7;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

public class General extends AppCompatActivity {
    TextView generalTitleLabel;
    RadioButton gSound, gVibrate, gSoundVibrate, gOff;
    Button setSaveBtn;

    /**
     * Holds the code that will be saved: it starts as the stored value, and each radio click
     * overwrites it.
     */
    String originalValue = "";
    String loadedLang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general);

        generalTitleLabel = (TextView) findViewById(R.id.generalTitleLabel);
        gSound = (RadioButton) findViewById(R.id.gSound);
        gVibrate = (RadioButton) findViewById(R.id.gVibrate);
        gSoundVibrate = (RadioButton) findViewById(R.id.gSoundVibrate);
        gOff = (RadioButton) findViewById(R.id.gOff);
        setSaveBtn = (Button) findViewById(R.id.setSaveBtn);

        // English is the default when pos_language is missing, empty or unreadable.
        loadedLang = "eng";
        try{
            SQLiteDatabase mydatabase = openOrCreateDatabase("Bzluckda", MODE_PRIVATE, null);
            Cursor resultSet = mydatabase.rawQuery("SELECT * FROM pos_language",null);
            // The last row's first column wins when the table holds more than one row.
            if( resultSet.getCount()>0 && resultSet.moveToFirst()){
                do{
                    loadedLang = resultSet.getString(0);
                }while(resultSet.moveToNext());
            }
            resultSet.close();
            mydatabase.close();
        } catch(Exception e){
            e.printStackTrace();
        }

        // The branches differ only in font asset, title and label texts; the span over the whole
        // title carries the font into the activity title.
        if(loadedLang.equals("mmz")){ //zawgyi

            Typeface zgFont = Typeface.createFromAsset(getApplicationContext().getAssets(), "zawgyi_one.ttf");
            SpannableString s = new SpannableString("\u1021\u1031\u1011\u103c\u1031\u1011\u103c"); //zawgyi

            s.setSpan(new CustomTypefaceSpan("", zgFont), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            setTitle(s);

            generalTitleLabel.setTypeface(zgFont);
            gSound.setTypeface(zgFont);
            gVibrate.setTypeface(zgFont);
            gSoundVibrate.setTypeface(zgFont);
            gOff.setTypeface(zgFont);
            setSaveBtn.setTypeface(zgFont);

            generalTitleLabel.setText("Keypad \u1031\u101b\u103c\u1038\u1001\u103a\u101a\u1039\u103b\u1001\u1004\u1039\u1038"); //zawgyi
            gSound.setText("အသံ"); //zawgyi
            gVibrate.setText("တုန္ခါမႈ"); //zawgyi
            gSoundVibrate.setText("\u1021\u101e\u1036 \u108f\u103d\u1004\u1039\u1037 \u1010\u102f\u1014\u1039\u1001\u102b\u1019\u1088"); //zawgyi
            gOff.setText("ပိတ္မည္"); //zawgyi
            setSaveBtn.setText("သိမ္းဆည္းမည္"); //zawgyi
        } else if(loadedLang.equals("mmu")){ //unicode

            Typeface unFont = Typeface.createFromAsset(getApplicationContext().getAssets(), "pyidaungsu.ttf");
            SpannableString s = new SpannableString("အထွေထွေ"); //unicode

            s.setSpan(new CustomTypefaceSpan("", unFont), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            setTitle(s);

            generalTitleLabel.setTypeface(unFont);
            gSound.setTypeface(unFont);
            gVibrate.setTypeface(unFont);
            gSoundVibrate.setTypeface(unFont);
            gOff.setTypeface(unFont);
            setSaveBtn.setTypeface(unFont);

            generalTitleLabel.setText("Keypad \u101b\u103d\u1031\u1038\u1001\u103b\u101a\u103a\u1001\u103c\u1004\u103a\u1038"); //unicode
            gSound.setText("အသံ"); //unicode
            gVibrate.setText("တုန်ခါမှု"); //unicode
            gSoundVibrate.setText("\u1021\u101e\u1036 \u1014\u103e\u1004\u1037\u103a \u1010\u102f\u1014\u103a\u1001\u102b\u1019\u103e\u102f"); //unicode
            gOff.setText("ပိတ်မည်"); //unicode
            setSaveBtn.setText("သိမ်းဆည်းမည်"); //unicode
        } else{ //English

            Typeface engFont = Typeface.createFromAsset(getApplicationContext().getAssets(), "archivo_narrow.ttf");
            SpannableString s = new SpannableString("General");

            s.setSpan(new CustomTypefaceSpan("", engFont), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            setTitle(s);

            generalTitleLabel.setTypeface(engFont);
            gSound.setTypeface(engFont);
            gVibrate.setTypeface(engFont);
            gSoundVibrate.setTypeface(engFont);
            gOff.setTypeface(engFont);
            setSaveBtn.setTypeface(engFont);

            generalTitleLabel.setText("Keypad Options");
            gSound.setText("Sound");
            gVibrate.setText("Vibrate");
            gSoundVibrate.setText("Sound & Vibrate");
            gOff.setText("Off");
            setSaveBtn.setText("Save");
        }

        // With an empty table "sv" stays and Sound & Vibrate is checked; if the query throws, the
        // catch skips the check below, so no button is checked although "sv" would still be saved.
        originalValue = "sv";
        try{
            SQLiteDatabase mydatabase = openOrCreateDatabase("Bzluckda", MODE_PRIVATE, null);
            Cursor resultSet = mydatabase.rawQuery("SELECT * FROM general_options", null);

            if( resultSet.getCount()>0 && resultSet.moveToFirst() ){
                do{
                    originalValue = resultSet.getString(0);
                } while(resultSet.moveToNext());
            }
            resultSet.close();
            mydatabase.close();

            // An unknown stored code checks no button, but originalValue keeps it, so saving
            // without a click writes the same code back.
            if(originalValue.equals("s")) gSound.setChecked(true);
            else if(originalValue.equals("v")) gVibrate.setChecked(true);
            else if(originalValue.equals("sv")) gSoundVibrate.setChecked(true);
            else if(originalValue.equals("o")) gOff.setChecked(true);

        } catch(Exception e){
            e.printStackTrace();
        }
    } //onCreate end bracket

    /**
     * The view id picks the code, and the value changes only when the clicked button ends up
     * checked.
     */
    public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();
        switch(view.getId()) {
            case R.id.gSound:
                if (checked) originalValue = "s";
                break;
            case R.id.gVibrate:
                if (checked) originalValue = "v";
                break;
            case R.id.gSoundVibrate:
                if (checked) originalValue = "sv";
                break;
            case R.id.gOff:
                if (checked) originalValue = "o";
                break;
        }
    }

    public void saveGeneralOptionAction(View view) {
        // The dialog is made non-cancelable, so the user cannot dismiss it while the write runs.
        FragmentManager fragMan = getSupportFragmentManager(); //show the spinner
        MySpinnerDialog spinnerDialog = new MySpinnerDialog();
        spinnerDialog.show(fragMan, "");
        spinnerDialog.setCancelable(false);

        try{
            SQLiteDatabase mydatabase = openOrCreateDatabase("Bzluckda", MODE_PRIVATE, null);
            // Deleting before inserting keeps at most one row, which matches onCreate's last-row
            // read; if the insert does not land, the table stays empty and the next load falls
            // back to "sv".
            mydatabase.execSQL("DELETE FROM general_options"); // Delete all records from general_options table

            ContentValues values = new ContentValues(); //Insert new record to general_options table (Start)
            values.put("name", originalValue);
            mydatabase.insert("general_options", null, values);
            mydatabase.close();
            //Insert new record to general_options table (End)

            spinnerDialog.dismiss();

            if(loadedLang.equals("mmz")){
                Toast.makeText(General.this, "Keypad \u1031\u101b\u103c\u1038\u1001\u103a\u101a\u1039\u103b\u1001\u1004\u1039\u1038\u1000\u102d\u102f \u1031\u1021\u102c\u1004\u1039\u103b\u1019\u1004\u1039\u1005\u103c\u102c\u101e\u102d\u1019\u1039\u1038\u1006\u100a\u1039\u1038\u103b\u1015\u102e\u1038\u1015\u102b\u101e\u100a\u1039\u104b", Toast.LENGTH_SHORT).show();
            } else if(loadedLang.equals("mmu")){
                Toast.makeText(General.this, "Keypad \u101b\u103d\u1031\u1038\u1001\u103b\u101a\u103a\u1001\u103c\u1004\u103a\u1038\u1000\u102d\u102f \u1021\u1031\u102c\u1004\u103a\u1019\u103c\u1004\u103a\u1005\u103d\u102c\u101e\u102d\u1019\u103a\u1038\u1006\u100a\u103a\u1038\u1015\u103c\u102e\u1038\u1015\u102b\u101e\u100a\u103a\u104b", Toast.LENGTH_SHORT).show();
            } else{
                Toast.makeText(General.this, "Successfully changed Keypad Option.", Toast.LENGTH_SHORT).show();
            }

            // POS starts after a successful save; this activity is not finished here, so it stays
            // on the back stack.
            Intent intent = new Intent(General.this, POS.class);
            startActivity(intent); /*'GENERAL.CLASS' to 'POS.CLASS'*/
        } catch(Exception e){
            e.printStackTrace();
        }
    } //saveGeneralOptionAction end bracket
}

/*
 * Lets the user pick the app's display language from three codes, eng, mmz and mmu, and keeps the
 * pick as the single row of the pos_language table in the private SQLite database Bzluckda. On
 * creation the activity reads that table to check the matching radio button, then reads it again
 * to choose a font and the texts for its title, heading and save button. Radio clicks only change
 * the languageValue field. Nothing is written until the save handler replaces the table's contents
 * with that field, shows a confirmation in the saved language and opens POS.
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

public class Languages extends AppCompatActivity {

    TextView selLangTitle;
    Button setLangSaveBtn;
    RadioButton langEnglish, langMMUnicode, langMMZawgyi;
    /**
     * Pending language code. It starts as the stored value, or eng when the table is empty, and is
     * changed by onRadioButtonClicked. saveLanguageBtnAction writes it. It stays empty if the
     * first read throws.
     */
    String languageValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_languages);

        languageValue = "";

        selLangTitle = (TextView)findViewById(R.id.selLangTitle);
        setLangSaveBtn = (Button)findViewById(R.id.setLangSaveBtn);
        langEnglish = (RadioButton)findViewById(R.id.langEnglish);
        langMMZawgyi = (RadioButton)findViewById(R.id.langMMZawgyi);
        langMMUnicode = (RadioButton)findViewById(R.id.langMMUnicode);

        // Check language
        SQLiteDatabase db = null;
        try {

            db = openOrCreateDatabase("Bzluckda", MODE_PRIVATE, null);
            Cursor Languages = db.rawQuery("SELECT * FROM pos_language", null);
            // Each pass over the rows overwrites languageValue, so the first column of the last
            // row wins. With the single row the save handler leaves, that is the saved code.
            if (Languages.getCount() > 0) {

                if (Languages.moveToFirst()) {
                    do {

                        String language = Languages.getString(0);
                        languageValue = language;

                    } while (Languages.moveToNext());
                }

            } else {

                languageValue = "eng";
            }

            // Cursor and database are closed before the radio buttons are checked. A code other
            // than eng, mmz or mmu checks none of the three buttons.
            Languages.close();
            db.close();

            // Check selected language
            if (languageValue.equals("eng")) {

                langEnglish.setChecked(true);
            } else if (languageValue.equals("mmz")) {

                langMMZawgyi.setChecked(true);
            } else if (languageValue.equals("mmu")) {

                langMMUnicode.setChecked(true);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // On any failure, such as a missing pos_language table, the stack trace is printed and
            // the database is closed if it was opened; this code then checks no button.
            if (db != null) db.close();
        }

        // Language
        String getLanguage = "eng";
        // A second read of the same row, this time to choose the screen's font and strings.
        // getLanguage starts as eng, so a failed read leaves the English texts.
        try {
            db = openOrCreateDatabase("Bzluckda", MODE_PRIVATE, null);
            Cursor Languages = db.rawQuery("SELECT * FROM pos_language", null);
            if (Languages.getCount() > 0) {

                if (Languages.moveToFirst()) {
                    do {

                        getLanguage = Languages.getString(0);
                    } while (Languages.moveToNext());
                }
            } else {

                getLanguage = "eng";
            }

            Languages.close();
            db.close();

        } catch (Exception e) {
            e.printStackTrace();
            if (db != null) db.close();
        }

        // Only mmz and mmu get the Myanmar texts and fonts; every other value, including an empty
        // one, falls to the English branch.
        if (getLanguage.equals("mmz")) {

            // Setting's language
            Typeface zawgyi = Typeface.createFromAsset(getApplicationContext().getAssets(),"zawgyi_one.ttf");
            selLangTitle.setTypeface(zawgyi);
            setLangSaveBtn.setTypeface(zawgyi);
            selLangTitle.setText("\u1021\u101e\u1036\u102f\u1038\u103b\u1015\u1033\u1019\u100a\u1039\u1037 \u1018\u102c\u101e\u102c\u1005\u1000\u102c\u1038\u1000\u102d\u102f \u1031\u101b\u103c\u1038\u1001\u103a\u101a\u1039\u1031\u1015\u1038\u1015\u102b");
            setLangSaveBtn.setText("\u101e\u102d\u1019\u1039\u1038\u1006\u100a\u1039\u1038\u1019\u100a\u1039");
            SpannableString s = new SpannableString("\u1018\u102c\u101e\u102c\u1005\u1000\u102c\u1038");
            // The whole title is wrapped in a CustomTypefaceSpan built with the typeface just
            // loaded, so the activity title is set together with the same font as the heading and
            // button.
            s.setSpan(new CustomTypefaceSpan("" , zawgyi), 0 , s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            this.setTitle(s);

        } else if (getLanguage.equals("mmu")){

            // Setting's language
            Typeface myanmar = Typeface.createFromAsset(getApplicationContext().getAssets(),"pyidaungsu.ttf");
            selLangTitle.setTypeface(myanmar);
            setLangSaveBtn.setTypeface(myanmar);
            selLangTitle.setText("\u1021\u101e\u102f\u1036\u1038\u1015\u103c\u102f\u1019\u100a\u1037\u103a \u1018\u102c\u101e\u102c\u1005\u1000\u102c\u1038\u1000\u102d\u102f \u101b\u103d\u1031\u1038\u1001\u103b\u101a\u103a\u1015\u1031\u1038\u1015\u102b");
            setLangSaveBtn.setText("\u101e\u102d\u1019\u103a\u1038\u1006\u100a\u103a\u1038\u1019\u100a\u103a");
            SpannableString s2 = new SpannableString("\u1018\u102c\u101e\u102c\u1005\u1000\u102c\u1038");
            s2.setSpan(new CustomTypefaceSpan("" , myanmar), 0 , s2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            this.setTitle(s2);

        } else {

            // Setting's language
            Typeface engfont = Typeface.createFromAsset(getApplicationContext().getAssets(),"archivo_narrow.ttf");
            selLangTitle.setTypeface(engfont);
            setLangSaveBtn.setTypeface(engfont);
            selLangTitle.setText("Select the language");
            setLangSaveBtn.setText("Save");
            SpannableString s3= new SpannableString("Languages");
            s3.setSpan(new CustomTypefaceSpan("" , engfont), 0 , s3.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            this.setTitle(s3);
        }

    }

    /**
     * Changes only the in-memory code for the clicked button. Unchecked events are ignored, and
     * any other view id changes nothing. For example, checking langMMUnicode sets mmu, which is
     * stored only when saveLanguageBtnAction runs.
     */
    public void onRadioButtonClicked(View view) {

        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.langEnglish:
                if (checked) {

                    languageValue = "eng";
                }
                break;
            case R.id.langMMUnicode:
                if (checked) {

                    languageValue = "mmu";
                }
                break;
            case R.id.langMMZawgyi:
                if (checked) {

                    languageValue = "mmz";
                }
                break;

        }

    }

    public void saveLanguageBtnAction(View view) {

        FragmentManager manager = getSupportFragmentManager();
        MySpinnerDialog spinnerPopup = new MySpinnerDialog();
        spinnerPopup.show(manager, "");
        // The spinner is made non-cancelable, so it stays up while the write runs. It is dismissed
        // after the database closes, or in the outer catch.
        spinnerPopup.setCancelable(false);

        // Delete language and save new one
        SQLiteDatabase db = null;
        try {

            db = openOrCreateDatabase("Bzluckda", MODE_PRIVATE, null);
            // Clearing every row before the insert leaves exactly one row when both succeed. The
            // readers rely on this, since they keep the last row they see.
            db.execSQL("DELETE FROM pos_language");

            // Put language
            ContentValues languageValues = new ContentValues();
            languageValues.put("name", languageValue);
            db.insert("pos_language", null, languageValues);

            // Close database
            db.close();

            // Spinner popup close
            spinnerPopup.dismiss();

            // Language
            try {
                // Rereads the table so the toast follows the stored code. After the insert above
                // this is the value just saved; for example, mmu selects the second message.
                SQLiteDatabase db2 = openOrCreateDatabase("Bzluckda", MODE_PRIVATE, null);
                Cursor Languages = db2.rawQuery("SELECT * FROM pos_language", null);
                String getLanguage = "eng";
                if (Languages.getCount() > 0) {

                    if (Languages.moveToFirst()) {
                        do {

                            getLanguage = Languages.getString(0);
                        } while (Languages.moveToNext());
                    }
                } else {

                    getLanguage = "eng";
                }

                Languages.close();
                db2.close();

                if (getLanguage.equals("mmz")) {

                    Toast.makeText(Languages.this, "\u1021\u101e\u1036\u102f\u1038\u103b\u1015\u1033\u1019\u100a\u1039\u1037 \u1018\u102c\u101e\u102c\u1005\u1000\u102c\u1038\u1000\u102d\u102f\u1031\u1021\u102c\u1004\u1039\u103b\u1019\u1004\u1039\u1005\u103c\u102c\u101e\u102d\u1019\u1039\u1038\u1006\u100a\u1039\u1038\u103b\u1015\u102e\u1038\u1015\u102b\u101e\u100a\u1039\u104b", Toast.LENGTH_LONG).show();

                } else if (getLanguage.equals("mmu")){

                    Toast.makeText(Languages.this, "\u1021\u101e\u102f\u1036\u1038\u1015\u103c\u102f\u1019\u100a\u1037\u103a \u1018\u102c\u101e\u102c\u1005\u1000\u102c\u1038\u1000\u102d\u102f\u1021\u1031\u102c\u1004\u103a\u1019\u103c\u1004\u103a\u1005\u103d\u102c\u101e\u102d\u1019\u103a\u1038\u1006\u100a\u103a\u1038\u1015\u103c\u102e\u1038\u1015\u102b\u101e\u100a\u103a\u104b", Toast.LENGTH_LONG).show();

                } else {

                    Toast.makeText(Languages.this, "Successfully changed the language.", Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                // A failure here only skips the toast; POS is still started.
                e.printStackTrace();
            }

            // Open POS
            startActivity(new Intent(Languages.this, POS.class));

        } catch (Exception e) {
            // A failure in the delete or insert skips the toast and the move to POS. It dismisses
            // the spinner and closes the database if it was opened, leaving the user on this
            // screen.
            e.printStackTrace();
            spinnerPopup.dismiss();
            if (db != null) db.close();
        }

    }
}

/*
 * Shows a help screen whose heading, labels and font depend on a language code stored in the app's
 * SQLite database. When the fragment's view is created, onCreateView inflates the layout, looks up
 * forty text labels, then reads the code from the pos_language table, falling back to "eng". The
 * code picks one of three branches, each loading its own font asset and setting the activity
 * title. Each branch applies that font to every label and fills the labels with that branch's
 * texts. No state lives beyond the view, and every lookup and the database read run again each
 * time the view is rebuilt.
 */
package com.zenvilor.lucky7;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A support-library fragment. All of its work happens in onCreateView, and nothing else in the
 * class reads the fields after that method returns.
 */
public class Help extends Fragment {
    /**
     * Root of the inflated help layout, kept so the label lookups and the final return use the
     * same view.
     */
    View myView;
    /**
     * The left column has eighteen rows. Each leftN is paired with middleN of the same number, and
     * every branch sets the pair's font and text together.
     */
    TextView titleLabel, left1,left2,left3,left4,left5,left6,left7,left8,left9,left10,
            left11,left12,left13,left14,left15,left16,left17,left18;

    /**
     * Middle-column labels for the eighteen rows. All three language branches give them the same
     * sample strings, so only the left column and the footers change with the language.
     */
    TextView middle1,middle2,middle3,middle4,middle5,middle6,middle7,middle8,middle9,
            middle10,middle11,middle12,middle13,middle14,middle15,middle16,middle17,middle18;

    /**
     * The two footer labels below the rows. They get the same font as the rows and a long text in
     * each branch.
     */
    TextView lastLineLabel,jExpLabel;
    /**
     * Language code read from the database. It is overwritten on every onCreateView call, so it
     * only reflects the value at the time the view was last built.
     */
    String loadedLang;


    /**
     * Builds the view in a fixed order: inflate, find the labels, read the language, then style
     * and fill the labels. The labels must be found before any setTypeface or setText call uses
     * them.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false, so inflate returns the layout's own root rather than the
        // container; the fragment framework adds it to the container after this method returns.
        myView = inflater.inflate(R.layout.activity_help,container,false);
        // Each id must exist in activity_help, since the branches below call methods on every one
        // of these references without checking them.
        titleLabel = (TextView) myView.findViewById(R.id.titleLabel);
        left1 = (TextView) myView.findViewById(R.id.left1);
        middle1 = (TextView) myView.findViewById(R.id.middle1);
        left2 = (TextView) myView.findViewById(R.id.left2);
        middle2 = (TextView) myView.findViewById(R.id.middle2);
        left3 = (TextView) myView.findViewById(R.id.left3);
        middle3 = (TextView) myView.findViewById(R.id.middle3);
        left4 = (TextView) myView.findViewById(R.id.left4);
        middle4 = (TextView) myView.findViewById(R.id.middle4);
        left5 = (TextView) myView.findViewById(R.id.left5);
        middle5 = (TextView) myView.findViewById(R.id.middle5);
        left6 = (TextView) myView.findViewById(R.id.left6);
        middle6 = (TextView) myView.findViewById(R.id.middle6);
        left7 = (TextView) myView.findViewById(R.id.left7);
        middle7 = (TextView) myView.findViewById(R.id.middle7);
        left8 = (TextView) myView.findViewById(R.id.left8);
        middle8 = (TextView) myView.findViewById(R.id.middle8);
        left9 = (TextView) myView.findViewById(R.id.left9);
        middle9 = (TextView) myView.findViewById(R.id.middle9);
        left10 = (TextView) myView.findViewById(R.id.left10);
        middle10 = (TextView) myView.findViewById(R.id.middle10);
        left11 = (TextView) myView.findViewById(R.id.left11);
        middle11 = (TextView) myView.findViewById(R.id.middle11);
        left12 = (TextView) myView.findViewById(R.id.left12);
        middle12 = (TextView) myView.findViewById(R.id.middle12);
        left13 = (TextView) myView.findViewById(R.id.left13);
        middle13 = (TextView) myView.findViewById(R.id.middle13);
        left14 = (TextView) myView.findViewById(R.id.left14);
        middle14 = (TextView) myView.findViewById(R.id.middle14);
        left15 = (TextView) myView.findViewById(R.id.left15);
        middle15 = (TextView) myView.findViewById(R.id.middle15);
        left16 = (TextView) myView.findViewById(R.id.left16);
        middle16 = (TextView) myView.findViewById(R.id.middle16);
        left17 = (TextView) myView.findViewById(R.id.left17);
        middle17 = (TextView) myView.findViewById(R.id.middle17);
        left18 = (TextView) myView.findViewById(R.id.left18);
        middle18 = (TextView) myView.findViewById(R.id.middle18);
        lastLineLabel = (TextView) myView.findViewById(R.id.lastLineLabel);
        jExpLabel = (TextView) myView.findViewById(R.id.jExpLabel);

        // Default used whenever the read below gives nothing: the table has no rows, the database
        // cannot be opened, or the query throws. The default leads to the final else branch.
        loadedLang = "eng";
        // Both handles are declared outside the try and start as null, so the catch can tell which
        // of them was actually opened.
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        try{
            // MODE_PRIVATE limits the database file to this app. openOrCreateDatabase creates an
            // empty database if none exists; in that case the table is missing, rawQuery throws,
            // and the catch keeps the default.
            sqLiteDatabase  = getActivity().openOrCreateDatabase("Bzluckda", Context.MODE_PRIVATE,null);

            // Reads every row and column of the table, but only column 0 is used below.
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM pos_language",null);
            // With zero rows both the count check and moveToFirst fail, the loop is skipped, and
            // loadedLang stays "eng".
            if(cursor.getCount()>0){
                if(cursor.moveToFirst()){
                    do{
                        // Each row overwrites the previous value, so the last row wins. For
                        // example, rows "mmz" then "eng" leave "eng" and pick the final else
                        // branch.
                        loadedLang = cursor.getString(0);
                    }while (cursor.moveToNext());
                }
            }
            // An exception thrown before this line skips both calls; the catch closes whichever
            // was opened.
            cursor.close();
            sqLiteDatabase.close();
        }catch (Exception e){
            // The failure is only logged and the screen still renders. The null checks cover a
            // failure while opening (both handles null) and a failure in the query (only the
            // database open).
            e.printStackTrace();
            if (cursor != null) cursor.close();
            if (sqLiteDatabase != null) sqLiteDatabase.close();
        }

        // The comparison is exact and case-sensitive, so a stored "MMZ" or " mmz" falls through to
        // the final else branch.
        if(loadedLang.equals("mmz")){
            // The font is loaded from the app's assets every time the view is created and is not
            // cached between calls.
            Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "zawgyi_one.ttf");
            String finalText = "အကူအညီ";
            SpannableString s = new SpannableString(finalText);
            // Covers the whole title, from 0 to its length. INCLUSIVE_INCLUSIVE also extends the
            // span to text inserted at either end.
            s.setSpan(new CustomTypefaceSpan("",font),0,s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            // Sets the hosting activity's title, not this fragment's layout.
            getActivity().setTitle(s);
            // The font is applied to every label before any text is set, so the branch's texts
            // render in that font.
            titleLabel.setTypeface(font);
            left1.setTypeface(font);
            middle1.setTypeface(font);
            left2.setTypeface(font);
            middle2.setTypeface(font);
            left3.setTypeface(font);
            middle3.setTypeface(font);
            left4.setTypeface(font);
            middle4.setTypeface(font);
            left5.setTypeface(font);
            middle5.setTypeface(font);
            left6.setTypeface(font);
            middle6.setTypeface(font);
            left7.setTypeface(font);
            middle7.setTypeface(font);
            left8.setTypeface(font);
            middle8.setTypeface(font);
            left9.setTypeface(font);
            middle9.setTypeface(font);
            left10.setTypeface(font);
            middle10.setTypeface(font);
            left11.setTypeface(font);
            middle11.setTypeface(font);
            left12.setTypeface(font);
            middle12.setTypeface(font);
            left13.setTypeface(font);
            middle13.setTypeface(font);
            left14.setTypeface(font);
            middle14.setTypeface(font);
            left15.setTypeface(font);
            middle15.setTypeface(font);
            left16.setTypeface(font);
            middle16.setTypeface(font);
            left17.setTypeface(font);
            middle17.setTypeface(font);
            left18.setTypeface(font);
            middle18.setTypeface(font);

            lastLineLabel.setTypeface(font);
            jExpLabel.setTypeface(font);

            // Heading text for this branch. The activity title set above is a different string.
            titleLabel.setText("\u1021\u101e\u1036\u102f\u1038\u103b\u1015\u1033\u1015\u1036\u102f");
            left1.setText("\u1010\u1005\u1039\u1000\u103c\u1000\u1039\u1011\u1032");
            // The middle samples from here down match the other two branches character for
            // character. Only the left labels, heading, footers and font vary between branches.
            middle1.setText("121000");
            left2.setText("R");
            middle2.setText("12R1000");
            left3.setText("\u1031\u1004\u103c\u1019\u1010\u1030 R");
            middle3.setText("121000R500");
            left4.setText("\u1015\u1010\u1039\u1002\u100f\u1014\u1039\u1038");
            middle4.setText("5P1000");
            left5.setText("\u1021\u1015\u1030\u1038");
            middle5.setText("A1000");
            left6.setText("\u1018\u101b\u102d\u1010\u1039");
            middle6.setText("9B1000");
            left7.setText("\u1011\u102d\u1015\u1039");
            middle7.setText("1F1000");
            left8.setText("\u1031\u1014\u102c\u1000\u1039");
            middle8.setText("F11000");
            left9.setText("ပါဝါ");
            middle9.setText("W1000");
            left10.setText("\u1014\u1000\u1061\u1000\u1039");
            middle10.setText("N1000");
            left11.setText("ညီအကို");
            middle11.setText("X1000");
            left12.setText("\u1005\u1036\u102f\u1005\u1036\u102f");
            middle12.setText("++1000");
            left13.setText("မမ");
            middle13.setText("--1000");
            left14.setText("\u1005\u1036\u102f\u1019");
            middle14.setText("+-1000");
            left15.setText("\u1019\u1005\u1036\u102f");
            middle15.setText("-+1000");
            left16.setText("\u1021\u1031\u1001\u103c");
            middle16.setText("12345Z1000");
            left17.setText("\u1021\u1031\u1001\u103c\u1015\u1030\u1038\u1015\u102b");
            middle17.setText("12345ZZ1000");
            left18.setText("\u1021\u1000\u1015\u1039");
            middle18.setText("123J456=1000");
            // The explanatory footer contains the sample entries 12345J67=1000 and 67J12345=1000
            // inline, alongside the row sample 123J456=1000.
            jExpLabel.setText("*** (J) \u1019\u103d\u1010\u1039\u1001\u103a\u1000\u1039 J \u1021\u101e\u1036\u102f\u1038\u103b\u1015\u1033\u1019\u100a\u1039\u1006\u102d\u102f\u1015\u102b\u1000 \u1021\u101c\u1036\u102f\u1038\u1031\u101b\u1019\u103a\u102c\u1038\u1002\u100f\u1014\u1039\u1038\u1000\u102d\u102f\u1031\u101b\u103d\u1037\u1010\u103c\u1004\u1039\u1011\u102c\u1038\u1000\u102c\u101b\u102d\u102f\u1000\u1039\u101b\u1015\u102b\u1019\u100a\u1039\u104b \u1025\u1015\u1019\u102c 12345J67=1000 \u101f\u102f\u101b\u102d\u102f\u1000\u1039\u101b\u1015\u102b\u1019\u100a\u1039\u104b 67J12345=1000 \u1006\u102d\u102f\u1015\u102b\u1000\u101b\u102d\u102f\u1000\u1039\u1019\u101b\u1015\u102b\u104b (J) \u1031\u101b\u103d\u1037\u1010\u103c\u1004\u1039\u1002\u100f\u1014\u1039\u1038\u1021\u1014\u100a\u1039\u1038\u1006\u1036\u102f\u1038(\u1043)\u101c\u1036\u102f\u1038\u101b\u103d\u102d\u101b\u1015\u102b\u1019\u100a\u1039\u104b ***");
            // The footer keeps the words Save and Send in Latin letters inside the branch's text.
            lastLineLabel.setText("*** Save \u103b\u1015\u102e\u1038\u1031\u101e\u102c \u1002\u100f\u1014\u1039\u1038\u1019\u103a\u102c\u1038\u1015\u102d\u102f\u1094\u1019\u100a\u1039\u1006\u102d\u102f\u1015\u102b\u1000 Send \u101c\u102f\u1015\u1039\u1015\u102b ***");
        }else if(loadedLang.equals("mmu")){
            Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "pyidaungsu.ttf");
            String finalText = "အကူအညီ";
            SpannableString s = new SpannableString(finalText);
            s.setSpan(new CustomTypefaceSpan("",font),0,s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            // Unlike the title label below, the activity title text is the same string as in the
            // previous branch.
            getActivity().setTitle(s);
            titleLabel.setTypeface(font);
            left1.setTypeface(font);
            middle1.setTypeface(font);
            left2.setTypeface(font);
            middle2.setTypeface(font);
            left3.setTypeface(font);
            middle3.setTypeface(font);
            left4.setTypeface(font);
            middle4.setTypeface(font);
            left5.setTypeface(font);
            middle5.setTypeface(font);
            left6.setTypeface(font);
            middle6.setTypeface(font);
            left7.setTypeface(font);
            middle7.setTypeface(font);
            left8.setTypeface(font);
            middle8.setTypeface(font);
            left9.setTypeface(font);
            middle9.setTypeface(font);
            left10.setTypeface(font);
            middle10.setTypeface(font);
            left11.setTypeface(font);
            middle11.setTypeface(font);
            left12.setTypeface(font);
            middle12.setTypeface(font);
            left13.setTypeface(font);
            middle13.setTypeface(font);
            left14.setTypeface(font);
            middle14.setTypeface(font);
            left15.setTypeface(font);
            middle15.setTypeface(font);
            left16.setTypeface(font);
            middle16.setTypeface(font);
            left17.setTypeface(font);
            middle17.setTypeface(font);
            left18.setTypeface(font);
            middle18.setTypeface(font);

            lastLineLabel.setTypeface(font);
            jExpLabel.setTypeface(font);


            titleLabel.setText("အသုံးပြုပုံ");
            left1.setText("\u1010\u1005\u103a\u1000\u103d\u1000\u103a\u1011\u1032");
            middle1.setText("121000");
            left2.setText("R");
            middle2.setText("12R1000");
            left3.setText("ငွေမတူ R");
            middle3.setText("121000R500");
            left4.setText("ပတ်ဂဏန်း");
            middle4.setText("5P1000");
            left5.setText("\u1021\u1015\u1030\u1038");
            middle5.setText("A1000");
            left6.setText("ဘရိတ်");
            middle6.setText("9B1000");
            left7.setText("ထိပ်");
            middle7.setText("1F1000");
            left8.setText("နောက်");
            middle8.setText("F11000");
            left9.setText("ပါဝါ");
            middle9.setText("W1000");
            // This row's label is written as escapes here but as literal characters in the final
            // branch. The two strings are separate constants and must be edited separately.
            left10.setText("\u1014\u1000\u1039\u1001\u1000\u103a");
            middle10.setText("N1000");
            left11.setText("ညီအကို");
            middle11.setText("X1000");
            left12.setText("စုံစုံ");
            middle12.setText("++1000");
            left13.setText("မမ");
            middle13.setText("--1000");
            left14.setText("စုံမ");
            middle14.setText("+-1000");
            left15.setText("မစုံ");
            middle15.setText("-+1000");
            left16.setText("အခွေ");
            middle16.setText("12345Z1000");
            left17.setText("\u1021\u1001\u103d\u1031\u1015\u1030\u1038\u1015\u102b");
            middle17.setText("12345ZZ1000");
            left18.setText("အကပ်");
            middle18.setText("123J456=1000");
            // Same layout of sample entries as the previous branch's footer, but written with
            // different character escapes.
            jExpLabel.setText("*** (J) \u1019\u103e\u1010\u103a\u1001\u103b\u1000\u103a J \u1021\u101e\u102f\u1036\u1038\u1015\u103c\u102f\u1019\u100a\u103a\u1006\u102d\u102f\u1015\u102b\u1000 \u1021\u101c\u102f\u1036\u1038\u101b\u1031\u1019\u103b\u102c\u1038\u1002\u100f\u1014\u103a\u1038\u1000\u102d\u102f\u101b\u103e\u1031\u1037\u1010\u103d\u1004\u103a\u1011\u102c\u1038\u1000\u102c\u101b\u102d\u102f\u1000\u103a\u101b\u1015\u102b\u1019\u100a\u103a\u104b \u1025\u1015\u1019\u102c 12345J67=1000 \u101f\u102f\u101b\u102d\u102f\u1000\u103a\u101b\u1015\u102b\u1019\u100a\u103a\u104b 67J12345=1000 \u1006\u102d\u102f\u1015\u102b\u1000\u101b\u102d\u102f\u1000\u103a\u1019\u101b\u1015\u102b\u104b (J) \u101b\u103e\u1031\u1037\u1010\u103d\u1004\u103a\u1002\u100f\u1014\u103a\u1038\u1021\u1014\u100a\u103a\u1038\u1006\u102f\u1036\u1038(\u1043)\u101c\u102f\u1036\u1038\u101b\u103e\u102d\u101b\u1015\u102b\u1019\u100a\u103a\u104b ***");
            lastLineLabel.setText("*** Save ပြီးသော ဂဏန်းများပို့မည်ဆိုပါက Send လုပ်ပါ ***");
        }else{
            // Only this branch uses archivo_narrow.ttf. The labels still get non-Latin text below,
            // so those glyphs come from that font if it has them, or otherwise from the system's
            // fallback fonts.
            Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "archivo_narrow.ttf");
            String finalText = "Help";
            SpannableString s = new SpannableString(finalText);
            s.setSpan(new CustomTypefaceSpan("",font),0,s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            // The action bar shows "Help", while the heading label below reads "How to use".
            getActivity().setTitle(s);
            titleLabel.setTypeface(font);
            left1.setTypeface(font);
            middle1.setTypeface(font);
            left2.setTypeface(font);
            middle2.setTypeface(font);
            left3.setTypeface(font);
            middle3.setTypeface(font);
            left4.setTypeface(font);
            middle4.setTypeface(font);
            left5.setTypeface(font);
            middle5.setTypeface(font);
            left6.setTypeface(font);
            middle6.setTypeface(font);
            left7.setTypeface(font);
            middle7.setTypeface(font);
            left8.setTypeface(font);
            middle8.setTypeface(font);
            left9.setTypeface(font);
            middle9.setTypeface(font);
            left10.setTypeface(font);
            middle10.setTypeface(font);
            left11.setTypeface(font);
            middle11.setTypeface(font);
            left12.setTypeface(font);
            middle12.setTypeface(font);
            left13.setTypeface(font);
            middle13.setTypeface(font);
            left14.setTypeface(font);
            middle14.setTypeface(font);
            left15.setTypeface(font);
            middle15.setTypeface(font);
            left16.setTypeface(font);
            middle16.setTypeface(font);
            left17.setTypeface(font);
            middle17.setTypeface(font);
            left18.setTypeface(font);
            middle18.setTypeface(font);

            lastLineLabel.setTypeface(font);
            jExpLabel.setTypeface(font);

            // Only the heading and the activity title are in English. The row labels and footers
            // keep the strings written below, most of which match the previous branch.
            titleLabel.setText("How to use");
            left1.setText("\u1010\u1005\u103a\u1000\u103d\u1000\u103a\u1011\u1032");
            middle1.setText("121000");
            left2.setText("R");
            middle2.setText("12R1000");
            left3.setText("ငွေမတူ R");
            middle3.setText("121000R500");
            left4.setText("\u1015\u1010\u103a\u1002\u100f\u1014\u103a\u1038");
            middle4.setText("5P1000");
            left5.setText("\u1021\u1015\u1030\u1038");
            middle5.setText("A1000");
            left6.setText("ဘရိတ်");
            middle6.setText("9B1000");
            left7.setText("ထိပ်");
            middle7.setText("1F1000");
            left8.setText("နောက်");
            middle8.setText("F11000");
            left9.setText("ပါဝါ");
            middle9.setText("W1000");
            left10.setText("နက္ခက်");
            middle10.setText("N1000");
            left11.setText("ညီအကို");
            middle11.setText("X1000");
            left12.setText("စုံစုံ");
            middle12.setText("++1000");
            left13.setText("မမ");
            middle13.setText("--1000");
            left14.setText("စုံမ");
            middle14.setText("+-1000");
            left15.setText("မစုံ");
            middle15.setText("-+1000");
            left16.setText("အခွေ");
            middle16.setText("12345Z1000");
            left17.setText("\u1021\u1001\u103d\u1031\u1015\u1030\u1038\u1015\u102b");
            middle17.setText("12345ZZ1000");
            left18.setText("အကပ်");
            middle18.setText("123J456=1000");
            jExpLabel.setText("*** (J) \u1019\u103e\u1010\u103a\u1001\u103b\u1000\u103a J \u1021\u101e\u102f\u1036\u1038\u1015\u103c\u102f\u1019\u100a\u103a\u1006\u102d\u102f\u1015\u102b\u1000 \u1021\u101c\u102f\u1036\u1038\u101b\u1031\u1019\u103b\u102c\u1038\u1002\u100f\u1014\u103a\u1038\u1000\u102d\u102f\u101b\u103e\u1031\u1037\u1010\u103d\u1004\u103a\u1011\u102c\u1038\u1000\u102c\u101b\u102d\u102f\u1000\u103a\u101b\u1015\u102b\u1019\u100a\u103a\u104b \u1025\u1015\u1019\u102c 12345J67=1000 \u101f\u102f\u101b\u102d\u102f\u1000\u103a\u101b\u1015\u102b\u1019\u100a\u103a\u104b 67J12345=1000 \u1006\u102d\u102f\u1015\u102b\u1000\u101b\u102d\u102f\u1000\u103a\u1019\u101b\u1015\u102b\u104b (J) \u101b\u103e\u1031\u1037\u1010\u103d\u1004\u103a\u1002\u100f\u1014\u103a\u1038\u1021\u1014\u100a\u103a\u1038\u1006\u102f\u1036\u1038(\u1043)\u101c\u102f\u1036\u1038\u101b\u103e\u102d\u101b\u1015\u102b\u1019\u100a\u103a\u104b ***");
            lastLineLabel.setText("*** Save ပြီးသော ဂဏန်းများပို့မည်ဆိုပါက Send လုပ်ပါ ***");
        }


        // Returns the inflated root, which the framework attaches to the container. Every branch
        // returns the same view, differing only in the fonts and texts set on it.
        return myView;
    }
}

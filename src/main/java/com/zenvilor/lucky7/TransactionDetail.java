/*
 * Shows one stored transaction: it reads the row whose id arrives in the launching intent and
 * fills a fixed layout of caption and value labels. The work happens in two passes over the same
 * private SQLite database. The first pass reads a language code from pos_language. That code picks
 * a typeface asset, the title and the caption texts. The second pass reads the transaction row,
 * looks up its payment method by id, formats the amounts and timestamp, and shows or hides the
 * order rows by category. The language pass must run first, because the category text and the
 * screen layout both depend on loadedLang.
 */
package com.zenvilor.lucky7;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * All work happens once in onCreate. Nothing is refreshed later, so a change to the stored row
 * shows only when the activity is created again.
 */
public class TransactionDetail extends AppCompatActivity {

    /**
     * Labels named ...TitleLabel hold fixed captions and receive the language typeface. The other
     * labels receive row data, and of those only categoryLabel also receives the typeface, since
     * its text is chosen per language.
     */
    TextView ksTitleLabel;
    TextView successTitleLabel;
    TextView tranAmountLabel;
    TextView tranNumbTitleLabel;
    TextView tranNumbLabel;
    TextView categoryTitleLabel;
    TextView categoryLabel;
    TextView payMethodTitleLabel;
    TextView payMethodLabel;
    TextView dateTitleLabel;
    TextView dateLabel;
    TextView noteTitleLabel;
    TextView noteLabel;
    TextView orderNumbTitleLabel;
    TextView orderNumbLabel;
    TextView orderDateTitleLabel;
    TextView orderDateLabel;
    TextView orderPeriodTitleLabel;
    TextView orderPeriodLabel;
    TextView orderPlayAmtTitleLabel;
    TextView orderPlayAmtLabel;

    /**
     * Key from the intent's "tranId" extra. It is bound as the only argument against
     * ps_transaction_id.
     */
    String tranId;
    String tranOrderNumb;
    /**
     * Set once by the language pass and read again in the data pass to choose the category
     * wording. Any value other than "mmz" or "mmu" is handled like "eng".
     */
    String loadedLang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated before the findViewById calls below. Otherwise they return
        // null and the first setTypeface throws.
        setContentView(R.layout.activity_transaction_detail);

        tranId = "";
        tranOrderNumb = "";

        Intent intent = getIntent();
        // getStringExtra returns null when the extra is absent, replacing the empty-string
        // defaults set just above.
        tranId = intent.getStringExtra("tranId");
        tranOrderNumb = intent.getStringExtra("tranOrderNumb");

        ksTitleLabel = (TextView)findViewById(R.id.ksTitleLabel);
        successTitleLabel = (TextView)findViewById(R.id.successTitleLabel);
        tranAmountLabel = (TextView)findViewById(R.id.tranAmountLabel);
        tranNumbTitleLabel = (TextView)findViewById(R.id.tranNumbTitleLabel);
        tranNumbLabel = (TextView)findViewById(R.id.tranNumbLabel);
        categoryTitleLabel = (TextView)findViewById(R.id.categoryTitleLabel);
        categoryLabel = (TextView)findViewById(R.id.categoryLabel);
        payMethodTitleLabel = (TextView)findViewById(R.id.payMethodTitleLabel);
        payMethodLabel = (TextView)findViewById(R.id.payMethodLabel);
        dateTitleLabel = (TextView)findViewById(R.id.dateTitleLabel);
        dateLabel = (TextView)findViewById(R.id.dateLabel);
        noteTitleLabel = (TextView)findViewById(R.id.noteTitleLabel);
        noteLabel = (TextView)findViewById(R.id.noteLabel);
        orderNumbTitleLabel = (TextView)findViewById(R.id.orderNumbTitleLabel);
        orderNumbLabel = (TextView)findViewById(R.id.orderNumbLabel);
        orderDateTitleLabel = (TextView)findViewById(R.id.orderDateTitleLabel);
        orderDateLabel = (TextView)findViewById(R.id.orderDateLabel);
        orderPeriodTitleLabel = (TextView)findViewById(R.id.orderPeriodTitleLabel);
        orderPeriodLabel = (TextView)findViewById(R.id.orderPeriodLabel);
        orderPlayAmtTitleLabel = (TextView)findViewById(R.id.orderPlayAmtTitleLabel);
        orderPlayAmtLabel = (TextView)findViewById(R.id.orderPlayAmtLabel);

        //Load Language
        loadedLang = "eng";
        // Both handles are declared outside the try blocks so the catch clauses can close them.
        // They are reused by the data pass further down.
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // Both passes open this same database name, so the language table and the transaction
            // tables live in one file.
            db = openOrCreateDatabase("Bzluckda", Context.MODE_PRIVATE, null);

            cursor = db.rawQuery("SELECT * FROM pos_language",null);
            if(cursor.getCount()>0) {
                if (cursor.moveToFirst()) {
                    // Every row overwrites loadedLang, so the last row wins. For example, rows
                    // "eng" then "mmu" leave "mmu". An empty table keeps the "eng" default.
                    do {
                        loadedLang = cursor.getString(0);
                    } while (cursor.moveToNext());
                }
            }
            // Closed here because the data pass reopens the database with its own handles.
            cursor.close();
            db.close();
        }catch(Exception e){
            // On any failure the code keeps whatever loadedLang held at that point: "eng", or the
            // last value read before the error.
            e.printStackTrace();
            if (db != null) db.close();
        }

        // Each branch sets the title, the caption typefaces and the caption texts together. A new
        // language code needs all three in a new branch, with matching category words further
        // down.
        if(loadedLang.equals("mmz")){
            Typeface myZg = Typeface.createFromAsset(getApplicationContext().getAssets(),"zawgyi_one.ttf");
            String newTitle = "\u1019\u103d\u1010\u1039\u1010\u1019\u1039\u1038 \u1021\u1031\u101e\u1038\u1005\u102d\u1010\u1039";
            SpannableString s = new SpannableString(newTitle);
            // The span covers index 0 to the full title length, so the whole action bar title
            // carries the chosen typeface. INCLUSIVE_INCLUSIVE also extends it over text inserted
            // at either edge.
            s.setSpan(new com.zenvilor.lucky7.CustomTypefaceSpan("", myZg), 0, s.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            setTitle(s);
            ksTitleLabel.setTypeface(myZg);
            successTitleLabel.setTypeface(myZg);
            tranNumbTitleLabel.setTypeface(myZg);
            categoryTitleLabel.setTypeface(myZg);
            payMethodTitleLabel.setTypeface(myZg);
            dateTitleLabel.setTypeface(myZg);
            noteTitleLabel.setTypeface(myZg);
            // categoryLabel is styled now, although its text is set later from the row, so that
            // the language-specific category wording renders in the same typeface.
            categoryLabel.setTypeface(myZg);
            orderNumbTitleLabel.setTypeface(myZg);
            orderDateTitleLabel.setTypeface(myZg);
            orderPeriodTitleLabel.setTypeface(myZg);
            orderPlayAmtTitleLabel.setTypeface(myZg);

            ksTitleLabel.setText("\u1000\u103a\u1015\u1039");
            successTitleLabel.setText("\u101c\u102f\u1015\u1039\u1031\u1006\u102c\u1004\u1039\u1019\u1088 \u1031\u1021\u102c\u1004\u1039\u103b\u1019\u1004\u1039\u1015\u102b\u101e\u100a\u1039");
            // This caption stays in English in all three branches.
            tranNumbTitleLabel.setText("Transaction No.");
            categoryTitleLabel.setText("\u1021\u1019\u103a\u1033\u102d\u1038\u1021\u1005\u102c\u1038");
            payMethodTitleLabel.setText("\u1031\u1004\u103c\u1031\u1015\u1038\u1031\u1001\u103a\u1005\u1014\u1005\u1039");
            dateTitleLabel.setText("\u101b\u1000\u1039\u1006\u103c\u1032");
            noteTitleLabel.setText("\u1019\u103d\u1010\u1039\u1005\u102f");
            orderNumbTitleLabel.setText("\u1031\u1018\u102c\u1000\u1039\u1001\u103a\u102c \u1014\u1036\u1015\u102b\u1010\u1039");
            orderDateTitleLabel.setText("\u1031\u1018\u102c\u1000\u1039\u1001\u103a\u102c \u101b\u1000\u1039\u1005\u103c\u1032");
            orderPeriodTitleLabel.setText("\u1031\u1018\u102c\u1000\u1039\u1001\u103a\u102c \u1019\u1014\u1000\u1039/\u100a");
            orderPlayAmtTitleLabel.setText("\u1031\u1018\u102c\u1000\u1039\u1001\u103a\u102c \u1015\u1019\u102c\u100f");
        }else if(loadedLang.equals("mmu")){
            // This branch mirrors the "mmz" branch with a different font asset and different
            // caption strings.
            Typeface myUni = Typeface.createFromAsset(getApplicationContext().getAssets(),"pyidaungsu.ttf");
            String newTitle = "\u1019\u103e\u1010\u103a\u1010\u1019\u103a\u1038 \u1021\u101e\u1031\u1038\u1005\u102d\u1010\u103a";
            SpannableString s = new SpannableString(newTitle);
            s.setSpan(new com.zenvilor.lucky7.CustomTypefaceSpan("", myUni), 0, s.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            setTitle(s);
            ksTitleLabel.setTypeface(myUni);
            successTitleLabel.setTypeface(myUni);
            tranNumbTitleLabel.setTypeface(myUni);
            categoryTitleLabel.setTypeface(myUni);
            payMethodTitleLabel.setTypeface(myUni);
            dateTitleLabel.setTypeface(myUni);
            noteTitleLabel.setTypeface(myUni);
            categoryLabel.setTypeface(myUni);
            orderNumbTitleLabel.setTypeface(myUni);
            orderDateTitleLabel.setTypeface(myUni);
            orderPeriodTitleLabel.setTypeface(myUni);
            orderPlayAmtTitleLabel.setTypeface(myUni);

            ksTitleLabel.setText("\u1000\u103b\u1015\u103a");
            successTitleLabel.setText("\u101c\u102f\u1015\u103a\u1006\u1031\u102c\u1004\u103a\u1019\u103e\u102f \u1021\u1031\u102c\u1004\u103a\u1019\u103c\u1004\u103a\u1015\u102b\u101e\u100a\u103a");
            tranNumbTitleLabel.setText("Transaction No.");
            categoryTitleLabel.setText("\u1021\u1019\u103b\u102d\u102f\u1038\u1021\u1005\u102c\u1038");
            payMethodTitleLabel.setText("\u1004\u103d\u1031\u1015\u1031\u1038\u1001\u103b\u1031\u1005\u1014\u1005\u103a");
            dateTitleLabel.setText("\u101b\u1000\u103a\u1006\u103d\u1032");
            noteTitleLabel.setText("\u1019\u103e\u1010\u103a\u1005\u102f");
            orderNumbTitleLabel.setText("\u1018\u1031\u102c\u1000\u103a\u1001\u103b\u102c \u1014\u1036\u1015\u102b\u1010\u103a");
            orderDateTitleLabel.setText("\u1018\u1031\u102c\u1000\u103a\u1001\u103b\u102c \u101b\u1000\u103a\u1005\u103d\u1032");
            orderPeriodTitleLabel.setText("\u1018\u1031\u102c\u1000\u103a\u1001\u103b\u102c \u1019\u1014\u1000\u103a/\u100a");
            orderPlayAmtTitleLabel.setText("\u1018\u1031\u102c\u1000\u103a\u1001\u103b\u102c \u1015\u1019\u102c\u100f");
        }else{
            // This is the fallback for "eng" and for any unrecognised code.
            Typeface customFace = Typeface.createFromAsset(getApplicationContext().getAssets(),"archivo_narrow.ttf");
            String newTitle = "Transaction Detail";
            SpannableString s = new SpannableString(newTitle);
            s.setSpan(new com.zenvilor.lucky7.CustomTypefaceSpan("", customFace), 0, s.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            setTitle(s);
            ksTitleLabel.setTypeface(customFace);
            successTitleLabel.setTypeface(customFace);
            tranNumbTitleLabel.setTypeface(customFace);
            categoryTitleLabel.setTypeface(customFace);
            payMethodTitleLabel.setTypeface(customFace);
            dateTitleLabel.setTypeface(customFace);
            noteTitleLabel.setTypeface(customFace);
            categoryLabel.setTypeface(customFace);
            orderNumbTitleLabel.setTypeface(customFace);
            orderDateTitleLabel.setTypeface(customFace);
            orderPeriodTitleLabel.setTypeface(customFace);
            orderPlayAmtTitleLabel.setTypeface(customFace);

            ksTitleLabel.setText("Ks");
            successTitleLabel.setText("Transaction Success");
            tranNumbTitleLabel.setText("Transaction No.");
            categoryTitleLabel.setText("Category");
            payMethodTitleLabel.setText("Payment Method");
            dateTitleLabel.setText("Date");
            noteTitleLabel.setText("Note");
            orderNumbTitleLabel.setText("Order Number");
            orderDateTitleLabel.setText("Ordered Date");
            orderPeriodTitleLabel.setText("Ordered Period");
            orderPlayAmtTitleLabel.setText("Ordered Amount");
        }

        //Load Data from SQLite
        try {
            // Reopened under the same name. A failure anywhere below reaches the catch at the end,
            // which closes the cursor and the database.
            db = openOrCreateDatabase("Bzluckda", Context.MODE_PRIVATE, null);

            String loadTranDetailSQL = "SELECT * FROM ps_transaction " +
                    "WHERE ps_transaction_id = ?";
            // If the extra was missing, String.valueOf turns the null into the text "null", which
            // is then bound as the id. When no row matches, moveToFirst is false and every value
            // label keeps its layout text.
            cursor = db.rawQuery(loadTranDetailSQL, new String[]{String.valueOf(tranId)});
            if(cursor.moveToFirst()) {
                do{
                    // Columns are read by position, 3 through 12. Because the query is SELECT *,
                    // ps_transaction must keep this column order or the labels get the wrong
                    // fields.
                    String loadedTranNumb = cursor.getString(3);
                    String loadedTranAmount = cursor.getString(4);
                    String loadedCategory = cursor.getString(5);
                    String loadedPayMethodId = cursor.getString(6);
                    String loadedNote = cursor.getString(7);
                    String loadedTranDtm = cursor.getString(8);
                    String loadedOrderNumb = cursor.getString(9);
                    String loadedOrderDate = cursor.getString(10);
                    String loadedOrderPeriod = cursor.getString(11);
                    String loadedOrderPlayAmt = cursor.getString(12);

                    orderNumbLabel.setText(": #"+loadedOrderNumb);
                    orderDateLabel.setText(": "+loadedOrderDate);
                    // A null period throws here. That skips to the outer catch, and the labels set
                    // after this point stay as the layout left them.
                    orderPeriodLabel.setText(": "+loadedOrderPeriod.toUpperCase());
                    // parseDouble needs numeric text. Null or non-numeric text throws and goes to
                    // the outer catch, like the period above.
                    double dOrderPlayAmt = Double.parseDouble(loadedOrderPlayAmt);
                    // The format groups thousands and drops decimals, using the default locale.
                    // For example, 1500.6 becomes "1,501" and then "+1,501". A value of -2000
                    // becomes "-2,000", with the sign from the format. Zero stays "0" with no
                    // plus.
                    String oPlayAmt = String.format("%,.0f", dOrderPlayAmt);
                    if(dOrderPlayAmt > 0){
                        oPlayAmt = "+"+oPlayAmt;
                    }
                    orderPlayAmtLabel.setText(": "+oPlayAmt);

                    // Categories "4", "5" and "6" show the four order rows. Every other category
                    // hides them.
                    if(loadedCategory.equals("4")){
                        orderNumbTitleLabel.setVisibility(View.VISIBLE);
                        orderNumbLabel.setVisibility(View.VISIBLE);
                        orderDateTitleLabel.setVisibility(View.VISIBLE);
                        orderDateLabel.setVisibility(View.VISIBLE);
                        orderPeriodTitleLabel.setVisibility(View.VISIBLE);
                        orderPeriodLabel.setVisibility(View.VISIBLE);
                        orderPlayAmtTitleLabel.setVisibility(View.VISIBLE);
                        orderPlayAmtLabel.setVisibility(View.VISIBLE);
                    }else if(loadedCategory.equals("5")){
                        orderNumbTitleLabel.setVisibility(View.VISIBLE);
                        orderNumbLabel.setVisibility(View.VISIBLE);
                        orderDateTitleLabel.setVisibility(View.VISIBLE);
                        orderDateLabel.setVisibility(View.VISIBLE);
                        orderPeriodTitleLabel.setVisibility(View.VISIBLE);
                        orderPeriodLabel.setVisibility(View.VISIBLE);
                        orderPlayAmtTitleLabel.setVisibility(View.VISIBLE);
                        orderPlayAmtLabel.setVisibility(View.VISIBLE);
                    }else if(loadedCategory.equals("6")){
                        orderNumbTitleLabel.setVisibility(View.VISIBLE);
                        orderNumbLabel.setVisibility(View.VISIBLE);
                        orderDateTitleLabel.setVisibility(View.VISIBLE);
                        orderDateLabel.setVisibility(View.VISIBLE);
                        orderPeriodTitleLabel.setVisibility(View.VISIBLE);
                        orderPeriodLabel.setVisibility(View.VISIBLE);
                        orderPlayAmtTitleLabel.setVisibility(View.VISIBLE);
                        orderPlayAmtLabel.setVisibility(View.VISIBLE);
                    }else{
                        // INVISIBLE keeps the hidden rows' space in the layout, unlike GONE, so
                        // the screen keeps the same height.
                        orderNumbTitleLabel.setVisibility(View.INVISIBLE);
                        orderNumbLabel.setVisibility(View.INVISIBLE);
                        orderDateTitleLabel.setVisibility(View.INVISIBLE);
                        orderDateLabel.setVisibility(View.INVISIBLE);
                        orderPeriodTitleLabel.setVisibility(View.INVISIBLE);
                        orderPeriodLabel.setVisibility(View.INVISIBLE);
                        orderPlayAmtTitleLabel.setVisibility(View.INVISIBLE);
                        orderPlayAmtLabel.setVisibility(View.INVISIBLE);
                    }
                    // Uses the same grouping and sign rule as the order amount above. For example,
                    // 3000 becomes "+3,000".
                    double dTranAmt = Double.parseDouble(loadedTranAmount);
                    String tAmt = String.format("%,.0f", dTranAmt);
                    if(dTranAmt > 0){
                        tAmt = "+"+tAmt;
                    }
                    tranAmountLabel.setText(tAmt);
                    tranNumbLabel.setText(": "+loadedTranNumb);

                    // An unknown category leaves catText empty, so the label shows just ": ".
                    String catText = "";
                    if(loadedCategory.equals("1")){
                        if(loadedLang.equals("mmz"))
                            catText = "\u1031\u1004\u103c\u1011\u1015\u1039\u103b\u1016\u100a\u1039\u1037";
                        else if(loadedLang.equals("mmu"))
                            catText = "\u1004\u103d\u1031\u1011\u1015\u103a\u1016\u103c\u100a\u1037\u103a";
                        else
                            catText = "Top Up";
                    }else if(loadedCategory.equals("2")){
                        if(loadedLang.equals("mmz"))
                            catText = "\u1031\u1004\u103c\u1011\u102f\u1010\u1039\u101a\u1030";
                        else if(loadedLang.equals("mmu"))
                            catText = "\u1004\u103d\u1031\u1011\u102f\u1010\u103a\u101a\u1030";
                        else
                            catText = "Withdraw";
                    }else if(loadedCategory.equals("3")){
                        if(loadedLang.equals("mmz"))
                            catText = "Lucky \u1031\u1015\u102b\u1004\u1039\u1038\u1011\u100a\u1039\u1037";
                        else if(loadedLang.equals("mmu"))
                            catText = "Lucky \u1015\u1031\u102b\u1004\u103a\u1038\u1011\u100a\u1037\u103a";
                        else
                            catText = "Lucky Added";
                    }else if(loadedCategory.equals("4")){
                        if(loadedLang.equals("mmz"))
                            catText = "\u1000\u1005\u102c\u1038 \u108f\u102f\u1010\u1039\u101a\u1030";
                        else if(loadedLang.equals("mmu"))
                            catText = "\u1000\u1005\u102c\u1038 \u1014\u102f\u1010\u103a\u101a\u1030";
                        else
                            catText = "Play Deducted";
                    }else if(loadedCategory.equals("5")){
                        if(loadedLang.equals("mmz"))
                            catText = "\u1031\u1018\u102c\u1000\u1039\u1001\u103a\u102c \u103b\u1015\u1033\u103b\u1015\u1004\u1039";
                        else if(loadedLang.equals("mmu"))
                            catText = "\u1018\u1031\u102c\u1000\u103a\u1001\u103b\u102c \u1015\u103c\u102f\u1015\u103c\u1004\u103a";
                        else
                            catText = "Edit Voucher";
                    }else if(loadedCategory.equals("6")){
                        if (loadedLang.equals("mmz"))
                            catText = "\u1031\u1018\u102c\u1000\u1039\u1001\u103a\u102c \u1016\u103a\u1000\u1039\u103b\u1001\u1004\u1039\u1038";
                        else if (loadedLang.equals("mmu"))
                            catText = "\u1018\u1031\u102c\u1000\u103a\u1001\u103b\u102c \u1016\u103b\u1000\u103a\u1001\u103c\u1004\u103a\u1038";
                        else
                            catText = "Deleted Voucher";
                    }
                    categoryLabel.setText(": "+catText);
                    // Categories "1" and "3" get one color, and "2", "4", "5" and "6" get another.
                    // Any other category keeps the label's current color.
                    if(loadedCategory.equals("1"))
                        categoryLabel.setTextColor(Color.parseColor("#009900"));
                    else if(loadedCategory.equals("2"))
                        categoryLabel.setTextColor(Color.parseColor("#c72a25"));
                    else if(loadedCategory.equals("3"))
                        categoryLabel.setTextColor(Color.parseColor("#009900"));
                    else if(loadedCategory.equals("4"))
                        categoryLabel.setTextColor(Color.parseColor("#c72a25"));
                    else if(loadedCategory.equals("5"))
                        categoryLabel.setTextColor(Color.parseColor("#c72a25"));
                    else if(loadedCategory.equals("6"))
                        categoryLabel.setTextColor(Color.parseColor("#c72a25"));

                    //Load Payment Method
                    String loadPayMethodSQL = "SELECT * FROM payment_method " +
                            "WHERE payment_method_id = ?";
                    // The inner query runs on the still-open db while the outer cursor is
                    // positioned on the current row. It gets its own cursor and closes it before
                    // the outer loop advances.
                    Cursor cursor1 = db.rawQuery(loadPayMethodSQL, new String[]{String.valueOf(loadedPayMethodId)});
                    if(cursor1.moveToFirst()) {
                        do{
                            // Column 1 holds the method name by position. If several rows match,
                            // the last one wins. If none match, payMethodLabel keeps its layout
                            // text.
                            String loadedPayMethodName = cursor1.getString(1);

                            payMethodLabel.setText(": "+loadedPayMethodName);
                        }while (cursor1.moveToNext());
                    }
                    cursor1.close();

                    // The stored timestamp is parsed as 24-hour text and shown with a 12-hour
                    // clock plus an AM/PM marker. For example, 14:05:09 is shown as 02:05:09 PM.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // Fallback value: if parsing fails, dt stays at the current time, so the label
                    // shows the time the screen opened rather than the stored one.
                    Date dt = new Date();
                    try {
                        dt = format.parse(loadedTranDtm);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The AM/PM marker comes from the default locale, because no locale is passed.
                    String loadDtm = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a").format(dt);
                    dateLabel.setText(": "+loadDtm);
                    // A null note is shown as ": null", because string concatenation turns null
                    // into that text.
                    noteLabel.setText(": "+loadedNote);
                }while (cursor.moveToNext());
            }
            // Reached only when nothing above threw; after an exception the catch closes the
            // cursor and database.
            cursor.close();
            db.close();
        }catch (Exception e){
            // Handles failures from both queries and from parsing, closing whichever handles are
            // open.
            e.printStackTrace();
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
    }
}

/*
 * Shows the sold order items for one product code, taken from the "product_code" intent extra, for
 * the sessions listed in the sessionselected table, with a total below the list. onCreate reads a
 * language code from pos_language in the local "Bzluckda" SQLite database and picks one of three
 * fonts and label sets. onResume then calls populatedata, which refills the shared
 * eachSoldNumberList from nested queries over session, sessionselected, ps_orders_items, ps_orders
 * and ps_orders_items_desc. The inner adapter renders that list. Because populatedata clears the
 * list first, each return to the screen reloads the rows rather than appending to them.
 */
package com.zenvilor.lucky7;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class EachSoldNumber extends AppCompatActivity {
    /**
     * Language code read from pos_language: "mmz" selects the zawgyi labels, "mmu" the unicode
     * labels, and any other value English; populatedata reads it again to choose the total label.
     */
    String loadedLang;
    TextView soldDateAmPmLabel, soldLockTimeLabel, finalAmountLabel, midVNumberTitleLabel, midVItemDescTitleLabel, midVItemAmtTitleLabel;
    ListView listView;
    /**
     * Rows shown by the list; this same instance is handed to each new adapter and is cleared at
     * the start of every populatedata run.
     */
    ArrayList<EachSoldNumberObj> eachSoldNumberList = new ArrayList<EachSoldNumberObj>();
    /**
     * sessPlayKU comes from column 16 of a session row, and when it is "1" item amounts are
     * divided by 100; product_code is null if the extra is absent, which shows as "null" in the
     * title and binds as "null" in the item query.
     */
    String sessPlayKU, product_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_each_sold_number);

        // Only a starting value; populatedata overwrites it for every session row it reads.
        sessPlayKU = "";
        product_code = getIntent().getStringExtra("product_code");

        soldDateAmPmLabel = (TextView) findViewById(R.id.soldDateAmPmLabel);
        soldLockTimeLabel = (TextView) findViewById(R.id.soldLockTimeLabel);
        listView = (ListView) findViewById(R.id.listView);
        finalAmountLabel = (TextView) findViewById(R.id.finalAmountLabel);

        midVNumberTitleLabel = (TextView) findViewById(R.id.midVNumberTitleLabel);
        midVItemDescTitleLabel = (TextView) findViewById(R.id.midVItemDescTitleLabel);
        midVItemAmtTitleLabel = (TextView) findViewById(R.id.midVItemAmtTitleLabel);

        // English is the default, so a missing table, an empty table or a failed query still gives
        // English labels; the catch only logs.
        loadedLang = "eng";
        try{
            SQLiteDatabase mydatabase = openOrCreateDatabase("Bzluckda", MODE_PRIVATE, null);
            Cursor resultSet = mydatabase.rawQuery("SELECT * FROM pos_language",null);
            // The loop keeps the first column of each row in turn, so when the table has several
            // rows the last one decides the language.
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

        // The branches differ only in font asset, title text and header labels; wrapping the title
        // in a CustomTypefaceSpan that covers its full length is how the chosen font reaches the
        // activity title.
        if(loadedLang.equals("mmz")){ //zawgyi

            Typeface zgFont = Typeface.createFromAsset(getApplicationContext().getAssets(), "zawgyi_one.ttf");
            // The Myanmar titles put product_code before the text, and the English title puts it
            // after.
            SpannableString s = new SpannableString(product_code+" ၏အေရာင္းစာရင္းမ်ား");
            s.setSpan(new CustomTypefaceSpan("", zgFont), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            setTitle(s);

            midVNumberTitleLabel.setTypeface(zgFont);
            midVItemDescTitleLabel.setTypeface(zgFont);
            midVItemAmtTitleLabel.setTypeface(zgFont);

            midVNumberTitleLabel.setText("\u1031\u1018\u102c\u1000\u1039\u1001\u103a\u102c");
            midVItemDescTitleLabel.setText("နံပါတ္စဥ္");
            midVItemAmtTitleLabel.setText("ပမာဏ");
        } else if(loadedLang.equals("mmu")){ //unicode

            Typeface unFont = Typeface.createFromAsset(getApplicationContext().getAssets(), "pyidaungsu.ttf");
            SpannableString s = new SpannableString(product_code+" ၏အရောင်းစာရင်းများ");
            s.setSpan(new CustomTypefaceSpan("", unFont), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            setTitle(s);

            midVNumberTitleLabel.setTypeface(unFont);
            midVItemDescTitleLabel.setTypeface(unFont);
            midVItemAmtTitleLabel.setTypeface(unFont);

            midVNumberTitleLabel.setText("ဘောက်ချာ");
            midVItemDescTitleLabel.setText("နံပါတ်စဉ်");
            midVItemAmtTitleLabel.setText("ပမာဏ");
        } else{ //English

            Typeface engFont = Typeface.createFromAsset(getApplicationContext().getAssets(), "archivo_narrow.ttf");
            SpannableString s = new SpannableString("Sold Records for: "+ product_code);
            s.setSpan(new CustomTypefaceSpan("", engFont), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            setTitle(s);

            midVNumberTitleLabel.setTypeface(engFont);
            midVItemDescTitleLabel.setTypeface(engFont);
            midVItemAmtTitleLabel.setTypeface(engFont);

            midVNumberTitleLabel.setText("Order No.");
            midVItemDescTitleLabel.setText("Desc.");
            midVItemAmtTitleLabel.setText("Amount");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume, including the first one after onCreate, means orders recorded
        // on other screens appear when the user comes back here.
        populatedata();

    }

    /**
     * Each session row is crossed with each sessionselected row. For each pair, order items match
     * on product, date, period and the session's ids, newest items_id first. An item is kept only
     * if ps_orders holds a status '1' row for its order, and it yields one list row per matching
     * description row. The total gains the item's amount once per list row added, so two
     * description matches count the amount twice.
     */
    public void populatedata(){

        eachSoldNumberList.clear();
        // Sums main_double_amount after any scaling, not the two-decimal strings stored in the
        // rows.
        Double total_amount = 0.00;
        // "#.00" keeps two decimals after scaling; it prints no leading zero, so 0.5 formats as
        // ".50", which Double.valueOf still reads as 0.5. US symbols keep the point it reads.
        DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
        // One try covers every query; an exception anywhere in the loops skips the adapter and
        // total below, and the catch only logs it.
        try{
            SQLiteDatabase mydatabase = openOrCreateDatabase("Bzluckda", MODE_PRIVATE, null);
            Cursor resultSet = mydatabase.rawQuery("SELECT * FROM session", null);

            // Columns are read by position from SELECT *, so these indices follow the column order
            // of the session table.
            if (resultSet.moveToFirst()) {
                do {
                    String sess_admin_id=resultSet.getString(4);
                    String sess_agent_id=resultSet.getString(5);
                    String sess_sub_agent_id=resultSet.getString(6);
                    String sess_member_id=resultSet.getString(0);
                    String sess_am_lock_time=resultSet.getString(11);
                    String sess_pm_lock_time=resultSet.getString(12);
                    sessPlayKU=resultSet.getString(16);

                    Cursor getSelectedSessions = mydatabase.rawQuery("SELECT * FROM sessionselected",null);
                    if (getSelectedSessions.moveToFirst()) {
                        do {
                            String selected_date = getSelectedSessions.getString(0);
                            String selected_period = getSelectedSessions.getString(1);

                            // These labels are rewritten for each selected session row, so with
                            // several rows the last one stays on screen; the period is
                            // upper-cased, e.g. "am" shows as "AM".
                            soldDateAmPmLabel.setText("Date: "+selected_date+" "+selected_period.toUpperCase());

                            // A period other than "am" or "pm" leaves the lock-time label
                            // unchanged; substring(0,5) keeps the first five characters, e.g.
                            // "11:45:00" gives "11:45", and throws for a shorter value, which the
                            // outer catch absorbs.
                            if(selected_period.equals("am")){
                                soldLockTimeLabel.setText("Lock Time: "+sess_am_lock_time.substring(0,5));
                            } else if(selected_period.equals("pm")){
                                soldLockTimeLabel.setText("Lock Time: "+sess_pm_lock_time.substring(0,5));
                            }
                            // String.valueOf keeps a null value matching the text "null" instead of failing the bind
                            Cursor getOrderItems = mydatabase.rawQuery("SELECT * FROM ps_orders_items WHERE product_code = ? AND ordered_date = ? AND ordered_period = ? AND admin_id = ? AND agent_id = ? AND member_agent_id = ? AND member_id = ? AND ordered_role_id = '4' ORDER BY items_id DESC ",
                                    new String[]{String.valueOf(product_code), String.valueOf(selected_date), String.valueOf(selected_period), String.valueOf(sess_admin_id), String.valueOf(sess_agent_id), String.valueOf(sess_sub_agent_id), String.valueOf(sess_member_id)});
                            // Order item columns by position: 1 is the order id, 2 the description
                            // id and 4 the amount text.
                            if (getOrderItems.moveToFirst()) {
                                do {
                                    String order_id=getOrderItems.getString(1);
                                    String desc_id=getOrderItems.getString(2);
                                    String amount=getOrderItems.getString(4);
                                    // A null or non-numeric amount makes parseDouble throw, which
                                    // ends the whole load through the outer catch.
                                    double main_double_amount =Double.parseDouble(amount);
                                    // Worked example: with sessPlayKU "1", "1250" becomes 12.5,
                                    // then "12.50" through df, then 12.5 again, and strAmount is
                                    // "12.50"; otherwise "1250" stays 1250 and formats as
                                    // "1250.00". Zero and negative amounts are never divided.
                                    if(sessPlayKU.equals("1")){
                                        if (main_double_amount > 0) {
                                            main_double_amount = main_double_amount/100;
                                            main_double_amount = Double.valueOf(df.format(main_double_amount));
                                        }
                                    }
                                    String strAmount=String.format(Locale.US, "%.2f", main_double_amount);

                                    // An item counts only while its order has a ps_orders row with
                                    // status '1'; column 1 of that row supplies the order number
                                    // shown in the list.
                                    Cursor switchOrders = mydatabase.rawQuery("SELECT * FROM ps_orders WHERE orders_id = ? AND status = '1' ", new String[]{String.valueOf(order_id)});
                                    if (switchOrders.getCount()>0 && switchOrders.moveToFirst()) {
                                        do {
                                            String eachOrderNumb = switchOrders.getString(1);

                                            // The description text comes from column 2, and each
                                            // matching row adds one list entry together with one
                                            // share of the total.
                                            Cursor switchAllDesc = mydatabase.rawQuery("SELECT * FROM ps_orders_items_desc WHERE desc_id = ? AND orders_id = ?", new String[]{String.valueOf(desc_id), String.valueOf(order_id)});
                                            if (switchAllDesc.moveToFirst()) {
                                                do {
                                                    String eachOrderDesc = switchAllDesc.getString(2);

                                                    EachSoldNumberObj mEachSoldNumberObj = new EachSoldNumberObj(order_id, eachOrderNumb, eachOrderDesc, strAmount);
                                                    eachSoldNumberList.add(mEachSoldNumberObj);

                                                    total_amount += main_double_amount;
                                                } while (switchAllDesc.moveToNext());
                                            }
                                            // Each inner cursor is closed before the next loop
                                            // step, so no cursor stays open across iterations; the
                                            // database is closed only after every loop finishes.
                                            switchAllDesc.close();
                                        } while (switchOrders.moveToNext());
                                    }
                                    switchOrders.close();
                                } while (getOrderItems.moveToNext());
                            }
                            getOrderItems.close();
                        } while (getSelectedSessions.moveToNext());
                    }
                    getSelectedSessions.close();
                } while (resultSet.moveToNext());
            }
            resultSet.close();
            mydatabase.close();

            // A new adapter is built on each load over the refilled list, so the ListView picks up
            // the new rows without a change notification.
            EachSoldNumberAdapter adapter = new EachSoldNumberAdapter(this, R.layout.each_sold_number_cell_style, eachSoldNumberList);
            listView.setAdapter(adapter);

            // "%,.0f" rounds the total to whole units with grouping, e.g. 1234.5 shows as "1,235"
            // under half-up rounding.
            if (loadedLang.equals("mmz")) finalAmountLabel.setText("စုစုေပါင္းပမာဏ : " + String.format("%,.0f", total_amount));
            else if (loadedLang.equals("mmu")) finalAmountLabel.setText("စုစုပေါင်းပမာဏ : " + String.format("%,.0f", total_amount));
            else finalAmountLabel.setText("Total: " + String.format("%,.0f", total_amount));
        } catch(Exception e){ e.printStackTrace(); }
    }

    /**
     * Serves rows straight from the list it is given and reuses row views through a ViewHolder
     * kept in each view's tag.
     */
    class EachSoldNumberAdapter extends ArrayAdapter<EachSoldNumberObj> {
        ArrayList<EachSoldNumberObj> filteredlist;
        /**
         * Backs getCount, getItem and getItemId; it is the same list object the activity fills.
         */
        ArrayList<EachSoldNumberObj> originalList;
        private Context mContext;
        private int mResource;
        class ViewHolder {
            TextView vNumberLabel;
            TextView vDescLabel;
            TextView vAmountLabel;
        }

        public EachSoldNumberAdapter(Context context, int resource, ArrayList<EachSoldNumberObj> objects) {
            super(context, resource, objects);
            mContext=context;
            mResource=resource;
            originalList = objects;
            filteredlist=objects;
        }

        @Override
        public int getCount() {
            return originalList.size();
        }

        @Override
        public EachSoldNumberObj getItem(int position) {
            return originalList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // EachSoldNumberObj does not override equals, so indexOf finds the first slot holding
            // this same object; populatedata adds a new object per row, so this equals the
            // position.
            return originalList.indexOf(getItem(position));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            String order_id = getItem(position).getOrderId();
            String order_numb = getItem(position).getOrderNumb();
            String order_desc = getItem(position).getOrderDesc();
            String order_item_amount = getItem(position).getOrderItemAmount();

            EachSoldNumberObj mEachSoldNumberObj = new EachSoldNumberObj(order_id, order_numb, order_desc, order_item_amount);

            ViewHolder holder;
            // Inflation and findViewById run only when no recycled view is passed in; a reused row
            // takes its holder from the tag instead.
            if (convertView==null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(mResource, parent, false);
                holder = new ViewHolder();
                holder.vNumberLabel = (TextView) convertView.findViewById(R.id.vNumberLabel);
                holder.vDescLabel = (TextView) convertView.findViewById(R.id.vDescLabel);
                holder.vAmountLabel = (TextView) convertView.findViewById(R.id.vAmountLabel);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The order number is shown with a "#" prefix.
            holder.vNumberLabel.setText("#"+order_numb);
            holder.vDescLabel.setText(order_desc);
            // The list amount is rounded to whole units like the total, so an item of 12.50 shows
            // as "13" (half-up rounding).
            Double amount = Double.parseDouble(order_item_amount);
            holder.vAmountLabel.setText(String.format("%,.0f", amount));

            return convertView;
        }
    }
}

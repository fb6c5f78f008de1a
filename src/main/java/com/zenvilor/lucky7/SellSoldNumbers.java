/*
 * Shows sales totals for the session chosen in the sessionselected table, reading everything from
 * the local Bzluckda database. onCreate loads the display language from pos_language and sets the
 * title in the matching font. It then fills the date, lock time, total and per-number limit
 * labels, and plays a sound when a lucky number is stored for that date and period. onResume then
 * calls populatedata, which sums ordered prices per product code into productList and binds that
 * list through ProductListAdapter. The adapter reads luckyNumber, set in onCreate, to paint the
 * winning row red. Tapping a row opens EachSoldNumber with that code; Back opens POS.
 */
package com.zenvilor.lucky7;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class SellSoldNumbers extends AppCompatActivity {

    /**
     * Labels filled once in onCreate; eachNumbMaxLimitLabel is cleared instead of filled when
     * nothing has been sold.
     */
    TextView soldDateAmPmLabel,soldLockTimeLabel,totalSoldAmtLabel,eachNumbMaxLimitLabel;
    ListView listView;

    /**
     * luckyNumber and sessPlayKU start empty in onCreate and are filled from the database there;
     * populatedata and the adapter read them later, so an empty sessPlayKU means no KU division is
     * applied.
     */
    String luckyNumber,sessPlayKU,loadedLang;

    /**
     * Rebuilt by each populatedata call; the adapter is handed this same list object, so clearing
     * it here also empties what the adapter reads until the new rows are added.
     */
    ArrayList<ProductsObj> productList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sell_sold_numbers);

        soldDateAmPmLabel = (TextView)findViewById(R.id.soldDateAmPmLabel);
        soldLockTimeLabel = (TextView)findViewById(R.id.soldLockTimeLabel);
        totalSoldAmtLabel = (TextView)findViewById(R.id.totalSoldAmtLabel);
        listView = (ListView)findViewById(R.id.listView);
        eachNumbMaxLimitLabel = (TextView)findViewById(R.id.eachNumbMaxLimitLabel);

        luckyNumber = "";
        sessPlayKU = "";

        // Defaults to English; when pos_language has rows the loop keeps overwriting, so the last
        // row read wins.
        loadedLang = "eng";
        // A database failure is only printed, which keeps the English default.
        try{
            SQLiteDatabase mydatabase = openOrCreateDatabase("Bzluckda", MODE_PRIVATE, null);
            Cursor resultSet = mydatabase.rawQuery("SELECT * FROM pos_language",null);
            int resultCount = resultSet.getCount();
            if(resultCount > 0) {
                if (resultSet.moveToFirst()) {
                    do {
                        loadedLang = resultSet.getString(0);
                    } while(resultSet.moveToNext());
                }
            }
            resultSet.close();
            mydatabase.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each language code picks its title text together with the font asset that renders it;
        // any code other than mmz or mmu falls back to the English title.
        if(loadedLang.equals("mmz")){
            Typeface fontZ = Typeface.createFromAsset(getApplicationContext().getAssets(),"zawgyi_one.ttf");
            SpannableString spannableStringZ = new SpannableString("\u1021\u1031\u101b\u102c\u1004\u1039\u1038\u1014\u1036\u1015\u102b\u1010\u1039\u1019\u103a\u102c\u1038");
            // The span covers the whole string, from 0 to its length, so every character of the
            // title uses the loaded font.
            spannableStringZ.setSpan(new CustomTypefaceSpan("", fontZ), 0, spannableStringZ.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            setTitle(spannableStringZ);
        }else if(loadedLang.equals("mmu")){
            Typeface fontU = Typeface.createFromAsset(getApplicationContext().getAssets(),"pyidaungsu.ttf");
            SpannableString spannableStringU = new SpannableString("\u1021\u101b\u1031\u102c\u1004\u103a\u1038\u1014\u1036\u1015\u102b\u1010\u103a\u1019\u103b\u102c\u1038");
            spannableStringU.setSpan(new CustomTypefaceSpan("", fontU), 0, spannableStringU.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            setTitle(spannableStringU);
        }else{
            Typeface fontOther = Typeface.createFromAsset(getApplicationContext().getAssets(),"archivo_narrow.ttf");
            SpannableString spannableStringOther = new SpannableString("Sold Numbers");
            spannableStringOther.setSpan(new CustomTypefaceSpan("", fontOther), 0, spannableStringOther.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            setTitle(spannableStringOther);
        }


        //Show selected date, lock time and the lucky number of the selected session
        try{
            SQLiteDatabase mydatabase = openOrCreateDatabase("Bzluckda", MODE_PRIVATE, null);
            Cursor resultSet = mydatabase.rawQuery("SELECT * FROM sessionselected",null);
            // Each sessionselected row overwrites the labels, so with several rows the last one
            // shown wins; for each row, session supplies the lock times and KU flag, and
            // lucky_numbers supplies the drawn number.
            if (resultSet.moveToFirst()){
                do {
                    String date = resultSet.getString(0);
                    String period = resultSet.getString(1);

                    soldDateAmPmLabel.setText("Date: " + date + " " + period.toUpperCase());

                    Cursor resultSet2 = mydatabase.rawQuery("SELECT * FROM session",null);
                    if (resultSet2.moveToFirst()){
                        do{
                            // Columns 11 and 12 hold the AM and PM lock times and column 16 the KU
                            // flag; only the first five characters of the time are shown, e.g.
                            // 14:30:00 shows as 14:30, and a period other than am or pm leaves the
                            // lock label untouched.
                            String amLockTime = resultSet2.getString(11);
                            String pmLockTime = resultSet2.getString(12);
                            sessPlayKU = resultSet2.getString(16);

                            if(period.equals("am") ){
                                soldLockTimeLabel.setText("Lock Time: " + amLockTime.substring(0,5));
                            }else if(period.equals("pm")){
                                soldLockTimeLabel.setText("Lock Time: " + pmLockTime.substring(0,5));
                            }
                        }while(resultSet2.moveToNext());
                    }
                    resultSet2.close();

                    // The lucky number is taken only when exactly one row matches the date and
                    // period; zero or several matches leave it empty.
                    Cursor resultSet3 = mydatabase.rawQuery("SELECT * FROM lucky_numbers WHERE date = '" + date + "' AND period = '" + period + "'",null);
                    int resultCount3 = resultSet3.getCount();
                    if(resultCount3 == 1){
                        if (resultSet3.moveToFirst()){
                            do {
                                luckyNumber = resultSet3.getString(2);
                            }while(resultSet3.moveToNext());
                        }
                    }
                    resultSet3.close();

                }while(resultSet.moveToNext());
            }
            resultSet.close();
            mydatabase.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A lucky number shorter than two characters plays nothing; the player releases itself
        // once playback completes.
        if(luckyNumber.length() > 1){
            MediaPlayer mp = MediaPlayer.create(SellSoldNumbers.this, R.raw.winner);
            mp.start();
            mp.setOnCompletionListener(MediaPlayer::release);
        }

        //Get total sold in ps_orders and Max Limit for Each Numb from unit, user and digit limits
        Double totalSold = 0.0;
        // counter_max keeps only the last limits row read rather than a sum, and stays 0 when
        // session or the limits table has no matching row.
        Double counter_max = 0.0;
        try{
            SQLiteDatabase mydatabase = openOrCreateDatabase("Bzluckda", MODE_PRIVATE, null);
            Cursor resultSet0 = mydatabase.rawQuery("SELECT * FROM session" ,null);
            if (resultSet0.moveToFirst()){
                do {
                    String adminId = resultSet0.getString(4);
                    String agentId = resultSet0.getString(5);
                    String memberAgentId = resultSet0.getString(6);
                    // Column 0 of session is the member id and columns 4 to 6 the admin, agent and
                    // member-agent ids; with role 4, the selected date and period, and status 1
                    // they decide which orders are counted.
                    String memberId = resultSet0.getString(0);

                    //Loop over the selected sessions
                    Cursor resultSet1 = mydatabase.rawQuery("SELECT * FROM sessionselected",null);
                    if (resultSet1.moveToFirst()){
                        do {
                            String uniteDate = resultSet1.getString(0);
                            String uniPeriod = resultSet1.getString(1);
                            String execSelect1 = "SELECT * FROM ps_orders WHERE admin_id = '"+adminId+"' AND agent_id = '"+agentId+"' AND member_agent_id = '"+memberAgentId+"' AND member_id = '"+memberId+"' AND ordered_role_id = '4' AND ordered_date = '"+uniteDate+"' AND ordered_period = '"+uniPeriod+"' AND status = '1' ";
                            Cursor resultSet2 = mydatabase.rawQuery(execSelect1,null);
                            if (resultSet2.moveToFirst()){
                                do {
                                    Double parsedNetAmt;
                                    String netAmt = resultSet2.getString(11);
                                    // Column 11 is the order's net amount; a value that does not
                                    // parse throws, and the outer catch ends the whole calculation
                                    // with whatever had been summed so far.
                                    parsedNetAmt = Double.parseDouble(netAmt);
                                    totalSold = totalSold + parsedNetAmt;
                                }while(resultSet2.moveToNext());
                            }
                            resultSet2.close();
                            String execSelect3 = "SELECT * FROM ps_orders_each_user_limit WHERE ordered_date = '"+uniteDate+"' AND ordered_period = '"+uniPeriod+"' AND ps_users_id = '"+memberId+"'" ;
                            Cursor resultSet3 = mydatabase.rawQuery(execSelect3,null);
                            if (resultSet3.moveToFirst()){
                                do{
                                    // Columns 5 to 7 hold the unit, per-user and per-digit limits;
                                    // e.g. 5000, 2000 and 1000 give 6000, and each further row
                                    // replaces the previous result.
                                    String uniUnitLimit = resultSet3.getString(5);
                                    String uniEachUserLimit = resultSet3.getString(6);
                                    String uniEachDigitLimit = resultSet3.getString(7);
                                    //unit limit + user limit - digit limit
                                    counter_max = Double.parseDouble(uniUnitLimit) + Double.parseDouble(uniEachUserLimit) - Double.parseDouble(uniEachDigitLimit);
                                }while(resultSet3.moveToNext());
                            }
                            resultSet3.close();
                        }while(resultSet1.moveToNext());
                    }
                    resultSet1.close();
                }while(resultSet0.moveToNext());
            }else{
                counter_max = 0.0;
            }

            resultSet0.close();
            mydatabase.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        // KU conversion runs only when the session flag read earlier is exactly "1" and the total
        // is above zero, so a zero total is never reformatted.
        DecimalFormat formater = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
        // The KU conversion divides by 100 and rounds to two decimals, e.g. 12345 becomes 123.45.
        // The "#.00" pattern uses US symbols, so Double.valueOf reads it back in any locale.
        if(sessPlayKU.equals("1") && totalSold > 0){
            //KU exchange
            totalSold = Double.valueOf(formater.format(totalSold / 100));
        }

        // %,.0f groups thousands and rounds away decimals in the default locale, so 123.45
        // displays as 123 and 1234567 as 1,234,567 under an English locale.
        String totalSoldstr = String.format("%,.0f",totalSold);
        // Only the label prefix changes with the loaded language; the formatted number is the same
        // in every branch.
        if(loadedLang.equals("mmz")){
            totalSoldAmtLabel.setText("\u1005\u102f\u1005\u102f\u1031\u1015\u102b\u1004\u1039\u1038\u1015\u1019\u102c\u100f : "+totalSoldstr);
        }else if(loadedLang.equals("mmu")){
            totalSoldAmtLabel.setText("\u1005\u102f\u1005\u102f\u1015\u1031\u102b\u1004\u103a\u1038\u1015\u1019\u102c\u100f : "+totalSoldstr);
        }else{
            totalSoldAmtLabel.setText("Total: "+totalSoldstr);
        }


        // The limit line appears only when something was sold; otherwise it is cleared even if
        // limits were found.
        if(totalSold > 0) {
            String counter_max_str = String.format("%,.0f", counter_max);
            if (loadedLang.equals("mmz")) {
                eachNumbMaxLimitLabel.setText("\u1010\u1005\u1039\u1000\u103c\u1000\u1039 \u1021\u1019\u103a\u102c\u1038\u1006\u1036\u102f\u1038\u1015\u1019\u102c\u100f : " + counter_max_str);
            } else if (loadedLang.equals("mmu")) {
                eachNumbMaxLimitLabel.setText("\u1010\u1005\u103a\u1000\u103d\u1000\u103a \u1021\u1019\u103b\u102c\u1038\u1006\u102f\u1036\u1038\u1015\u1019\u102c\u100f : " + counter_max_str);
            } else {
                eachNumbMaxLimitLabel.setText("Max Limit for Each Numb : " + counter_max_str);
            }
        }else{
            eachNumbMaxLimitLabel.setText("");
        }
    }

    //Back goes to POS
    @Override
    public void onBackPressed() {
        // Starts POS without finishing, so this activity stays on the back stack beneath it.
        openPOSVC();
    }

    //OpenPOSActivity
    public void openPOSVC() {
        Intent intent = new Intent(this, POS.class);
        startActivity(intent);
    }

    //OnResume life cycle
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the list on every resume, so order changes made while another screen was open
        // appear on return.
        populatedata();
    }

    // method for populating list view
    public void populatedata() {
        // Cleared first because the loops below only append; without it rows would repeat on each
        // resume.
        productList.clear();

        // Same US-symbol formatter as in onCreate, so the KU value parses back with Double.valueOf
        // in any locale.
        DecimalFormat formater = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));

        //ListView Data from ps_orders_items
        try{
            SQLiteDatabase mydatabase = openOrCreateDatabase("Bzluckda", MODE_PRIVATE, null);
            Cursor resultSet0 = mydatabase.rawQuery("SELECT * FROM session" ,null);
            if (resultSet0.moveToFirst()){
                do{
                    String adminId = resultSet0.getString(4);
                    String agentId = resultSet0.getString(5);
                    String memberAgentId = resultSet0.getString(6);
                    String memberId = resultSet0.getString(0);
                    //Loop over the selected sessions
                    Cursor resultSet1 = mydatabase.rawQuery("SELECT * FROM sessionselected",null);
                    if (resultSet1.moveToFirst()){
                        do {
                            String uniteDate = resultSet1.getString(0);
                            String uniPeriod = resultSet1.getString(1);
                            // Each product yields one row for every session row and selected date,
                            // even without orders, in which case its amount is 0.
                            Cursor resultSet = mydatabase.rawQuery("SELECT * FROM products",null);
                            if (resultSet.moveToFirst()){
                                do {
                                    String tmpCode = resultSet.getString(1);

                                    String execSelect = "SELECT * FROM ps_orders_items WHERE product_code = '"+tmpCode+"' AND ordered_date = '"+uniteDate+"' AND ordered_period = '"+uniPeriod+"' AND admin_id = '"+adminId+"' AND agent_id = '"+agentId+"' AND member_agent_id = '"+memberAgentId+"' AND member_id = '"+memberId+"' AND ordered_role_id = '4' ";
                                    Cursor resultSet2 = mydatabase.rawQuery(execSelect,null);
                                    // Sums column 4, the price of each matching order item, per
                                    // product code.
                                    Double counter = 0.0;
                                    if (resultSet2.moveToFirst()){
                                        do {
                                            Double parsedPrice;
                                            String tmpPrice = resultSet2.getString(4);
                                            parsedPrice = Double.parseDouble(tmpPrice);
                                            counter = counter + parsedPrice;
                                        }while(resultSet2.moveToNext());
                                    }
                                    resultSet2.close();

                                    // KU conversion mirrors the total in onCreate, e.g. 12345
                                    // becomes 123.45, then shows as 123 after the whole-number
                                    // format below.
                                    if(sessPlayKU.equals("1") && counter > 0){
                                        //KU exchange
                                        counter = Double.valueOf(formater.format(counter / 100));
                                    }

                                    // Stored as a whole-number string with US digits so the
                                    // adapter's Double.parseDouble reads it back; e.g. 123.45
                                    // becomes "123".
                                    String amountStr = String.format(Locale.US, "%.0f", counter);
                                    ProductsObj tmp_prod = new ProductsObj(tmpCode,amountStr);
                                    productList.add(tmp_prod);
                                }while(resultSet.moveToNext());
                            }
                            resultSet.close();
                        }while(resultSet1.moveToNext());
                    }
                    resultSet1.close();
                }while(resultSet0.moveToNext());
            }
            resultSet0.close();
            mydatabase.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        // A new adapter and click listener are set on each call, both working from the same
        // productList.
        ProductListAdapter adapter = new ProductListAdapter(this, R.layout.products_cell_layout, productList);
        listView.setAdapter(adapter);
        //ListView Cell Click
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,final int i, long id) {
                // The tapped position indexes productList directly, which matches the adapter's
                // rows because the adapter reads that same list.
                String productCodeStr = productList.get(i).getProductCode();
                //Display EachSoldNumber Activity
                Intent callIntent = new Intent(getApplicationContext(), EachSoldNumber.class);
                callIntent.putExtra("product_code", productCodeStr);
                startActivity(callIntent);
            }
        });
    }


    // adapter class
    class ProductListAdapter extends ArrayAdapter<ProductsObj> {
        /**
         * mContext and mResource are kept to inflate rows; originalList and filteredlist both
         * refer to the list passed in, which getCount and getItem read directly.
         */
        private Context mContext;
        private int mResource;
        ArrayList<ProductsObj> originalList;
        ArrayList<ProductsObj> filteredlist;
        public ProductListAdapter(Context context, int resource, ArrayList<ProductsObj> objects) {
            super(context, resource, objects);
            mContext = context;
            mResource = resource;
            originalList = objects;
            filteredlist = originalList;
        }
        /**
         * Caches a row's two labels in the view's tag so recycled rows skip findViewById.
         */
        class ViewHolder {
            TextView productCodeLabel;
            TextView productAmountLabel;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            String productCode = getItem(position).getProductCode();
            String productAmount = getItem(position).getProductAmount();

            ProductsObj product = new ProductsObj(productCode, productAmount);

            ViewHolder viewHolder;
            // A row is inflated only when no recycled view is offered; otherwise the holder stored
            // in its tag is reused.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(mResource, parent, false);
                viewHolder.productCodeLabel = (TextView) convertView.findViewById(R.id.productCodeLabel);
                viewHolder.productAmountLabel = (TextView) convertView.findViewById(R.id.productAmountLabel);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The amount string was written as a whole number, so it parses back cleanly and is
            // shown again with thousands separators.
            Double amount = Double.parseDouble(productAmount);

            viewHolder.productCodeLabel.setText(productCode);
            viewHolder.productAmountLabel.setText(String.format("%,.0f",amount));

            // A row whose code equals the lucky number turns red; every other row is set back to
            // white so a recycled red view does not keep its colour.
            if(luckyNumber.equals(productCode)){
                convertView.setBackgroundColor(Color.RED);
            }else{
                convertView.setBackgroundColor(Color.WHITE);
            }

            return convertView;
        }
        //get the number of items in the ListView
        @Override
        public int getCount() {
            // Counts the shared list directly, so the row count follows productList.
            return originalList.size();
        }
        @Override
        public ProductsObj getItem(int position) {
            return originalList.get(position);
        }
        //get row id
        @Override
        public long getItemId(int position) {
            // ProductsObj keeps Object's equals, so indexOf finds this very object and returns its
            // position.
            return originalList.indexOf(getItem(position));
        }
    }
}

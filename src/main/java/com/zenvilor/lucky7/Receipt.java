/*
 * Shows the orders in the local SQLite database "Bzluckda" for the selected date and period, with
 * a total, in the language stored in that database. onCreateView reads the language, sets the
 * screen title and the date and lock-time header labels, and stores session column 16 in
 * sessPlayKU. onResume then calls populatedata, which depends on that value and on the views found
 * earlier. populatedata sums the matching ps_orders amounts for the total label, then reads them
 * again newest first into receiptList, which the nested ReceiptAdapter shows and filters by order
 * number. Tapping a row opens ReceiptDetail with that order's id and number.
 */
package com.zenvilor.lucky7;

import android.content.Context;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Receipt extends Fragment {

    View myView;
    TextView soldDateAmPmLabel, soldLockTimeLabel, totalSoldAmtLabel;
    ListView listView;
    /**
     * Shared with ReceiptAdapter as its backing list. Each populatedata call clears and refills
     * it, and the filter replaces it with its results so that click positions index the rows on
     * screen.
     */
    ArrayList<ReceiptObj> receiptList = new ArrayList<ReceiptObj>();

    /**
     * sessPlayKU holds session column 16 as read in onCreateView, and "1" makes populatedata
     * divide amounts by 100. loadedLang is the pos_language code and defaults to "eng".
     */
    String sessPlayKU, loadedLang;

    /**
     * Android needs this empty public constructor to re-create the fragment.
     */
    public Receipt(){

    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        myView = inflater.inflate(R.layout.receipt_layout, container, false);

        soldDateAmPmLabel = (TextView)myView.findViewById(R.id.soldDateAmPmLabel);

        soldLockTimeLabel = (TextView)myView.findViewById(R.id.soldLockTimeLabel);

        totalSoldAmtLabel = (TextView)myView.findViewById(R.id.totalSoldAmtLabel);

        listView = (ListView)myView.findViewById(R.id.listView);

        // These defaults stay in place when the tables are empty or the reads below throw, which
        // gives English text and no divide-by-100.
        loadedLang = "eng";
        sessPlayKU = "";

        // Errors opening or reading the database are printed and ignored, so the language keeps
        // its default.
        try{
            SQLiteDatabase myDatabase = getActivity().openOrCreateDatabase("Bzluckda", Context.MODE_PRIVATE, null);
            Cursor allLang = myDatabase.rawQuery("SELECT * FROM pos_language", null);

            // Every row is visited, but each one overwrites loadedLang, so the first column of the
            // last row wins.
            if(allLang.getCount() > 0){
                if(allLang.moveToFirst()){
                    do{
                        loadedLang = allLang.getString(0);
                    }while(allLang.moveToNext());
                }
            }
            allLang.close();

            myDatabase.close();
        }catch(Exception e){
            e.printStackTrace();
        }

        // Each branch pairs a title with a font asset: "mmz" uses the Zawgyi font, "mmu" the
        // Pyidaungsu font, and any other code the English title. CustomTypefaceSpan applies the
        // font over the whole title.
        if(loadedLang.equals("mmz")){
            Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "zawgyi_one.ttf");
            SpannableString titleSpan = new SpannableString("\u1031\u1018\u102c\u1000\u1039\u1001\u103a\u102c\u1019\u103a\u102c\u1038");
            titleSpan.setSpan(new CustomTypefaceSpan("", font), 0, titleSpan.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            getActivity().setTitle(titleSpan);
        }else if(loadedLang.equals("mmu")){
            Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "pyidaungsu.ttf");
            SpannableString titleSpan = new SpannableString("\u1018\u1031\u102c\u1000\u103a\u1001\u103b\u102c\u1019\u103b\u102c\u1038");
            titleSpan.setSpan(new CustomTypefaceSpan("", font), 0, titleSpan.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            getActivity().setTitle(titleSpan);
        }else{
            Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "archivo_narrow.ttf");
            SpannableString titleSpan = new SpannableString("Receipts");
            titleSpan.setSpan(new CustomTypefaceSpan("", font), 0, titleSpan.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            getActivity().setTitle(titleSpan);
        }

        try{
            String sessDate = "", sessTime = "";
            SQLiteDatabase myDatabase = getActivity().openOrCreateDatabase("Bzluckda", Context.MODE_PRIVATE, null);
            Cursor selectedSession = myDatabase.rawQuery("SELECT * FROM sessionselected", null);

            // sessionselected gives the chosen date in column 0 and the period in column 1, which
            // is expected to be "am" or "pm". With several rows, the last row's values end up in
            // the labels.
            if(selectedSession.moveToFirst()){
                do{
                    sessDate = selectedSession.getString(0);
                    sessTime = selectedSession.getString(1);
                    soldDateAmPmLabel.setText("Date: " + sessDate + " " + sessTime.toUpperCase());

                    // Each session row sets sessPlayKU and, for a matching period, sets the lock
                    // time from column 11 (am) or column 12 (pm). The last row read wins, and a
                    // period that is neither leaves the lock label unchanged.
                    Cursor allState = myDatabase.rawQuery("SELECT * FROM session", null);

                    if(allState.moveToFirst()){
                        do{
                            String sessAmTimeClosed = allState.getString(11);
                            String sessPmTimeClosed = allState.getString(12);
                            sessPlayKU = allState.getString(16);

                            if(sessTime.equals("am")){
                                // Keeps the first five characters, so a stored "18:30:00" shows as
                                // "18:30". A null or shorter value throws, and the catch below
                                // ends the remaining reads.
                                soldLockTimeLabel.setText("Lock Time: " + sessAmTimeClosed.substring(0, 5));
                            }else if(sessTime.equals("pm")){
                                soldLockTimeLabel.setText("Lock Time: " + sessPmTimeClosed.substring(0, 5));
                            }
                        }while(allState.moveToNext());
                    }
                    allState.close();
                }while(selectedSession.moveToNext());
            }
            selectedSession.close();

            myDatabase.close();
        }catch(Exception e){
            e.printStackTrace();
        }

        return myView;
    }


    /**
     * Runs after onCreateView each time the fragment comes back to the front, so the list and
     * total are rebuilt from the database on every resume.
     */
    public void onResume(){
        super.onResume();

        populatedata();
    }

    public void populatedata(){
        // Cleared because this runs on every resume; without it the same rows would be appended
        // again.
        receiptList.clear();

        // Locale.US keeps "." as the decimal separator, so Double.valueOf can parse df's output in
        // any device locale. "#.00" rounds to two places, e.g. 123.456 gives "123.46".
        DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
        Double orderAmt = 0.00;

        try{
            SQLiteDatabase myDatabase = getActivity().openOrCreateDatabase("Bzluckda", Context.MODE_PRIVATE, null);
            // Every session row is crossed with every sessionselected row, and the orders from
            // each pair add into one total.
            Cursor allState = myDatabase.rawQuery("SELECT * FROM session", null);
            if(allState.moveToFirst()){
                do{
                    String adminId = allState.getString(4);
                    String agentId = allState.getString(5);
                    String memAgentId = allState.getString(6);
                    String memId = allState.getString(0);

                    Cursor selectedSession = myDatabase.rawQuery("SELECT * FROM sessionselected", null);
                    if(selectedSession.moveToFirst()){
                        do{
                            String orderedDate = selectedSession.getString(0);
                            String orderedPeriod = selectedSession.getString(1);

                            // Only orders with status '1' and ordered_role_id '4' for the
                            // session's admin, agent, member agent and member ids on the selected
                            // date and period are counted. Bound arguments keep these values out
                            // of the SQL text.
                            Cursor cursor = myDatabase.rawQuery("SELECT * FROM ps_orders " +
                                    "WHERE admin_id = ? " +
                                    "AND agent_id = ? " +
                                    "AND member_agent_id = ? " +
                                    "AND member_id = ? " +
                                    "AND ordered_role_id = '4' " +
                                    "AND ordered_date = ? " +
                                    "AND ordered_period = ? " +
                                    "AND status = '1' ", new String[]{String.valueOf(adminId), String.valueOf(agentId),
                                    String.valueOf(memAgentId), String.valueOf(memId), String.valueOf(orderedDate),
                                    String.valueOf(orderedPeriod)});

                            if(cursor.moveToFirst()){
                                do{
                                    // Column 11 is the order amount as text. A value that fails to
                                    // parse throws, and the catch below leaves orderAmt with the
                                    // sum so far.
                                    Double newAmount = Double.parseDouble(cursor.getString(11));
                                    orderAmt += newAmount;
                                }while(cursor.moveToNext());
                            }

                            cursor.close();

                        }while(selectedSession.moveToNext());
                    }
                    selectedSession.close();

                }while(allState.moveToNext());
            }
            allState.close();

            myDatabase.close();
        }catch(Exception e){
            e.printStackTrace();
        }

        // When the session value is "1", the summed amount is divided by 100 and rounded to two
        // decimals, e.g. 150050 becomes 1500.50. A zero total skips this step.
        if(sessPlayKU.equals("1") && orderAmt > 0) {
            Double amt = orderAmt / 100;
            orderAmt = Double.valueOf(df.format(amt));
        }

        // Formatted with grouping, no decimals and half-up rounding in the default locale, so
        // 1500.50 shows as "1,501" in an English locale.
        String ttl = String.format("%,.0f", orderAmt);

        // The label prefix follows loadedLang the same way the title does.
        if(loadedLang.equals("mmz")){
            totalSoldAmtLabel.setText("\u1005\u102f\u1005\u102f\u1031\u1015\u102b\u1004\u1039\u1038\u1015\u1019\u102c\u100f : " + ttl);
        }else if(loadedLang.equals("mmu")){
            totalSoldAmtLabel.setText("\u1005\u102f\u1005\u102f\u1015\u1031\u102b\u1004\u103a\u1038\u1015\u1019\u102c\u100f : " + ttl);
        }else{
            totalSoldAmtLabel.setText("Total: " + ttl);
        }

        //List Orders
        try{
            // Reads the same orders again, now newest first by created_datetime, to build the
            // rows. The WHERE clause matches the total's query, so the list covers the same
            // orders.
            SQLiteDatabase myDatabase = getActivity().openOrCreateDatabase("Bzluckda", Context.MODE_PRIVATE, null);
            Cursor allState = myDatabase.rawQuery("SELECT * FROM session", null);

            if(allState.moveToFirst()){
                do{
                    String adminId = allState.getString(4);
                    String agentId = allState.getString(5);
                    String memAgentId = allState.getString(6);
                    String memId = allState.getString(0);

                    Cursor selectedSession = myDatabase.rawQuery("SELECT * FROM sessionselected", null);
                    if(selectedSession.moveToFirst()){
                        do{
                            String orderedDate = selectedSession.getString(0);
                            String orderedPeriod = selectedSession.getString(1);

                            Cursor cursor = myDatabase.rawQuery("SELECT * FROM ps_orders " +
                                    "WHERE admin_id = ? " +
                                    "AND agent_id = ? " +
                                    "AND member_agent_id = ? " +
                                    "AND member_id = ? " +
                                    "AND ordered_role_id = '4' " +
                                    "AND ordered_date = ? " +
                                    "AND ordered_period = ? " +
                                    "AND status = '1' " +
                                    "ORDER BY created_datetime DESC ", new String[]{String.valueOf(adminId), String.valueOf(agentId),
                                    String.valueOf(memAgentId), String.valueOf(memId), String.valueOf(orderedDate),
                                    String.valueOf(orderedPeriod)});

                            if(cursor.moveToFirst()){
                                do{
                                    // Columns 0, 1, 11 and 13 give the id, number, amount and
                                    // creation date-time that each row shows.
                                    String order_id = cursor.getString(0);
                                    String order_numb = cursor.getString(1);
                                    String order_amount = cursor.getString(11);
                                    String order_dtm = cursor.getString(13);

                                    Double novaOrderAmt = Double.parseDouble(order_amount);
                                    // Applies the same divide-by-100 rule as the total, per order,
                                    // then fixes the amount at two decimals with Locale.US, e.g.
                                    // "250" becomes "2.50".
                                    if(sessPlayKU.equals("1") && novaOrderAmt > 0){
                                        Double novaAmt = novaOrderAmt / 100;
                                        novaOrderAmt = Double.valueOf(df.format(novaAmt));
                                    }

                                    String odrAmt = String.format(Locale.US, "%.2f", novaOrderAmt);

                                    // The stored 24-hour text is reparsed and shown on a 12-hour
                                    // clock with AM/PM, e.g. 14:05:00 becomes 02:05:00 PM. If
                                    // parsing fails, the current time is shown instead.
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    Date convertedCurrentDate = new Date();
                                    try {
                                        convertedCurrentDate = dateFormat.parse(order_dtm);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    String formattedDate = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a").format(convertedCurrentDate);

                                    ReceiptObj obj = new ReceiptObj(order_id, order_numb, odrAmt, formattedDate);
                                    receiptList.add(obj);
                                }while(cursor.moveToNext());
                            }

                            cursor.close();

                        }while(selectedSession.moveToNext());
                    }
                    selectedSession.close();

                }while(allState.moveToNext());
            }
            allState.close();

            myDatabase.close();
        }catch(Exception e){
            e.printStackTrace();
        }

        // A new adapter is set on each call, and it wraps receiptList itself rather than a copy.
        ReceiptAdapter adapter = new ReceiptAdapter(getActivity().getApplicationContext(), R.layout.receipt_cell_layout, receiptList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                // Positions index receiptList, which publishResults keeps equal to the list the
                // adapter shows.
                String order_id = receiptList.get(position).getOrderId();
                String order_numb = receiptList.get(position).getOrderNumb();
                // ReceiptDetail receives the order through the "order_id" and "order_numb" extras.
                Intent i = new Intent(getActivity().getApplicationContext(), ReceiptDetail.class);
                i.putExtra("order_id", order_id);

                i.putExtra("order_numb", order_numb);
                startActivity(i);
            }
        });
    }

    /**
     * Draws receipt rows and filters them by order number. originalList is what getCount and
     * getItem expose, and the filter swaps it. filteredList keeps the list given at construction,
     * so every filter searches the full set.
     */
    class ReceiptAdapter extends ArrayAdapter<ReceiptObj> implements Filterable{
        CustomFilter filter;
        private Context mContext;
        private int mResource;
        ArrayList<ReceiptObj> filteredList;
        ArrayList<ReceiptObj> originalList;

        /**
         * Both lists start as the same object passed in, so the adapter reads receiptList
         * directly.
         */
        public ReceiptAdapter(Context context, int resource, ArrayList<ReceiptObj> objects){
            super(context, resource, objects);

            mContext = context;
            mResource = resource;
            originalList = objects;
            filteredList = objects;
        }

        /**
         * Reuses a recycled row when one is given and keeps its TextViews in a ViewHolder on the
         * view's tag, so findViewById runs only when a row is first inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            String orderId = getItem(position).getOrderId();
            String orderNumb = getItem(position).getOrderNumb();
            String orderAmt = getItem(position).getOrderAmount();
            String orderDtm = getItem(position).getOrderDtm();

            ReceiptObj Obj = new ReceiptObj(orderId, orderNumb, orderAmt, orderDtm);

            ViewHolder holder;

            if(convertView == null){
                convertView = LayoutInflater.from(mContext).inflate(mResource, parent, false);
                holder = new ViewHolder();

                holder.orderNumb = (TextView)convertView.findViewById(R.id.orderNumbLabel);
                holder.orderAmount = (TextView)convertView.findViewById(R.id.orderAmountLabel);
                holder.orderDateTimeLabel = (TextView)convertView.findViewById(R.id.orderDateTimeLabel);

                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }

            String ordernumb = "#" + orderNumb;
            holder.orderNumb.setText(ordernumb);
            holder.orderDateTimeLabel.setText(orderDtm);

            // The stored two-decimal amount is shown grouped with no decimals, so "1500.50"
            // appears as "1,501".
            Double orderamt = Double.parseDouble(orderAmt);
            String orderAmount = String.format("%,.0f", orderamt);
            holder.orderAmount.setText(orderAmount);

            return convertView;

        }

        /**
         * Creates the filter on first request and returns the same instance afterwards.
         */
        public Filter getFilter(){
            if(filter==null){
                filter = new CustomFilter();
            }
            return filter;
        }

        @Override
        public int getCount(){
            // Counts originalList rather than ArrayAdapter's own list, so the filter's result
            // decides how many rows appear.
            return originalList.size();
        }

        @Override
        public ReceiptObj getItem(int position){
            return originalList.get(position);
        }

        @Override
        public long getItemId(int position){
            // ReceiptObj defines no equals, so indexOf finds the same object and returns its
            // position.
            return originalList.indexOf(getItem(position));
        }

        /**
         * As with any Filter, performFiltering runs off the UI thread and publishResults runs on
         * it.
         */
        class CustomFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint){
                FilterResults filterResults = new FilterResults();
                // Matches the order number as a case-insensitive substring against the full list
                // and copies each hit, e.g. "a1" matches "XA100". A null or empty constraint
                // returns the full list itself.
                if(constraint != null && constraint.length() > 0){
                    constraint=constraint.toString().toUpperCase();
                    ArrayList<ReceiptObj> filters=new ArrayList<ReceiptObj>();
                    //get specific items
                    for(int i=0;i<filteredList.size();i++){
                        if(filteredList.get(i).getOrderNumb().toUpperCase().contains(constraint)){
                            ReceiptObj receiptObj = new ReceiptObj(filteredList.get(i).getOrderId(), filteredList.get(i).getOrderNumb(), filteredList.get(i).getOrderAmount(), filteredList.get(i).getOrderDtm());
                            filters.add(receiptObj);
                        }
                    }

                    filterResults.count=filters.size();
                    filterResults.values=filters;
                }else{
                    filterResults.count=filteredList.size();
                    filterResults.values = filteredList;
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results){
                // Points both the adapter's list and the fragment's receiptList at the result, so
                // click positions line up with the shown rows.
                originalList = (ArrayList<ReceiptObj>)results.values;
                receiptList = (ArrayList<ReceiptObj>)results.values;
                notifyDataSetChanged();
            }
        }

        /**
         * Holds one row's TextViews and is stored as the row view's tag.
         */
        class ViewHolder{
            TextView orderNumb;
            TextView orderAmount;
            TextView orderDateTimeLabel;
        }
    }

}

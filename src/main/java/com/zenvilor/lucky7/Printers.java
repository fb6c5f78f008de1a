/*
 * Lists the printers stored in the printers table of the Bzluckda database and leads to the
 * screens that add or edit one. onCreate reads the language code and sets the title. onResume
 * calls populatedata, which reloads the rows into the shared printerlists and binds a fresh
 * adapter. Tapping a row opens PrinterEdit; the add button in the options menu opens PrinterAdd
 * only when the table is empty and otherwise shows a toast in the loaded language. The inner
 * adapter draws each entry into printer_list_cell using a ViewHolder.
 */
package com.zenvilor.lucky7;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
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

import java.util.ArrayList;

public class Printers extends AppCompatActivity {

    ListView listView;
    /**
     * Created once in the constructor and handed to every new adapter, so the clear and refill in
     * populatedata change the very list the adapter reads.
     */
    ArrayList<Printlistobj> printerlists;
    /**
     * Set in onCreate; openPrinterAdd uses it to choose the toast's language.
     */
    String loadedLang;
    public Printers() {
        printerlists=new ArrayList<Printlistobj>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printers);

        listView=(ListView) findViewById(R.id.listView);

        //LoadLocale from DB
        loadedLang="eng";
        // Same lookup as on the POS screen: the last row's first column wins, and "eng" stays on
        // an empty table or an error.
        try {
            SQLiteDatabase currentDB = openOrCreateDatabase("Bzluckda", MODE_PRIVATE, null);
            Cursor languagecsr = currentDB.rawQuery("SELECT * FROM pos_language", null);
            if(languagecsr.getCount()>0)
            {
                if(languagecsr.moveToFirst()){
                    do{
                        loadedLang=languagecsr.getString(0);
                    }while(languagecsr.moveToNext());
                }
            }
            languagecsr.close();
            currentDB.close();
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // The title is always "Printers" in archivo_narrow.ttf, whatever language was loaded.
        Typeface myrtypeface = Typeface.createFromAsset(getApplicationContext().getAssets(),
                "archivo_narrow.ttf");
        SpannableString mytitle = new SpannableString("Printers");
        mytitle.setSpan(new CustomTypefaceSpan("" , myrtypeface) , 0 , mytitle.length() ,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        this.setTitle(mytitle);

    }


    /**
     * Reloading on every resume means a change made in the PrinterAdd or PrinterEdit screens
     * started from here shows up when the user comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        populatedata();
    }

    public void populatedata()
    {
        // Clearing first keeps rows from doubling when onResume runs again; if the query throws
        // partway, the rows read before the failure are still shown.
        printerlists.clear();
        try{
            SQLiteDatabase printerdb = openOrCreateDatabase("Bzluckda", MODE_PRIVATE, null);
            Cursor printerdbcsr = printerdb.rawQuery("SELECT * FROM printers", null);
            if(printerdbcsr.moveToFirst()){
                do{
                    // Column 0 becomes the object's printer name and column 1 its series name;
                    // these are the two texts each list row shows.
                    String printerName = printerdbcsr.getString(0);
                    String printerseriesname = printerdbcsr.getString(1);

                    Printlistobj mycels = new Printlistobj(printerName,printerseriesname);
                    printerlists.add(mycels);

                }while(printerdbcsr.moveToNext());
            }
            printerdbcsr.close();
            printerdb.close();
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // A new adapter is built on every call, over the same printerlists instance.
        PrinterListAdapter adapter = new PrinterListAdapter(this, R.layout.printer_list_cell, printerlists);
        listView.setAdapter(adapter);

        // The Intent carries no extras, so PrinterEdit is not told which row was tapped.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                Intent myintent = new Intent(getApplicationContext(), PrinterEdit.class);
                startActivity(myintent);
            }

        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.printer_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is ignored; only add_printer_btn returns true, and every other
        // item returns false.
        super.onOptionsItemSelected(item);

        int id = item.getItemId();
        switch (id)
        {
            case R.id.add_printer_btn:
                openPrinterAdd();
                return true;
        }

        return false;
    }

    public void openPrinterAdd()
    {
        // Only one printer may be stored at a time
        try {
            SQLiteDatabase sp_db = openOrCreateDatabase("Bzluckda", MODE_PRIVATE, null);
            Cursor sp_csr = sp_db.rawQuery("SELECT * FROM printers", null);
            // A count of 0 means the printers table is empty, the only case in which PrinterAdd
            // opens; otherwise a toast in loadedLang is shown instead.
            if(sp_csr.getCount()==0){
                Intent myintent = new Intent(this, PrinterAdd.class);
                startActivity(myintent);
            }else
            {
                if(loadedLang.equals("mmz"))
                {
                    Toast.makeText(this, "\u101c\u1000\u1039\u101b\u103d\u102d \u101b\u103d\u102d\u1031\u1014\u1031\u101e\u102c Printer \u1000\u102d\u102f\u103b\u1016\u1010\u1039\u103b\u1015\u102e\u1038\u1019\u103d\u101e\u102c \u1010\u103b\u1001\u102c\u1038 Printer \u1000\u102d\u102f\u1011\u1015\u1039\u1011\u100a\u1039\u1037\u101c\u102d\u102f\u1094\u101b\u1015\u102b\u1019\u100a\u1039\u104b", Toast.LENGTH_LONG).show();
                }else if(loadedLang.equals("mmu"))
                {
                    Toast.makeText(this, "\u101c\u1000\u103a\u101b\u103e\u102d \u101b\u103e\u102d\u1014\u1031\u101e\u1031\u102c Printer \u1000\u102d\u102f\u1016\u103c\u1010\u103a\u1015\u103c\u102e\u1038\u1019\u103e\u101e\u102c \u1010\u1001\u103c\u102c\u1038 Printer \u1000\u102d\u102f\u1011\u1015\u103a\u1011\u100a\u1037\u103a\u101c\u102d\u102f\u1037\u101b\u1015\u102b\u1019\u100a\u103a\u104b", Toast.LENGTH_LONG).show();
                }else
                {
                    Toast.makeText(this, "Please delete existing printer first before add new printer!", Toast.LENGTH_LONG).show();
                }
            }
            sp_csr.close();
            sp_db.close();

        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    /**
     * Draws one printer_list_cell per Printlistobj; count and items come straight from
     * originalList, the list passed to the constructor.
     */
    class PrinterListAdapter extends ArrayAdapter<Printlistobj> {
        private Context mContext;
        private int mResource;
        ArrayList<Printlistobj> originalList;
        ArrayList<Printlistobj> filteredList;

        public PrinterListAdapter(Context context, int resource, ArrayList<Printlistobj> objects) {
            super(context, resource, objects);
            mContext = context;
            mResource = resource;
            this.originalList = objects;
            this.filteredList = originalList;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

            String printerName = getItem(position).getPrinterName();
            String seriesName = getItem(position).getPrinterSeriesName();
            Printlistobj celprinter = new Printlistobj(printerName,seriesName);

            ViewHolder holder;
            // A recycled row already carries its ViewHolder in its tag, so findViewById runs only
            // when a new row is inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(mResource, parent, false);

                holder = new ViewHolder();

                holder.printerName = (TextView) convertView.findViewById(R.id.printerNameLabel);
                holder.printerSeriesName = (TextView) convertView.findViewById(R.id.printerSeriesLabel);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.printerName.setText(printerName);
            holder.printerSeriesName.setText(seriesName);

            return convertView;
        }

        @Override
        public int getCount() {
            return originalList.size();
        }

        @Override
        public Printlistobj getItem(int position) {
            return originalList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Printlistobj does not override equals, so indexOf matches by identity and returns
            // the position itself, e.g. 2 for position 2; if the same object sat in the list
            // twice, its first index would be returned.
            return originalList.indexOf(getItem(position));
        }

        //IDs
        class ViewHolder {
            TextView printerName;
            TextView printerSeriesName;
        }
    }


}

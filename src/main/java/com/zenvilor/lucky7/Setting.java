/*
 * Shows a settings menu fragment of four rows, each an icon and a title, and opens the matching
 * activity when a row is tapped. onCreateView inflates the layout, attaches CustomAdapter and the
 * click listener, then reads the language from pos_language to choose titleArray and the activity
 * title font. The adapter reads titleArray and loadedLang each time it draws a row, so both are
 * assigned in onCreateView before it returns.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class Setting extends Fragment {

    ListView list_view;
    View myView;

    /**
     * Row order here, in titleArray and in the click listener's position checks must stay aligned;
     * getCount uses this array's length, so titleArray needs at least as many entries.
     */
    int[] iconsArray = {
            R.drawable.setting_icon,R.drawable.setting_icon,R.drawable.new_language_icon_1,R.drawable.printer_icon
    };

    String[] titleArray;
    String loadedLang;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.setting_layout, container, false);
        list_view = (ListView)myView.findViewById(R.id.listViewLabel);
        CustomAdapter adapter = new CustomAdapter();
        list_view.setAdapter(adapter);
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Position 0 opens General, 1 ChangePassword, 2 Languages and 3 Printers; any
                // other position does nothing.
                if(position == 0){
                    goGeneral();
                }else if(position == 1){
                    goChangePassword();
                }else if(position == 2){
                    goLanguages();
                }else if(position == 3){
                    goPrinters();
                }
            }
        });

        //Get Pos_Language
        loadedLang = "eng";
        SQLiteDatabase posdatabase = null;
        try{
            posdatabase = getActivity().openOrCreateDatabase("Bzluckda", Context.MODE_PRIVATE, null);
            Cursor posSet = posdatabase.rawQuery("SELECT * FROM pos_language",null);
            int posCount = posSet.getCount();
            if(posCount > 0) {
                if (posSet.moveToFirst()) {
                    do {
                        loadedLang = posSet.getString(0);
                    } while(posSet.moveToNext());
                }
            }
            posSet.close();
            posdatabase.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (posdatabase != null) posdatabase.close();
        }

        // Each language sets the row titles and the activity title together, using the font asset
        // for that language code; the fourth title stays "Printers" in every branch.
        if(loadedLang.equals("mmz")) {
            titleArray = new String[]{"\u1021\u1031\u1011\u103c\u1031\u1011\u103c", "\u1021\u1031\u1000\u102c\u1004\u1039\u1037\u104f\u101c\u103a\u103d\u1033\u102d\u1094\u101d\u103d\u1000\u1039", "\u1018\u102c\u101e\u102c\u1005\u1000\u102c\u1038", "Printers"};
            Typeface fontZ = Typeface.createFromAsset(getActivity().getAssets(),"zawgyi_one.ttf");
            SpannableString spannableStringZ = new SpannableString("\u1021\u1031\u1011\u103c\u1031\u1011\u103c\u1000\u102d\u102f\u103b\u1015\u1033\u103b\u1015\u1004\u1039\u1019\u100a\u1039");
            spannableStringZ.setSpan(new CustomTypefaceSpan("", fontZ), 0, spannableStringZ.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            getActivity().setTitle(spannableStringZ);
        }else if(loadedLang.equals("mmu")){
            titleArray = new String[]{"\u1021\u1011\u103d\u1031\u1011\u103d\u1031", "\u1021\u1000\u1031\u102c\u1004\u1037\u103a\u104f\u101c\u103b\u103e\u102d\u102f\u1037\u101d\u103e\u1000\u103a", "\u1018\u102c\u101e\u102c\u1005\u1000\u102c\u1038", "Printers"};
            Typeface fontU = Typeface.createFromAsset(getActivity().getAssets(),"pyidaungsu.ttf");
            SpannableString spannableStringU = new SpannableString("\u1021\u1011\u103d\u1031\u1011\u103d\u1031\u1000\u102d\u102f\u1015\u103c\u102f\u1015\u103c\u1004\u103a\u1019\u100a\u103a");
            spannableStringU.setSpan(new CustomTypefaceSpan("", fontU), 0, spannableStringU.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            getActivity().setTitle(spannableStringU);
        }else{
            titleArray = new String[]{"General", "Change Password", "Languages","Printers"};
            Typeface fontOther = Typeface.createFromAsset(getActivity().getAssets(),"archivo_narrow.ttf");
            SpannableString spannableStringOther = new SpannableString("Setting");
            spannableStringOther.setSpan(new CustomTypefaceSpan("", fontOther), 0, spannableStringOther.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            getActivity().setTitle(spannableStringOther);
        }

        return myView;
    }


    public void goGeneral(){
        Intent intent = new Intent(getActivity(), General.class);
        startActivity(intent);
    }
    public void goChangePassword(){
        Intent intent = new Intent(getContext(), ChangePassword.class);
        startActivity(intent);
    }

    public void goLanguages(){
        Intent intent = new Intent(getActivity(), Languages.class);
        startActivity(intent);
    }
    public void goPrinters(){
        Intent intent = new Intent(getActivity(), Printers.class);
        startActivity(intent);
    }


    // adapter class
    class CustomAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Row count follows iconsArray, so adding an icon without a matching title would index
            // past the end of titleArray.
            return iconsArray.length;
        }

        @Override
        public Object getItem(int i) {
            // No item objects or ids are supplied; the click listener works from the position
            // alone.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // Each call inflates a fresh row and ignores the recycled view passed in.
            View v = getLayoutInflater().inflate(R.layout.setting_cell_layout, null);

            ImageView listIcon = (ImageView)v.findViewById(R.id.listIcon);
            TextView printerNameLabel = (TextView)v.findViewById(R.id.printerNameLabel);

            listIcon.setImageResource(iconsArray[i]);
            printerNameLabel.setText(titleArray[i]);

            // Row text uses the same language-to-font choice as the title, and the asset is loaded
            // again for every row drawn.
            if(loadedLang.equals("mmz")) {
                Typeface fontZ = Typeface.createFromAsset(getActivity().getAssets(), "zawgyi_one.ttf");
                printerNameLabel.setTypeface(fontZ);
            }else if(loadedLang.equals("mmu")) {
                Typeface fontU = Typeface.createFromAsset(getActivity().getAssets(), "pyidaungsu.ttf");
                printerNameLabel.setTypeface(fontU);
            }else{
                Typeface fontOther = Typeface.createFromAsset(getActivity().getAssets(), "archivo_narrow.ttf");
                printerNameLabel.setTypeface(fontOther);
            }
            return v;
        }
    }

}

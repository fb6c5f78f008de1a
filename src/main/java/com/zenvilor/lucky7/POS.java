/*
 * Hosts the main screen: a toolbar, a left navigation drawer and a content_frame that shows one
 * fragment at a time. onCreate wires the drawer toggle and shows the Sell fragment. It then reads
 * the language code from pos_language and the merchant's session row, both from the local SQLite
 * database Bzluckda. Those two values fill the drawer header with the name, the two limits and a
 * currency word, decide whether the wallet item is visible, and pick the menu titles and the asset
 * font used to draw them. onNavigationItemSelected swaps the fragment for each drawer item and
 * then closes the drawer.
 */
package com.zenvilor.lucky7;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

/**
 * The activity is its own drawer item listener, so user clicks and the startup selection in
 * onCreate both run through onNavigationItemSelected.
 */
public class POS extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);

        // The toggle ties the toolbar's home button to the drawer; syncState after
        // addDrawerListener makes the icon match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);

        // setCheckedItem only highlights Sell and does not fire the listener, so the listener is
        // called directly to put the Sell fragment in content_frame; this runs on every onCreate,
        // so a recreated activity also starts again on a new Sell fragment.
        navigationView.setCheckedItem(R.id.nav_sell_layout);
        onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_sell_layout));

        //Load NavHeaderView
        View navheaderview = navigationView.getHeaderView(0);
        // These labels live in the header view at index 0, so they are looked up on that view
        // rather than with the activity's findViewById.
        TextView leftNavNameLabel = (TextView) navheaderview.findViewById(R.id.leftNavNameLabel);
        TextView leftNavLimitLabel = (TextView) navheaderview.findViewById(R.id.leftNavLimitLabel);
        TextView leftNavSingleLimitLabel = (TextView) navheaderview.findViewById(R.id.leftNavSingleLimitLabel);

        // Defaults to "0" so the wallet item stays hidden when no session row is read; it is
        // assigned before the limits are parsed, so a row whose limits fail to parse still sets
        // it.
        String enablewallet = "0";

        //LoadLocale from DB
        String loadedlang="eng";
        // Every row of pos_language is visited and the last row's first column wins; an empty
        // table or any exception leaves "eng", which selects the English branches below.
        try {
            SQLiteDatabase currentDB = openOrCreateDatabase("Bzluckda", MODE_PRIVATE, null);
            Cursor languagecsr = currentDB.rawQuery("SELECT * FROM pos_language", null);
            if(languagecsr.getCount()>0)
            {
                if(languagecsr.moveToFirst()){
                    do{
                        loadedlang=languagecsr.getString(0);
                    }while(languagecsr.moveToNext());
                }
            }
            languagecsr.close();
            currentDB.close();
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }

        //LoadSession Info
        SQLiteDatabase sessionDB = null;
        Cursor sessionCsr = null;
        try {
            // The session table comes from the same database; each row overwrites the header
            // labels, so when there are several rows the last one is what stays on screen.
            sessionDB = openOrCreateDatabase("Bzluckda", MODE_PRIVATE, null);
            sessionCsr = sessionDB.rawQuery("SELECT * FROM session", null);
            if(sessionCsr.moveToFirst()){
                do{
                    // Columns are read by position (2 name, 7 limit, 10 single limit, 15 wallet
                    // flag, 16 currency choice), so the session table's column order has to stay
                    // as it is.
                    String merchantname = sessionCsr.getString(2);
                    String merchantlimit = sessionCsr.getString(7);
                    String merchantSingleLimit = sessionCsr.getString(10);
                    enablewallet = sessionCsr.getString(15);
                    String currencyLocLang=sessionCsr.getString(16);

                    leftNavNameLabel.setText(merchantname);

                    // Double.parseDouble throws on a null or non-numeric limit; the catch below
                    // then leaves both limit labels with their layout text, while the name set
                    // just above stays, and closes the cursor and database.
                    Double limitdouble = Double.parseDouble(merchantlimit);
                    Double singleLimitDouble = Double.parseDouble(merchantSingleLimit);
                    // Stays empty when the currency flag is neither "0" nor "1", so the limit text
                    // then ends with the number followed by a single space.
                    String currencyName="";
                    //0=kyat,1=unit
                    if(currencyLocLang.equals("0"))
                    {
                        // The currency word follows the loaded language; any language other than
                        // mmz or mmu falls back to the English words.
                        if(loadedlang.equals("mmz"))
                        {
                            currencyName="\u1000\u103a\u1015\u1039";
                        }else if(loadedlang.equals("mmu"))
                        {
                            currencyName="\u1000\u103b\u1015\u103a";
                        }else
                        {
                            currencyName="Kyat";
                        }
                    }else if(currencyLocLang.equals("1"))
                    {
                        if(loadedlang.equals("mmz"))
                        {
                            currencyName="\u101a\u1030\u1014\u1005\u1039";
                        }else if(loadedlang.equals("mmu"))
                        {
                            currencyName="\u101a\u1030\u1014\u1005\u103a";
                        }else
                        {
                            currencyName="Unit";
                        }
                    }

                    if(loadedlang.equals("mmz"))
                    {
                        leftNavLimitLabel.setText("\u1031\u1002\u102b\u1004\u1039\u1038\u1001\u103a\u102d\u1033\u1038  "+ String.format("%,.0f", limitdouble)+" "+currencyName);
                        leftNavSingleLimitLabel.setText("\u1010\u1000\u103c\u1000\u1039\u1031\u1002\u102b\u1004\u1039\u1038\u1001\u103a\u102d\u1033\u1038 "+String.format("%,.0f", singleLimitDouble)+" "+currencyName);
                    }else if(loadedlang.equals("mmu"))
                    {
                        leftNavLimitLabel.setText("\u1002\u1031\u102b\u1004\u103a\u1038\u1001\u103b\u102d\u102f\u1038  "+ String.format("%,.0f", limitdouble)+" "+currencyName);
                        leftNavSingleLimitLabel.setText("\u1010\u1000\u103d\u1000\u103a\u1002\u1031\u102b\u1004\u103a\u1038\u1001\u103b\u102d\u102f\u1038 "+String.format("%,.0f", singleLimitDouble)+" "+currencyName);
                    }else
                    {
                        // For a limit of 1234567.6 and currency flag "0" this gives "Maximum
                        // Limit: 1,234,568 Kyat"; %,.0f rounds half up to a whole number and
                        // groups digits with the default locale's separator.
                        leftNavLimitLabel.setText("Maximum Limit: "+ String.format("%,.0f", limitdouble)+" "+currencyName);
                        leftNavSingleLimitLabel.setText("Single Limit: "+String.format("%,.0f", singleLimitDouble)+" "+currencyName);
                    }
                }while(sessionCsr.moveToNext());
            }

            sessionCsr.close();
            sessionDB.close();
        }catch(Exception ex)
        {
            ex.printStackTrace();
            if (sessionCsr != null) {
                sessionCsr.close();
            }
            if (sessionDB != null) {
                sessionDB.close();
            }
        }

        // Menu items are fetched by id only after both database reads, because their titles and
        // the wallet item's visibility depend on loadedlang and enablewallet.
        Menu leftmenu = navigationView.getMenu();
        MenuItem leftnavsell = leftmenu.findItem(R.id.nav_sell_layout);
        MenuItem leftnavreceipt = leftmenu.findItem(R.id.nav_receipt_layout);
        MenuItem leftnavsetting = leftmenu.findItem(R.id.nav_setting_layout);
        MenuItem leftnavlogout = leftmenu.findItem(R.id.nav_logout_layout);

        MenuItem leftnavreport = leftmenu.findItem(R.id.nav_report_layout);
        MenuItem leftnavwreport = leftmenu.findItem(R.id.nav_weekly_report_layout);
        MenuItem leftnavhelp = leftmenu.findItem(R.id.nav_help_layout);
        MenuItem leftnavwallet = leftmenu.findItem(R.id.nav_wallet_layout);

        // Only the exact string "1" shows the wallet item; "0", any other value or no session row
        // hides it.
        if(enablewallet.equals("1"))
        {
            leftnavwallet.setVisible(true);
        }else
        {
            leftnavwallet.setVisible(false);
        }

        // Each language branch sets all titles first and wraps them in the matching font
        // afterwards; the apply helpers read the current title, so running them before setTitle
        // would leave the new titles without the font.
        if(loadedlang.equals("mmz"))
        {
            //Language
            leftnavsell.setTitle("\u1031\u101b\u102c\u1004\u1039\u1038\u1001\u103a\u1019\u100a\u1039");
            leftnavreceipt.setTitle("\u1031\u1018\u102c\u1000\u1039\u1001\u103a\u102c\u1019\u103a\u102c\u1038");
            leftnavsetting.setTitle("\u1021\u1031\u1011\u103c\u1031\u1011\u103c\u1000\u102d\u102f\u103b\u1015\u1033\u103b\u1015\u1004\u1039\u1019\u100a\u1039");
            leftnavlogout.setTitle("\u1021\u1031\u1000\u102c\u1004\u1039\u1037\u1019\u103d \u1011\u103c\u1000\u1039\u1019\u100a\u1039");
            leftnavreport.setTitle("\u1019\u1014\u1000\u1039/\u100a \u1005\u102c\u101b\u1004\u1039\u1038");
            leftnavwreport.setTitle("\u1021\u1015\u1010\u1039\u1005\u1025\u1039 \u1005\u102c\u101b\u1004\u1039\u1038");
            leftnavhelp.setTitle("\u1021\u1000\u1030\u1021\u100a\u102e");
            leftnavwallet.setTitle("\u1015\u102d\u102f\u1000\u1039\u1006\u1036\u1021\u102d\u1010\u1039");

            applyMMZFontToMenuItem(leftnavsell);
            applyMMZFontToMenuItem(leftnavreceipt);
            applyMMZFontToMenuItem(leftnavsetting);
            applyMMZFontToMenuItem(leftnavlogout);
            applyMMZFontToMenuItem(leftnavreport);
            applyMMZFontToMenuItem(leftnavwreport);
            applyMMZFontToMenuItem(leftnavhelp);
            applyMMZFontToMenuItem(leftnavwallet);

            // The two limit labels take the same font as the menu, while the name label keeps the
            // layout's typeface.
            Typeface mfont = Typeface.createFromAsset(getApplicationContext().getAssets(),
                    "zawgyi_one.ttf");

            leftNavLimitLabel.setTypeface(mfont);
            leftNavSingleLimitLabel.setTypeface(mfont);

        }else if(loadedlang.equals("mmu"))
        {
            //Language
            leftnavsell.setTitle("\u101b\u1031\u102c\u1004\u103a\u1038\u1001\u103b\u1019\u100a\u103a");
            leftnavreceipt.setTitle("\u1018\u1031\u102c\u1000\u103a\u1001\u103b\u102c\u1019\u103b\u102c\u1038");
            leftnavsetting.setTitle("\u1021\u1011\u103d\u1031\u1011\u103d\u1031\u1015\u103c\u102f\u1015\u103c\u1004\u103a\u1019\u100a\u103a");
            leftnavlogout.setTitle("\u1021\u1000\u1031\u102c\u1004\u1037\u103a\u1019\u103e\u1011\u103d\u1000\u103a\u1019\u100a\u103a");
            leftnavreport.setTitle("\u1019\u1014\u1000\u103a/\u100a \u1005\u102c\u101b\u1004\u103a\u1038");
            leftnavwreport.setTitle("\u1021\u1015\u1010\u103a\u1005\u1009\u103a \u1005\u102c\u101b\u1004\u103a\u1038");
            leftnavhelp.setTitle("\u1021\u1000\u1030\u1021\u100a\u102e");
            leftnavwallet.setTitle("\u1015\u102d\u102f\u1000\u103a\u1006\u1036\u1021\u102d\u1010\u103a");

            applyMMUFontToMenuItem(leftnavsell);
            applyMMUFontToMenuItem(leftnavreceipt);
            applyMMUFontToMenuItem(leftnavsetting);
            applyMMUFontToMenuItem(leftnavlogout);
            applyMMUFontToMenuItem(leftnavreport);
            applyMMUFontToMenuItem(leftnavwreport);
            applyMMUFontToMenuItem(leftnavhelp);
            applyMMUFontToMenuItem(leftnavwallet);

            Typeface mfont = Typeface.createFromAsset(getApplicationContext().getAssets(),
                    "pyidaungsu.ttf");

            leftNavLimitLabel.setTypeface(mfont);
            leftNavSingleLimitLabel.setTypeface(mfont);
        }else
        {
            //Language
            leftnavsell.setTitle("Sell");
            leftnavreceipt.setTitle("Receipts");
            leftnavsetting.setTitle("Setting");
            leftnavlogout.setTitle("Log Out");
            leftnavreport.setTitle("AM/PM Report");
            leftnavwreport.setTitle("Weekly Report");
            leftnavhelp.setTitle("Help");
            leftnavwallet.setTitle("Wallet");

            applyENGFontToMenuItem(leftnavsell);
            applyENGFontToMenuItem(leftnavreceipt);
            applyENGFontToMenuItem(leftnavsetting);
            applyENGFontToMenuItem(leftnavlogout);
            applyENGFontToMenuItem(leftnavreport);
            applyENGFontToMenuItem(leftnavwreport);
            applyENGFontToMenuItem(leftnavhelp);
            applyENGFontToMenuItem(leftnavwallet);

            Typeface mfont = Typeface.createFromAsset(getApplicationContext().getAssets(),
                    "archivo_narrow.ttf");

            leftNavLimitLabel.setTypeface(mfont);
            leftNavSingleLimitLabel.setTypeface(mfont);
        }

    }

    /**
     * Wraps the item's current title in a SpannableString whose CustomTypefaceSpan covers every
     * character from 0 to its length, so the menu draws the whole title in zawgyi_one.ttf; the
     * font is loaded from assets again on each call.
     */
    private void applyMMZFontToMenuItem(MenuItem mi) {
        Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(),
                "zawgyi_one.ttf");
        SpannableString mNewTitle = new SpannableString(mi.getTitle());
        mNewTitle.setSpan(new CustomTypefaceSpan("" , font) , 0 , mNewTitle.length() ,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(mNewTitle);
    }

    /**
     * Same steps as applyMMZFontToMenuItem, with pyidaungsu.ttf as the font.
     */
    private void applyMMUFontToMenuItem(MenuItem mi) {
        Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(),
                "pyidaungsu.ttf");
        SpannableString mNewTitle = new SpannableString(mi.getTitle());
        mNewTitle.setSpan(new CustomTypefaceSpan("" , font) , 0 , mNewTitle.length() ,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(mNewTitle);
    }

    /**
     * Same steps as applyMMZFontToMenuItem, with archivo_narrow.ttf as the font.
     */
    private void applyENGFontToMenuItem(MenuItem mi) {
        Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(),
                "archivo_narrow.ttf");
        SpannableString mNewTitle = new SpannableString(mi.getTitle());
        mNewTitle.setSpan(new CustomTypefaceSpan("" , font) , 0 , mNewTitle.length() ,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(mNewTitle);
    }

    @Override
    public void onBackPressed() {
        // Back only closes the drawer; it never leaves the activity
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * Returns true without inflating a menu resource, so this activity adds no options items of
     * its own.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * action_settings is consumed with no action taken; every other id is passed to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each known id replaces whatever is in content_frame with a new fragment instance, so the
     * previous fragment's state is not kept. An unknown id changes nothing, but the drawer still
     * closes and returning true leaves the item shown as selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        FragmentManager manager = getSupportFragmentManager();
        //Sell,Receipt,Setting,Report,WeeklyReport,Help,Log Out,Wallet

        if (id == R.id.nav_sell_layout) {
            // replace removes the current fragment from content_frame before adding the new one,
            // and no branch adds the transaction to the back stack.
            manager.beginTransaction().replace(
                    R.id.content_frame,
                    new Sell()
            ).commit();
        } else if (id == R.id.nav_receipt_layout) {
            manager.beginTransaction().replace(
                    R.id.content_frame,
                    new Receipt()
            ).commit();
        } else if (id == R.id.nav_setting_layout) {
            manager.beginTransaction().replace(
                    R.id.content_frame,
                    new Setting()
            ).commit();
        } else if (id == R.id.nav_logout_layout) {
            // Log out is shown as a fragment in the same frame, like the other items; this method
            // does not end the activity.
            manager.beginTransaction().replace(
                    R.id.content_frame,
                    new Logout()
            ).commit();
        } else if (id == R.id.nav_report_layout) {
            manager.beginTransaction().replace(
                    R.id.content_frame,
                    new Report()
            ).commit();
        } else if (id == R.id.nav_weekly_report_layout) {
            manager.beginTransaction().replace(
                    R.id.content_frame,
                    new WeeklyReport()
            ).commit();
        } else if (id == R.id.nav_help_layout) {
            manager.beginTransaction().replace(
                    R.id.content_frame,
                    new Help()
            ).commit();
        } else if (id == R.id.nav_wallet_layout) {
            manager.beginTransaction().replace(
                    R.id.content_frame,
                    new Wallet()
            ).commit();
        }

        // The drawer closes after every selection, including the startup call from onCreate, when
        // it is already closed.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}

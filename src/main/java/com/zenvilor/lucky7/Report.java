/*
 * Builds one member's report for a selected date and AM/PM period from a local SQLite database,
 * then shows it in a single fragment view. onCreateView first reads the session row for the
 * member's ids, lock times and amount mode, then reads the selected date and period and that
 * draw's two rates. Next it sums the member's active order amounts and the amounts bet on that
 * draw's lucky number. From those sums it derives a commission and a final amount. Last, it picks
 * fonts and title texts from a stored language code.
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

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Its fields carry values between the steps of one onCreateView call, and each call resets them
 * before reading the database.
 */
public class Report extends Fragment {
    String loadedLang;
    View myView;
    String memAgentId, memberId, adminId, agentId;
    /**
     * sessPlayKU holds the session's amount mode. When it is "1", every order amount is divided by
     * 100 before summing.
     */
    String sessSelDate, sessSelPeriod, luckyNumber, amCommi, pmCommi, amLockTime, pmLockTime, sessPlayKU;
    TextView luckyNumberTitleLabel, luckyNumberLabel, soldDateAmPmLabel, soldLockTimeLabel, totalTitleLabel, totalAmtLabel, prizeTitleLabel, prizeAmtLabel, commiTitleLabel, commiAmtLabel, finalTitleLabel, finalAmtLabel;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.activity_report, container, false);
        // finalAmount has no default because it is only assigned once every sum is known.
        Double commission, prizeBet, finalAmount, totalAmount;
        sessPlayKU = "";
        //create TextViews object for text view activity_report.xml
        luckyNumberTitleLabel = (TextView)myView.findViewById(R.id.luckyNumberTitleLabel);
        luckyNumberLabel = (TextView)myView.findViewById(R.id.luckyNumberLabel);
        soldDateAmPmLabel = (TextView)myView.findViewById(R.id.soldDateAmPmLabel);
        soldLockTimeLabel = (TextView)myView.findViewById(R.id.soldLockTimeLabel);
        totalTitleLabel = (TextView)myView.findViewById(R.id.totalTitleLabel);
        totalAmtLabel = (TextView)myView.findViewById(R.id.totalAmtLabel);
        prizeTitleLabel = (TextView)myView.findViewById(R.id.prizeTitleLabel);
        prizeAmtLabel = (TextView)myView.findViewById(R.id.prizeAmtLabel);
        commiTitleLabel = (TextView)myView.findViewById(R.id.commiTitleLabel);
        commiAmtLabel = (TextView)myView.findViewById(R.id.commiAmtLabel);
        finalTitleLabel = (TextView)myView.findViewById(R.id.finalTitleLabel);
        finalAmtLabel = (TextView)myView.findViewById(R.id.finalAmtLabel);
        sessSelDate = "";
        sessSelPeriod = "";
        amCommi = "0";
        pmCommi = "0";
        amLockTime = "";
        pmLockTime = "";
        adminId = "";
        agentId = "";
        memAgentId = "";
        memberId = "";
        luckyNumber = "";
        totalAmount = 0.00;
        prizeBet = 0.00;
        commission = 0.00;
        // Prize rate and commission rate of the selected date and period
        Double adminPrizeCommi = 0.00, adminAgentCommi = 0.00;
        // US symbols keep the point as the decimal separator, since df's text is parsed back below.
        DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
        // Load session data, then calculate the report for the selected date and period
        SQLiteDatabase sppsDb = null;
        // These are declared outside the try so the catch block can close whichever cursors were
        // opened before a failure.
        Cursor sessionCursor = null, sessionSelCursor = null, selectedPrizeCommiCursor = null, myBetAmtCursor = null, luckyNumberCursor = null, prizeBetCursor = null;
        try {
            // One handle serves all report queries and is closed on both paths, and so is each
            // cursor still open. An exception anywhere jumps to the catch and leaves every later
            // label unset.
            sppsDb = getActivity().openOrCreateDatabase("Bzluckda", Context.MODE_PRIVATE, null);
            // Every session row is read in turn and its values overwrite the previous ones, so the
            // last row wins. Each row also runs the sessionselected query again.
            sessionCursor = sppsDb.rawQuery("SELECT * FROM session", null);
            if (sessionCursor.moveToFirst()) {
                do {
                    // The columns are read by fixed position, so the code depends on the table's
                    // column order and not on column names.
                    amCommi = sessionCursor.getString(13);
                    pmCommi = sessionCursor.getString(14);
                    amLockTime = sessionCursor.getString(11);
                    pmLockTime = sessionCursor.getString(12);
                    adminId = sessionCursor.getString(4);
                    agentId = sessionCursor.getString(5);
                    memAgentId = sessionCursor.getString(6);
                    memberId = sessionCursor.getString(0);
                    sessPlayKU = sessionCursor.getString(16);
                    // GETS SELECTED DATE AND PERIOD DATA
                    sessionSelCursor = sppsDb.rawQuery("SELECT * FROM sessionselected", null);

                    if (sessionSelCursor.moveToFirst()) {
                        do {
                            // As with session, the last sessionselected row decides the date and
                            // period that every later query uses.
                            sessSelDate = sessionSelCursor.getString(0);
                            sessSelPeriod = sessionSelCursor.getString(1);
                            soldDateAmPmLabel.setText("Date: " + sessSelDate + " " + sessSelPeriod.toUpperCase());
                            // A period other than "am" or "pm" leaves the lock-time label as it is
                            // in the layout.
                            if(sessSelPeriod.equals("am")) {
                                // Keeps the first five characters, so "17:30:00" shows as "17:30".
                                // A stored time shorter than five characters throws and jumps to
                                // the catch.
                                soldLockTimeLabel.setText("Lock Time: " + amLockTime.substring(0, 5));
                            }
                            else if(sessSelPeriod.equals("pm")) {
                                soldLockTimeLabel.setText("Lock Time: " + pmLockTime.substring(0, 5));
                            }
                            // The two rates are taken only when exactly one row matches this date
                            // and period. With none or with duplicates, they keep their earlier
                            // value, which starts at 0.
                            selectedPrizeCommiCursor = sppsDb.rawQuery("SELECT * FROM selectedprizecommi WHERE ordered_date = ? AND ordered_period = ?", new String[]{String.valueOf(sessSelDate), String.valueOf(sessSelPeriod)});
                            if(selectedPrizeCommiCursor.getCount() == 1) {
                                if (selectedPrizeCommiCursor.moveToFirst()) {
                                    do {
                                        String pcAmt = selectedPrizeCommiCursor.getString(2);
                                        String acAmt = selectedPrizeCommiCursor.getString(3);
                                        // Column 2 is the prize rate and column 3 is the
                                        // commission rate. A null or non-numeric text makes
                                        // parseDouble throw.
                                        adminPrizeCommi = Double.parseDouble(pcAmt);
                                        adminAgentCommi = Double.parseDouble(acAmt);
                                    } while (selectedPrizeCommiCursor.moveToNext());

                                }
                            }
                            // This cursor is closed on every pass because the next pass replaces
                            // it with a new query.
                            selectedPrizeCommiCursor.close();
                        } while (sessionSelCursor.moveToNext());
                    }
                    sessionSelCursor.close();
                } while (sessionCursor.moveToNext());
            }
            sessionCursor.close();
            // CALCULATE TOTAL AMOUNT
            myBetAmtCursor = sppsDb.rawQuery("SELECT * FROM ps_orders WHERE admin_id = ? AND agent_id = ? AND member_agent_id = ? AND member_id = ? AND ordered_role_id = '4' AND ordered_date = ? AND ordered_period = ? AND status = '1' ", new String[]{String.valueOf(adminId), String.valueOf(agentId), String.valueOf(memAgentId), String.valueOf(memberId), String.valueOf(sessSelDate), String.valueOf(sessSelPeriod)});
            // Reset so the total counts only the rows below.
            totalAmount = 0.00;
            if(myBetAmtCursor.moveToFirst()) {
                do {
                    //set amount label
                    Double odrAmtDbl = Double.parseDouble(myBetAmtCursor.getString(11));
                    // Only positive amounts are scaled. The result goes through df to round it to
                    // two decimals, so 1255 becomes 12.55, while 0 or a negative amount is added
                    // unchanged.
                    if((sessPlayKU.equals("1")) && odrAmtDbl > 0.00) {
                        odrAmtDbl = Double.parseDouble(df.format(odrAmtDbl / 100));
                    }
                    totalAmount += odrAmtDbl;
                } while (myBetAmtCursor.moveToNext());
            }
            myBetAmtCursor.close();
            // GETS LUCKY NUMBER DATA
            luckyNumberCursor = sppsDb.rawQuery("SELECT * FROM lucky_numbers WHERE date= ? AND period = ?", new String[]{String.valueOf(sessSelDate), String.valueOf(sessSelPeriod)});
            prizeBet = 0.00;
            // Exactly one lucky-number row is needed. Otherwise the label shows "-" and prizeBet
            // stays 0.
            if(luckyNumberCursor.getCount() == 1) {
                if (luckyNumberCursor.moveToFirst()) {
                    do {
                        luckyNumber = luckyNumberCursor.getString(2);
                        luckyNumberLabel.setText(luckyNumber);
                        // Finds the member's order items whose product_code equals the drawn
                        // number, so prizeBet is the amount this member staked on the winning
                        // number.
                        prizeBetCursor = sppsDb.rawQuery("SELECT * FROM ps_orders_items WHERE product_code = ? AND ordered_date = ? AND ordered_period = ? AND admin_id = ? AND agent_id = ? AND member_agent_id = ? AND member_id = ? AND ordered_role_id = '4' ", new String[]{String.valueOf(luckyNumber), String.valueOf(sessSelDate), String.valueOf(sessSelPeriod), String.valueOf(adminId), String.valueOf(agentId), String.valueOf(memAgentId), String.valueOf(memberId)});
                        if(prizeBetCursor.getCount() > 0) {
                            if (prizeBetCursor.moveToFirst()) {
                                do {
                                    // Column 4 holds the item amount. It goes through the same
                                    // divide-by-100 rule as the order totals.
                                    Double odrAmtDbl2 = Double.parseDouble(prizeBetCursor.getString(4));
                                    if((sessPlayKU.equals("1")) && odrAmtDbl2 > 0.00) {
                                        odrAmtDbl2 = Double.parseDouble(df.format(odrAmtDbl2 / 100));
                                    }
                                    prizeBet += odrAmtDbl2;
                                } while (prizeBetCursor.moveToNext());

                            }
                        }
                        prizeBetCursor.close();
                    } while (luckyNumberCursor.moveToNext());
                }
            } else {
                luckyNumberLabel.setText("-");
            }
            luckyNumberCursor.close();
            // calculate commission & final amount
            commission = ((totalAmount * (adminAgentCommi / 100)));
            Double prizePayout = 0.00;
            if(prizeBet > 0) {
                // The prize rate multiplies the winning stake directly and is not divided by 100.
                // A prizeBet of 100 at 80 gives 8000, so with the figures above the final amount
                // is 10000 − 500 − 8000 = 1500.
                prizePayout = (prizeBet * adminPrizeCommi);
            }
            finalAmount = ((totalAmount - commission) - (prizePayout));
            // "%,.0f" groups thousands and rounds to whole units, so 12345.6 shows as "12,346".
            // The separators follow the device's default locale.
            totalAmtLabel.setText(String.format("%,.0f", totalAmount));
            prizeAmtLabel.setText(String.format("%,.0f", prizeBet));
            commiAmtLabel.setText(String.format("%,.0f", commission));
            finalAmtLabel.setText(String.format("%,.0f", finalAmount));
            // This is the success-path close. The catch block closes the handle on the failure
            // path.
            sppsDb.close();
        }
        catch (Exception err) {
            err.printStackTrace();
            // Any cursor that was opened and not yet closed is closed here. Labels set before the
            // failure keep their text.
            for (Cursor cursor : new Cursor[]{sessionCursor, sessionSelCursor, selectedPrizeCommiCursor, myBetAmtCursor, luckyNumberCursor, prizeBetCursor}) {
                if (cursor != null && !cursor.isClosed()) cursor.close();
            }
            if (sppsDb != null) sppsDb.close();
        }
        // Load saved language
        loadedLang = "eng";
        SQLiteDatabase langDb = null;
        try {
            langDb = getActivity().openOrCreateDatabase("Bzluckda", Context.MODE_PRIVATE, null);
            // The last row's first column decides the language.
            Cursor lang_Cursor = langDb.rawQuery("SELECT * FROM pos_language", null);
            if (lang_Cursor.getCount() > 0) {
                if (lang_Cursor.moveToFirst()) {
                    do {
                        loadedLang = lang_Cursor.getString(0);
                    } while (lang_Cursor.moveToNext());
                }
            }
            lang_Cursor.close();
            langDb.close();
        } catch (Exception error) {
            error.printStackTrace();
            if (langDb != null) langDb.close();
        }
        // Check language and change language
        if(loadedLang.equals("mmz")) {
            // TITLE BAR
            Typeface zFont = Typeface.createFromAsset(getActivity().getAssets(), "zawgyi_one.ttf");
            SpannableString sTitleMyanmar = new SpannableString("\u1019\u1014\u1000\u1039/\u100a \u1005\u102c\u101b\u1004\u1039\u1038");
            // The span covers the title from index 0 to its full length, so the whole title
            // carries the chosen font.
            sTitleMyanmar.setSpan(new CustomTypefaceSpan("", zFont), 0, sTitleMyanmar.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            getActivity().setTitle(sTitleMyanmar);
            // Only the four title labels get the font. The amount labels keep the typeface set by
            // the layout.
            totalTitleLabel.setTypeface(zFont);
            prizeTitleLabel.setTypeface(zFont);
            commiTitleLabel.setTypeface(zFont);
            finalTitleLabel.setTypeface(zFont);
            totalTitleLabel.setText("\u1021\u1010\u1004\u1039\u1005\u102f\u1005\u102f\u1031\u1015\u102b\u1004\u1039\u1038 : ");
            prizeTitleLabel.setText("\u1021\u1011\u102d : ");
            // Shows the commission rate, with up to two decimals, inside the title. It is 0 when
            // no unique rate row was found.
            commiTitleLabel.setText("\u1031\u1000\u102c\u1039\u1019\u101b\u103d\u1004\u1039 (" + new DecimalFormat("#,##0.##").format(adminAgentCommi) + "%) : ");
            finalTitleLabel.setText("\u1021\u1001\u103a\u1033\u1015\u1039 : ");
        } else if(loadedLang.equals("mmu")) {
            // TITLE BAR
            Typeface uFont = Typeface.createFromAsset(getActivity().getAssets(), "pyidaungsu.ttf");
            SpannableString sTitleMyanmar = new SpannableString("\u1019\u1014\u1000\u103a/\u100a \u1005\u102c\u101b\u1004\u103a\u1038");
            sTitleMyanmar.setSpan(new CustomTypefaceSpan("", uFont), 0, sTitleMyanmar.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            getActivity().setTitle(sTitleMyanmar);
            totalTitleLabel.setTypeface(uFont);
            prizeTitleLabel.setTypeface(uFont);
            commiTitleLabel.setTypeface(uFont);
            finalTitleLabel.setTypeface(uFont);
            totalTitleLabel.setText("\u1021\u1010\u1004\u103a\u1005\u102f\u1005\u102f\u1015\u1031\u102b\u1004\u103a\u1038 : ");
            prizeTitleLabel.setText("\u1021\u1011\u102d : ");
            // The rate uses the same "#,##0.##" pattern as the other two branches.
            commiTitleLabel.setText("\u1000\u1031\u102c\u103a\u1019\u101b\u103e\u1004\u103a (" + new DecimalFormat("#,##0.##").format(adminAgentCommi) + "%) : ");
            finalTitleLabel.setText("\u1021\u1001\u103b\u102f\u1015\u103a : ");
        } else {
            // TITLE BAR
            Typeface eFont = Typeface.createFromAsset(getActivity().getAssets(), "archivo_narrow.ttf");
            SpannableString sTitleEnglish = new SpannableString("AM/PM Report");
            sTitleEnglish.setSpan(new CustomTypefaceSpan("", eFont), 0, sTitleEnglish.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            getActivity().setTitle(sTitleEnglish);
            totalTitleLabel.setTypeface(eFont);
            prizeTitleLabel.setTypeface(eFont);
            commiTitleLabel.setTypeface(eFont);
            finalTitleLabel.setTypeface(eFont);
            totalTitleLabel.setText("Total Amount : ");
            prizeTitleLabel.setText("Prize Bet : ");
            // "#,##0.##" drops trailing zeros, so 10 shows as "10", 12.5 as "12.5" and 1234.567 as
            // "1,234.57".
            commiTitleLabel.setText("Commission (" + new DecimalFormat("#,##0.##").format(adminAgentCommi) + "%) : ");
            finalTitleLabel.setText("Final Amount : ");
        }
        // Return our view as created
        return myView;
    }
}

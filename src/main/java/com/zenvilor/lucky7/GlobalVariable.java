/*
 * Process-wide state shared by all activities: a fixed API base URL, one sell-number list returned
 * by reference so every caller edits the same list, and a timer status that starts empty. None of
 * it is stored, so it lasts only while the process lives.
 */
package com.zenvilor.lucky7;

import android.app.Application;

import java.util.ArrayList;

public class GlobalVariable extends Application {
    private String apiUrl = "https://lottery-api.example/113/";
    private ArrayList<SellNumberObj> sellNumberList = new ArrayList<>();
    private String timerStatus ="";

    public String apiUrlData() {
        return apiUrl;
    }
    public ArrayList<SellNumberObj> getSellNumberListData() {
        return sellNumberList;
    }
    public String getTimerStatus() { return timerStatus; }
    public void setTimerStatus(String timerStatus) { this.timerStatus = timerStatus; }
}

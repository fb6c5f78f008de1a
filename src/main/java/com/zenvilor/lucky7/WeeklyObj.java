/*
 * Holds five string values (orderedDate, grandTotal, commiPercent, prizeAmt, finalAmt) set by the
 * constructor and replaceable through setters; nothing is parsed or checked.
 */
package com.zenvilor.lucky7;

public class WeeklyObj {
    String orderedDate, grandTotal, commiPercent, prizeAmt, finalAmt;

    /**
     * Takes the values in field order. Because all five are String, a caller that swaps two
     * arguments gets no compile error.
     */
    public WeeklyObj(String orderedDate, String grandTotal, String commiPercent, String prizeAmt, String finalAmt) {
        this.orderedDate = orderedDate;
        this.grandTotal = grandTotal;
        this.commiPercent = commiPercent;
        this.prizeAmt = prizeAmt;
        this.finalAmt = finalAmt;
    }

    //Setter
    public void setOrderedDate(String orderedDate) { this.orderedDate = orderedDate; }
    public void setGrandTotal(String grandTotal) { this.grandTotal = grandTotal; }
    public void setCommiPercent(String commiPercent) { this.commiPercent = commiPercent; }
    public void setPrizeAmt(String prizeAmt) { this.prizeAmt = prizeAmt; }
    public void setFinalAmt(String finalAmt) { this.finalAmt = finalAmt; }

    //Getter
    public String getOrderedDate() { return orderedDate; }
    public String getGrandTotal() { return grandTotal; }
    public String getCommiPercent() { return commiPercent; }
    public String getPrizeAmt() { return prizeAmt; }
    public String getFinalAmt() { return finalAmt; }
}

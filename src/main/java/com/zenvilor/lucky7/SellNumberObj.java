/*
 * Holds three strings for one sold-number entry: a key, a list text and an amount. The constructor
 * sets all three, and plain getters and setters read and replace them, with no parsing or checks.
 */
package com.zenvilor.lucky7;

public class SellNumberObj {
    String eachNumberKey;
    String eachNumberList;

    public SellNumberObj(String eachNumberKey, String eachNumberList, String eachNumberAmount) {
        this.eachNumberKey = eachNumberKey;
        this.eachNumberList = eachNumberList;
        this.eachNumberAmount = eachNumberAmount;
    }


    /**
     * Although declared after the constructor, this field is set by it just like the other two.
     */
    String eachNumberAmount;

    public void setEachNumberKey(String eachNumberKey) {
        this.eachNumberKey = eachNumberKey;
    }

    public void setEachNumberList(String eachNumberList) {
        this.eachNumberList = eachNumberList;
    }

    public void setEachNumberAmount(String eachNumberAmount) {
        this.eachNumberAmount = eachNumberAmount;
    }
    public String getEachNumberKey() {
        return eachNumberKey;
    }

    public String getEachNumberList() {
        return eachNumberList;
    }

    public String getEachNumberAmount() { return eachNumberAmount; }
}

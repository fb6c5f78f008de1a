/*
 * Holds one receipt detail line as three strings (an id, a description and an amount), with a
 * getter and setter for each. It does no parsing or checking.
 */
package com.zenvilor.lucky7;

public class ReceiptDetailObj {

    String descId;
    String descDesc;
    String descAmount;

    public ReceiptDetailObj(String descId, String descDesc, String descAmount) {
        this.descId = descId;
        this.descDesc = descDesc;
        this.descAmount = descAmount;
    }

    public void setDescId(String descId) {
        this.descId = descId;
    }

    public void setDescDesc(String descDesc) {
        this.descDesc = descDesc;
    }

    public void setDescAmount(String descAmount) {
        this.descAmount = descAmount;
    }

    public String getDescId() {
        return descId;
    }

    public String getDescDesc() {
        return descDesc;
    }

    public String getDescAmount() {
        return descAmount;
    }

}

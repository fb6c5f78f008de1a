/*
 * Holds one receipt row as four strings: order id, order number, amount and date-time text, each
 * with a getter and setter. Receipt builds these with the amount already at two decimals and the
 * date-time on a 12-hour clock. No equals is defined, so list lookups compare objects by identity.
 */
package com.zenvilor.lucky7;

public class ReceiptObj {

    String order_id;
    String order_numb;
    String order_amount;
    String order_dtm;

    public ReceiptObj(String order_id, String order_numb, String order_amount, String order_dtm) {
        this.order_id = order_id;
        this.order_numb = order_numb;
        this.order_amount = order_amount;
        this.order_dtm = order_dtm;
    }

    public void setOrderId(String order_id) {
        this.order_id = order_id;
    }

    public void setOrderNumb(String order_numb) {
        this.order_numb = order_numb;
    }

    public void setOrderAmount(String order_amount) {
        this.order_amount = order_amount;
    }

    public void setOrderDtm(String order_dtm) {
        this.order_dtm = order_dtm;
    }

    public String getOrderId() {
        return order_id;
    }

    public String getOrderNumb() {
        return order_numb;
    }

    public String getOrderAmount() {
        return order_amount;
    }

    public String getOrderDtm() {
        return order_dtm;
    }

}

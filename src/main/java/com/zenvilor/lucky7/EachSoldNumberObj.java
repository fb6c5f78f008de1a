/*
 * Holds one sold-item row as four strings: the order id, the order number, the description text
 * and the amount already formatted with two decimals. EachSoldNumber builds these rows, and its
 * adapter reads them back through the getters.
 */
package com.zenvilor.lucky7;

public class EachSoldNumberObj {
    /**
     * orderItemAmount must stay numeric text, because the adapter parses it with
     * Double.parseDouble before showing it.
     */
    String orderId, orderNumb, orderDesc, orderItemAmount;

    public EachSoldNumberObj(String orderId, String orderNumb, String orderDesc, String orderItemAmount) {
        this.orderId = orderId;
        this.orderNumb = orderNumb;
        this.orderDesc = orderDesc;
        this.orderItemAmount = orderItemAmount;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
    public void setOrderNumb(String orderNumb) {
        this.orderNumb = orderNumb;
    }
    public void setOrderDesc(String orderDesc) {
        this.orderDesc = orderDesc;
    }
    public void setOrderItemAmount(String orderItemAmount) {
        this.orderItemAmount = orderItemAmount;
    }
    public String getOrderId() {
        return orderId;
    }
    public String getOrderNumb() {
        return orderNumb;
    }
    public String getOrderDesc() {
        return orderDesc;
    }
    public String getOrderItemAmount() {
        return orderItemAmount;
    }

}

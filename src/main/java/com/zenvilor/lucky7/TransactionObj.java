/*
 * Holds five text fields for one transaction: id, number, category, timestamp and amount. The
 * constructor fills them, and each field has a getter and a setter. Nothing is parsed or
 * validated, so amounts and timestamps stay as strings.
 */
package com.zenvilor.lucky7;

public class TransactionObj {
    String tranId;
    String tranNumb;
    String tranCategory;
    String tranDtm;
    String tranAmount;

    /**
     * Arguments are stored as given, nulls included, and no field is checked or converted.
     */
    public TransactionObj(String _tranId, String _tranNumb, String
                          _tranCategory, String _tranDtm, String _tranAmount){
        tranId = _tranId;
        tranNumb = _tranNumb;
        tranCategory = _tranCategory;
        tranDtm = _tranDtm;
        tranAmount = _tranAmount;
    }

    public void setTranId(String s){
        tranId = s;
    }
    public void setTranNumb(String s){
        tranNumb = s;
    }
    public void setTranCategory(String s){
        tranCategory = s;
    }
    public void setTranDtm(String s){
        tranDtm = s;
    }
    public void setTranAmount(String s){
        tranAmount = s;
    }

    public String getTranId(){
        return tranId;
    }
    public String getTranNumb(){
        return tranNumb;
    }
    public String getTranCategory(){
        return tranCategory;
    }
    public String getTranDtm(){
        return tranDtm;
    }
    public String getTranAmount(){
        return tranAmount;
    }
}

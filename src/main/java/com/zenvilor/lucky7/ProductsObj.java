/*
 * Holds a product code and an amount, both kept as strings, with getters and setters.
 */
package com.zenvilor.lucky7;

public class ProductsObj {
    /**
     * The constructor takes the code first and the amount second, the reverse of this
     * declaration's order.
     */
    String product_amount,product_code;

    public ProductsObj(String productcode,String amount)
    {
        this.product_code=productcode;
        this.product_amount=amount;
    }

    public void setProductCode(String productcode)
    {
        this.product_code=productcode;
    }

    public void setProductAmount(String amount)
    {
        this.product_amount=amount;
    }

    public String getProductCode()
    {
        return product_code;
    }

    public String getProductAmount()
    {
        return product_amount;
    }
}

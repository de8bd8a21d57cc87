/*
 * Collects order fields through setters and serialises all of them in toJSON. Price, extra and the
 * notify URL have setters but no getters, so the JSON is their only way out.
 */
package com.xxx.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付订单，价格单位为分
 */
public class PayOrder {
    /**
     * Stays 0 when setPrice is never called and is sent as 0.
     */
    private int price;
    private String productID;
    private String productName;
    private String productDesc;
    private String extra;
    private String payNotifyUrl;

    public void setPrice(int price) {
        this.price = price;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setPayNotifyUrl(String payNotifyUrl) {
        this.payNotifyUrl = payNotifyUrl;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // JSONObject.put with a null value removes the key, so string fields left unset are
        // omitted from the JSON rather than sent as null.
        json.put("price", price);
        json.put("productID", productID);
        json.put("productName", productName);
        json.put("productDesc", productDesc);
        json.put("extra", extra);
        json.put("payNotifyUrl", payNotifyUrl);
        return json;
    }
}

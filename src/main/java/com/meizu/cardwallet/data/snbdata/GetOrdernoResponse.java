/*
 * Holds the fields of an order reply: signed data, order number, notify URL and order amount, all
 * strings with plain accessors.
 */
package com.meizu.cardwallet.data.snbdata;

import androidx.annotation.Keep;

@Keep
public class GetOrdernoResponse {
    private String signedData;
    private String snbOrderNo;
    private String notifyUrl;
    /**
     * The amount is kept as text; no numeric parsing happens here.
     */
    private String orderAmount;

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getSnbOrderNo() {
        return snbOrderNo;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(final String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public void setSnbOrderNo(String snbOrderNo) {
        this.snbOrderNo = snbOrderNo;
    }

    /**
     * Returns the value stored by setSignedData.
     */
    public String getSingedData() {
        return signedData;
    }

    public void setSignedData(String signedData) {
        this.signedData = signedData;
    }
}

/*
 * Carries the server's answer to a pay request: the order number, its expiry, the signed data and
 * an error message. needPay tells a caller whether signed data came back to pay with.
 */
package com.meizu.mznfcpay.buscard.model;

import androidx.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

@Keep
public class PayOrderInfo {

    /**
     * Has no SerializedName, so Gson matches it by the key errMsg itself; setErrMsg also lets
     * callers fill it in.
     */
    private String errMsg;

    @SerializedName("order_expire")
    private String orderExpire;

    @SerializedName("sp_order_no")
    private String snbOrderNo;

    @SerializedName("signed_data")
    private String signedData;

    public String getErrMsg() {
        return errMsg;
    }

    public String getSnbOrderNo() {
        return snbOrderNo;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public void setSnbOrderNo(String snbOrderNo) {
        this.snbOrderNo = snbOrderNo;
    }

    public String getSignedData() {
        return signedData;
    }

    public void setSignedData(String signedData) {
        this.signedData = signedData;
    }

    /**
     * True only when signedData is non-empty; null or "" means there is no payment step.
     */
    public boolean needPay() {
        return !TextUtils.isEmpty(signedData);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PayOrderInfo{");
        sb.append(", snbOrderNo='").append(snbOrderNo).append('\'');
        sb.append(", signedData='").append(signedData).append('\'');
        sb.append(", orderExpire='").append(orderExpire).append('\'');
        sb.append('}');
        return sb.toString();
    }
}

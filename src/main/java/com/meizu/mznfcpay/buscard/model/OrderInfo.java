/*
 * Holds one card order as Gson decodes it from its JSON keys, and answers three questions about
 * it: whether its expiry time has passed, whether its status code is one of the unfinished ones,
 * and whether its type marks opening a card. toTradeItem turns it into a TradeItem for a given
 * card number and app name.
 */
package com.meizu.mznfcpay.buscard.model;

import androidx.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.meizu.mznfcpay.trade.model.TradeItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@Keep
public class OrderInfo {
    @SerializedName("sp_order_no")
    public String bizSerialNo;

    @SerializedName("order_status")
    public String orderStatus;

    @SerializedName("order_status_desc")
    public String orderStatusDesc;

    @SerializedName("order_type")
    public int orderType;

    @SerializedName("order_time")
    public String orderTime;

    @SerializedName("order_amount")
    public int orderAmount;

    @SerializedName("order_expire")
    public String orderExpire;

    @SerializedName("payment_channel")
    public String paymentChannel;

    @SerializedName("app_code")
    public String appCode;

    /**
     * Parses orderExpire as "yyyy-MM-dd HH:mm:ss" in the default time zone. The order counts as
     * expired only when that moment is already past; for example, an expiry one second ago gives
     * true. An empty or unparseable value counts as not expired.
     */
    public boolean isExpired() {
        boolean isExpired = false;
        if (!TextUtils.isEmpty(orderExpire)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            try {
                Date expireDate = format.parse(orderExpire);
                long diffTime = expireDate.getTime() - System.currentTimeMillis();
                if (diffTime < 0) {
                    isExpired = true;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return isExpired;
    }

    /**
     * Unfinished means the status is exactly one of the eight listed codes; null or any other
     * value returns false.
     */
    public boolean isUnFinished() {
        return TextUtils.equals(orderStatus, "1001")
                || TextUtils.equals(orderStatus, "1002")
                || TextUtils.equals(orderStatus, "1006")
                || TextUtils.equals(orderStatus, "1007")
                || TextUtils.equals(orderStatus, "1009")
                || TextUtils.equals(orderStatus, "1011")
                || TextUtils.equals(orderStatus, "1013")
                || TextUtils.equals(orderStatus, "1015");
    }

    /**
     * Types 1 and 3 count as opening a card; comparing the decimal text gives the same result as
     * comparing the int with 1 or 3.
     */
    public boolean isOpenCard() {
        return "1".equals(String.valueOf(orderType))
                || "3".equals(String.valueOf(orderType));
    }

    /**
     * Passes the order type as decimal text and the SP order number as the trade's serial; the
     * expiry, status description and channel are not passed.
     */
    public TradeItem toTradeItem(String cardNumber, String appName) {
        return new TradeItem(orderTime, appName, orderAmount, String.valueOf(orderType), bizSerialNo, orderStatus, cardNumber);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("OrderInfo{");
        sb.append("bizSerialNo='").append(bizSerialNo).append('\'');
        sb.append(", orderStatus='").append(orderStatus).append('\'');
        sb.append(", orderStatusDesc='").append(orderStatusDesc).append('\'');
        sb.append(", orderType='").append(orderType).append('\'');
        sb.append(", orderTime='").append(orderTime).append('\'');
        sb.append(", orderAmount='").append(orderAmount).append('\'');
        sb.append(", paymentChannel='").append(paymentChannel).append('\'');
        sb.append(", appCode='").append(appCode).append('\'');
        sb.append('}');
        return sb.toString();
    }
}

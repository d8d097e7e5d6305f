package com.meizu.mznfcpay.trade.model;

import android.content.ContentValues;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * One trade record of a card, as kept in the trade table (trade_time, location, trade_amount,
 * trade_type, order_no, trade_status, card_aid, pay_channel).
 */
public class TradeItem {
    private String tradeTime;
    private String location;
    private int tradeAmount;
    private String tradeType;
    private String orderNo;
    private String tradeStatus;
    private String cardAid;
    /**
     * Not written by toContentValues or to ext_data; it is set only through setCityCode.
     */
    private String cityCode;
    // kept in the ext_data column
    private int cardType = 1;
    private String walletId;
    private String merchantName;
    private String billClassification;
    private String extMessage;
    /**
     * False for a trade built here until setUploaded(true); fromTradeInfo sets it true.
     */
    private boolean uploaded;

    /**
     * For subclasses. Every field stays null, 0 or false, except cardType, which is 1.
     */
    protected TradeItem() {
    }

    /**
     * cardType stays 1 and the ext_data fields stay empty; fromTradeInfo or readExtData fill them.
     */
    public TradeItem(String tradeTime, String location, int tradeAmount, String tradeType,
                     String orderNo, String tradeStatus, String cardAid) {
        this.tradeTime = tradeTime;
        this.location = location;
        this.tradeAmount = tradeAmount;
        this.tradeType = tradeType;
        this.orderNo = orderNo;
        this.tradeStatus = tradeStatus;
        this.cardAid = cardAid;
    }

    public String getTradeTime() {
        return tradeTime;
    }

    public String getLocation() {
        return location;
    }

    public int getTradeAmount() {
        return tradeAmount;
    }

    public String getTradeType() {
        return tradeType;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getTradeStatus() {
        return tradeStatus;
    }

    public String getCardAid() {
        return cardAid;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public int getCardType() {
        return cardType;
    }

    public String getWalletId() {
        return walletId;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getBillClassification() {
        return billClassification;
    }

    public String getExtMessage() {
        return extMessage;
    }

    public void setExtMessage(String extMessage) {
        this.extMessage = extMessage;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    /**
     * A trade from the backend's records; an amount that is not a whole number of cents counts 0.
     */
    public static TradeItem fromTradeInfo(TradeInfoModel info) {
        int amount;
        try {
            // Whole cents only. "1250" gives 1250, while "12.50", null, empty or a value past int
            // range give 0.
            amount = Integer.parseInt(info.amount);
        } catch (NumberFormatException e) {
            amount = 0;
        }
        // An empty orderNo falls back to transactionIdentifier, so the record still has an order
        // number.
        TradeItem item = new TradeItem(info.transactionDate, info.merchantName, amount, info.tradeType,
                TextUtils.isEmpty(info.orderNo) ? info.transactionIdentifier : info.orderNo,
                info.tradeStatus, info.aid);
        try {
            // "60" gives 60, but null, "" or other text keep cardType at 1.
            item.cardType = Integer.parseInt(info.cardType);
        } catch (NumberFormatException e) {
            // keeps the card trade kind
        }
        item.walletId = info.walletId;
        item.merchantName = info.merchantName;
        item.billClassification = info.billClassification;
        item.extMessage = info.extMessage;
        // it came from the server, so the server has it
        item.uploaded = true;
        return item;
    }

    /** Reads the ext_data column's values back; unreadable text leaves them as they are. */
    public void readExtData(String extData) {
        if (TextUtils.isEmpty(extData)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(extData);
            // A missing cardType keeps the current value. The other keys, when missing, reset
            // their fields to null or false.
            cardType = json.optInt("cardType", cardType);
            walletId = json.optString("walletId", null);
            merchantName = json.optString("merchantName", null);
            billClassification = json.optString("billClassification", null);
            extMessage = json.optString("extMessage", null);
            uploaded = json.optBoolean("uploaded", false);
        } catch (Exception e) {
            // not ours
        }
    }

    /**
     * A trade of type 4 or 5 still in status 1006 is one the trade list never shows (the same rule
     * as TradeQuery's selection), so it is not worth storing.
     */
    public boolean isIgnored() {
        // A null type or status is never ignored.
        return ("4".equals(tradeType) || "5".equals(tradeType)) && "1006".equals(tradeStatus);
    }

    /**
     * Row values for the trade table; payChannel is the channel the trade was paid through
     * ("01" bank card, "02" transit card order, ...).
     */
    public ContentValues toContentValues(String payChannel) {
        ContentValues values = new ContentValues();
        values.put("trade_time", tradeTime);
        values.put("location", location);
        values.put("trade_amount", tradeAmount);
        values.put("trade_type", tradeType);
        values.put("order_no", orderNo);
        values.put("trade_status", tradeStatus);
        values.put("card_aid", cardAid);
        // an update with no channel keeps the stored one
        if (payChannel != null) {
            values.put("pay_channel", payChannel);
        }
        try {
            JSONObject ext = new JSONObject();
            ext.put("cardType", cardType);
            // putOpt skips null values, and readExtData turns a missing key back into null.
            ext.putOpt("walletId", walletId);
            ext.putOpt("merchantName", merchantName);
            ext.putOpt("billClassification", billClassification);
            ext.putOpt("extMessage", extMessage);
            // Always written, so a stored row reads its upload flag back exactly.
            ext.put("uploaded", uploaded);
            values.put("ext_data", ext.toString());
        } catch (Exception e) {
            // only plain values go in
        }
        return values;
    }

    @Override
    public String toString() {
        // Leaves out the city code and the ext_data fields.
        return "TradeItem{" +
                "tradeTime='" + tradeTime + '\'' +
                ", location='" + location + '\'' +
                ", tradeAmount=" + tradeAmount +
                ", tradeType='" + tradeType + '\'' +
                ", orderNo='" + orderNo + '\'' +
                ", tradeStatus='" + tradeStatus + '\'' +
                ", cardAid='" + cardAid + '\'' +
                '}';
    }

    /** Status of an order written by the wallet that the operator has not answered yet. */
    public static final String STATUS_PENDING = "10000001";
    /** Where the order came from (1: an app using the services for other apps); not stored. */
    private int source;

    public void setSource(int source) {
        this.source = source;
    }

    /** Not answered yet: the pending status or none. */
    public boolean isPending() {
        // A pending trade is also unfinished, since its status is not "0000".
        return tradeStatus == null || tradeStatus.isEmpty() || STATUS_PENDING.equals(tradeStatus);
    }

    /** Not completed ("0000" is done). */
    public boolean isUnfinished() {
        // A null or empty status counts as unfinished.
        return !"0000".equals(tradeStatus);
    }

    /** A record of an order on a card (both named). */
    public boolean isRecordValid() {
        // An empty string counts as missing, the same as null.
        return orderNo != null && !orderNo.isEmpty() && cardAid != null && !cardAid.isEmpty();
    }
}

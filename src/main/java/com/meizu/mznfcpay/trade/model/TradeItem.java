package com.meizu.mznfcpay.trade.model;

import android.content.ContentValues;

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
    private String cityCode;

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

    /**
     * A trade of type 4 or 5 still in status 1006 is one the trade list never shows (the same rule
     * as TradeQuery's selection), so it is not worth storing.
     */
    public boolean isIgnored() {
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
        values.put("pay_channel", payChannel);
        return values;
    }

    @Override
    public String toString() {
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
}

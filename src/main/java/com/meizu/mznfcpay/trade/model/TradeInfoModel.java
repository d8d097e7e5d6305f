package com.meizu.mznfcpay.trade.model;

import androidx.annotation.Keep;

/**
 * One trade as the backend's trade records list it (query and upload): field names are the JSON
 * keys. cardType is the card kind as text ("1" transit/bank card trade, "3" Alipay account,
 * "60" digital currency wallet); amount is in cents for card trades and as the pay result gave it
 * for Alipay trades.
 */
@Keep
public class TradeInfoModel {
    public String transactionIdentifier;
    public String cardType;
    public String cardNo;
    /**
     * Text rather than a number. fromTradeInfo parses it and counts anything that is not a whole
     * number as 0.
     */
    public String amount;
    public String transactionDate;
    public String merchantName;
    public String billClassification;
    /**
     * May be empty; fromTradeInfo then uses transactionIdentifier as the order number.
     */
    public String orderNo;
    public String aid;
    public String walletId;
    public String tradeType;
    public String tradeStatus;
    public String extMessage;
}

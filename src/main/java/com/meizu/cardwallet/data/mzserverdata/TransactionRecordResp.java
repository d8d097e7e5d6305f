/*
 * Holds a reply listing transactions, where value is an array of static Value records. Each record
 * keeps amount, currency, merchant, order and transaction identifiers, token id and type, and its
 * date, all as strings exactly as received. It also holds an array of MessageRecordResp.Value
 * entries for that transaction's messages. Nothing is parsed, converted or checked, so amount and
 * date handling falls to callers.
 */
package com.meizu.cardwallet.data.mzserverdata;

import com.meizu.cardwallet.data.uptoken2.BaseResp;

public class TransactionRecordResp extends BaseResp {
    /**
     * Static nested class without BaseValue, matching MessageRecordResp.Value, whose instances it
     * embeds.
     */
    public static class Value {
        // 交易金额
        private String amount;

        // 交易货币种类
        private String currencyCode;

        // 商家名称
        private String merchantName;

        // 信息明细
        private MessageRecordResp.Value[] messageDetails;

        // 客户订单流水
        private String orderNo;

        /**
         * tokenId and tokenType share names with the fields of each attached message record;
         * nothing here keeps them consistent.
         */
        private String tokenId;

        private String tokenType;

        // 交易日期
        private String transactionDate;

        // 交易流水
        private String transactionIdentifier;

        // 交易操作类型
        private String transactionType;

        /**
         * Amount is a string, so its scale and meaning depend on currencyCode and on how the
         * caller parses it.
         */
        public String getAmount() {
            return amount;
        }

        public String getCurrencyCode() {
            return currencyCode;
        }

        public String getMerchantName() {
            return merchantName;
        }

        /**
         * May be null when the transaction has no details. The stored array reference itself is
         * returned.
         */
        public MessageRecordResp.Value[] getMessageDetails() {
            return messageDetails;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public String getTokenId() {
            return tokenId;
        }

        public String getTokenType() {
            return tokenType;
        }

        public String getTransactionDate() {
            return transactionDate;
        }

        public String getTransactionIdentifier() {
            return transactionIdentifier;
        }

        public String getTransactionType() {
            return transactionType;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public void setCurrencyCode(String currencyCode) {
            this.currencyCode = currencyCode;
        }

        public void setMerchantName(String merchantName) {
            this.merchantName = merchantName;
        }

        public void setMessageDetails(MessageRecordResp.Value[] messageDetails) {
            this.messageDetails = messageDetails;
        }

        public void setOrderNo(String orderNo) {
            this.orderNo = orderNo;
        }

        public void setTokenId(String tokenId) {
            this.tokenId = tokenId;
        }

        public void setTokenType(String tokenType) {
            this.tokenType = tokenType;
        }

        public void setTransactionDate(String transactionDate) {
            this.transactionDate = transactionDate;
        }

        public void setTransactionIdentifier(String transactionIdentifier) {
            this.transactionIdentifier = transactionIdentifier;
        }

        public void setTransactionType(String transactionType) {
            this.transactionType = transactionType;
        }
    }

    /**
     * Null when the reply has no value field.
     */
    private Value[] value;

    public Value[] getValue() {
        return value;
    }

    public void setValue(Value[] value) {
        this.value = value;
    }
}

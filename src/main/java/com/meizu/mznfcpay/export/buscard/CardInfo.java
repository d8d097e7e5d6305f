/*
 * Gson-mapped snapshot of one transport card, holding its flags, status, balance, identifiers and
 * a list of trade records. JSON keys in snake_case are bound through SerializedName. Fields
 * without that annotation, such as balance and validity, use their own names as keys. Each nested
 * TradeItem is filled the same way and is read back only through its getters.
 */
package com.meizu.mznfcpay.export.buscard;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class CardInfo {
    @SerializedName("default_card")
    public boolean isDefaultCard;

    @SerializedName("is_in_port")
    public boolean isInPort;

    @SerializedName("card_status")
    public int cardStatus;
    public int balance;
    @SerializedName("card_number")
    public String cardNumber;
    public String validity;

    /**
     * Gson leaves this null when the JSON has no trade_list key, so check it before iterating.
     */
    @SerializedName("trade_list")
    public List<TradeItem> tradeItems;

    @SerializedName("logical_card_number")
    public String logicalCardNumber;

    @Keep
    public static class TradeItem {
        @SerializedName("transaction_type")
        int type;  //交易类型

        @SerializedName("transaction_type_desc")
        String typeDesc;  //交易类型描述

        @SerializedName("transaction_amount")
        int amount;  //交易金额

        @SerializedName("transaction_status")
        int status;  //交易状态

        @SerializedName("transaction_status_desc")
        String statusDesc;  //交易状态描述

        @SerializedName("transaction_time")
        String time;  //交易时间

        public int getAmount() {
            return amount;
        }

        public int getStatus() {
            return status;
        }

        public String getStatusDesc() {
            return statusDesc;
        }

        public String getTime() {
            return time;
        }

        public int getType() {
            return type;
        }

        public String getTypeDesc() {
            return typeDesc;
        }

        @Override
        public String toString() {
            return "TradeItem{" +
                    "type=" + type +
                    ", typeDesc='" + typeDesc + '\'' +
                    ", amount=" + amount +
                    ", status=" + status +
                    ", statusDesc='" + statusDesc + '\'' +
                    ", time='" + time + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "CardInfo{" +
                "isDefaultCard=" + isDefaultCard +
                ", cardStatus=" + cardStatus +
                ", balance=" + balance +
                ", cardNumber='" + cardNumber + '\'' +
                ", validity='" + validity + '\'' +
                ", tradeItems=" + tradeItems +
                '}';
    }
}

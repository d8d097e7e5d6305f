/*
 * Holds the card_list array of a response, with Gson decoding each element into an SnbSeCardInfo.
 */
package com.meizu.mznfcpay.buscard.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class SnbCardListModel {
    @SerializedName("card_list")
    private List<SnbSeCardInfo> cardList;

    public List<SnbSeCardInfo> getCardList() {
        return cardList;
    }

    public void setCardList(List<SnbSeCardInfo> cardList) {
        this.cardList = cardList;
    }
}

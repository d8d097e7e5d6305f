/*
 * Holds card details entered for a bank card. Setting the card number also stores its hash from
 * CardNumberHasher, which is the only value with a getter.
 */
package com.meizu.mznfcpay.bankcard.model;

import com.meizu.mznfcpay.util.CardNumberHasher;

public class CardInfoHolder {

    private String cardNumber, cardNumberMd5;

    private String secondaryNumber;//副标号码
    private String holderName;//持卡人姓名
    private String bankCode;//银行代码

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
        // Recomputed on each set, so the hash always matches the latest number.
        this.cardNumberMd5 = CardNumberHasher.hash(cardNumber, null);
    }

    public String getCardNumberMd5() {
        return cardNumberMd5;
    }

    public void setSecondaryNumber(String secondaryNumber) {
        this.secondaryNumber = secondaryNumber;
    }

    public void setHolderName(String holderName) {
        this.holderName = holderName;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

}

/*
 * Holds an invoice auth code with its card number and validity date; SerializedName maps each
 * snake_case JSON key to one public field.
 */
package com.meizu.mznfcpay.buscard.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class InvoiceCodeModel {
    @SerializedName("card_no")
    public String cardNumber; // 交通卡卡号

    @SerializedName("code_valid_date")
    public String codeValidDdate; // 授权码有效期

    /**
     * 授权码
     */
    @SerializedName("invoice_auth_code")
    public String invoiceCode;
}

/*
 * Holds the fields of a provisioning request as plain public fields, with nested holders for the
 * initiator, the hashed user details, the selected app and the signature, and isSuccess reads the
 * response code.
 */
package com.meizu.mznfcpay.bankcard.token_v2.web;

import androidx.annotation.Keep;

@Keep
public class SelectCardResponse {

    @Keep
    public static class InitiatorInfo {
        public String initiatorWalletID;
        public String initiatorTrid;
        public String initiatorName;
        public String initiatorCountrycode;
        public String recordID;
        public String tokenSubType;
    }

    @Keep
    public static class UserInfoHash {
        public String userPhoneHash;
        public String userNameHash;
        public String userIdHash;
        public String hashAlgorithm;
    }

    @Keep
    public static class SelectedAppInfo {
        public String selectedTrID;
        public String selectedAppWalletID;
    }

    @Keep
    public static class SignatureInfo {
        public String signatureCertID;
        public String signature;
    }

    /**
     * The name under which this object's data is passed, matching the label over the fields below.
     */
    public final static String PARAM_NAME = "provisionRequest";

    // provisionRequest
    public String msgID;
    public String callBackUrl;
    public InitiatorInfo initiatorInfo;
    public String encryptedData;
    public String issuerid;
    public String maskedPan;
    public String cardtype;
    public String respCode;
    public String respMsg;
    public String userName;
    public String jumpUri;
    public SelectedAppInfo selectedAppInfo;
    public UserInfoHash userInfoHash;
    public String userPhoneNumber;
    public SignatureInfo signatureInfo;

    /**
     * Only the exact code "00" counts as success, and calling equals on the literal makes a null
     * respCode return false instead of throwing.
     */
    public boolean isSuccess() {
        return "00".equals(this.respCode);
    }
}

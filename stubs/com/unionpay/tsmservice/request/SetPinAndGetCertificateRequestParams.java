// Stand-in for the UnionPay TSM SDK's request class (com.unionpay.tsmservice.request.SetPinAndGetCertificateRequestParams):
// a plain holder of the string fields its request wrapper serializes.
package com.unionpay.tsmservice.request;

public class SetPinAndGetCertificateRequestParams extends RequestParams {
    private String mAID;
    private String mSerialNumber;
    private String mLanguage;
    private String mCharset;
    private String mHashAlg;
    private String mCertType;
    private String mCertParam;
    private String mSessionId;
    private String mRandom;
    private String mSetPin;

    public String getAID() {
        return mAID;
    }

    public void setAID(String value) {
        mAID = value;
    }

    public String getSerialNumber() {
        return mSerialNumber;
    }

    public void setSerialNumber(String value) {
        mSerialNumber = value;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public void setLanguage(String value) {
        mLanguage = value;
    }

    public String getCharset() {
        return mCharset;
    }

    public void setCharset(String value) {
        mCharset = value;
    }

    public String getHashAlg() {
        return mHashAlg;
    }

    public void setHashAlg(String value) {
        mHashAlg = value;
    }

    public String getCertType() {
        return mCertType;
    }

    public void setCertType(String value) {
        mCertType = value;
    }

    public String getCertParam() {
        return mCertParam;
    }

    public void setCertParam(String value) {
        mCertParam = value;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public void setSessionId(String value) {
        mSessionId = value;
    }

    public String getRandom() {
        return mRandom;
    }

    public void setRandom(String value) {
        mRandom = value;
    }

    public String getSetPin() {
        return mSetPin;
    }

    public void setSetPin(String value) {
        mSetPin = value;
    }
}

// Stand-in for the UnionPay TSM SDK's request class (com.unionpay.tsmservice.request.RealNameAuthenticationRequestParams):
// a plain holder of the string fields its request wrapper serializes.
package com.unionpay.tsmservice.request;

public class RealNameAuthenticationRequestParams extends RequestParams {
    private String mUserId;
    private String mMerchantId;
    private String mWalletPhoneNo;
    private String mSimNum;
    private String mSimPhoneNo;
    private String mSimPhoneNo2;
    private String mRootFlag;
    private String mSessionId;

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String value) {
        mUserId = value;
    }

    public String getMerchantId() {
        return mMerchantId;
    }

    public void setMerchantId(String value) {
        mMerchantId = value;
    }

    public String getWalletPhoneNo() {
        return mWalletPhoneNo;
    }

    public void setWalletPhoneNo(String value) {
        mWalletPhoneNo = value;
    }

    public String getSimNum() {
        return mSimNum;
    }

    public void setSimNum(String value) {
        mSimNum = value;
    }

    public String getSimPhoneNo() {
        return mSimPhoneNo;
    }

    public void setSimPhoneNo(String value) {
        mSimPhoneNo = value;
    }

    public String getSimPhoneNo2() {
        return mSimPhoneNo2;
    }

    public void setSimPhoneNo2(String value) {
        mSimPhoneNo2 = value;
    }

    public String getRootFlag() {
        return mRootFlag;
    }

    public void setRootFlag(String value) {
        mRootFlag = value;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public void setSessionId(String value) {
        mSessionId = value;
    }
}

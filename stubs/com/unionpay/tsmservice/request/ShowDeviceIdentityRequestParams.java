// Stand-in for the UnionPay TSM SDK's request class (com.unionpay.tsmservice.request.ShowDeviceIdentityRequestParams):
// a plain holder of the string fields its request wrapper serializes.
package com.unionpay.tsmservice.request;

public class ShowDeviceIdentityRequestParams extends RequestParams {
    private String mAID;
    private String mSerialNumber;
    private String mDeviceIdentity;
    private String mSessionId;
    private String mRandom;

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

    public String getDeviceIdentity() {
        return mDeviceIdentity;
    }

    public void setDeviceIdentity(String value) {
        mDeviceIdentity = value;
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
}

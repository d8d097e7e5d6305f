// Stand-in for the UnionPay TSM SDK's request class (com.unionpay.tsmservice.request.SetPINRequestParams):
// a plain holder of the string fields its request wrapper serializes.
package com.unionpay.tsmservice.request;

public class SetPINRequestParams extends RequestParams {
    private String mAID;
    private String mSerialNumber;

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
}

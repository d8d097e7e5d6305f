// Stand-in for the UnionPay TSM SDK's request class (com.unionpay.tsmservice.request.DeleteMobileKeyAppletRequestParams):
// a plain holder of the string fields its request wrapper serializes.
package com.unionpay.tsmservice.request;

public class DeleteMobileKeyAppletRequestParams extends RequestParams {
    private String mCPLC;
    private String mSsid;
    private String mSign;

    public String getCPLC() {
        return mCPLC;
    }

    public void setCPLC(String value) {
        mCPLC = value;
    }

    public String getSsid() {
        return mSsid;
    }

    public void setSsid(String value) {
        mSsid = value;
    }

    public String getSign() {
        return mSign;
    }

    public void setSign(String value) {
        mSign = value;
    }
}

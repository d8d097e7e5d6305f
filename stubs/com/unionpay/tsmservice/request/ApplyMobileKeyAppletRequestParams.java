// Stand-in for the UnionPay TSM SDK's request class (com.unionpay.tsmservice.request.ApplyMobileKeyAppletRequestParams):
// a plain holder of the string fields its request wrapper serializes.
package com.unionpay.tsmservice.request;

public class ApplyMobileKeyAppletRequestParams extends RequestParams {
    private String mBankChannelData;
    private String mPrefixAID;

    public String getBankChannelData() {
        return mBankChannelData;
    }

    public void setBankChannelData(String value) {
        mBankChannelData = value;
    }

    public String getPrefixAID() {
        return mPrefixAID;
    }

    public void setPrefixAID(String value) {
        mPrefixAID = value;
    }
}

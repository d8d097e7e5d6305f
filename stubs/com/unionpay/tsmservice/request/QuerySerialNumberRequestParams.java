// Stand-in for the UnionPay TSM SDK's request class (com.unionpay.tsmservice.request.QuerySerialNumberRequestParams):
// a plain holder of the string fields its request wrapper serializes.
package com.unionpay.tsmservice.request;

public class QuerySerialNumberRequestParams extends RequestParams {
    private String mAID;

    public String getAID() {
        return mAID;
    }

    public void setAID(String value) {
        mAID = value;
    }
}

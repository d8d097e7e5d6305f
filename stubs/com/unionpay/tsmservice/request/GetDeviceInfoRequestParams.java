// Stand-in for the UnionPay TSM SDK's request class (com.unionpay.tsmservice.request.GetDeviceInfoRequestParams):
// a plain holder of the string fields its request wrapper serializes.
package com.unionpay.tsmservice.request;

public class GetDeviceInfoRequestParams extends RequestParams {
    private String mPrefixAid;

    public String getPrefixAid() {
        return mPrefixAid;
    }

    public void setPrefixAid(String value) {
        mPrefixAid = value;
    }
}

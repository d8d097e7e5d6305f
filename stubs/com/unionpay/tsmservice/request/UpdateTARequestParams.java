// Stand-in for the UnionPay TSM SDK's request class (com.unionpay.tsmservice.request.UpdateTARequestParams):
// a plain holder of the string fields its request wrapper serializes.
package com.unionpay.tsmservice.request;

public class UpdateTARequestParams extends RequestParams {
    private String mPackageName;

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String value) {
        mPackageName = value;
    }
}

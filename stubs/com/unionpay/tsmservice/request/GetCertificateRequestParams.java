// Stand-in for the UnionPay TSM SDK's request class (com.unionpay.tsmservice.request.GetCertificateRequestParams):
// a plain holder of the string fields its request wrapper serializes.
package com.unionpay.tsmservice.request;

public class GetCertificateRequestParams extends RequestParams {
    private String mAID;
    private String mCertCN;

    public String getAID() {
        return mAID;
    }

    public void setAID(String value) {
        mAID = value;
    }

    public String getCertCN() {
        return mCertCN;
    }

    public void setCertCN(String value) {
        mCertCN = value;
    }
}

// Stand-in for the UnionPay TSM SDK's update notice (com.unionpay.tsmservice.data.UpdateInfo):
// the update type, its download URL and the lines describing it, as the TSM service reports them.
package com.unionpay.tsmservice.data;

public class UpdateInfo {
    private final String mType;
    private final String mDownloadUrl;
    private final String[] mDesc;

    public UpdateInfo(String type, String downloadUrl, String[] desc) {
        mType = type;
        mDownloadUrl = downloadUrl;
        mDesc = desc;
    }

    public String getType() {
        return mType;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public String[] getDesc() {
        return mDesc;
    }
}

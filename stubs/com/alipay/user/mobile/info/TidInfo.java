// Stand-in for the login SDK's com.alipay.user.mobile.info.TidInfo: the cashier's (MSP) terminal id
// of this device. The cashier is not here, so AppInfo has none.
package com.alipay.user.mobile.info;

public class TidInfo {
    private final String mspTid;

    public TidInfo(String mspTid) {
        this.mspTid = mspTid;
    }

    public String getMspTid() {
        return mspTid;
    }
}

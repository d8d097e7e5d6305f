/*
 * Implements ChannelInfo by returning a constant app id string and a constant package name.
 */
package com.alipay.android.app.pay.channel;

public class AlipayChannelInfo implements ChannelInfo {
    @Override
    public final String getAppId() {
        return "YOUR_APP_ID";
    }

    @Override
    public final String getPackageName() {
        return "com.alipay.quickpay";
    }
}

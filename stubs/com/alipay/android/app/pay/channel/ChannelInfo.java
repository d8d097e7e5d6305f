// Stand-in for the cashier SDK's com.alipay.android.app.pay.channel.ChannelInfo: what identifies a
// payment channel (app id, package name).
package com.alipay.android.app.pay.channel;

public interface ChannelInfo {
    String getAppId();

    String getPackageName();
}

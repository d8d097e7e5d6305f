/*
 * Stand-in for the Alipay "inside" SDK class com.alipay.android.phone.inside.common.info.AppInfo (not served by any
 * registry): the product the SDK reports itself as.
 */
package com.alipay.android.phone.inside.common.info;

import com.alipay.android.phone.inside.commonbiz.ids.StaticConfig;

public final class AppInfo {
    private static final AppInfo INSTANCE = new AppInfo();

    private AppInfo() {
    }

    public static AppInfo getInstance() {
        return INSTANCE;
    }

    public String getProductId() {
        return StaticConfig.getProductId();
    }

    public String getProductVersion() {
        return StaticConfig.getProductVersion();
    }

    public String getProductChannel() {
        return StaticConfig.getChannel();
    }
}

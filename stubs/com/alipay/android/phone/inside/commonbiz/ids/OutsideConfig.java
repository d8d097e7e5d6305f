/*
 * Stand-in for the Alipay "inside" SDK class com.alipay.android.phone.inside.commonbiz.ids.OutsideConfig (not served by
 * any registry): what the host app passes in (user, keys, location); nothing unless the host sets it.
 */
package com.alipay.android.phone.inside.commonbiz.ids;

import com.alipay.android.phone.inside.commonbiz.ids.model.LocationInfo;

public final class OutsideConfig {
    private static volatile String sUserId;
    private static volatile String sAppKey;
    private static volatile String sExternToken;
    private static volatile LocationInfo sLocationInfo;

    private OutsideConfig() {
    }

    public static String getUserId() {
        return sUserId;
    }

    public static void setUserId(String userId) {
        sUserId = userId;
    }

    public static String getAppKey() {
        return sAppKey;
    }

    public static void setAppKey(String appKey) {
        sAppKey = appKey;
    }

    public static String getExternToken() {
        return sExternToken;
    }

    public static void setExternToken(String token) {
        sExternToken = token;
    }

    public static LocationInfo getLocationInfo() {
        return sLocationInfo;
    }

    public static void setLocationInfo(LocationInfo locationInfo) {
        sLocationInfo = locationInfo;
    }

    public static String getPushKey() {
        return null;
    }

    public static String getHavanaId() {
        return null;
    }

    /** The host app shows pay codes. */
    public static boolean isBarcodeOpen() {
        return true;
    }
}

/*
 * Stand-in for the Alipay "inside" SDK class com.alipay.android.phone.inside.commonbiz.ids.StaticConfig (not served by any
 * registry): the SDK's build-time settings. This build is the SDK embedded in a third-party app (not the Alipay app,
 * not the Tao channel, not the wallet host); dynamic config values and switches are unset unless set (setConfig).
 */
package com.alipay.android.phone.inside.commonbiz.ids;

public final class StaticConfig {
    private static volatile String sChannel = "wallet";
    private static final java.util.Map<String, String> CONFIG = new java.util.concurrent.ConcurrentHashMap<>();

    private StaticConfig() {
    }

    public static String getChannel() {
        return sChannel;
    }

    public static void setChannel(String channel) {
        sChannel = channel;
    }

    public static String getProductId() {
        return "ALIPAY_INSIDE_SDK";
    }

    public static String getProductVersion() {
        return "1.0.0";
    }

    public static InsideChannel getInsideChannel() {
        return InsideChannel.Inside;
    }

    public static boolean isInsideSdk() {
        return true;
    }

    public static boolean isAlipay() {
        return false;
    }

    public static boolean isAlipayChannel() {
        return false;
    }

    public static boolean isWalletHost() {
        return false;
    }

    public static boolean isThirdPartyMode() {
        return true;
    }

    public static boolean isTidTokenKeyEnabled() {
        return false;
    }

    public static String getSdkHost() {
        return "inside";
    }

    public static void setConfig(String key, String value) {
        if (value == null) {
            CONFIG.remove(key);
        } else {
            CONFIG.put(key, value);
        }
    }

    public static String getConfig(String key) {
        return CONFIG.get(key);
    }

    public static String getConfigValue(String key) {
        return CONFIG.get(key);
    }

    public static boolean getSwitch(String key) {
        return "true".equals(CONFIG.get(key));
    }
}

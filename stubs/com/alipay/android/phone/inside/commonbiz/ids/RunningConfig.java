/*
 * Stand-in for the Alipay "inside" SDK class com.alipay.android.phone.inside.commonbiz.ids.RunningConfig (not served by
 * any registry): state of the running SDK (signed-in user, device tid from the cashier, cashier running); no user
 * unless one is set.
 */
package com.alipay.android.phone.inside.commonbiz.ids;

public final class RunningConfig {
    private static volatile String sUserId;
    private static volatile String sTid;
    private static volatile boolean sCashierRunning;

    private RunningConfig() {
    }

    public static String getUserId() {
        return sUserId;
    }

    public static void setUserId(String userId) {
        sUserId = userId;
    }

    public static String getTid(boolean loadLocal) {
        return sTid;
    }

    public static void setTid(String tid) {
        sTid = tid;
    }

    public static String getUserKey() {
        return sUserId == null ? "" : sUserId;
    }

    public static String getClientKey() {
        return com.alipay.android.phone.inside.common.info.DeviceInfo.getInstance().getClientId();
    }

    public static void setCashierRunning(boolean running) {
        sCashierRunning = running;
    }

    public static boolean isCashierRunning() {
        return sCashierRunning;
    }
}

/*
 * Supplies fixed settings for the Alipay code feature: an environment name, an empty placeholder,
 * debug and offline flags that are always false, a service phone string, and the device id.
 */
package com.meizu.mznfcpay.alipaycode.config;

import android.content.Context;

public class AlipayConstants2 {

    public static String getEnvironment() {
        return "inside";
    }

    public static String getPlaceholder() {
        return "";
    }

    public static boolean isDebugMode() {
        return false;
    }

    public static boolean isOfflineMode() {
        return false;
    }

    /**
     * Delegates to Machine.getImei with the given context.
     */
    public static String getDeviceId(Context context) {
        return com.meizu.cloud.common.util.Machine.getImei(context);
    }

    public static String getServicePhone() {
        return "95188";
    }

}

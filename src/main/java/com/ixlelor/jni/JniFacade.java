/*
 * Gives the native JNIUtils methods descriptive static wrappers; each forwards its arguments
 * unchanged and returns the native result, adding no checks or state.
 */
package com.ixlelor.jni;

import android.content.Context;

/**
 * 对 {@link JNIUtils} 本地方法的静态封装
 */
public class JniFacade {

    public static String getBridgeValue() {
        return JNIUtils.b();
    }

    public static void initBridge(Context context) {
        JNIUtils.c(context);
    }

    public static String callBridge(String left, String center, String right) {
        // Arguments pass by position, so left, center and right arrive as the native bridgeKey,
        // leftValue and rightValue.
        return JNIUtils.d(left, center, right);
    }

    public static String processPrimary(String url) {
        return JNIUtils.e(url);
    }

    public static String processSecondary(String value) {
        return JNIUtils.f(value);
    }

    public static String processTertiary(String value) {
        return JNIUtils.g(value);
    }

    /**
     * The wrappers do not follow letter order: this one calls i, while processQuaternary calls h.
     */
    public static byte[] transformBytes(byte[] bytes) {
        return JNIUtils.i(bytes);
    }

    public static String processQuaternary(String value) {
        return JNIUtils.h(value);
    }

    public static String processQuinary(String value) {
        return JNIUtils.j(value);
    }


}

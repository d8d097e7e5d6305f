/*
 * Stand-in for the Alipay "inside" SDK class com.alipay.android.phone.inside.common.util.StringUtils (not served by any
 * registry).
 */
package com.alipay.android.phone.inside.common.util;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}

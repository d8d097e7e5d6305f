package com.meizu.mznfcpay.common.util;

import android.text.TextUtils;

/**
 * Null-safe string checks. Two strings are "equal" / "the same" when both are null or both hold
 * the same characters; "empty" is null or "".
 */
public class StringUtils {

    public static boolean isEqual(String a, String b) {
        return TextUtils.equals(a, b);
    }

    public static boolean equals(String a, String b) {
        return TextUtils.equals(a, b);
    }

    public static boolean isSame(String a, String b) {
        return TextUtils.equals(a, b);
    }

    /** Vehicle model ids match whatever their letter case and surrounding spaces. */
    public static boolean isSameModel(String a, String b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.trim().equalsIgnoreCase(b.trim());
    }

    public static boolean isEmpty(CharSequence s) {
        return TextUtils.isEmpty(s);
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !TextUtils.isEmpty(s);
    }
}

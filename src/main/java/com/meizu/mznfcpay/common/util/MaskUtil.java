package com.meizu.mznfcpay.common.util;

/**
 * Masks a sensitive value before it is logged: the first and last quarter stay, the middle
 * becomes '*'. Values of up to two characters are masked whole.
 */
public class MaskUtil {

    public static String mask(String value) {
        if (value == null || value.isEmpty()) {
            return value;
        }
        int len = value.length();
        // "ab" becomes "**".
        if (len <= 2) {
            return repeat(len);
        }
        // "1234567890" has len 10 and keeps 2, giving "12******90". A length of 3 keeps 1: "a*c".
        int keep = Math.max(1, len / 4);
        return value.substring(0, keep) + repeat(len - 2 * keep) + value.substring(len - keep);
    }

    private static String repeat(int count) {
        StringBuilder sb = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            sb.append('*');
        }
        return sb.toString();
    }
}

package com.meizu.mznfcpay.common.util;

/**
 * Lenient number parsing: a null, empty or non-numeric text gives the default.
 */
public class NumberUtils {

    public static int toInt(String text, int defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}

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
            // " 42 " gives 42; "2147483648" overflows and gives the default.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** The text read as a number in the given radix (16 for hex ids), or the default. */
    public static int parseIntOrDefaultRadix(String text, int radix, int defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            // With radix 16, "ff" gives 255. A "0x" prefix is not accepted and gives the default.
            return Integer.parseInt(text.trim(), radix);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** The text read as a long in the given radix (16 for SE amounts), or the default. */
    public static long parseLong(String text, int radix, long defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            // Signed: "ffffffffffffffff" overflows a long and gives the default.
            return Long.parseLong(text.trim(), radix);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** The text as a float; defaultValue when it is null or not a number. */
    public static float parseFloat(String text, float defaultValue) {
        try {
            // Also takes "1e3" (1000.0) and "NaN".
            return text == null ? defaultValue : Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}

package com.meizu.tsmcommon.util;

public final class StringUtils2 {
    private StringUtils2() {
    }

    /** Decimal value of s; 0 when s is null or not a number. */
    public static int toInt(String s) {
        return parseInt(s);
    }

    /** Decimal value of s; 0 when s is null or not a number. */
    public static int parseInt(String s) {
        if (s == null) {
            return 0;
        }
        try {
            // Surrounding spaces are allowed, so " 42 " gives 42. Values out of int range, such as
            // "3000000000", give 0 like non-numbers.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean isEmpty(String s) {
        // Unlike StringUtils.isEmpty, spaces count as content: " " is not empty.
        return s == null || s.length() == 0;
    }
}

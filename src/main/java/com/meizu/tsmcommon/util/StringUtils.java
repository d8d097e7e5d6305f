package com.meizu.tsmcommon.util;

public final class StringUtils {
    private StringUtils() {
    }

    /** True for null, "" and text of only spaces. */
    public static boolean isEmpty(String s) {
        // trim also drops tabs, newlines and other characters up to U+0020, so those count as
        // empty too.
        return s == null || s.trim().length() == 0;
    }
}

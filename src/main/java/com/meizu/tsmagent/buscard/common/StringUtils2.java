package com.meizu.tsmagent.buscard.common;

public class StringUtils2 {

    /**
     * str为空
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() <= 0;
    }

    /** True when both are null or both hold the same text. */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}

package com.meizu.tsmagent.buscard.common;

public class StringUtils2 {

    /**
     * str为空
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() <= 0;
    }
}

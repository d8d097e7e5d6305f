/*
 * Static string helpers with no shared state. Most checks hand off to TextUtils, while the model,
 * AID and case-insensitive comparisons and the phone and log formatters do their own null handling
 * before they compare or slice.
 */
package com.meizu.mznfcpay.common.util;

import android.text.TextUtils;

/**
 * Null-safe string checks. Two strings are "equal" / "the same" when both are null or both hold
 * the same characters; "empty" is null or "".
 */
public class StringUtils {

    /**
     * isEqual, equals and isSame all call TextUtils.equals, so they agree on every input: (null,
     * null) gives true and (null, "") gives false.
     */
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
        // Null matches only null, and testing it first keeps trim() from running on a null
        // reference.
        if (a == null || b == null) {
            return a == b;
        }
        // Example: " Ab1 " and "aB1" trim to "Ab1" and "aB1", which match ignoring case.
        return a.trim().equalsIgnoreCase(b.trim());
    }

    public static boolean isEmpty(CharSequence s) {
        return TextUtils.isEmpty(s);
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !TextUtils.isEmpty(s);
    }

    /** A mobile number as it is read out: 3-4-4 digits ("138 0013 8000"); other lengths stay as they are. */
    public static String formatPhoneNumber(String phone) {
        // Only exactly eleven characters are split, and the digits are not checked. Null, empty or
        // longer forms such as a number with a country prefix come back unchanged.
        if (phone == null || phone.length() != 11) {
            return phone;
        }
        // "13800138000" is cut at 3 and 7 into "138", "0013" and "8000".
        return phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7);
    }

    /** A secret text for a log line: only its length and, when it is longer than six, its first characters. */
    public static String toLogString(String text) {
        if (text == null) {
            return "null";
        }
        // "abcdefgh" gives "abcdef...(8)", and "abc" or any text of six or fewer gives only "...("
        // plus its length, for example "...(6)".
        return (text.length() > 6 ? text.substring(0, 6) + "..." : "...") + "(" + text.length() + ")";
    }

    /** The same card AID (hex, case not minded); never true for null. */
    public static boolean equalsAid(String aid1, String aid2) {
        // Unlike isEqual, two nulls give false here.
        return aid1 != null && aid2 != null && aid1.equalsIgnoreCase(aid2);
    }

    public static boolean contentEqualsIgnoreCase(final CharSequence cs1, final CharSequence cs2) {
        // Reference equality also covers both being null.
        if (cs1 == cs2) {
            return true;
        }
        if (cs1 == null || cs2 == null) {
            return false;
        }
        int length = cs1.length();
        // Differing lengths end the check before any character is read.
        if (length != cs2.length()) {
            return false;
        }

        // Two Strings are compared ignoring case. Other CharSequences are compared exactly,
        // character by character, so "A" against a StringBuilder holding "a" returns false.
        if (cs1 instanceof String && cs2 instanceof String) {
            return ((String) cs1).equalsIgnoreCase((String) cs2);
        }
        // Character-by-character comparison for non-String sequences
        for (int i = 0; i < length; i++) {
            if (cs1.charAt(i) != cs2.charAt(i)) {
                return false;
            }
        }
        return true;
    }
}

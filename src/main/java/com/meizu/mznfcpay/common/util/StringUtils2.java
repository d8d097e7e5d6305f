package com.meizu.mznfcpay.common.util;

/**
 * Operations on {@link String} or {@link CharSequence} that are null-safe.
 *
 */
public class StringUtils2 {

    public static boolean contentEqualsIgnoreCase(final CharSequence cs1, final CharSequence cs2) {
        if (cs1 == cs2) {
            return true;
        }
        if (cs1 == null || cs2 == null) {
            return false;
        }
        int length = cs1.length();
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

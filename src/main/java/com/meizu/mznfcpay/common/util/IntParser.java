/*
 * Parses text as a decimal int, returning defaultVal for null or unparseable input such as "12a".
 */
package com.meizu.mznfcpay.common.util;

public class IntParser {

    public static int parseIntOrDefault(String text, int defaultVal) {
        try {
            if (text != null) {
                return Integer.parseInt(text);
            }
        } catch (NumberFormatException ignored) {
        }
        return defaultVal;
    }

}

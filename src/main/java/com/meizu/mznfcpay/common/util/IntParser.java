package com.meizu.mznfcpay.common.util;

public class IntParser {

    /**
     * Null text, non-numeric text, and values outside the int range all return defaultVal.
     */
    public static int parseIntOrDefault(String str, int defaultVal) {
        try {
            if (str != null) {
                return Integer.parseInt(str);
            }
        } catch (NumberFormatException ignored) {
        }
        return defaultVal;
    }

}

/*
 * Stand-in for the maker's APDU library error mapping com.meizu.apdu.error.ErrorCodes (not in the tree, not
 * served by any registry). Its callers name one refined code: 400903, the basic channel is in use (on it they
 * shut the SE service down). An SE error whose message says so gets that code; any other keeps the caller's.
 */
package com.meizu.apdu.error;

public final class ErrorCodes {
    private ErrorCodes() {
    }

    public static final int BASIC_CHANNEL_IN_USE = 400903;

    public static int resolveCode(int baseCode, String message) {
        if (message != null && message.toLowerCase().contains("basic channel")) {
            return BASIC_CHANNEL_IN_USE;
        }
        return baseCode;
    }
}

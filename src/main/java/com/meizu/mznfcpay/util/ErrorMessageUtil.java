package com.meizu.mznfcpay.util;

import android.text.TextUtils;

/**
 * Error texts shown to the user with the code that caused them, so a report names the failing
 * step: "message(code)", or the code alone when there is no message.
 */
public final class ErrorMessageUtil {

    private ErrorMessageUtil() {
    }

    /**
     * ("E01", "Failed") gives "Failed(E01)"; an empty message gives the code as it is, even null
     * or empty; an empty code gives the message alone.
     */
    public static String format(String code, String message) {
        if (TextUtils.isEmpty(message)) {
            return code;
        }
        return TextUtils.isEmpty(code) ? message : message + "(" + code + ")";
    }
}

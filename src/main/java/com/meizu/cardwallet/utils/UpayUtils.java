package com.meizu.cardwallet.utils;

import android.util.Log;

public class UpayUtils {

/**
 * Returns -1000001 for non-numeric input and -1000002 for null; surrounding whitespace is trimmed
 * first.
 */
public static int parseIntSafe(String errorCode) {
    int code = -1000001;
    try {
        code = Integer.parseInt(errorCode.trim());
    } catch (NumberFormatException e) {
        Log.e("UpayUtils", "parseInt failed, errorCode = " + errorCode);
    } catch (NullPointerException e) {
        code = -1000002;
    }
    return code;
}
}

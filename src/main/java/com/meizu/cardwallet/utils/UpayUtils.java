/*
 * Turns error-code strings into ints without throwing, and maps failures to ErrorCode values.
 */
package com.meizu.cardwallet.utils;

import android.util.Log;

import com.meizu.cardwallet.error.ErrorCode;

public class UpayUtils {

/**
 * Trims and then parses, so " 12 " gives 12. Non-numeric text gives ERR_CODE_NUMBER_FORMAT_EX, and
 * null gives ERR_CODE_NULL_POINTER_EX through the trim call.
 */
public static int parseIntSafe(String errorCode) {
    int code = ErrorCode.ERR_CODE_NUMBER_FORMAT_EX;
    try {
        code = Integer.parseInt(errorCode.trim());
    } catch (NumberFormatException e) {
        Log.e("UpayUtils", "parseInt failed, errorCode = " + errorCode);
    } catch (NullPointerException e) {
        code = ErrorCode.ERR_CODE_NULL_POINTER_EX;
    }
    return code;
}
}

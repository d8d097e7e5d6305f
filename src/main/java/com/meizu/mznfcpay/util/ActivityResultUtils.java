package com.meizu.mznfcpay.util;

import android.app.Activity;
import android.content.Intent;

/**
 * Results of the set-as-default step a page starts after a card was added (request
 * {@link #REQUEST_SET_DEFAULT_CARD}): a page hands each result here first, and a result of that
 * step goes no further.
 */
public final class ActivityResultUtils {
    public static final int REQUEST_SET_DEFAULT_CARD = 16;

    /** Whether the last handled result was a cancel (the user went back), no failure to report. */
    private static boolean lastCanceled;

    private ActivityResultUtils() {
    }

    /**
     * Only the set-default request is claimed. Its cancel flag stays for ignoresFailure until the
     * next claimed result overwrites it.
     */
    public static boolean isHandled(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SET_DEFAULT_CARD) {
            return false;
        }
        // Any code other than a cancel clears the flag, RESULT_OK included.
        lastCanceled = resultCode == Activity.RESULT_CANCELED;
        return true;
    }

    public static boolean isSuccess(int resultCode) {
        return resultCode == Activity.RESULT_OK;
    }

    public static boolean ignoresFailure() {
        return lastCanceled;
    }
}

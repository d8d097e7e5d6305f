package com.meizu.mznfcpay.eid.utils;

import android.text.TextUtils;

/**
 * The eID open request in progress (its server request id). Cancelling it lets the next open
 * start a fresh request.
 */
public class RequestHelper {

    /**
     * volatile, so an id set on one thread is seen by a cancel on another.
     */
    private static volatile String current;

    public static void start(String requestId) {
        current = requestId;
    }

    public static String current() {
        return current;
    }

    public static boolean isActive(String requestId) {
        // A null or empty id is never active, so cancel(null) does nothing.
        return !TextUtils.isEmpty(requestId) && requestId.equals(current);
    }

    /** Ends the request with this id; another request in progress is left alone. */
    public static void cancel(String requestId) {
        if (isActive(requestId)) {
            current = null;
        }
    }
}

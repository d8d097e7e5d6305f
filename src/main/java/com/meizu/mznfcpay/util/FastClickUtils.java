package com.meizu.mznfcpay.util;

import android.os.SystemClock;

/**
 * Drops repeated clicks: a click within 500 ms of the last accepted one counts as too fast.
 */
public class FastClickUtils {
    private static final long MIN_INTERVAL_MS = 500;
    private static long lastClickTime;

    private FastClickUtils() {
    }

    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // 0 means no click yet. Rejected clicks don't move the time, so steady tapping gets
        // through once every 500 ms.
        if (lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}

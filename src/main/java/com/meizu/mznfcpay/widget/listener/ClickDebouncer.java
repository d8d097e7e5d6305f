/*
 * Drops a click that arrives within 500 ms of the last accepted click. The timestamp is static, so
 * every listener built on this class shares one window.
 */
package com.meizu.mznfcpay.widget.listener;

import android.os.SystemClock;

/**
 * 点击监听的去抖动器。用于实现去抖动的点击事件发射。
 */

public abstract class ClickDebouncer {
    private static final long DEFAULT_SAFE_CLICK_INTERVAL = 500;

    private static long lastClickTime = 0;

    protected boolean isTooFast() {
        if (SystemClock.elapsedRealtime() - lastClickTime < DEFAULT_SAFE_CLICK_INTERVAL) {
            return true;
        }
        // Only an accepted click moves the timestamp, so a burst of rapid clicks is measured from
        // the first accepted one.
        lastClickTime = SystemClock.elapsedRealtime();
        return false;
    }
}

package com.meizu.mznfcpay.common.util;

import com.meizu.mznfcpay.common.log.Logger;

/**
 * Helper class to measure and log the elapsed time of an operation.
 */
public class SecureInputGuard {

    private long startTime;

    public void start() {
        startTime = System.currentTimeMillis();
    }

    public void logElapsedTime() {
        long stopTime = System.currentTimeMillis();
        // If start was never called, startTime is 0 and the elapsed time is measured from the
        // epoch.
        Logger.get("PerformanceHelper").debug(Thread.currentThread().getStackTrace()[3].getMethodName() +
                " , using time(ms) : " + (stopTime - startTime));
    }
}

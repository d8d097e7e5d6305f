package com.meizu.mznfcpay.uwb;

import android.uwb.UwbManager;

import java.util.concurrent.CountDownLatch;

/**
 * Waits for the UWB adapter to reach one state: records each state it reports and releases the
 * latch once the awaited state arrives.
 */
public class AdapterStateCallback implements UwbManager.AdapterStateCallback {
    private final CountDownLatch latch;
    private final int awaitedState;

    /** The last state the adapter reported; -1 until the first report. */
    public volatile int state = -1;
    /**
     * The reason given with that state; -1 until the first report.
     */
    public volatile int reason = -1;

    public AdapterStateCallback(CountDownLatch latch, int awaitedState) {
        this.latch = latch;
        this.awaitedState = awaitedState;
    }

    @Override
    public void onStateChanged(int state, int reason) {
        this.state = state;
        this.reason = reason;
        // Only the awaited state releases the latch; every other report is still recorded, so a
        // waiter that times out can read the last state and reason.
        if (state == awaitedState) {
            latch.countDown();
        }
    }
}

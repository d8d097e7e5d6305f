/*
 * Adapts the digital key SDK's Boolean callback for a BLE transaction status check into a
 * TimedAsyncWait: a result is passed through unchanged, and any error completes the wait with
 * false.
 */
package com.meizu.mznfcpay.carkey.utils;

import com.velnevio.digitalkey.DigitalKeyCallback;
import com.meizu.mznfcpay.common.util.TimedAsyncWait;

import log.Logger2;

public class BleTransactionStatusCallback extends DigitalKeyCallback<Boolean> {
    private final TimedAsyncWait callback;

    public BleTransactionStatusCallback(TimedAsyncWait callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(Boolean inProgress) {
        Logger2.warn("CCCCarKeyHelper", "onResult checkBleTransactionStatus: " + inProgress);
        callback.complete(inProgress);
    }

    @Override
    public void onError(Throwable throwable) {
        callback.complete(false);
    }
}

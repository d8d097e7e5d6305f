/*
 * Bridges the SDK's RKE connection check into a TimedAsyncWait, passing the Boolean through
 * unchanged. On error the result is false, except in debug builds, where it is true only if the
 * device is a debug device and CCCCarKeyHelper's debug flag for a connected RKE is set.
 */
package com.meizu.mznfcpay.carkey.utils;

import com.velnevio.digitalkey.DigitalKeyCallback;
import com.meizu.mznfcpay.common.util.DebugFlags;
import com.meizu.mznfcpay.common.util.TimedAsyncWait;
import com.meizu.mznfcpay.util.DeviceUtils;

import log.Logger2;

public class RkeConnectCallback extends DigitalKeyCallback<Boolean> {
    private final TimedAsyncWait callback;

    public RkeConnectCallback(TimedAsyncWait callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(Boolean connect) {
        Logger2.warn("CCCCarKeyHelper", "onResult isRkeConnect: " + connect);
        callback.complete(connect);
    }

    @Override
    public void onError(Throwable throwable) {
        Logger2.warn("CCCCarKeyHelper", "onError isRkeConnect: false");
        if (DebugFlags.DEBUG) {
            callback.complete(DeviceUtils.isDebugDevice() && CCCCarKeyHelper.isDebugRkeConnected());
        } else {
            callback.complete(false);
        }
    }
}

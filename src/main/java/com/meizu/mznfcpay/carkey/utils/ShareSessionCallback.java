/*
 * Bridges the SDK query for one sharing session into a TimedAsyncWait, completing it with the
 * session as received, null included. Any error calls fail on the wait instead of completing it,
 * so the wait gets no value on that path.
 */
package com.meizu.mznfcpay.carkey.utils;

import com.velnevio.digitalkey.DigitalKeyCallback;
import com.velnevio.digitalkey.DigitalKeySharingSession;
import com.meizu.mznfcpay.common.util.TimedAsyncWait;

import log.Logger2;

public class ShareSessionCallback extends DigitalKeyCallback<DigitalKeySharingSession> {
    private final TimedAsyncWait callback;

    public ShareSessionCallback(TimedAsyncWait callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(DigitalKeySharingSession sessionInfo) {
        Logger2.info("CCCCarKeyHelper", "onResult getShareSession: " + sessionInfo);
        callback.complete(sessionInfo);
    }

    @Override
    public void onError(Throwable throwable) {
        Logger2.warn("CCCCarKeyHelper", "onResult getShareSession: "
                + (throwable != null ? throwable.getMessage() : null));
        callback.fail();
    }
}

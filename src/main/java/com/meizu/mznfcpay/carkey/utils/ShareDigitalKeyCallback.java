/*
 * Forwards the SDK's answer to a key sharing request to an optional ResultCallback: the session,
 * possibly null, goes to onSuccess, and an error's message goes to onFailure. With a null callback
 * both outcomes are only logged.
 */
package com.meizu.mznfcpay.carkey.utils;

import com.velnevio.digitalkey.DigitalKeyCallback;
import com.velnevio.digitalkey.DigitalKeySharingSession;
import com.meizu.mznfcpay.common.ResultCallback;

import log.Logger2;

public class ShareDigitalKeyCallback extends DigitalKeyCallback<DigitalKeySharingSession> {
    private final ResultCallback callback;

    public ShareDigitalKeyCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(DigitalKeySharingSession sessionInfo) {
        Logger2.info("CCCCarKeyHelper", "onResult shareDigitalKey: " + sessionInfo);
        if (callback != null) {
            callback.onSuccess(sessionInfo);
        }
    }

    @Override
    public void onError(Throwable throwable) {
        Logger2.warn("CCCCarKeyHelper", "onResult shareDigitalKey: "
                + (throwable != null ? throwable.getMessage() : null));
        if (callback != null) {
            callback.onFailure(throwable.getMessage());
        }
    }
}

/*
 * Bridges the SDK call that lists key ids into a TimedAsyncWait: the list is handed over
 * unchanged, and an error calls fail on the wait rather than completing it with an empty list.
 */
package com.meizu.mznfcpay.carkey.utils;

import com.velnevio.digitalkey.DigitalKeyCallback;
import com.meizu.mznfcpay.common.util.TimedAsyncWait;

import java.util.List;

import log.Logger2;

public class DkfKeyIdsCallback extends DigitalKeyCallback<List<String>> {
    private final TimedAsyncWait callback;

    public DkfKeyIdsCallback(TimedAsyncWait callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(List<String> keyIds) {
        Logger2.info("CCCCarKeyHelper", "onResult getDkfKeyIds: " + keyIds); // [key1, key2, key3]
        callback.complete(keyIds);
    }

    @Override
    public void onError(Throwable throwable) {
        Logger2.warn("CCCCarKeyHelper", "onResult getDkfKeyIds: "
                + (throwable != null ? throwable.getMessage() : null));
        callback.fail();
    }
}

/*
 * Receives the outcome of a PIN re-entry request from the SDK and only logs it; neither a result
 * nor an error is passed on, so no caller is signalled from here.
 */
package com.meizu.mznfcpay.carkey.utils;

import com.velnevio.digitalkey.DigitalKeyCallback;

import log.Logger2;

/**
 * 重新输入PIN码的回调，只记录结果
 */
public class ReEnterPinCodeCallback extends DigitalKeyCallback<Object> {

    @Override
    public void onResult(Object result) {
        Logger2.info("CCCCarKeyHelper", "onResult reEnterPinCode: " + result);

    }

    @Override
    public void onError(Throwable throwable) {
        Logger2.warn("CCCCarKeyHelper", "onResult reEnterPinCode: "
                + (throwable != null ? throwable.getMessage() : null));

    }
}

package com.meizu.mznfcpay.common;

/**
 * Receives the outcome of an asynchronous operation as a {@link Result}.
 */
public interface ResultCallback {
    void onResult(Result result);
}

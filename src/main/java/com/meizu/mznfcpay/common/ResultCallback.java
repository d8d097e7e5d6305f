package com.meizu.mznfcpay.common;

/**
 * Receives the outcome of an asynchronous operation as a {@link Result}.
 */
public interface ResultCallback {
    default void onResult(Result result) {
    }

    default void onValue(Object value) {
    }

    default void onComplete() {
    }

    default void onCancel() {
    }
}

/*
 * Single-method callback through which a job hands its typed result back to the caller.
 */
package com.meizu.mznfcpay.job;

public interface ResponseCallback<T> {
    void onResponse(T t);
}

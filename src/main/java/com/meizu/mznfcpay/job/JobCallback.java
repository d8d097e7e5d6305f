package com.meizu.mznfcpay.job;

/**
 * Callback handed to a job by its caller; the job answers through onResponse with its result,
 * which may be null when the job failed.
 */
public interface JobCallback<T> extends ResponseCallback<T> {
}

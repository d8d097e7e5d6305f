/*
 * Shared status contract: success, message, cancellation and invalid authorization.
 */
package com.meizu.mznfcpay.alipaycode.result;

public interface Outcome {
    boolean isSuccess();
    String getMessage();

    boolean isCancelled();
    boolean isAuthInvalid();
}

// Stand-in for the cashier SDK's com.alipay.android.app.exception.NetErrorException (not served by any
// registry): a network failure of a cashier request, with its error code and whether it may be retried.
package com.alipay.android.app.exception;

public class NetErrorException extends Exception {
    private final boolean retryable;
    private int errorCode;

    public NetErrorException(boolean retryable, Throwable cause) {
        super(cause);
        this.retryable = retryable;
    }

    public boolean isRetryable() {
        return retryable;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}

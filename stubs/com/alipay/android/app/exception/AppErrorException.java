// Stand-in for the cashier SDK's com.alipay.android.app.exception.AppErrorException: an error of the
// cashier's own state (here unchecked, like the SDK's JSON errors).
package com.alipay.android.app.exception;

public class AppErrorException extends RuntimeException {
    public AppErrorException(String message) {
        super(message);
    }
}

/*
 * Stand-in for Alibaba's security-guard SDK error com.alibaba.wireless.security.open.SecException (not served by any
 * registry).
 */
package com.alibaba.wireless.security.open;

public class SecException extends Exception {
    private final int errorCode;

    public SecException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}

package com.meizu.mznfcpay.common.util;

/**
 * Unchecked, so callers need not declare it.
 */
public class MeizuPayRunningException extends RuntimeException {

    /**
     * Construct a MeizuPayRunningException with the specified detail message.
     *
     * @param msg The detail message.
     */
    public MeizuPayRunningException(String msg) {
        super(msg);
    }

    /**
     * Construct a MeizuPayRunningException with the cause.
     *
     * @param cause The cause.
     */
    public MeizuPayRunningException(Throwable cause) {
        super(cause);
    }

}

package com.meizu.mznfcpay.common.util;

/**
 * Unchecked, so callers need not declare it.
 */
public class InvalidNfcFabKeyException extends RuntimeException {

    /**
     * Construct a InvalidNfcFabKeyException with the specified detail message.
     * @param msg The detail message.
     */
    public InvalidNfcFabKeyException(String msg) {
        super(msg);
    }

    /**
     * Construct a InvalidNfcFabKeyException with the cause.
     * @param cause The cause.
     */
    public InvalidNfcFabKeyException(Throwable cause) {
        super(cause);
    }

}

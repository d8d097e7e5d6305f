/*
 * Checked exception that carries an int error code alongside its message; the message is stored
 * both in the Exception superclass and in mErrorMsg, so getMessage and getErrorMsg return the same
 * text.
 */
package com.meizu.cardwallet.error;

/**
 * ErrorCode Exception. Complementary of exceptions in java.
 */
public class ErrorCodeException extends Exception {

    private static final long serialVersionUID = -4571025972162174724L;
    private final int mErrorCode;
    private final String mErrorMsg;

    public ErrorCodeException(final String errorMsg, final int errorCode) {
        super(errorMsg);
        mErrorMsg = errorMsg;
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }
}

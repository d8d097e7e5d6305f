package com.tms.sdk.scp.exception;

/**
 * <p>Title: SCP SDK </p>
 * <p>Description: 响应异常</p>
 */
public class ResponseException extends Exception{
    /**
     * Checked exception for a response that cannot be accepted.
     */
    private static final long serialVersionUID = 1L;

    public ResponseException() { super(); }

    public ResponseException(String message) { super(message); }
}

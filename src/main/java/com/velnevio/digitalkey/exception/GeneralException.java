package com.velnevio.digitalkey.exception;

/**
 * A failure of the digital key framework that has no more specific kind; unchecked, so that a
 * bad sharing URI or JSON needs no catch at the caller.
 */
public class GeneralException extends RuntimeException {

    public GeneralException(String message) {
        super(message);
    }

    /**
     * Keeps a checked cause such as JSONException reachable through getCause().
     */
    public GeneralException(Throwable cause) {
        super(cause);
    }
}

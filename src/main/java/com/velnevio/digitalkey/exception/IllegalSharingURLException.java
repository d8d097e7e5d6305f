/*
 * Unchecked RuntimeException that can also be built with neither message nor cause, leaving both
 * null.
 */
package com.velnevio.digitalkey.exception;

import androidx.annotation.Keep;

@Keep
public class IllegalSharingURLException extends RuntimeException {
    public IllegalSharingURLException() {
        super();
    }

    public IllegalSharingURLException(String message) {
        super(message);
    }

    public IllegalSharingURLException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The message is taken from the cause's toString when the cause is non-null.
     */
    public IllegalSharingURLException(Throwable cause) {
        super(cause);
    }
}

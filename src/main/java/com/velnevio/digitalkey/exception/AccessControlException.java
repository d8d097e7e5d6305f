/*
 * Unchecked SecurityException subtype built from a message, a cause, or both.
 */
package com.velnevio.digitalkey.exception;

import androidx.annotation.Keep;

@Keep
public class AccessControlException extends SecurityException {

    public AccessControlException(String s) {
        super(s);
    }

    public AccessControlException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The message becomes the cause's toString, or null when the cause is null.
     */
    public AccessControlException(Throwable cause) {
        super(cause);
    }

}

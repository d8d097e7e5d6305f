/*
 * Unchecked IllegalStateException subtype, so handlers that catch IllegalStateException also catch
 * it.
 */
package com.velnevio.digitalkey.exception;

import androidx.annotation.Keep;

@Keep
public class ServerUnreachableException extends IllegalStateException {

    public ServerUnreachableException(String s) {
        super(s);
    }

    public ServerUnreachableException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Without an explicit message, the cause's toString serves as the message.
     */
    public ServerUnreachableException(Throwable cause) {
        super(cause);
    }

}

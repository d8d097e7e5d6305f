/*
 * Unchecked IllegalStateException subtype built from a message, a cause, or both.
 */
package com.velnevio.digitalkey.exception;

import androidx.annotation.Keep;

/**
 * Keep stops code shrinking from removing or renaming the class.
 */
@Keep
public class FrameworkUnavailableException extends IllegalStateException {

    public FrameworkUnavailableException(String s) {
        super(s);
    }

    public FrameworkUnavailableException(String message, Throwable cause) {
        super(message, cause);
    }

    public FrameworkUnavailableException(Throwable cause) {
        super(cause);
    }

}

package com.velnevio.digitalkey.exception;

/** The framework does not know the digital key (or session) asked for: it was deleted. */
public class NotFoundException extends IllegalStateException {

    /**
     * Subclass of IllegalStateException, so catch blocks for that type also catch this.
     */
    public NotFoundException(String message) {
        super(message);
    }
}

package com.velnevio.digitalkey;

/**
 * The answer of one digital key framework request: the value on success, the cause on failure
 * (the framework client unwraps its Result into one of the two).
 */
public abstract class DigitalKeyCallback<T> {

    public abstract void onResult(T value);

    /**
     * Called for a failed request in place of onResult, with the cause of the failure.
     */
    public abstract void onError(Throwable throwable);
}

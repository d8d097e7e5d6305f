package com.meizu.tsmcommon.exception;

/** A task failure with the result code that the task's JSON reply reports. */
public class SnowballException extends Exception {
    /**
     * -1 marks a failure without a code of its own; every constructor except the first uses it.
     */
    private final int result_code;

    public SnowballException(String message, int resultCode) {
        super(message);
        this.result_code = resultCode;
    }

    /** A failure without a code of its own; it reports -1. */
    public SnowballException(String message) {
        this(message, -1);
    }

    /** A failure caused by another exception; it reports -1. */
    public SnowballException(String message, Throwable cause) {
        super(message, cause);
        this.result_code = -1;
    }

    /**
     * The message comes from the cause: cause.toString(), or null for a null cause.
     */
    public SnowballException(Throwable cause) {
        super(cause);
        this.result_code = -1;
    }

    public int getResult_code() {
        return result_code;
    }
}

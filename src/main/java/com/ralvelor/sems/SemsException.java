package com.ralvelor.sems;

/** @hide */
public final class SemsException extends Exception {

    /**
     * Holds the same string passed to the superclass, so getReason and getMessage report the same
     * text.
     */
    String reasonCode;

    public SemsException(String reasonCode) {
        super(reasonCode);
        this.reasonCode = reasonCode;
    }

    /**
     * Provides detailed error information.
     *
     * @return A string describing the reason for the event.
     */
    public String getReason() {
        return this.reasonCode;
    }
}

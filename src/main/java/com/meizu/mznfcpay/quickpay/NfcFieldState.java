package com.meizu.mznfcpay.quickpay;

/**
 * Whether the phone is in a reader's NFC field right now.
 */
public class NfcFieldState {
    private static final NfcFieldState DEFAULT = new NfcFieldState();
    /**
     * Volatile, so a read on any thread sees the latest write without taking a lock.
     */
    private volatile boolean onField;

    public static NfcFieldState getDefault() {
        return DEFAULT;
    }

    public boolean isOnField() {
        return onField;
    }
}

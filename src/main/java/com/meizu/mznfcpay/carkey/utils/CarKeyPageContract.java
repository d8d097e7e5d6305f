package com.meizu.mznfcpay.carkey.utils;

/**
 * A car key screen that waits for a car maker's app: it hears the pairing link the maker's app
 * answered with (its result code, message and the link).
 */
public interface CarKeyPageContract {

    /**
     * A resultCode reports the maker app's outcome; pairingUrl is the link it sent.
     */
    void onPairingUrlResponse(int resultCode, String message, String pairingUrl);
}

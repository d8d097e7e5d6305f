package com.meizu.mznfcpay.carkey.ui.nfcCarKey;

/**
 * Rules of the NFC car key toward the other NFC work of the phone.
 */
public class NfcCarKeyHelper {

    /**
     * Door-reader polling may start unless an NFC car key waits to be activated (a stored NFC car
     * key that is not available yet): activation needs the reader field to itself.
     */
    public static boolean canStartPolling() {
        // Passes null as the context here, while shouldShowPrompt passes the app context.
        return !CardsUpdateListener.hasBlankCarKey(null);
    }
}

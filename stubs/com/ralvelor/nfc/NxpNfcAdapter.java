// Stand-in for the NXP NFC controller extension (com.ralvelor.nfc.NxpNfcAdapter), a device piece
// that no registry serves: it switches the controller's SE interface on and off.
package com.ralvelor.nfc;

import android.nfc.NfcAdapter;

/** No controller is here: the SE interface state is only kept. */
public class NxpNfcAdapter {
    private static final NxpNfcAdapter sAdapter = new NxpNfcAdapter();
    private volatile boolean seInterfaceActive;

    private NxpNfcAdapter() {
    }

    public static NxpNfcAdapter getNxpNfcAdapter(NfcAdapter adapter) {
        return sAdapter;
    }

    public void activateSeInterface() {
        seInterfaceActive = true;
    }

    public void deactivateSeInterface() {
        seInterfaceActive = false;
    }

    public boolean isSeInterfaceActive() {
        return seInterfaceActive;
    }

    /** The card technologies (A 4, B 2, F 1) the controller's card emulation listens with. */
    private volatile int typeAbfMask = 7;

    public void setTypeABFMask(int mask, int route) {
        typeAbfMask = mask;
    }
}

package com.meizu.mznfcpay.nfc;

import com.meizu.mznfcpay.MeizuPayApp;
import com.tms.nfc.TmsNfcAdapter;

import log.Logger2;

/**
 * Switches the NFC controller's Mifare raw-data mode, which issuing an encrypted door card needs;
 * the controller reports through the callback whether the SCP03 authentication of the switch held.
 */
public class NfcRawDataHelper {
    private static final String TAG = "NfcRawDataHelper";

    /**
     * The outcome comes only through the callback, and nothing is returned here.
     */
    public static void enableRawDataMode(TmsNfcAdapter.M1RawDataModeCallback callback) {
        Logger2.info(TAG, "enableRawDataMode");
        TmsNfcAdapter.getDefaultAdapter(MeizuPayApp.getAppContext()).enableM1RawDataMode(callback);
    }

    /**
     * Turns the mode off with no callback, so its outcome is not reported.
     */
    public static void disableRawDataMode() {
        Logger2.info(TAG, "disableRawDataMode");
        TmsNfcAdapter.getDefaultAdapter(MeizuPayApp.getAppContext()).disableM1RawDataMode();
    }
}

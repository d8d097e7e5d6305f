package com.meizu.mznfcpay.util;

import android.content.pm.PackageManager;

import com.meizu.mznfcpay.MeizuPayApp;

/**
 * Device checks that pick the app's wording.
 */
public class DeviceUtil2 {

    /**
     * True on a device whose NFC can only read cards: it has NFC but no card emulation, so the app
     * acts as a card reader rather than a wallet.
     */
    public static boolean isCardReader() {
        PackageManager pm = MeizuPayApp.getAppContext().getPackageManager();
        // A phone with no NFC at all gives false, so it is not counted as a reader.
        return pm.hasSystemFeature(PackageManager.FEATURE_NFC)
                && !pm.hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION);
    }
}

package com.meizu.mznfcpay.carkey.ui.nfcCarKey;

import android.nfc.NfcAdapter;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.carkey.utils.CarKeyUtils;

/**
 * Rules of the NFC car key entry on the car key home.
 */
public class NfcCarKeyUtils {

    /**
     * The phone can make an NFC key for the brand: it has NFC, and the brand's key is the blank
     * NFC key or its own SE instance.
     */
    public static boolean isBrandSupported(int brandId) {
        // A device without an NFC adapter supports no brand, whatever its id.
        if (NfcAdapter.getDefaultAdapter(MeizuPayApp.getAppContext()) == null) {
            return false;
        }
        return brandId == CarKeyUtils.BRAND_USP_LYNKCO || CarKeyUtils.isNfcInstanceBrand(brandId);
    }

    /** One blank key at a time: while one waits for its car, the user is told so instead. */
    public static boolean shouldShowPrompt() {
        // True while a blank key exists; the entry then shows the prompt instead of creating
        // another key.
        return CardsUpdateListener.hasBlankCarKey(MeizuPayApp.getAppContext());
    }
}

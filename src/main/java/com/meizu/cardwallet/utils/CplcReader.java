package com.meizu.cardwallet.utils;

import android.content.Context;
import android.text.TextUtils;

import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.tsmagent.se.SEManager;

/**
 * The SE's CPLC and the SE ids taken from it, as the services for other apps report them.
 * CPLC fields (hex): IC fabricator [0,4), IC type [4,8), ..., IC serial number [24,32),
 * IC batch identifier [32,36). The SE id is fabricator + type + serial number + batch id; the
 * alternative id some transit operators (Shanghai) use is fabricator + serial number.
 */
public class CplcReader {
    private static final String TAG = "CplcReader";

    /** The CPLC as the app keeps it (read from the SE once); "" when there is none. */
    public static String readCplc(Context context) {
        String cplc = CplcStore.getCplc(context);
        return cplc == null ? "" : cplc;
    }

    /** The CPLC read from the SE now; "" when the SE does not answer. */
    public static String readRawCplc(Context context) {
        try {
            String cplc = SEManager.getInstance(context, null).getCplc();
            return cplc == null ? "" : cplc;
        } catch (Exception e) {
            Logger.warn(TAG, "readRawCplc failed: " + e.getMessage());
            // Any SE failure becomes "", so callers cannot tell a failed read from an absent CPLC.
            return "";
        }
    }

    public static String readSeId(Context context) {
        String cplc = readCplc(context);
        // Needs the 36 hex characters up to the end of the batch id. A shorter CPLC yields ""
        // instead of throwing.
        if (TextUtils.isEmpty(cplc) || cplc.length() < 36) {
            return "";
        }
        // Always 20 characters: [0,8) + [24,32) + [32,36).
        return cplc.substring(0, 8) + cplc.substring(24, 32) + cplc.substring(32, 36);
    }

    public static String readAltSeId(Context context) {
        String cplc = readCplc(context);
        // Only 32 characters are needed, since the batch id is unused here. A 32 to 35 character
        // CPLC gives this id but no SE id.
        if (TextUtils.isEmpty(cplc) || cplc.length() < 32) {
            return "";
        }
        // Always 12 characters: fabricator [0,4), then serial number [24,32).
        return cplc.substring(0, 4) + cplc.substring(24, 32);
    }
}

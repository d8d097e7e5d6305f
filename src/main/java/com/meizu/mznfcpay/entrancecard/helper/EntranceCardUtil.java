/*
 * Gathers the checks that gate entrance card features: device and debug support, the stored card
 * limit, and a network check that shows an error dialog.
 */
package com.meizu.mznfcpay.entrancecard.helper;

import android.content.Context;
import android.os.Build;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.common.util.DebugSettings;
import com.meizu.mznfcpay.common.util.NfcUtils;
import com.meizu.mznfcpay.db.CardStore;
import com.meizu.mznfcpay.dialog.NetworkErrorDialog;
import com.meizu.mznfcpay.entrancecard.settings.EntranceCardSettings;
import com.meizu.mznfcpay.util.AppPrefs;
import com.meizu.mznfcpay.util.DeviceUtils;

public class EntranceCardUtil {
    public static boolean enabled = true;

    public static boolean isEntranceCardSupported() {
        boolean supported = false;
        // In card debug mode the debug flag alone decides support, skipping the NFC, Android
        // version and preference checks.
        if (DebugSettings.isCardDebug()) {
            if (!DebugSettings.entranceDisabled) {
                supported = true;
            }
            return supported;
        }
        // Otherwise all three must hold: NFC is present, the device runs Android 9 (API 28) or
        // newer, and the stored preference enables the feature.
        if (NfcUtils.isNfcSupported(MeizuPayApp.getContext()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && AppPrefs.isSupportedEntranceCard(MeizuPayApp.getContext())) {
            supported = true;
        }
        return supported;
    }

    public static int getMaxCardCount() {
        int maxCount = EntranceCardSettings.getMaxCount();
        // A zero or negative setting falls back to 5 cards.
        return maxCount > 0 ? maxCount : 5;
    }

    public static boolean canAddCard() {
        // Example: with the default limit of 5, four stored type-4 cards still allow another one,
        // while five do not.
        return EntranceCardSettings.isAddCardDisabled() ? false : CardStore.getCardsByTypes(new int[]{4}).size() < getMaxCardCount();
    }

    public static boolean showDialogIfNeeded(Context context) {
        // Returns true when the network is down, after showing the dialog, so callers can stop.
        boolean isNoNetwork = !DeviceUtils.isNetworkAvailable(context);
        if (isNoNetwork) {
            NetworkErrorDialog.show(context);
        }
        return isNoNetwork;
    }
}

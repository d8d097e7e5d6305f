package com.meizu.mznfcpay.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.meizu.mznfcpay.common.util.NfcUtils;

/**
 * The app's state as card screens need it: network, and whether a card list can be shown.
 */
public class AppStatusUtils {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The card list shows where cards can be paid with: the device has NFC. */
    public static boolean shouldShowCardList(Context context) {
        return NfcUtils.isNfcSupported(context);
    }
}

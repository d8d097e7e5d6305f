/*
 * One shared instance tells whether NFC is usable and the network is reachable. It also reads the
 * device facts that TSM requests carry: IMEI, phone number, model, manufacturer and Android
 * release.
 */
package com.meizu.tsmcommon.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.telephony.TelephonyManager;

/** Device facts the TSM requests send in their headers, and the NFC/network checks. */
public class DeviceUtils {
    private static final DeviceUtils INSTANCE = new DeviceUtils();

    public static DeviceUtils getInstance() {
        return INSTANCE;
    }

    public boolean isNfcDisabled(Context context) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
        // A device without an NFC adapter counts as disabled.
        return adapter == null || !adapter.isEnabled();
    }

    public boolean isNetworkUnavailable(Context context) {
        // The answer is just NetworkUtils' isNetworkClosed check.
        return NetworkUtils.getInstance().isNetworkClosed(context);
    }

    /** The IMEI, or "" when the app may not read it. */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getImei(Context context) {
        try {
            // Without phone-state permission this read throws SecurityException, which is caught
            // below; a missing TelephonyManager or a null id also gives "".
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm != null ? tm.getDeviceId() : null;
            return imei != null ? imei : "";
        } catch (SecurityException e) {
            return "";
        }
    }

    /** The phone number, or "" when unknown or not readable. */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getPhoneNumber(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm != null ? tm.getLine1Number() : null;
            return number != null ? number : "";
        } catch (SecurityException e) {
            return "";
        }
    }

    public String getModel() {
        // Model, manufacturer and release come straight from android.os.Build.
        return Build.MODEL;
    }

    public String getVendor() {
        return Build.MANUFACTURER;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}

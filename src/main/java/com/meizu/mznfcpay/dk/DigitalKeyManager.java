package com.meizu.mznfcpay.dk;

import android.content.Context;
import android.content.SharedPreferences;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.carkey.utils.CCCCarKeyHelper;
import com.meizu.mznfcpay.carkey.utils.CarKeyUtils;
import com.meizu.mznfcpay.carkey.utils.CarKeyStatusRefresher;
import com.meizu.nfcpay.cardaid.CardAids;
import com.meizu.tsmagent.se.SEManager;

import cartype.CarKeyTypeUtils;

/**
 * The digital key (CCC) applet on the SE and the app's records of it: whether the applet is
 * installed and instantiated, and which car makers' CAs (instance certificates) it holds.
 */
public class DigitalKeyManager {
    private static final String PREFS = "digital_key_manager";
    private static final String KEY_DK_INSTALLED = "dk_installed";
    private static final String KEY_CA_PREFIX = "ca_";

    private static SharedPreferences prefs() {
        return MeizuPayApp.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** A brand whose cars take CCC digital keys (3C). */
    public static boolean isSupported(int brandId) {
        // && binds tighter than ||, so a brand with a BT family is supported even when it is an
        // NFC instance brand or not a supported brand.
        return CarKeyUtils.isSupportedBrand(brandId) && !CarKeyUtils.isNfcInstanceBrand(brandId)
                || CarKeyUtils.isFamilySupported(brandId, CarKeyTypeUtils.TYPE_BT);
    }

    /** The app installed the digital key applet (DKAppletInstallJob). */
    public static boolean isDkInstalled() {
        return prefs().getBoolean(KEY_DK_INSTALLED, false);
    }

    public static void onDkInstalled() {
        prefs().edit().putBoolean(KEY_DK_INSTALLED, true).apply();
    }

    /** The applet instance is on the SE. */
    public static boolean isDkaInstalled() {
        // Only 1 counts as installed; any other answer from the SE reads as absent.
        return SEManager.getInstance().isAppInstalled(CardAids.DK_AID) == 1;
    }

    /** Installed by the app and present on the SE: keys can be added. */
    public static boolean isActivated() {
        // The flag is cleared only by clear(), so it can stay true after the instance has left the
        // SE by another route. Both checks are needed.
        return isDkInstalled() && isDkaInstalled();
    }

    /** The car maker's CA is on the applet (its certificate was stored, MzDKServerAccess). */
    public static boolean isCaCreated(String vehicleOemId) {
        // contains() is used, so a CA stored with a null certificate (kept as "") still counts as
        // created.
        return prefs().contains(KEY_CA_PREFIX + vehicleOemId);
    }

    public static void onCaCreated(String vehicleOemId, String certificate) {
        // A null certificate is stored as "" so that the key exists and isCaCreated() answers
        // true.
        prefs().edit().putString(KEY_CA_PREFIX + vehicleOemId, certificate == null ? "" : certificate).apply();
    }

    public static String getCaCertificate(String vehicleOemId) {
        return prefs().getString(KEY_CA_PREFIX + vehicleOemId, null);
    }

    /** The keys changed on the framework: the screens read them again. */
    public static void refreshDigitalKeys() {
        CarKeyStatusRefresher.refresh();
    }

    /** The pairing ended: the framework session state is let go. */
    public static void reset() {
        CCCCarKeyHelper.getInstance().setPairingState(false);
    }

    /** A sync or delete ended: the session state is let go and the screens refreshed. */
    public static void release() {
        reset();
        refreshDigitalKeys();
    }

    /** Forgets the records (the applet was removed from the SE). */
    public static void clear() {
        // Wipes the whole preferences file: the installed flag and every CA entry. apply() writes
        // to disk asynchronously.
        prefs().edit().clear().apply();
    }
}

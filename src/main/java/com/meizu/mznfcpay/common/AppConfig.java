package com.meizu.mznfcpay.common;

import android.os.Build;

/**
 * Device facts the app reads in many places. The model name decides NFC support and is sent to
 * the servers.
 */
public class AppConfig {
    /** The device model, e.g. "16s". */
    public static String model = Build.MODEL;
    /** The model name reported to the bus-card servers. */
    public static String mobileModel = Build.MODEL;
    /** Model folder found under the debug folder on the sd card (DebugSettings); null when none. */
    public static String modelDir;

    /** Whether a feature (empty: the app as a whole) is restricted on this model; none is. */
    public static boolean isRestricted(String feature) {
        return false;
    }

    /** Whether this model is a restricted (e.g. carrier-locked) device; it is not. */
    public static boolean isRestrictedDevice() {
        return false;
    }

    /** Whether copying door cards is switched off for this model; it is not. */
    public static boolean isCopyCardDisabled() {
        return false;
    }

    /** Whether this model lacks the chip support for copying door cards; it has it. */
    public static boolean isCopyCardUnsupported() {
        return false;
    }

    /** Whether the app runs in the dark (night) theme: the system's night mode is on. */
    public static boolean isNightMode() {
        int night = com.meizu.mznfcpay.MeizuPayApp.getAppContext().getResources().getConfiguration().uiMode
                & android.content.res.Configuration.UI_MODE_NIGHT_MASK;
        return night == android.content.res.Configuration.UI_MODE_NIGHT_YES;
    }

    /** Whether smart card selection is switched off for this model; it is not. */
    public static boolean isSmartCardDisabled() {
        return false;
    }

    /** Whether the default-card screen asks the SE for a transit card the list lacks; not on this model. */
    public static boolean supportsBusCardQuery() {
        return false;
    }

    /** Whether the transit card query of the default-card screen is switched on; it is not. */
    public static boolean isBusCardQueryEnabled() {
        return false;
    }

    /** Whether this model has UWB for car keys; it has not. */
    public static boolean isUwbEnabled() {
        return false;
    }
}

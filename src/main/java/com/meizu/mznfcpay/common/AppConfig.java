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

    /** Whether a feature (empty: the app as a whole) is switched on: it is unless restricted. */
    public static boolean isFeatureEnabled(String feature) {
        // isRestricted is false for every feature, so this is always true.
        return !isRestricted(feature);
    }

    /** Whether the app runs in its simple (car-key only) mode on this model; it does not. */
    public static boolean isSimpleMode() {
        return false;
    }

    /** Whether the digital-key applet is installed by the TSM only when a key needs it (feature empty: any); not on this model. */
    public static boolean isTmsDkaEnabled(String feature) {
        return false;
    }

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
        // uiMode packs several fields; the mask keeps only the night bits, so YES is compared
        // alone.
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

    /** Whether this device has a UWB controller for transit gates: the system reports the UWB feature. */
    /** The SP configuration for an SP the backend gives none for: no settings. */
    public static final String DEFAULT_SP_CONFIG = "{}";

    /**
     * isSusEnv follows this hardware check, while isSusRequired follows isUwbEnabled (false), so
     * on a UWB phone the two differ.
     */
    public static boolean isUwbSupported() {
        return com.meizu.mznfcpay.MeizuPayApp.getAppContext().getPackageManager()
                .hasSystemFeature(android.content.pm.PackageManager.FEATURE_UWB);
    }

    /** Whether this device has the secure-element stack card payments need. */
    public static boolean isSeSupported() {
        return com.meizu.mznfcpay.cardlist.se.SeEnvironmentChecker.getInstance()
                .isSeSupported(com.meizu.mznfcpay.MeizuPayApp.getAppContext());
    }

    /**
     * Which TSM platform manages this phone's SE (it decides where the digital key applet's load
     * file comes from): "legacy" (the maker's own TSM), "tms" or "gdx".
     */
    public static String seEnv = "legacy";

    public static boolean isLegacyEnv() {
        // The constant is compared first, so a null seEnv makes all three checks false instead of
        // throwing.
        return "legacy".equals(seEnv);
    }

    public static boolean isTmsEnv() {
        return "tms".equals(seEnv);
    }

    public static boolean isGdxEnv() {
        return "gdx".equals(seEnv);
    }

    /** The SE has the secure UWB service (SUS) for car keys: the phone has UWB. */
    public static boolean isSusEnv() {
        // True on any phone reporting the UWB feature, even though isUwbEnabled is false here.
        return isUwbSupported();
    }

    /** Car keys here range over UWB, which needs the SUS wrapper applet. */
    public static boolean isSusRequired() {
        return isUwbEnabled();
    }

    /** A CPLC (84 hex digits) of an SE the TMS platform preloads the SUS wrapper for. */
    public static boolean isSupportedCplc(String cplc) {
        // Only the length is checked, not the digits: 84 hex digits are 42 bytes. Outside the TMS
        // environment every CPLC gives false.
        return isTmsEnv() && cplc != null && cplc.length() == 84;
    }

    /** A debug build (DebugFlags.DEBUG). */
    public static boolean isDebug() {
        return com.meizu.mznfcpay.common.util.DebugFlags.DEBUG;
    }

    /** The test server environment is in use (DebugFlags.isTestEnv). */
    public static boolean isTestEnv() {
        return com.meizu.mznfcpay.common.util.DebugFlags.isTestEnv;
    }

    /** Whether the phone's language is Chinese. */
    public static boolean isChineseLocale() {
        // Only the language is compared, so zh with any region or script counts.
        return "zh".equals(java.util.Locale.getDefault().getLanguage());
    }

    /** The phone can be a Bluetooth car key (Bluetooth LE). */
    public static boolean isBluetoothKeySupported() {
        return com.meizu.mznfcpay.MeizuPayApp.getAppContext().getPackageManager()
                .hasSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /** Whether the app runs in its alternate (warning-coloured) theme; this build has none. */
    public static boolean isAlternateTheme(android.content.Context context) {
        return false;
    }

    /** A large screen (tablet, unfolded phone): 600 dp wide or more. */
    public static boolean isLargeDevice() {
        return com.meizu.mznfcpay.util.DeviceUtils.isPad(com.meizu.mznfcpay.MeizuPayApp.getAppContext());
    }
}

package com.meizu.mznfcpay.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Settings of the smart card feature kept in the app's default preferences file: whether the user
 * dismissed the new-function hints (sync settings, secure verifying); and of smart card selection:
 * the switch (on, ever on, whether the enable dialog was shown), the default transit and door card
 * AIDs it picks, and the AID the smart card service last switched to.
 */
public class SmartCardSettings {

    /**
     * These keys share the app's default preferences file with other settings. Renaming one drops
     * its saved value.
     */
    private static final String KEY_SETTINGS_HINT_DISMISSED = "settings_hint_dismissed";
    private static final String KEY_SECURE_VERIFY_HINT_DISMISSED = "secure_verify_hint_dismissed";

    private static final String KEY_ENABLED = "smart_card_enabled";
    private static final String KEY_EVER_ENABLED = "smart_card_ever_enabled";
    private static final String KEY_SWITCH_SETTING = "smart_card_switch_setting";
    private static final String KEY_ENABLE_DIALOG_SHOWN = "smart_card_enable_dialog_shown";
    private static final String KEY_DEFAULT_BUS_AID = "smart_card_default_bus_aid";
    private static final String KEY_DEFAULT_ENT_AID = "smart_card_default_ent_aid";
    private static final String KEY_SWITCHED_AID = "smart_card_switched_aid";

    private static final String KEY_SZT_IN_STATION = "szt_in_station";
    private static final String KEY_SHT_IN_STATION = "sht_in_station";

    /**
     * Same file as prefs(context); this form serves callers without a context.
     */
    private static SharedPreferences appPrefs() {
        return prefs(com.meizu.mznfcpay.MeizuPayApp.getContext());
    }

    public static boolean isEnabled() {
        return appPrefs().getBoolean(KEY_ENABLED, false);
    }

    public static void setEnabled(boolean enabled) {
        appPrefs().edit().putBoolean(KEY_ENABLED, enabled).apply();
    }

    /**
     * Kept apart from setEnabled: turning the switch on does not set this flag.
     */
    public static void setEverEnabled(boolean everEnabled) {
        appPrefs().edit().putBoolean(KEY_EVER_ENABLED, everEnabled).apply();
    }

    /** Ready once the user has set the switch at least once (or turned it on). */
    public static boolean isReady() {
        SharedPreferences prefs = appPrefs();
        // A saved switch counts even when it is off: after saveSwitchSetting(false) this is true.
        return prefs.contains(KEY_SWITCH_SETTING) || prefs.getBoolean(KEY_EVER_ENABLED, false);
    }

    public static void saveSwitchSetting(boolean enabled) {
        appPrefs().edit().putBoolean(KEY_SWITCH_SETTING, enabled).apply();
    }

    /** True from the second call on: the first call marks the dialog as shown. */
    public static boolean isEnableDialogShown(Context context) {
        SharedPreferences prefs = prefs(context);
        // Reading marks the dialog shown. The first call returns false and writes true; apply
        // updates memory at once, so the next call returns true.
        boolean shown = prefs.getBoolean(KEY_ENABLE_DIALOG_SHOWN, false);
        if (!shown) {
            prefs.edit().putBoolean(KEY_ENABLE_DIALOG_SHOWN, true).apply();
        }
        return shown;
    }

    public static String getDefaultBusAid(Context context) {
        return prefs(context).getString(KEY_DEFAULT_BUS_AID, null);
    }

    public static void setDefaultBusAid(Context context, String aid) {
        prefs(context).edit().putString(KEY_DEFAULT_BUS_AID, aid).apply();
    }

    public static String getDefaultEntAid(Context context) {
        return prefs(context).getString(KEY_DEFAULT_ENT_AID, null);
    }

    public static void setDefaultEntAid(Context context, String aid) {
        prefs(context).edit().putString(KEY_DEFAULT_ENT_AID, aid).apply();
    }

    public static String getSwitchedAid() {
        // Gives "" rather than null when nothing was saved, unlike the default AIDs.
        return appPrefs().getString(KEY_SWITCHED_AID, "");
    }

    public static void setSwitchedAid(String aid) {
        appPrefs().edit().putString(KEY_SWITCHED_AID, aid).apply();
    }

    private static SharedPreferences prefs(Context context) {
        // The application context, so any context passed reaches the same file and is not held.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static boolean isSettingsHintDismissed(Context context) {
        return prefs(context).getBoolean(KEY_SETTINGS_HINT_DISMISSED, false);
    }

    public static void setSettingsHintDismissed(Context context, boolean dismissed) {
        prefs(context).edit().putBoolean(KEY_SETTINGS_HINT_DISMISSED, dismissed).apply();
    }

    public static boolean isSecureVerifyHintDismissed(Context context) {
        return prefs(context).getBoolean(KEY_SECURE_VERIFY_HINT_DISMISSED, false);
    }

    public static void setSecureVerifyHintDismissed(Context context, boolean dismissed) {
        prefs(context).edit().putBoolean(KEY_SECURE_VERIFY_HINT_DISMISSED, dismissed).apply();
    }

    /** The last station state saved for the Shenzhen Tong card (true: inside a station). */
    public static boolean isSztInStation() {
        // No saved state reads as outside a station.
        return appPrefs().getBoolean(KEY_SZT_IN_STATION, false);
    }

    public static void setSztInStation(boolean inStation) {
        appPrefs().edit().putBoolean(KEY_SZT_IN_STATION, inStation).apply();
    }

    /** The last station state saved for the Shanghai card. */
    public static boolean isShtInStation() {
        // No saved state reads as outside a station.
        return appPrefs().getBoolean(KEY_SHT_IN_STATION, false);
    }

    public static void setShtInStation(boolean inStation) {
        appPrefs().edit().putBoolean(KEY_SHT_IN_STATION, inStation).apply();
    }
}

package com.meizu.mznfcpay.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Settings of the smart card feature kept in the app's default preferences file: whether the user
 * dismissed the new-function hints (sync settings, secure verifying).
 */
public class SmartCardSettings {

    private static final String KEY_SETTINGS_HINT_DISMISSED = "settings_hint_dismissed";
    private static final String KEY_SECURE_VERIFY_HINT_DISMISSED = "secure_verify_hint_dismissed";

    private static SharedPreferences prefs(Context context) {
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
}

package com.meizu.mznfcpay.util;

import android.content.ContentResolver;
import android.provider.Settings;
import android.util.Log;

/**
 * System settings the wallet writes for the system UI.
 */
public class SettingsUtils {

    /** Whether the lock screen shows the wallet's pay entry (HUD). */
    public static class LockScreenHud {
        private static final String KEY = "mz_pay_lock_screen_hud";

        public static boolean setEnabled(ContentResolver resolver, boolean enabled) {
            try {
                // Stored as 1 or 0. putInt's false and the caught exception both come back as
                // false, so the caller checks one result.
                return Settings.System.putInt(resolver, KEY, enabled ? 1 : 0);
            } catch (SecurityException e) {
                // Writing system settings needs the system's write-settings grant.
                Log.w("SettingsUtils", "LockScreenHud.setEnabled: " + e.getMessage());
                return false;
            }
        }
    }
}

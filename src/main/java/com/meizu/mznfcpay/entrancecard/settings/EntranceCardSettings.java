/*
 * Exposes feature switches for entrance cards; most return a constant false, and the two that read
 * Settings.Global use the application's ContentResolver.
 */
package com.meizu.mznfcpay.entrancecard.settings;

import android.content.ContentResolver;
import android.provider.Settings;

import com.meizu.mznfcpay.MeizuPayApp;

public class EntranceCardSettings {
    private static ContentResolver getResolver() {
        return MeizuPayApp.getContext().getContentResolver();
    }

    public static boolean isDebugEnabled() {
        return false;
    }

    public static boolean isTestEnvEnabled() {
        return false;
    }

    public static boolean isAddCardDisabled() {
        return false;
    }

    public static boolean isFeatureOne() {
        return false;
    }

    public static boolean isFeatureTwo() {
        return false;
    }

    public static boolean shouldFailOpenCard() {
        return false;
    }

    public static boolean isMockSeEnabled() {
        return false;
    }

    public static boolean isVerboseLogEnabled() {
        return false;
    }

    public static boolean isAppInfoLocal() {
        // Only a stored value of exactly 1 counts as enabled, and a missing key reads as 0.
        return 1 == Settings.Global.getInt(getResolver(), "mpecd_appinfolocal", 0);
    }

    public static int getMaxCount() {
        // A missing key returns 0, which getMaxCardCount in EntranceCardUtil replaces with its
        // default of 5.
        return Settings.Global.getInt(getResolver(), "mpecd_max_count", 0);
    }
}

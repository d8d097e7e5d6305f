/*
 * Static getters and setters over the app's default shared preferences, keyed by plain strings.
 * Each call fetches the preferences again through the application context, and each write is an
 * apply().
 */
package com.meizu.mznfcpay.common.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.meizu.mznfcpay.MeizuPayApp;

import java.util.Set;

/**
 * Small settings and flags of the app, kept in its default preferences file.
 */
public class PreferenceUtils {

    /**
     * Not cached; every call depends on MeizuPayApp.getAppContext() returning a context.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(MeizuPayApp.getAppContext());
    }

    /** The preferences file itself (to list or clear its keys). */
    public static SharedPreferences getPreferences() {
        return prefs();
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        prefs().edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static String getString(String key) {
        // A missing key gives null.
        return getString(key, null);
    }

    public static Set<String> getStringSet(String key) {
        // Null when the key is absent; the returned set belongs to the preferences and must not be
        // modified by the caller.
        return prefs().getStringSet(key, null);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * Same as putString.
     */
    public static void saveString(String key, String value) {
        putString(key, value);
    }

    public static void putStringSet(String key, Set<String> values) {
        prefs().edit().putStringSet(key, values).apply();
    }
}

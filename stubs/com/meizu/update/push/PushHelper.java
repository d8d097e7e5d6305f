/*
 * Stand-in for the maker's app-update SDK class com.meizu.update.push.PushHelper (not served by any
 * registry): remembers a version the user put off installing or chose to ignore, in the SDK's
 * preferences.
 */
package com.meizu.update.push;

import android.content.Context;

public class PushHelper {
    private static final String PREFS = "mz_update_component";

    private PushHelper() {
    }

    public static void markInstallLater(Context context, String version) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("install_later", version).apply();
    }

    public static void saveIgnoredVersion(Context context, String version) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("ignored_version", version).apply();
    }
}

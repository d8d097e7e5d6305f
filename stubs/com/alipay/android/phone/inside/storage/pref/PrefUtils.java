/*
 * Stand-in for the Alipay "inside" SDK class com.alipay.android.phone.inside.storage.pref.PrefUtils (not served by any
 * registry): plain values in the host app's private preferences, one file per group.
 */
package com.alipay.android.phone.inside.storage.pref;

import android.content.Context;

import com.alipay.android.phone.inside.framework.LauncherApplication;

public final class PrefUtils {
    private PrefUtils() {
    }

    public static long getLong(String file, String key) {
        Context context = LauncherApplication.getContext();
        return context == null ? 0L : context.getSharedPreferences(file, Context.MODE_PRIVATE).getLong(key, 0L);
    }

    public static void putLong(String file, String key, long value) {
        Context context = LauncherApplication.getContext();
        if (context != null) {
            context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
        }
    }
}

/*
 * Stand-in for the Alipay "inside" SDK class com.alipay.android.phone.inside.storage.pref.EncryptPrefUtil (not served by
 * any registry): string values per group in the host app's private preferences (the real one encrypts them with the
 * security guard, which does not exist here).
 */
package com.alipay.android.phone.inside.storage.pref;

import android.content.Context;

import com.alipay.android.phone.inside.framework.LauncherApplication;

public final class EncryptPrefUtil {
    private EncryptPrefUtil() {
    }

    public static String getString(String group, String key, String defValue) {
        Context context = LauncherApplication.getContext();
        return context == null ? defValue
                : context.getSharedPreferences("inside_" + group, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putString(String group, String key, String value) {
        Context context = LauncherApplication.getContext();
        if (context != null) {
            context.getSharedPreferences("inside_" + group, Context.MODE_PRIVATE).edit().putString(key, value).apply();
        }
    }
}

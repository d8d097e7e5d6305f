/*
 * Stand-in for the maker's push SDK class com.meizu.cloud.pushsdk.store.PushIdStore (not served by any
 * registry): the push id the push service gave a package and when it expires (seconds since the epoch,
 * 0 for never), kept in the push SDK's preferences that the PushManager stand-in also uses.
 */
package com.meizu.cloud.pushsdk.store;

import android.content.Context;
import android.content.SharedPreferences;

public class PushIdStore {
    private static final String PREFS = "mz_push_sdk";

    private PushIdStore() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String key(Context context, String packageName, String name) {
        // this package's own id is the one PushManager keeps under the plain name
        return context.getPackageName().equals(packageName) ? name : packageName + "." + name;
    }

    public static String getPushId(Context context, String packageName) {
        return prefs(context).getString(key(context, packageName, "push_id"), "");
    }

    public static int getExpireTime(Context context, String packageName) {
        return prefs(context).getInt(key(context, packageName, "expire_time"), 0);
    }
}

/*
 * Stand-in for the maker's push SDK class com.meizu.cloud.pushsdk.PushManager (not served by any registry).
 * The real one registers with the maker's push service and gets a push id back; that service does not
 * exist here, so register() only records the request, no push id is ever given (getPushId is empty), and
 * switchPush() keeps the switch state locally.
 */
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class PushManager {
    private static final String TAG = "PushManager";
    private static final String PREFS = "mz_push_sdk";

    private PushManager() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The push id given by the push service; empty while not registered. */
    public static String getPushId(Context context) {
        return prefs(context).getString("push_id", "");
    }

    public static void register(Context context, String appId, String appKey) {
        prefs(context).edit().putString("app_id", appId).apply();
        Log.i(TAG, "register " + appId + ": no push service on this device, not registered");
    }

    /** Turns notification (type 0) or through-message (type 1) push on or off for this push id. */
    public static void switchPush(Context context, String appId, String appKey, String pushId, int type, boolean on) {
        prefs(context).edit().putBoolean("switch_" + type, on).apply();
    }
}

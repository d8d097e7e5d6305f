/*
 * Stand-in for the usage-stats SDK's entry class com.meizu.statsapp.v3.d (obfuscated name, not
 * served by any registry): keeps the init settings and writes each event and page start/end to the
 * log instead of sending it.
 */
package com.meizu.statsapp.v3;

import android.app.Application;
import android.util.Log;

import java.util.Map;

public class d {
    private static final String TAG = "UsageStats";
    private static d instance;

    private final String pkgKey;

    private d(String pkgKey) {
        this.pkgKey = pkgKey;
    }

    /** Initializes the SDK for the application. */
    public static synchronized void a(Application application, PkgType pkgType, String pkgKey, InitConfig config) {
        if (instance == null) {
            instance = new d(pkgKey);
        }
    }

    /** The instance made by the init call; throws when the SDK was not initialized. */
    public static synchronized d a() {
        if (instance == null) {
            throw new IllegalStateException("usage stats not initialized");
        }
        return instance;
    }

    /** An event with its page and attributes. */
    public void a(String eventName, String pageName, Map<String, String> attributes) {
        Log.d(TAG, "event " + eventName + " page=" + pageName + " " + attributes);
    }

    /** Page start. */
    public void a(String pageName) {
        Log.d(TAG, "page start " + pageName);
    }

    /** Page end. */
    public void b(String pageName) {
        Log.d(TAG, "page end " + pageName);
    }
}

/*
 * Stand-in for the maker's app-update SDK class com.meizu.update.usage.UpdateUsageCollector (not served by
 * any registry): usage events of the update prompts. The maker's stats service is not here; events go to
 * the log.
 */
package com.meizu.update.usage;

import android.content.Context;
import android.util.Log;

public class UpdateUsageCollector {
    public enum UpdateAction {
        UpdateDisplay_Alert, UpdateDisplay_Alert_Silent, UpdateAlert_Yes, UpdateAlert_No,
        Download_Del, Download_Done, Install_Yes, Install_No
    }

    private static final UpdateUsageCollector INSTANCE = new UpdateUsageCollector();

    private UpdateUsageCollector() {
    }

    public static UpdateUsageCollector getInstance(Context context) {
        return INSTANCE;
    }

    public void log(UpdateAction action, String version) {
        Log.i("UpdateUsage", action + " " + version);
    }

    public void logWithInstalledVersion(UpdateAction action, String version, String installed) {
        Log.i("UpdateUsage", action + " " + version + " (installed " + installed + ")");
    }

    public void recordAction(UpdateAction action, String version) {
        log(action, version);
    }

    public void recordAppAction(UpdateAction action, String version, String installed, boolean forced) {
        Log.i("UpdateUsage", action + " " + version + " (installed " + installed + ", forced " + forced + ")");
    }
}

/*
 * Stand-in for the push SDK's usage tracker com.meizu.cloud.pushsdk.utils.tracker.UsageStatsUtils (the maker's
 * SDK, not served by any registry). The real one reports push events to the push statistics server, which
 * does not exist here: each event is written to the log.
 */
package com.meizu.cloud.pushsdk.utils.tracker;

import android.content.Context;

import com.meizu.cloud.pushsdk.log.Logger;

public final class UsageStatsUtils {
    private static final String TAG = "UsageStatsUtils";

    private UsageStatsUtils() {
    }

    public static void onReceiveThroughMessage(Context context, String packageName, String taskId, String seqId,
                                               String pushTimestamp) {
        log("receiveThroughMessage", packageName, taskId, seqId, pushTimestamp);
    }

    public static void onEsSecurityCheckSkip(Context context, String packageName, String taskId, String seqId,
                                             String pushTimestamp) {
        log("esSecurityCheckSkip", packageName, taskId, seqId, pushTimestamp);
    }

    public static void onEsSecurityCheckFail(Context context, String packageName, String taskId, String seqId,
                                             String pushTimestamp) {
        log("esSecurityCheckFail", packageName, taskId, seqId, pushTimestamp);
    }

    private static void log(String event, String packageName, String taskId, String seqId, String pushTimestamp) {
        Logger.i(TAG, event + ", packageName=" + packageName + ", taskId=" + taskId + ", seqId=" + seqId
                + ", pushTimestamp=" + pushTimestamp);
    }
}

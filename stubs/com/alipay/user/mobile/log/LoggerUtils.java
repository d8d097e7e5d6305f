// Stand-in for the login SDK's behaviour logger com.alipay.user.mobile.log.LoggerUtils: writes the
// behaviour record to the log.
package com.alipay.user.mobile.log;

import android.util.Log;

public class LoggerUtils {
    private static final String TAG = "LoginInside_behavior";

    public static void writeUpdateBehaviorLog(String behaviorId, String seedId, String ucId, String param) {
        Log.i(TAG, behaviorId + "|" + seedId + "|" + ucId + "|" + param);
    }

    public static void writeLog(String behaviorId, String seedId, String ucId, String param) {
        writeUpdateBehaviorLog(behaviorId, seedId, ucId, param);
    }
}

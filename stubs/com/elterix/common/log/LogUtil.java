// Stand-in for the SE/transit SDK's logger (com.elterix.common.log.LogUtil), which is not in the
// tree: writes to android.util.Log under the caller's tag.
package com.elterix.common.log;

import android.util.Log;

public class LogUtil {

    private LogUtil() {
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}

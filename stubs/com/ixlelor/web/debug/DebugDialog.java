// Stand-in for the instalment-pay SDK's JS debug log panel (outside code): logs go to logcat.
package com.ixlelor.web.debug;

import android.util.Log;

public class DebugDialog {
    private static final DebugDialog INSTANCE = new DebugDialog();

    public static DebugDialog getInstance() {
        return INSTANCE;
    }

    public static boolean isDebugMode() {
        return false;
    }

    public void addLog(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}

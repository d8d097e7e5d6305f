package com.meizu.mznfcpay.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Keeps the screen of an activity on while a long run goes (start), and lets it sleep again (stop).
 */
public class ScreenKeepHelper {

    public static void start(Activity activity) {
        if (activity != null && activity.getWindow() != null) {
            // The flag holds only while this window is visible. It is not counted, so one stop
            // undoes any number of starts.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static void stop(Activity activity) {
        if (activity != null && activity.getWindow() != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}

// Stand-in for the login SDK's com.alipay.user.mobile.ui.widget.APPopClickTimeRecoder: notes when a
// pop-up list was last shown, so that a click arriving right after can be told apart.
package com.alipay.user.mobile.ui.widget;

import android.os.SystemClock;

public class APPopClickTimeRecoder {
    private static volatile long lastTime;

    public static void recoder() {
        lastTime = SystemClock.elapsedRealtime();
    }

    public static long getLastTime() {
        return lastTime;
    }
}

// Stand-in for the device-info collector SDK's agent (a device-level SDK): collects nothing.
package cn.zenbedex.android.shell.fql;

import android.content.Context;

public class FMAgent {
    public static final String ENV_PRODUCTION = "product";
    public static final int STATUS_COLLECTING = 1;

    /** The core's collection state (0 until the core starts collecting). */
    public static volatile int mStatus;
    /** When init began (ms); the core reports the time since. */
    public static long mStartInitTime;

    public static void init(Context context, String env) {
        mStartInitTime = System.currentTimeMillis();
    }

    public static void openLog() {
    }
}

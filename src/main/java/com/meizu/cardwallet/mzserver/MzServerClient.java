package com.meizu.cardwallet.mzserver;

import android.content.Context;
import android.util.Log;

/**
 * Process-wide client of the wallet server. It tracks whether a command is running, so the
 * wallet service is not torn down under it, and reports client events.
 */
public class MzServerClient {
    private static final String TAG = "MzServerClient";
    private static MzServerClient sInstance;

    private final Context context;
    private int executing;

    private MzServerClient(Context context) {
        this.context = context != null ? context.getApplicationContext() : null;
    }

    public static synchronized MzServerClient getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MzServerClient(context);
        }
        return sInstance;
    }

    public static synchronized void releaseInstance() {
        sInstance = null;
    }

    public synchronized boolean isExecuting() {
        return executing > 0;
    }

    synchronized void beginCommand() {
        executing++;
    }

    synchronized void endCommand() {
        if (executing > 0) {
            executing--;
        }
    }

    /** Reports a client event (e.g. "wipeout_" + "WIPEOUT") to the event log. */
    public void reportEvent(String prefix, String event) {
        Log.i(TAG, "event: " + prefix + event);
    }
}

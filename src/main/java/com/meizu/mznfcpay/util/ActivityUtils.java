package com.meizu.mznfcpay.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Window;
import android.view.WindowManager;

import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Window helpers for the pay code screens: the loading dialog of the hosting activity and the
 * screen brightness.
 */
public class ActivityUtils {

    /**
     * A main-looper handler, so the delayed dialog is always shown on the UI thread, whatever
     * thread called showLoading.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * At most one delayed show waits across all activities. A new showLoading or any hideLoading
     * drops it.
     */
    private static Runnable pendingLoading;
    /** The last accepted click of each context. */
    private static final Map<Context, Long> lastClicks = new WeakHashMap<>();

    private ActivityUtils() {
    }

    /**
     * Shows the activity's loading dialog after delayMillis, unless {@link #hideLoading} comes
     * first; short waits then show no dialog at all.
     */
    public static void showLoading(final Activity activity, long delayMillis) {
        if (!(activity instanceof AbsMeizuPayActivity)) {
            return;
        }
        // A second call restarts the delay rather than stacking two shows.
        cancelPendingLoading();
        pendingLoading = new Runnable() {
            @Override
            public void run() {
                // Cleared before showing, so a later hideLoading has no callback left to remove.
                pendingLoading = null;
                ((AbsMeizuPayActivity) activity).showLoading();
            }
        };
        mainHandler.postDelayed(pendingLoading, delayMillis);
    }

    public static void hideLoading(Activity activity) {
        // Cancels first, so a hide that comes before the delay ends means the dialog never
        // appears.
        cancelPendingLoading();
        if (activity instanceof AbsMeizuPayActivity) {
            ((AbsMeizuPayActivity) activity).hideLoading();
        }
    }

    /** Sets the window brightness, 0 to 255, so that a scanner can read a code on the screen. */
    public static void setScreenBrightness(Activity activity, int brightness) {
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        // Clamped to 0..255, then scaled to the 0..1 the window takes; e.g. 128 gives about 0.5,
        // and 300 or -5 give 1.0 or 0.
        lp.screenBrightness = Math.max(0, Math.min(brightness, 255)) / 255f;
        window.setAttributes(lp);
    }

    private static void cancelPendingLoading() {
        if (pendingLoading != null) {
            mainHandler.removeCallbacks(pendingLoading);
            pendingLoading = null;
        }
    }

    /** True for a click within 500 ms of the last accepted one of the same context (each context keeps its own stamp). */
    public static synchronized boolean isFastDoubleClick(Context context) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastClicks.get(context);
        // Uptime-based, so clock changes do not move the window. A rejected click keeps the old
        // stamp: taps at 0, 400 and 800 ms give accepted, rejected, accepted.
        if (last != null && now - last < 500) {
            return true;
        }
        // Weak keys, so a finished activity used as the key can still be collected.
        lastClicks.put(context, now);
        return false;
    }

    /** True when the activity can no longer start anything: it is finishing or already gone. */
    public static boolean isActionBlocked(Activity activity) {
        return !com.meizu.mznfcpay.common.util.ActivityUtil.isActivityValid(activity);
    }

    /**
     * Window flags of a page that shows private data: secure (no screenshots or recents preview),
     * drawing its own system-bar backgrounds, hardware accelerated. Each flag is set only when asked.
     */
    public static void setWindowFlags(Activity activity, boolean secure, boolean drawsSystemBars,
                                      boolean hardwareAccelerated) {
        android.view.Window window = activity.getWindow();
        if (secure) window.addFlags(android.view.WindowManager.LayoutParams.FLAG_SECURE);
        if (drawsSystemBars) window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (hardwareAccelerated) window.addFlags(android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }
}

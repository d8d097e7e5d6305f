/*
 * Holds the Application instance in a static, so the rest of the app can reach a Context,
 * resources, Glide loaders, the account name and service starting without passing one in. onCreate
 * must run first, because every static helper reads sInstance. An ActivityTracker registered there
 * feeds three pieces of shared state: the ActivityStack of live activities, a count of started
 * activities, and the foreground activity. Listeners added with addAppStateListener hear
 * onForeground when the count goes from 0 to 1 and onBackground when it returns to 0. They hear
 * onIdle when the last live activity is destroyed.
 */
package com.meizu.mznfcpay;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.meizu.mznfcpay.stats.StatsTracker;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The application: holds the process-wide context, keeps track of the app's activities (which one
 * is in front, whether the app is in the background) and offers resource and service helpers.
 */
public class MeizuPayApp extends Application {
    private static final String TAG = "MeizuPayApp";

    /**
     * Assigned in onCreate and null until then; the static helpers below throw
     * NullPointerException if called earlier.
     */
    private static MeizuPayApp sInstance;

    /** Quick-pay mode of the card list (0: normal list, other values: opened for a quick payment). */
    private static volatile int sQuickPayMode;

    /**
     * Ordered oldest to newest: pushed on create and on resume, removed on destroy.
     */
    private final ActivityStack activityStack = new ActivityStack();
    /**
     * Guarded by its own lock; listeners() hands out a copy, so a listener may register others
     * while being notified without breaking the loop.
     */
    private final List<AppStateListener> appStateListeners = new ArrayList<>();
    /**
     * Started minus stopped activities; it is not synchronized and changes only in lifecycle
     * callbacks, which the framework calls on the main thread.
     */
    private int startedActivityCount;
    private Activity foregroundActivity;
    /**
     * volatile so that threads calling isWalletInitialized see the value written in onCreate.
     */
    private volatile boolean walletInitialized;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, so the tracker, stats and job manager started next can already
        // use the static accessors.
        sInstance = this;
        registerActivityLifecycleCallbacks(new ActivityTracker());
        StatsTracker.getInstance().init(this, true);
        // bind the card wallet service in the background, so the first card screen finds it ready
        WalletServiceHelper.initialize();
        walletInitialized = true;
        // the job manager that runs the app's jobs
        com.meizu.mznfcpay.job.JobManager.getInstance();
    }

    // ---- the app context ----

    public static MeizuPayApp getInstance() {
        // Like getGlobalInstance, getApp, getAppContext and getContext below, returns the one
        // instance set in onCreate, or null before it.
        return sInstance;
    }

    public static MeizuPayApp getGlobalInstance() {
        return sInstance;
    }

    public static MeizuPayApp getApp() {
        return sInstance;
    }

    public static Context getAppContext() {
        return sInstance;
    }

    public static Context getContext() {
        return sInstance;
    }

    // ---- resources ----

    public static String getResString(int resId) {
        // Same as getStringById, getAppString and getStringRes: a string read through the
        // application's resources; an unknown id throws Resources.NotFoundException.
        return sInstance.getString(resId);
    }

    public static String getStringById(int resId) {
        return sInstance.getString(resId);
    }

    public static String getAppString(int resId) {
        return sInstance.getString(resId);
    }

    public static String getStringRes(int resId) {
        return sInstance.getString(resId);
    }

    public static String formatString(int resId, Object... args) {
        // args fill the string's format placeholders; a resource "%1$s cards" with the argument
        // "3" gives "3 cards".
        return sInstance.getString(resId, args);
    }

    public static Drawable getAppDrawable(int resId) {
        return sInstance.getDrawable(resId);
    }

    public static float getDimen(int resId) {
        return sInstance.getResources().getDimension(resId);
    }

    public static String getAppName() {
        // The label of the manifest's application entry, resolved by the package manager.
        return sInstance.getApplicationInfo().loadLabel(sInstance.getPackageManager()).toString();
    }

    // ---- images (Glide) ----

    /** Image loader bound to the application's lifetime. */
    public static RequestManager getRequestManager() {
        return Glide.with(sInstance);
    }

    /** Image loader bound to the lifetime of the given context (its activity, if it is one). */
    public static RequestManager getRequestManager(Context context) {
        return requestManagerFor(context);
    }

    public static RequestManager requestManagerFor(Context context) {
        // Glide refuses a destroyed activity with IllegalArgumentException, so such a context
        // falls back to the application-lifetime loader.
        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            return Glide.with(sInstance);
        }
        // A null context also falls back to the application.
        return Glide.with(context != null ? context : sInstance);
    }

    /** Stops the loader's pending requests so that it keeps no views of a closing screen busy. */
    public static void releaseRequestManager(RequestManager requestManager) {
        if (requestManager != null) {
            try {
                // Only pauses: the manager stays usable and resumeRequests restarts it; any error
                // is logged and dropped.
                requestManager.pauseRequests();
            } catch (Exception e) {
                Log.w(TAG, "releaseRequestManager: " + e);
            }
        }
    }

    /** Image loader of the app, for loading a url into a view. */
    public RequestManager getImageRequest() {
        return Glide.with(this);
    }

    // ---- account ----

    /** Name of the signed-in Flyme account, or null when there is none. */
    public static String getCurrentAccount() {
        try {
            // Only the first account of the type is used; a failure such as a missing permission
            // is logged and yields null.
            Account[] accounts = AccountManager.get(sInstance).getAccountsByType("com.meizu.account");
            if (accounts != null && accounts.length > 0) {
                return accounts[0].name;
            }
        } catch (Exception e) {
            Log.w(TAG, "getCurrentAccount: " + e);
        }
        return null;
    }

    // ---- quick pay ----

    public static void setQuickPayMode(int mode) {
        sQuickPayMode = mode;
    }

    public static boolean isQuickPayMode() {
        // Any non-zero mode counts as quick pay; isQuickPay gives the same answer.
        return sQuickPayMode != 0;
    }

    public static boolean isQuickPay() {
        return sQuickPayMode != 0;
    }

    // ---- services ----

    /**
     * Starts a service. From Android O on the system refuses to start a service for an app in the
     * background; that refusal is logged, not thrown (none of the app's services runs in the
     * foreground).
     */
    public static void startServiceCompat(Context context, Intent intent) {
        try {
            // Only IllegalStateException, which the system throws for a start refused in the
            // background, is caught; other exceptions reach the caller.
            context.startService(intent);
        } catch (IllegalStateException e) {
            Log.w(TAG, "startServiceCompat: not allowed in background: " + intent);
        }
    }

    /** Starts a service, logging instead of throwing when the system refuses it. */
    public static void startServiceSafely(Context context, Intent intent) {
        try {
            context.startService(intent);
        } catch (Exception e) {
            Log.w(TAG, "startServiceSafely: " + intent + " " + e);
        }
    }

    public static void launchService(Context context, Intent intent) {
        try {
            // startServiceCompat already catches the background refusal; this wrapper also catches
            // every other exception.
            startServiceCompat(context, intent);
        } catch (Exception e) {
            Log.w(TAG, "launchService: " + intent + " " + e);
        }
    }

    // ---- activities ----

    public static ActivityStack getActivityStack() {
        return sInstance.activityStack;
    }

    /** The activity last resumed, or null when none is alive. */
    public Activity getCurrentActivity() {
        // The newest activity created or resumed that is not yet destroyed; it may be paused or
        // stopped.
        return activityStack.getTopActivity();
    }

    /** The activity now in the foreground (started and not yet stopped), or null. */
    public Activity getForegroundActivity() {
        return foregroundActivity;
    }

    public boolean isBackground() {
        // Before any activity has started the count is 0, so the app counts as background.
        return startedActivityCount <= 0;
    }

    public boolean isAppForeground() {
        return startedActivityCount > 0;
    }

    /** Busy while the user is inside the app (one of its activities is on screen). */
    public boolean isBusy() {
        return startedActivityCount > 0;
    }

    public void addAppStateListener(AppStateListener listener) {
        synchronized (appStateListeners) {
            // Duplicates are ignored, so a listener hears each event once however often it
            // registers.
            if (!appStateListeners.contains(listener)) {
                appStateListeners.add(listener);
            }
        }
    }

    public boolean isWalletInitialized() {
        return walletInitialized;
    }

    private List<AppStateListener> listeners() {
        synchronized (appStateListeners) {
            // The copy is taken under the lock and iterated outside it.
            return new ArrayList<>(appStateListeners);
        }
    }

    /** The app's live activities, the one last created or resumed on top. */
    public static class ActivityStack {
        private final LinkedList<Activity> activities = new LinkedList<>();

        synchronized void push(Activity activity) {
            // Removing first moves an activity already listed to the end instead of adding it
            // twice, so resuming an older activity puts it on top again.
            activities.remove(activity);
            activities.addLast(activity);
        }

        synchronized void remove(Activity activity) {
            activities.remove(activity);
        }

        synchronized boolean isEmpty() {
            return activities.isEmpty();
        }

        public synchronized Activity getTopActivity() {
            return activities.isEmpty() ? null : activities.getLast();
        }
    }

    private class ActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activityStack.push(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // During a screen change the new activity starts before the old one stops, so the
            // count stays above 0 and no background event fires between screens.
            startedActivityCount++;
            foregroundActivity = activity;
            // Only the step from 0 to 1 means the app came to the foreground.
            if (startedActivityCount == 1) {
                for (AppStateListener l : listeners()) {
                    l.onForeground();
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            activityStack.push(activity);
            foregroundActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivityCount--;
            // Cleared only if the stopped activity is still the foreground one, so a newer
            // activity that already started keeps its place.
            if (foregroundActivity == activity) {
                foregroundActivity = null;
            }
            // Only the step back to 0 means every activity has stopped.
            if (startedActivityCount == 0) {
                for (AppStateListener l : listeners()) {
                    l.onBackground();
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activityStack.remove(activity);
            // Idle means no activity is alive at all, which can come long after onBackground.
            if (activityStack.isEmpty()) {
                for (AppStateListener l : listeners()) {
                    l.onIdle();
                }
            }
        }
    }
}

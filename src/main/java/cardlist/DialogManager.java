/*
 * track files each dialog under its activity; the first dialog of an activity registers an
 * application-wide lifecycle callback. When that activity is destroyed the callback unregisters
 * itself, takes the activity's list out of the map under the manager's lock and dismisses those
 * still showing. Access to the map is synchronized on the manager.
 */
package cardlist;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Keeps the dialogs shown over an activity and dismisses them when it is destroyed, so none
 * leaks its window.
 */
public class DialogManager {
    private static final DialogManager INSTANCE = new DialogManager();
    /**
     * Weak keys let an activity that nothing else holds drop out of the map; its dialog list is
     * held strongly until then.
     */
    private final WeakHashMap<Activity, List<Dialog>> dialogs = new WeakHashMap<>();

    public static DialogManager getInstance() {
        return INSTANCE;
    }

    public synchronized void track(Activity activity, Dialog dialog) {
        if (activity == null || dialog == null) {
            return;
        }
        List<Dialog> list = dialogs.get(activity);
        // Only the first dialog of an activity registers a callback, so each tracked activity has
        // one watcher.
        if (list == null) {
            list = new ArrayList<>();
            dialogs.put(activity, list);
            watch(activity);
        }
        list.add(dialog);
    }

    private void watch(final Activity activity) {
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity a) {
                // The application reports every activity's destruction, so only the watched one is
                // handled.
                if (a != activity) {
                    return;
                }
                a.getApplication().unregisterActivityLifecycleCallbacks(this);
                List<Dialog> list;
                synchronized (DialogManager.this) {
                    // Removing under the lock and dismissing after it keeps the lock only around
                    // the map.
                    list = dialogs.remove(a);
                }
                if (list != null) {
                    for (Dialog d : list) {
                        if (d.isShowing()) {
                            d.dismiss();
                        }
                    }
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle b) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }
        });
    }
}

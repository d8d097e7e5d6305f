/*
 * Stand-in for the maker's app-update SDK class com.meizu.update.UpdateDialogManager (not served by any
 * registry): the update prompt that belongs to an activity, shown again when the activity comes back
 * and closed when it goes. Here an activity's prompt is the dialog kept for it; with none kept,
 * show and dismiss do nothing.
 */
package com.meizu.update;

import android.app.Activity;
import android.app.Dialog;

import java.util.WeakHashMap;

public final class UpdateDialogManager {

    private static final WeakHashMap<Activity, Dialog> DIALOGS = new WeakHashMap<>();

    private UpdateDialogManager() {
    }

    public static synchronized void show(Activity activity) {
        Dialog dialog = DIALOGS.get(activity);
        if (dialog != null && !dialog.isShowing() && !activity.isFinishing()) {
            dialog.show();
        }
    }

    public static synchronized void dismiss(Activity activity) {
        Dialog dialog = DIALOGS.remove(activity);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}

/*
 * Stand-in for the maker's app-update SDK engine com.meizu.update.UpdateController (not served by any
 * registry). The real one asks the maker's update server and downloads and installs the new package; that
 * server does not exist here, so a check answers (after the given delay, on the main thread) with result
 * code 0 and "no update". An update info that does say "update" is shown as a plain dialog with its version
 * and description; update links and intents are not handled.
 */
package com.meizu.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.meizu.update.component.UpdateResultCallback;
import com.meizu.update.component.UpdateResultListener;

public class UpdateController {
    public static final int RESULT_OK = 0;

    private UpdateController() {
    }

    public static void checkUpdate(Context context, final UpdateResultCallback callback, long delay, boolean manual) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                UpdateInfo info = new UpdateInfo();
                info.mExistsUpdate = false;
                callback.onResult(RESULT_OK, info);
            }
        }, Math.max(0L, delay));
    }

    public static Dialog showUpdateInfo(Activity activity, UpdateResultListener listener, UpdateInfo info,
            boolean force, String title, String content) {
        return tryShowUpdate(activity, listener, info, force, true);
    }

    /** Shows the update's version and description; null when there is nothing to show. */
    public static Dialog tryShowUpdate(Activity activity, UpdateResultListener listener, UpdateInfo info,
            boolean force, boolean manual) {
        if (activity == null || activity.isFinishing() || info == null || !info.mExistsUpdate) {
            return null;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(info.mVersionName)
                .setMessage(info.mVersionDesc)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.show();
        return dialog;
    }

    public static boolean handleUpdateUrl(Context context, String uri) {
        return false;
    }

    public static boolean handleUpdateIntent(Context context, Intent intent) {
        return false;
    }

    public static void stopUpdate(Context context) {
    }
}

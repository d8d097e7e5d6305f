/*
 * Public static facade for checking and prompting for updates. Every method forwards straight to
 * UpdateController and fixes some of its arguments, so callers never supply them. Check results
 * come back through the UpdateResultCallback passed in.
 */
package com.meizu.update.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.meizu.update.UpdateController;
import com.meizu.update.UpdateInfo;

/**
 * API类，主要用于检查升级
 */
public class UpdateLauncher {

    /**
     * 检查升级
     */
    public static void checkUpdateWithDelay(Context context, UpdateResultCallback callback, long delay) {
        // Passes the caller's delay with false as the final flag, where checkUpdate below passes
        // true.
        UpdateController.checkUpdate(context, callback, delay, false);
    }

    /**
     * 检查升级
     */
    public static void checkUpdate(Context context, UpdateResultCallback callback) {
        // Uses a fixed delay of 1 and true for the final flag.
        UpdateController.checkUpdate(context, callback, 1L, true);
    }

    /**
     * Show a dialog displays update information
     */
    public static void showUpdateInfo(Activity activity, UpdateInfo updateInfo) {
        UpdateController.showUpdateInfo(activity, null, updateInfo, false, null, null);
    }

    /**
     * Try to show update dialog immediately
     */
    public static boolean tryShowUpdate(Activity activity, UpdateInfo updateInfo) {
        // Success means UpdateController.tryShowUpdate returned a non-null value.
        return UpdateController.tryShowUpdate(activity, null, updateInfo, false, true) != null;
    }

    /**
     * 处理传入的uri
     */
    public final static boolean handleUpdateUrl(Context context, String uriStr) {
        return UpdateController.handleUpdateUrl(context, uriStr);
    }

    /**
     * 处理传入的Intent
     */
    public final static boolean handleUpdateIntent(Context context, Intent intent) {
        return UpdateController.handleUpdateIntent(context, intent);
    }

    /**
     * 停止更新
     */
    public final static void stopUpdate(Context context) {
        UpdateController.stopUpdate(context);
    }

}

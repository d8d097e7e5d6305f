/*
 * Static entry points that show or dismiss the update dialog for a given activity by forwarding
 * directly to UpdateDialogManager.
 */
package com.meizu.update.component;

import android.app.Activity;

import com.meizu.update.UpdateDialogManager;

public class UpdateActivityHelper {

    /**
     * 显示弹框
     */
    public static final void showUpdateDialog(Activity activity) {
        UpdateDialogManager.show(activity);
    }

    /**
     * 关闭弹框
     */
    public static final void dismissUpdateDialog(Activity activity) {
        UpdateDialogManager.dismiss(activity);
    }
}

package com.meizu.mznfcpay.util;

import android.app.Activity;

import com.meizu.common.widget.LoadingDialog;

/**
 * Shows one loading dialog with a message over an activity, and dismisses it; calls while the
 * activity is finishing or destroyed are skipped.
 */
public class LoadingDialogHelper {

    private final Activity activity;
    private LoadingDialog dialog;

    public LoadingDialogHelper(Activity activity) {
        this.activity = activity;
    }

    public void show(int messageId) {
        show(messageId, false);
    }

    /**
     * cancelable lets the back key close the dialog.
     */
    public void show(int messageId, boolean cancelable) {
        show(activity.getString(messageId), cancelable);
    }

    public void show(String message) {
        show(message, false);
    }

    public void show(String message, boolean cancelable) {
        // Showing a dialog over a finishing or destroyed activity fails with a bad window token,
        // so the call is dropped.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // One dialog is reused: a later show while it is up only changes its message and
        // cancelable, never stacks a second.
        if (dialog == null) {
            dialog = new LoadingDialog(activity);
            // Touches outside never close it; only the back key does, and only when cancelable.
            dialog.setCanceledOnTouchOutside(false);
        }
        dialog.setCancelable(cancelable);
        dialog.setMessage(message);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        // A destroyed activity's window is already gone.
        if (dialog != null && dialog.isShowing() && !activity.isDestroyed()) {
            dialog.dismiss();
        }
    }
}

// Stand-in for the cashier SDK's com.alipay.android.app.hardwarepay.base.HardwarePayValidateDialog:
// the dialog shown while a fingerprint or bracelet checks the payer. Its buttons report to the
// listener: 0 cancel, 2 pay with the password instead, 1 dialog closed otherwise.
package com.alipay.android.app.hardwarepay.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class HardwarePayValidateDialog {
    public interface DialogButtonActionListener {
        void onAction(int result);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AlertDialog dialog;
    private TextView messageView;
    private volatile boolean succeeded;

    /** Shows the dialog with the message (type 1 fingerprint, 2 bracelet). */
    public void show(Activity activity, int type, String message, DialogButtonActionListener listener) {
        activity.runOnUiThread(() -> {
            messageView = new TextView(activity);
            messageView.setText(message);
            messageView.setPadding(48, 48, 48, 48);
            dialog = new AlertDialog.Builder(activity).setView(messageView)
                    .setNegativeButton(android.R.string.cancel, (d, w) -> listener.onAction(0))
                    .setNeutralButton(activity.getString(activity.getResources().getIdentifier(
                            "braletro_fp_use_pwd", "string", activity.getPackageName())), (d, w) -> listener.onAction(2))
                    .setOnCancelListener(d -> listener.onAction(1))
                    .show();
        });
    }

    public void showMessage(String message, int unused, int color) {
        handler.post(() -> {
            if (messageView != null) {
                messageView.setText(message);
                messageView.setTextColor(color);
            }
        });
    }

    public void showProgress() {
        succeeded = false;
    }

    public void showSuccess() {
        succeeded = true;
    }

    public void showFailure() {
        succeeded = false;
    }

    public boolean isSucceeded() {
        return succeeded;
    }

    /** Closes the dialog after the given milliseconds. */
    public void setTimeout(int millis) {
        dismiss(millis);
    }

    public void dismiss(int delayMillis) {
        handler.postDelayed(this::dismiss, delayMillis);
    }

    public void dismiss() {
        handler.post(() -> {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        });
    }
}

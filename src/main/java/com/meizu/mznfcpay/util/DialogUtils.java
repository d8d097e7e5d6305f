package com.meizu.mznfcpay.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

import com.meizu.mznfcpay.R;
import flyme.support.v7.app.AlertDialog;

public class DialogUtils {
    public interface ConfirmCallback{
        void onConfirm();
    }

    public interface CancelCallback {
        void onCancel2();
    }

    /**
     * The app's style for hint dialogs built elsewhere: they close only through their own buttons,
     * not by back or a tap outside.
     */
    public static AlertDialog.Builder applyStyle(AlertDialog.Builder builder) {
        builder.setCancelable(false);
        return builder;
    }

    /**
     * Confirm-only dialog: with no cancel callback, dismissing it by back or by tapping outside
     * also counts as confirm.
     */
    public static AlertDialog createConfirmDialog(Context context, String messages,
                                        final ConfirmCallback confirmCallback) {
        return createConfirmCancelDialog(context, messages, confirmCallback, null);
    }

    /**
     * Shows a message with an OK button that only closes it.
     */
    public static AlertDialog showMessage(Context context, String message) {
        AlertDialog dialog = createConfirmDialog(context, message, new ConfirmCallback() {
            @Override
            public void onConfirm() {
            }
        });
        dialog.show();
        return dialog;
    }

    public static AlertDialog createConfirmCancelDialog(Context context, String messages,
                                              final ConfirmCallback confirmCallback,
                                              final CancelCallback cancelCallback) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert).setMessage(messages);
        if (confirmCallback != null) {
            dialogBuilder.setPositiveButton(R.string.mzuc_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(confirmCallback != null) {
                        confirmCallback.onConfirm();
                    }
                }
            });
        }
        if (cancelCallback != null) {
            dialogBuilder.setNegativeButton(R.string.mzuc_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (cancelCallback != null) {
                        cancelCallback.onCancel2();
                    }
                }
            });
        }
        // Back or outside dismissal maps to cancel when a cancel callback exists, otherwise to
        // confirm.
        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(cancelCallback != null) {
                    cancelCallback.onCancel2();
                } else if(confirmCallback != null) {
                    confirmCallback.onConfirm();
                }
            }
        });

        AlertDialog dialog =dialogBuilder.create();
        // A non-Activity context has no window token, so the dialog is raised as a system alert
        // window. That needs the overlay permission.
        if ((!(context instanceof Activity)) && dialog.getWindow() != null) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }

        // b() on the builder presumably shows a dialog. The dialog returned is the one built
        // above.
        dialogBuilder.show();
        return dialog;
    }

}

package com.meizu.mznfcpay.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.meizu.mznfcpay.common.ResultCallback;

/**
 * Dialogs asking the user's consent before a permission is requested.
 */
public class PermissionDialogFactory {

    /** Asks to use smart card selection; the callback gets true for agree, false for cancel. */
    public static Dialog createSmartCardPermissionDialog(Context context, final ResultCallback callback) {
        // The dialog is only created; the caller shows it. Closing it by back key or outside touch
        // presses no button, so the callback hears nothing. A null callback is allowed.
        return new AlertDialog.Builder(context)
                .setMessage("智能选卡需要使用位置信息，以便在不同场景推荐合适的卡片")
                .setPositiveButton("同意", (dialog, which) -> {
                    if (callback != null) {
                        callback.onValue(Boolean.TRUE);
                    }
                })
                .setNegativeButton("取消", (dialog, which) -> {
                    if (callback != null) {
                        callback.onValue(Boolean.FALSE);
                    }
                })
                .create();
    }
}

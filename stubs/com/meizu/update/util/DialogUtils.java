/*
 * Stand-in for the maker's app-update SDK class com.meizu.update.util.DialogUtils (not served by any
 * registry): the progress dialog of a download or install and a one-button tip dialog.
 */
package com.meizu.update.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtils {
    private DialogUtils() {
    }

    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        return dialog;
    }

    public static void showTipDialog(Context context, String message, DialogInterface.OnClickListener onOk,
            DialogInterface.OnCancelListener onCancel) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onOk)
                .setOnCancelListener(onCancel)
                .show();
    }
}

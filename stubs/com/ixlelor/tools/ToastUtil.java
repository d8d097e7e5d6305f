// Stand-in for the instalment-pay SDK's toast and dialog helper (outside code); only the members the SDK calls.
package com.ixlelor.tools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

public class ToastUtil {
    private static Toast toast;

    public static void show(Context context, String message, int duration) {
        showToast(context, message, duration);
    }

    public static void showToast(Context context, String message, int duration) {
        cancelToast();
        toast = Toast.makeText(context, message, duration);
        toast.show();
    }

    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    public static void dismiss() {
        cancelToast();
    }

    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** A list dialog, not yet shown. */
    public static Dialog createListDialog(Context context, String title, String[] items,
            DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        return new AlertDialog.Builder(context).setTitle(title).setItems(items, listener)
                .setOnCancelListener(cancelListener).create();
    }
}

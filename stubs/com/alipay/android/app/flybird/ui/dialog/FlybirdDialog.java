// Stand-in for the cashier SDK's com.alipay.android.app.flybird.ui.dialog.FlybirdDialog: a template
// page's alert: title, message, up to three buttons; a button with a callback runs it on the page.
package com.alipay.android.app.flybird.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.alipay.android.app.birdnest.FlybirdRuntime;

import java.util.List;

public class FlybirdDialog {
    public static void showDialog(Activity activity, String title, String message, List<FlybirdDialogEventDesc> descs) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message);
        boolean positiveSet = false;
        for (final FlybirdDialogEventDesc desc : descs) {
            DialogInterface.OnClickListener click = (dialog, which) -> {
                if (desc.mCallback != null) {
                    FlybirdRuntime.getInstance().executeCallback(desc.mCallback);
                }
            };
            if (desc.mIsCancel) {
                builder.setNegativeButton(desc.mText, click);
            } else if (!positiveSet) {
                builder.setPositiveButton(desc.mText, click);
                positiveSet = true;
            } else {
                builder.setNeutralButton(desc.mText, click);
            }
        }
        builder.show();
    }
}

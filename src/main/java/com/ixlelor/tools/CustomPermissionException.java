/*
 * Builds and shows a non-cancelable dialog telling the user a permission is missing, beside an
 * exception type that only carries a message. Every overload funnels into one of the two
 * getPermissionHintDialog builders; the shorter ones pass fixed defaults and show the dialog at
 * once. The message always starts with the app name from AppUtils.getAppName, followed by the
 * caller's hint or a default string resource. The positive button falls back to
 * AppSettingsOpener.open when no listener is given.
 */
package com.ixlelor.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.ixlelor.fql_pay.R;
import com.ixlelor.view.CustomAlertDialog;

public class CustomPermissionException extends Exception {

    public CustomPermissionException(String message) {
        super(message);
    }

    public static void gotoSystemSetting(Context context) {
        // A null hint, like the empty one in the listener overload, selects the default
        // permission-failure string.
        showPermissionHintDialog(context, null, null, true);
    }

    public static void gotoSystemSetting(Context context, String hint) {
        showPermissionHintDialog(context, hint, null, true);
    }

    public static void showPermissionHintDialog(Context context, DialogInterface.OnClickListener l) {
        showPermissionHintDialog(context, "", l, true);
    }

    public static void showPermissionHintDialog(Context context, String hint, DialogInterface.OnClickListener l, boolean showCancelBtn) {
        // The builder is created and shown immediately; call getPermissionHintDialog instead to
        // adjust it before showing.
        getPermissionHintDialog(context, hint, l, showCancelBtn).create().show();
    }

    public static CustomAlertDialog.Builder getPermissionHintDialog(final Context context, String hint, DialogInterface.OnClickListener l, boolean showCancelBtn) {
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context);
        String appName = AppUtils.getAppName(context);
        if (!TextUtils.isEmpty(hint)) {
            // The hint is joined straight onto the app name with no separator added.
            builder.setMessage(appName + hint);
        } else {
            builder.setMessage(appName + context.getString(R.string.ixlelor_request_permission_fail));
        }
        if (l != null) {
            builder.setPositiveButton("去开启", l);
        } else {
            builder.setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppSettingsOpener.open(context);
                }
            });
        }
        // Without the flag no negative button is added; when present it gets a null listener.
        if (showCancelBtn) {
            builder.setNegativeButton("取消", null);
        }
        builder.setCancelable(false);
        return builder;
    }

    /**
     * Unlike the four-argument form with a boolean, this one always adds the cancel button, using
     * the given negative listener or none.
     */
    @SuppressWarnings("WeakerAccess")
    public static CustomAlertDialog.Builder getPermissionHintDialog(final Context context, String hint,
                                                                    DialogInterface.OnClickListener positiveListener,
                                                                    DialogInterface.OnClickListener negativeListener) {
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context);
        String appName = AppUtils.getAppName(context);
        if (!TextUtils.isEmpty(hint)) {
            builder.setMessage(appName + hint);
        } else {
            builder.setMessage(appName + context.getString(R.string.ixlelor_request_permission_fail));
        }

        if (positiveListener != null) {
            builder.setPositiveButton("去开启", positiveListener);
        } else {
            builder.setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppSettingsOpener.open(context);
                }
            });
        }

        if (negativeListener != null) {
            builder.setNegativeButton("取消", negativeListener);
        } else {
            builder.setNegativeButton("取消", null);
        }
        builder.setCancelable(false);
        return builder;
    }

}

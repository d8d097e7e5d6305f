/*
 * Builds an alert about a network problem that can open system settings, usable both as a
 * non-cancelable DialogFragment and as a plain AlertDialog from any context. Every path leads into
 * createDialogWithCancelListener. It picks the buttons from the lock state and, for a non-activity
 * context, switches to the application context and changes the window type so the dialog can
 * appear without an activity.
 */
package com.meizu.mznfcpay.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.util.ActivityUtils2;
import com.meizu.mznfcpay.util.DeviceUtils;

public class NetworkErrorDialog extends DialogFragment {

    public static void showFragment(FragmentManager fragmentManager) {
        if(fragmentManager.findFragmentByTag("NetworkSettingDialog") == null) {
            newInstance().show(fragmentManager, "NetworkSettingDialog");
        }

    }

    private static NetworkErrorDialog newInstance() {
        NetworkErrorDialog fragment = new NetworkErrorDialog();
        // Only the fragment form is made non-cancelable; dialogs built by show and
        // showWithCancelListener keep the default.
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // When the fragment is attached, getActivity is an Activity, so the fragment form keeps
        // its normal window type.
        return createDialog(this.getActivity());
    }

    public static void show(Context context) {
        createDialog(context).show();
    }

    public static void showWithCancelListener(Context context, DialogInterface.OnCancelListener listener) {
        createDialogWithCancelListener(context, listener).show();
    }

    public static AlertDialog createDialog(Context context) {
        return createDialogWithCancelListener(context, (DialogInterface.OnCancelListener)null);
    }

    public static AlertDialog createDialogWithCancelListener(Context context, final DialogInterface.OnCancelListener listener) {
        if(!(context instanceof Activity)) {
            context = context.getApplicationContext();
        }

        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setMessage(R.string.mz_wif_setting_dialog_message);
        final Context startContext = context;
        // With the screen locked and the restricted check true, the dialog gets only a plain
        // positive button, with no settings action, no negative button and no cancel listener.
        if(DeviceUtils.isScreenLocked(context) && ActivityUtils2.isRestricted(context)) {
            b.setPositiveButton(17039370, (DialogInterface.OnClickListener)null);
        } else {

            b.setPositiveButton(R.string.mz_wif_setting_dialog_set,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Intent intent = new Intent("android.settings.SETTINGS");
                                // FLAG_ACTIVITY_NEW_TASK, the context may not be an activity
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startContext.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }).setNegativeButton(17039360, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(listener != null) {
                        // The negative button calls the listener with a null dialog argument, so a
                        // listener must not rely on that parameter.
                        listener.onCancel((DialogInterface)null);
                    }

                }
            }).setOnCancelListener(listener);
        }

        AlertDialog dialog = b.create();
        // The application context is never an Activity, so every dialog built from a service or
        // application context takes this branch.
        if(!(context instanceof Activity)) {
            // system alert window, shown without an activity
            dialog.getWindow().setType(2003);
        }

        return dialog;
    }
}

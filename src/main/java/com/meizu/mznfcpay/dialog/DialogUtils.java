/*
 * Shows a non-cancelable dialog saying the app cannot be used on this system, at most once per
 * fragment manager, and finishes the hosting activity when the user confirms. The fixed tag both
 * finds an existing copy and names the new one.
 */
package com.meizu.mznfcpay.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.meizu.mznfcpay.R;

/**
 * Dialogs shown in place of a screen's content: {@link #show(FragmentManager)} tells the user that
 * the app cannot be used on this system; closing it closes the screen.
 */
public class DialogUtils {

    private static final String TAG_SYSTEM_BLOCKED = "SystemBlockedDialog";

    public static void show(FragmentManager fragmentManager) {
        // Skips showing when a dialog with this tag is already attached, so repeated calls do not
        // stack copies.
        if (fragmentManager.findFragmentByTag(TAG_SYSTEM_BLOCKED) == null) {
            SystemBlockedDialog dialog = new SystemBlockedDialog();
            // Back and outside touches do not close it; only the OK button does.
            dialog.setCancelable(false);
            dialog.show(fragmentManager, TAG_SYSTEM_BLOCKED);
        }
    }

    /**
     * Public and static so the fragment framework can re-create it after a configuration change.
     */
    public static class SystemBlockedDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(requireActivity())
                    .setMessage(R.string.system_blocked_message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The fragment may be detached by the time of the click; the checks
                            // avoid a null activity or finishing one twice.
                            Activity activity = getActivity();
                            if (activity != null && !activity.isFinishing()) {
                                activity.finish();
                            }
                        }
                    })
                    .create();
        }
    }
}

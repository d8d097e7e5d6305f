/*
 * Shows a non-cancelable alert saying the secure element cannot hold cards. The OK button finishes
 * the host activity. show() adds the dialog only when no fragment already sits under the same tag.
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
 * Tells the user that the phone's secure element cannot hold cards; closing it closes the screen.
 */
public class SeUnsupportedDialog extends DialogFragment {

    private static final String TAG = "SeUnsupportedDialog";

    public static void show(FragmentManager fragmentManager) {
        // The tag lookup keeps repeated calls from stacking a second copy while one is still in
        // the manager.
        if (fragmentManager.findFragmentByTag(TAG) == null) {
            SeUnsupportedDialog dialog = new SeUnsupportedDialog();
            // Back presses and outside taps cannot dismiss it, so OK is the only way out.
            dialog.setCancelable(false);
            dialog.show(fragmentManager, TAG);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.se_unsupported_title)
                .setMessage(R.string.se_unsupported_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Activity activity = getActivity();
                        // The activity is null once the fragment is detached, and the check skips
                        // calling finish again on a closing screen.
                        if (activity != null && !activity.isFinishing()) {
                            activity.finish();
                        }
                    }
                })
                .create();
    }
}

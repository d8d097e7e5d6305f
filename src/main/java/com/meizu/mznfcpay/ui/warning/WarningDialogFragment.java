package com.meizu.mznfcpay.ui.warning;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A warning with one OK button. OK runs the given action (when there is one) after the dialog
 * closes; the dialog cannot be cancelled, so the action is the only way on.
 */
public class WarningDialogFragment extends DialogFragment {
    private static final String TAG = "WarningDialogFragment";
    private static final String KEY_MESSAGE = "message";

    /**
     * The action lives only on this instance and is not kept in the arguments. After the fragment
     * is recreated it is null, and OK then just closes the dialog.
     */
    private Runnable onOK;

    private static WarningDialogFragment newInstance(String message, Runnable onOK) {
        WarningDialogFragment fragment = new WarningDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_MESSAGE, message);
        fragment.setArguments(args);
        fragment.onOK = onOK;
        // Not cancellable, so back and outside touches do not close it, and OK is the only way to
        // close it.
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = getArguments() != null ? getArguments().getString(KEY_MESSAGE) : null;
        return new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onOK != null) {
                            onOK.run();
                        }
                    }
                })
                .create();
    }

    public static void show(FragmentManager fragmentManager, String message, Runnable onOK) {
        // A warning already on screen is replaced by the newer one.
        DialogFragment old = (DialogFragment) fragmentManager.findFragmentByTag(TAG);
        if (old != null) {
            // Dismissed with state loss allowed so the old one goes even after state is saved.
            old.dismissAllowingStateLoss();
        }
        // showNow commits at once, so the next call's findFragmentByTag already sees this dialog.
        newInstance(message, onOK).showNow(fragmentManager, TAG);
    }
}

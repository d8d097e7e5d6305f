/*
 * Shows a non-cancelable warning with a title and message whose single button finishes the hosting
 * activity, so dismissing the warning also leaves that screen. show adds it only when no fragment
 * tagged RootWarnDialog is already present.
 */
package com.meizu.mznfcpay.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.meizu.mznfcpay.R;

public class RootWarnDialog extends DialogFragment {

    private static RootWarnDialog newInstance() {
        RootWarnDialog fragment = new RootWarnDialog();
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setTitle(R.string.root_dialog_title).setMessage(R.string.root_dialog_message).setPositiveButton(17039370, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The activity is read again when the button is tapped, and finish is skipped if
                // the fragment is detached or the activity is already finishing.
                if(RootWarnDialog.this.getActivity() != null && !RootWarnDialog.this.getActivity().isFinishing()) {
                    RootWarnDialog.this.getActivity().finish();
                }

            }
        }).create();
        return builder.create();
    }

    public static void show(FragmentManager supportFragmentManager) {
        if(supportFragmentManager.findFragmentByTag("RootWarnDialog") == null) {
            newInstance().show(supportFragmentManager, "RootWarnDialog");
        }

    }
}

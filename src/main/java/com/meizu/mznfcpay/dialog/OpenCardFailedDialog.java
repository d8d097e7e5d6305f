/*
 * Shows an alert with a caller-supplied message and a single button that only dismisses it. The
 * message travels in the arguments bundle under arg_msg and is read back in onCreate, so it
 * survives recreation of the fragment. The tag check keeps one instance per fragment manager.
 */
package com.meizu.mznfcpay.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class OpenCardFailedDialog extends DialogFragment {

    private String message;

    public static void show(String message, FragmentManager fragmentManager) {
        if(fragmentManager.findFragmentByTag("OpenCardFailedDialog") == null) {
            newInstance(message).show(fragmentManager, "OpenCardFailedDialog");
        }

    }

    private static OpenCardFailedDialog newInstance(String message) {
        Bundle args = new Bundle();
        args.putString("arg_msg", message);
        OpenCardFailedDialog fragment = new OpenCardFailedDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateDialog, so the message is set by the time the builder uses
        // it; a null message passed to show stays null here.
        this.message = this.getArguments().getString("arg_msg");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setMessage(this.message);
        builder.setPositiveButton(17039370, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        return builder.create();
    }
}

/*
 * Shows an alert that asks the user to bind a phone number and, on the positive button, hands the
 * current activity to MapEncoder.openMeizuAccount. show does nothing when the context or fragment
 * manager is null or a fragment with the same tag already exists, so repeated calls while the
 * alert is up add nothing.
 */
package com.meizu.mznfcpay.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.util.MapEncoder;

public class BindPhoneDialog extends DialogFragment {

    /**
     * Gives the fragment an empty arguments bundle; no state is passed in.
     */
    private static BindPhoneDialog newInstance() {
        Bundle args = new Bundle();
        BindPhoneDialog fragment = new BindPhoneDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public static void show(Context context, FragmentManager fragmentManager) {
        if(context != null && fragmentManager != null && fragmentManager.findFragmentByTag("BindPhoneDialog") == null) {
            newInstance().show(fragmentManager, "BindPhoneDialog");
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity(), R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert);
        // The positive handler reads getActivity when the button is tapped, not when the dialog is
        // built. The negative handler is empty, so that button only dismisses the dialog.
        builder.setMessage(R.string.dialog_msg_bind_phone).setPositiveButton(R.string.dialog_positive_btn_bind_phone, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MapEncoder.openMeizuAccount(BindPhoneDialog.this.getActivity());
            }
        }).setNegativeButton(17039360, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        return builder.create();
    }
}

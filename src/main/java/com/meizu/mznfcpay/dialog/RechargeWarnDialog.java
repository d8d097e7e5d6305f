/*
 * Warns about a recharge problem using the caller's text and offers to dial a service number. Both
 * strings are stored in the arguments bundle, the phone number under the key text2, and read back
 * in onCreate. The positive button builds a dial intent for tel: plus that number, and the
 * negative button just closes the dialog.
 */
package com.meizu.mznfcpay.dialog;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.meizu.mznfcpay.R;

public class RechargeWarnDialog extends DialogFragment {

    private String text;
    private String phoneNumber;

    public static void show(String text, String phoneNumber, FragmentManager fragmentManager) {
        if(fragmentManager.findFragmentByTag("RechargeWarnDialog") == null) {
            newInstance(text, phoneNumber).show(fragmentManager, "RechargeWarnDialog");
        }

    }

    private static RechargeWarnDialog newInstance(String text, String phoneNumber) {
        Bundle args = new Bundle();
        RechargeWarnDialog fragment = new RechargeWarnDialog();
        args.putString("text", text);
        args.putString("text2", phoneNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.text = this.getArguments().getString("text");
        this.phoneNumber = this.getArguments().getString("text2");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setMessage(this.text);
        builder.setPositiveButton(R.string.call_service_number, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For example, the phone number 12345 gives the URI tel:12345; a null number gives
                // tel:null, because string concatenation turns null into the text null.
                Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + RechargeWarnDialog.this.phoneNumber));
                // The dial activity starts only when CALL_PHONE is granted, which is a result of
                // 0; otherwise the tap only dismisses the dialog.
                if(ActivityCompat.checkSelfPermission(RechargeWarnDialog.this.getActivity(), Manifest.permission.CALL_PHONE) == 0) {
                    RechargeWarnDialog.this.startActivity(intent);
                }

            }
        });
        builder.setNegativeButton(R.string.cancel, (DialogInterface.OnClickListener)null);
        return builder.create();
    }
}

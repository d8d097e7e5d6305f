/*
 * Shows a titled notice whose body text is chosen by an integer reason code passed in through the
 * arguments bundle, with one button that just closes it.
 */
package com.meizu.mznfcpay.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;

import com.meizu.mznfcpay.R;

public class WipeOutDialog extends DialogFragment {

    /**
     * Restored from arg_reason in onCreate; Bundle.getInt gives 0 when the key is absent.
     */
    private int reason;

    private static WipeOutDialog newInstance(int reason) {
        Bundle args = new Bundle();
        args.putInt("arg_reason", reason);
        WipeOutDialog fragment = new WipeOutDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public static void show(int reason, FragmentManager fragmentManager) {
        if(fragmentManager.findFragmentByTag("WipeOutDialog") == null) {
            newInstance(reason).show(fragmentManager, "WipeOutDialog");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.reason = this.getArguments().getInt("arg_reason");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setTitle(R.string.wipe_out_notify).setPositiveButton(android.R.string.yes, (DialogInterface.OnClickListener)null).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        // Reason 3 picks wipe_out_msg_account, 2 picks wipe_out_msg_password and 1 picks
        // wipe_out_msg_fp; any other value, 0 included, leaves msg empty.
        String msg = "";
        if(this.reason == 3) {
            msg = this.getString(R.string.wipe_out_msg_account);
        } else if(this.reason == 2) {
            msg = this.getString(R.string.wipe_out_msg_password);
        } else if(this.reason == 1) {
            msg = this.getString(R.string.wipe_out_msg_fp);
        }

        // An empty msg skips setMessage, so such a reason shows only the title and the button.
        if(!TextUtils.isEmpty(msg)) {
            builder.setMessage(msg);
        }

        return builder.create();
    }
}

/*
 * Shows a non-cancelable alert for a bus card detail error. Its only button finishes the hosting
 * activity. It uses the caller's message or, when that is null or empty, a fixed string resource.
 */
package com.meizu.mznfcpay.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import android.text.TextUtils;

import com.meizu.mznfcpay.R;

public class BusCardDetailErrorDialog extends DialogFragment {

    /**
     * The message is held only in this field, not in the arguments bundle, so a fragment recreated
     * by the framework has it null and shows the resource text.
     */
    private String message;

    private static BusCardDetailErrorDialog newInstance(String message) {
        Bundle args = new Bundle();
        BusCardDetailErrorDialog fragment = new BusCardDetailErrorDialog();
        fragment.setCancelable(false);
        fragment.setArguments(args);
        fragment.message = message;
        return fragment;
    }

    public static void showDialog(FragmentManager fragmentManager, String message) {
        // The lookup by tag keeps at most one of these dialogs attached to the given manager.
        if(fragmentManager.findFragmentByTag("BusCardDetailErrorDialo") == null) {
            newInstance(message).show(fragmentManager, "BusCardDetailErrorDialo");
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setMessage(!TextUtils.isEmpty(this.message)?this.message:this.getString(R.string.buscard_price_error_dialog)).setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The activity is checked before finishing because the fragment may be detached,
                // and finish is skipped when the activity is already finishing.
                if(BusCardDetailErrorDialog.this.getActivity() != null && BusCardDetailErrorDialog.this.getActivity() != null && !BusCardDetailErrorDialog.this.getActivity().isFinishing()) {
                    BusCardDetailErrorDialog.this.getActivity().finish();
                }

            }
        }).create();
        return builder.create();
    }
}

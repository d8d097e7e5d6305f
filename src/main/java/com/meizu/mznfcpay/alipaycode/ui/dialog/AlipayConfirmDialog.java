/*
 * A non-cancelable confirm dialog that asks for an install or an update and reports the user's
 * choice to its host activity. The static show methods put message and button string ids into the
 * arguments. onCreate reads them back and onCreateDialog uses them. onAttach binds the host
 * activity as the listener, so that activity must implement OnConfirmListener before any button is
 * pressed.
 */
package com.meizu.mznfcpay.alipaycode.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.meizu.mznfcpay.R;

public class AlipayConfirmDialog extends DialogFragment {
    private int messageResId;
    private int positiveTextResId;
    private OnConfirmListener listener;

    /**
     * Skips showing when a dialog with this tag is already attached, so repeated calls don't stack
     * dialogs.
     */
    public static void showInstallConfirm(FragmentManager fragmentManager) {
        String tag = "InstallAlipayConfirmDialog";
        if (fragmentManager.findFragmentByTag(tag) == null) {
            AlipayConfirmDialog alipayConfirmDialog =
                    newInstance(R.string.alipay_install_for_transport_tip, R.string.alipay_install_confirm);
            alipayConfirmDialog.show(fragmentManager, tag);
        }
    }

    public static void showUpdateConfirm(FragmentManager fragmentManager) {
        // Shares its tag with the install dialog, so at most one of the two is shown at a time.
        String tag = "InstallAlipayConfirmDialog";
        if (fragmentManager.findFragmentByTag(tag) == null) {
            AlipayConfirmDialog alipayConfirmDialog =
                    newInstance(R.string.alipay_update_for_transport_tip, R.string.alipay_update_confirm);
            alipayConfirmDialog.show(fragmentManager, tag);
        }
    }

    private static AlipayConfirmDialog newInstance(int msgResId, int positiveTextRedId) {
        AlipayConfirmDialog dialog = new AlipayConfirmDialog();
        Bundle args = new Bundle();
        args.putInt("extra_msg", msgResId);
        args.putInt("extra_positive_text", positiveTextRedId);
        dialog.setArguments(args);
        // Not cancelable, so back presses and outside taps can't dismiss it, and only the two
        // buttons close it.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the ids from the arguments, which the fragment framework keeps across re-creation,
        // so a rebuilt dialog shows the same texts.
        messageResId = getArguments().getInt("extra_msg");
        positiveTextResId = getArguments().getInt("extra_positive_text");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The message id is used as the title, and no separate message body is set.
        return new AlertDialog.Builder(getActivity())
                .setTitle(messageResId)
                .setPositiveButton(positiveTextResId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button reports true and the negative button reports false,
                        // both to the host activity.
                        listener.onConfirm(true);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onConfirm(false);
                    }
                })
                .create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host activity doesn't implement OnConfirmListener, attaching fails with a
            // ClassCastException.
            listener = (OnConfirmListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement OnAddPayAccountErrorClickListener");
        }
    }

    public interface OnConfirmListener {
        void onConfirm(boolean result);
    }
}

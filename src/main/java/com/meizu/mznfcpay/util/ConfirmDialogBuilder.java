/*
 * Builds and shows a confirm dialog. The setters store the title, message, confirm text and
 * listener, and return the builder so calls can be chained. show() then builds a new AlertDialog
 * from those values. Every exit path leads to answer(), which passes at most one result per shown
 * dialog to the listener.
 */
package com.meizu.mznfcpay.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A confirm dialog (title, message, confirm and cancel buttons); the listener hears true for
 * confirm and false for cancel or dismiss.
 */
public class ConfirmDialogBuilder {

    public interface ConfirmListener {
        void onResult(boolean success);
    }

    private int title;
    private CharSequence message;
    private CharSequence positiveText;
    private ConfirmListener listener;

    public ConfirmDialogBuilder setTitle(int title) {
        this.title = title;
        return this;
    }

    public ConfirmDialogBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public ConfirmDialogBuilder setPositiveText(CharSequence positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public ConfirmDialogBuilder setListener(ConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    public AlertDialog show(Activity activity) {
        // Each dialog gets its own flag, held in an array so the anonymous listeners can set it.
        // Tapping confirm also dismisses the dialog, so without this flag the listener would hear
        // true and then false.
        final boolean[] answered = new boolean[1];
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(positiveText != null ? positiveText : activity.getText(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                answer(answered, true);
                            }
                        })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        answer(answered, false);
                    }
                });
        // A title of 0 means none was set, so the dialog shows only the message.
        if (title != 0) {
            builder.setTitle(title);
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * Only the first call for a dialog passes a result on. If no listener is set, the dialog is
     * still marked answered.
     */
    private void answer(boolean[] answered, boolean confirmed) {
        if (!answered[0]) {
            answered[0] = true;
            if (listener != null) {
                listener.onResult(confirmed);
            }
        }
    }
}

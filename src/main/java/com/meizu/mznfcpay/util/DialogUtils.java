/*
 * Builds the app's alert dialogs in one theme: confirm dialogs, an input dialog and a general
 * dialog with up to three buttons. Null callbacks are skipped, and a cancel by back or a tap
 * outside is routed to the cancel callback where there is one. The create… methods return a dialog
 * not yet shown; the show… methods show it before returning it.
 */
package com.meizu.mznfcpay.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

import com.meizu.mznfcpay.R;
import flyme.support.v7.app.AlertDialog;

public class DialogUtils {
    /**
     * Run when the OK button is pressed and, in createConfirmCancelDialog with no cancel callback,
     * also when the dialog is cancelled.
     */
    public interface ConfirmCallback{
        void onConfirm();
    }

    /** What a confirmed input dialog hands over: the text typed. */
    public interface InputCallback {
        void onInput(String value);
    }

    /**
     * A dialog (not yet shown) with a title, a message and one text field: inputType as
     * {@link android.text.InputType}, the field filled with text and taking at most maxLength
     * characters. OK hands the text to the callback; cancel (button, back) goes to cancelListener.
     */
    public static AlertDialog createInputDialog(Context context, int inputType, String title, String message,
                                                String text, int maxLength, final InputCallback callback,
                                                final CancelListener cancelListener) {
        // The field is created before the builder so the OK listener can read its text at click
        // time.
        final android.widget.EditText input = new android.widget.EditText(context);
        // An inputType of 0 falls back to plain text.
        input.setInputType(inputType == 0 ? android.text.InputType.TYPE_CLASS_TEXT : inputType);
        // A maxLength of 0 or less leaves the length unlimited; a positive one replaces the
        // field's filters with one length filter, e.g. 6 stops input after six characters.
        if (maxLength > 0) {
            input.setFilters(new android.text.InputFilter[]{new android.text.InputFilter.LengthFilter(maxLength)});
        }
        input.setText(text);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onInput(input.getText().toString());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (cancelListener != null) {
                            cancelListener.onCancel();
                        }
                    }
                });
        builder.setView(input);
        // Back or a tap outside reaches the same cancelListener as the cancel button, so both
        // paths behave alike.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
        return builder.create();
    }

    /**
     * Cancel handler of createConfirmCancelDialog; when present it also receives back and taps
     * outside.
     */
    public interface CancelCallback {
        void onCancel();
    }

    /**
     * The app's style for hint dialogs built elsewhere: they close only through their own buttons,
     * not by back or a tap outside.
     */
    public static AlertDialog.Builder applyStyle(AlertDialog.Builder builder) {
        builder.setCancelable(false);
        return builder;
    }

    /**
     * Passes a null cancel callback, so the dialog has only an OK button and a cancel by back or
     * outside counts as confirming.
     */
    public static AlertDialog createConfirmDialog(Context context, String messages,
                                        final ConfirmCallback confirmCallback) {
        return createConfirmCancelDialog(context, messages, confirmCallback, null);
    }

    /**
     * Shows a message with an OK button that only closes it.
     */
    public static AlertDialog showMessage(Context context, String message) {
        // The empty callback is needed: createConfirmCancelDialog adds the OK button only for a
        // non-null callback.
        AlertDialog dialog = createConfirmDialog(context, message, new ConfirmCallback() {
            @Override
            public void onConfirm() {
            }
        });
        dialog.show();
        return dialog;
    }

    public static AlertDialog createConfirmCancelDialog(Context context, String messages,
                                              final ConfirmCallback confirmCallback,
                                              final CancelCallback cancelCallback) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert).setMessage(messages);
        // Each button is added only for a non-null callback; with both null the dialog has no
        // buttons and closes only by back or a tap outside.
        if (confirmCallback != null) {
            dialogBuilder.setPositiveButton(R.string.mzuc_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(confirmCallback != null) {
                        confirmCallback.onConfirm();
                    }
                }
            });
        }
        if (cancelCallback != null) {
            dialogBuilder.setNegativeButton(R.string.mzuc_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (cancelCallback != null) {
                        cancelCallback.onCancel();
                    }
                }
            });
        }
        // Cancelling prefers cancelCallback; with none it counts as confirming, so a dialog with
        // only OK always runs onConfirm however it closes.
        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(cancelCallback != null) {
                    cancelCallback.onCancel();
                } else if(confirmCallback != null) {
                    confirmCallback.onConfirm();
                }
            }
        });

        AlertDialog dialog =dialogBuilder.create();
        // Without an Activity the dialog has no activity window to attach to, so its window
        // becomes a system alert; Android allows that type only with the overlay permission.
        if ((!(context instanceof Activity)) && dialog.getWindow() != null) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }

        // The dialog returned is the one built above; callers show it.
        return dialog;
    }

    /** Shows a titled confirm dialog; confirming runs the callback. */
    public static AlertDialog showConfirmDialog(Context context, String message, String title,
                                               final ConfirmCallback confirmCallback) {
        AlertDialog dialog = createConfirmDialog(context, message, confirmCallback);
        // The title is set on the dialog after it is created because createConfirmDialog sets
        // none.
        dialog.setTitle(title);
        dialog.show();
        return dialog;
    }

    /** What confirming a dialog of {@link #showDialog} does. */
    public abstract static class ConfirmListener {
        /** Whether the dialog closes as it confirms (the default). */
        public final boolean dismissOnConfirm;

        /**
         * Defaults to closing the dialog on confirm.
         */
        public ConfirmListener() {
            this(true);
        }

        public ConfirmListener(boolean dismissOnConfirm) {
            this.dismissOnConfirm = dismissOnConfirm;
        }

        /**
         * Does nothing by default; subclasses override what they need.
         */
        public void onConfirm() {
        }
    }

    /** What cancelling a dialog of {@link #showDialog} does (its cancel button, back or a tap outside). */
    public abstract static class CancelListener {
        public void onCancel() {
        }
    }

    /**
     * Shows a dialog with an optional title, message and content view and up to three buttons: the
     * positive one confirms, the negative one (and, when cancelable, back or a tap outside) cancels.
     */
    public static AlertDialog showDialog(Context context, String title, String message, boolean cancelable,
                                         android.view.View view, String positiveText, final ConfirmListener confirmListener,
                                         String neutralText, DialogInterface.OnClickListener neutralListener,
                                         String negativeText, final CancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert);
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        if (view != null) {
            builder.setView(view);
        }
        // When false, back and taps outside do nothing, so the cancel listener hears only the
        // negative button.
        builder.setCancelable(cancelable);
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (confirmListener != null) {
                        confirmListener.onConfirm();
                    }
                }
            });
        }
        if (neutralText != null) {
            // The neutral listener is passed through as is; when null, the button only closes the
            // dialog.
            builder.setNeutralButton(neutralText, neutralListener);
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (cancelListener != null) {
                        cancelListener.onCancel();
                    }
                }
            });
        }
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        // Must follow show, because getButton returns null before that. Setting the button's own
        // click listener bypasses the dialog's automatic dismiss, so the dialog stays open and the
        // caller must close it.
        if (positiveText != null && confirmListener != null && !confirmListener.dismissOnConfirm) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    // For this button this listener replaces the one set with setPositiveButton,
                    // so onConfirm runs once per click.
                    confirmListener.onConfirm();
                }
            });
        }
        return dialog;
    }

    /** Shows a titled dialog with a confirm and a cancel button. */
    public static AlertDialog showConfirmDialog(Context context, String title, String message, String confirmText,
                                                ConfirmListener confirmListener, String cancelText,
                                                CancelListener cancelListener) {
        // Always cancelable, with no content view and no neutral button; note that title comes
        // before message here, unlike the other overload.
        return showDialog(context, title, message, true, null, confirmText, confirmListener,
                null, null, cancelText, cancelListener);
    }
}

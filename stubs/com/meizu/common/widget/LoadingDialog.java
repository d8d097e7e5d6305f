/*
 * Stand-in for the maker's common-widget class com.meizu.common.widget.LoadingDialog (not served by any
 * registry): a spinning progress dialog with a message, the platform ProgressDialog.
 */
package com.meizu.common.widget;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        setIndeterminate(true);
    }

    public void setMessage(int resId) {
        setMessage(getContext().getText(resId));
    }

    /** Shows the dialog with the given message. */
    public void show(int resId) {
        setMessage(resId);
        show();
    }

    /** Shows the dialog with the given message; cancelable tells whether back or a tap outside closes it. */
    public void show(CharSequence message, boolean cancelable) {
        setMessage(message);
        setCancelable(cancelable);
        show();
    }
}

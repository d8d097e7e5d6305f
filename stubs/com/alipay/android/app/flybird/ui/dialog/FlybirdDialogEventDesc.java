// Stand-in for the cashier SDK's com.alipay.android.app.flybird.ui.dialog.FlybirdDialogEventDesc: one
// button of a template dialog: its text, the page callback it runs (or none), whether it cancels.
package com.alipay.android.app.flybird.ui.dialog;

public class FlybirdDialogEventDesc {
    public final String mText;
    public final String mCallback;
    public boolean mIsCancel;

    private FlybirdDialogEventDesc(String text, String callback) {
        mText = text;
        mCallback = callback;
    }

    public static FlybirdDialogEventDesc build(String text, String callback) {
        return new FlybirdDialogEventDesc(text, callback);
    }
}

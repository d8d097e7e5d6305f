// Stand-in for the login SDK's toast com.alipay.user.mobile.ui.widget.toast.SimpleToast: a plain
// toast with the text (the SDK's own toast also shows the icon; here the icon is not drawn).
package com.alipay.user.mobile.ui.widget.toast;

import android.content.Context;
import android.widget.Toast;

public final class SimpleToast {
    private SimpleToast() {
    }

    public static Toast makeToast(Context context, int iconRes, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}

/*
 * Stand-in for the maker's common-widget class com.meizu.common.widget.MzToast (not served by any registry):
 * the platform Toast (makeText(context, text, duration) is the platform's).
 */
package com.meizu.common.widget;

import android.content.Context;
import android.widget.Toast;

public class MzToast extends Toast {

    public MzToast(Context context) {
        super(context);
    }
}

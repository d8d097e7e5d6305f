package com.meizu.mznfcpay.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.common.util.ToastUtils;

/**
 * Short messages on screen; the icon variants show the text (the platform toast has no icon).
 * duration: 0 short, 1 long.
 */
public class ToastHelper {

    public static void show(String text) {
        ToastUtils.show(text);
    }

    public static void showIconToast(Context context, String text, Drawable icon, int duration) {
        // Any duration other than 1 gives a short toast. The app context keeps the toast from
        // holding an activity.
        Toast.makeText(context.getApplicationContext(), text,
                duration == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void showAppIconToast(String text, Drawable icon, int duration) {
        showIconToast(MeizuPayApp.getContext(), text, icon, duration);
    }
}

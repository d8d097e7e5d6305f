/*
 * Stand-in for the maker's common-widget toast view (not served by any registry): the text view that a
 * ToastNotice shows; the toast type picks its look (0 plain).
 */
package com.meizu.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;

public class ToastView extends android.widget.TextView {
    private int toastType;

    public ToastView(Context context) {
        super(context);
        int pad = Math.round(12 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC333333);
        background.setCornerRadius(pad);
        setBackground(background);
    }

    public void setToastType(int type) {
        toastType = type;
    }

    public int getToastType() {
        return toastType;
    }
}

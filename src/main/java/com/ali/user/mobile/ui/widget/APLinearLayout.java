/*
 * A LinearLayout that hands itself out through getView, passes its addView overloads straight to
 * the parent class, and sends every click listener through APViewEventHelper.wrapClickListener
 * before registering it.
 */
package com.ali.user.mobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A common LinearLayout
 */
public class APLinearLayout extends LinearLayout{

    public APLinearLayout(Context context) {
        super(context);
    }

    public APLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public View getView() {
        return this;
    }

    public void addView(View child, int index, LinearLayout.LayoutParams params) {
        super.addView(child, index, params);
    }

    public void addView(View child, LayoutParams params) {
        super.addView(child, params);
    }

    @Override
    public int getVisibility() {
        return super.getVisibility();
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // The wrapped listener, not the one passed in, is the one the view stores and calls on
        // click.
        super.setOnClickListener(APViewEventHelper.wrapClickListener(l));
    }
}

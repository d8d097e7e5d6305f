/*
 * A LinearLayout that wraps click listeners through APViewEventHelper and meets
 * APViewGroupInterface by returning itself as its view. The addView overloads and getVisibility
 * only forward to the superclass.
 */
package com.alipay.user.mobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class APLinearLayout extends LinearLayout implements APViewGroupInterface {

    public APLinearLayout(Context context) {
        super(context);
    }


    public void addView(View child, int index, LinearLayout.LayoutParams params) {
        super.addView(child, index, params);
    }

    public APLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void addView(View child, LinearLayout.LayoutParams params) {
        super.addView(child, params);
    }


    @Override
    public View getView() {
        return this;
    }


    @Override
    public int getVisibility() {
        return super.getVisibility();
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(APViewEventHelper.wrapClickListener(l));
    }

}

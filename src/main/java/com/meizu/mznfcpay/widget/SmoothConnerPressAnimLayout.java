/*
 * A PressAnimLayout that puts its content inside an inner SmoothCornerView. The constructor reads
 * smoothness and corner radius from the SmoothCornerView attributes, with defaults of 0.5 and 6,
 * then adds a full-size cornerView at index 0. The addView overloads here send children to
 * cornerView, except index 0, which goes to this layout, so the corner view itself is added
 * directly. Padding and backgrounds are forwarded to cornerView in the same way.
 */
package com.meizu.mznfcpay.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.meizu.common.widget.PressAnimLayout;
import com.meizu.common.widget.SmoothCornerView;
import com.meizu.mznfcpay.R;

public class SmoothConnerPressAnimLayout extends PressAnimLayout {

    public SmoothCornerView cornerView;

    public float smoothness;

    public float cornerRadius;

    public SmoothConnerPressAnimLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Index 0 is kept for cornerView, which initCornerView adds through this path. Any other index
     * inserts the child into cornerView at that index.
     */
    @Override
    public final void addView(View child, int index, ViewGroup.LayoutParams params) {

        if (index != 0) {
            cornerView.addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    public SmoothConnerPressAnimLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.SmoothCornerView);
        try {
            smoothness = a.getFloat(2, 0.5f);
            // The default of 6 is returned as-is, so it is in pixels, not dp.
            cornerRadius = a.getDimension(1, 6);
        } finally {
            a.recycle();
        }
        initCornerView(context);
    }

    @Override
    public final void addView(View child, ViewGroup.LayoutParams params) {
        cornerView.addView(child, params);
    }

    public final void initCornerView(Context context) {
        cornerView = new SmoothCornerView(context);
        cornerView.setSmoothness(smoothness);
        cornerView.setRadius(cornerRadius);
        final LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        addView(cornerView, 0, params);
        setClickable(true);
    }

    public final void setCornerBackground(Drawable background) {
        cornerView.setBackgroundDrawable(background);
    }

    /**
     * A background set before cornerView exists is posted so it is applied to cornerView later.
     * Either way this layout never takes the background itself.
     */
    @Override
    public void setBackgroundDrawable(Drawable background) {
        // The super constructor may call this before cornerView exists
        if(cornerView == null) {
            post(() -> setCornerBackground(background));
        } else {
            cornerView.setBackgroundDrawable(background);
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        cornerView.setPadding(left, top, right, bottom);
    }
}

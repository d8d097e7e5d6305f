/*
 * Stand-in for the maker's common-widget class com.meizu.common.widget.PressAnimLayout (not served by any
 * registry): a FrameLayout that shrinks a little while pressed and springs back when released.
 */
package com.meizu.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PressAnimLayout extends FrameLayout {
    private static final float PRESSED_SCALE = 0.95f;

    public PressAnimLayout(Context context) {
        this(context, null);
    }

    public PressAnimLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PressAnimLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        super.dispatchSetPressed(pressed);
        float scale = pressed ? PRESSED_SCALE : 1f;
        animate().scaleX(scale).scaleY(scale).setDuration(pressed ? 100 : 200).start();
    }
}

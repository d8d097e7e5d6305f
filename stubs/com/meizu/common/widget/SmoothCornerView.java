/*
 * Stand-in for the maker's common-widget class com.meizu.common.widget.SmoothCornerView (not served by any
 * registry): a FrameLayout whose content is clipped to a rounded rectangle. The maker's corner curve
 * (smoothness) is kept as a value; the platform outline draws a plain round corner.
 */
package com.meizu.common.widget;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

public class SmoothCornerView extends FrameLayout {
    private float radius;
    private float smoothness;

    public SmoothCornerView(Context context) {
        this(context, null);
    }

    public SmoothCornerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmoothCornerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidateOutline();
    }

    public float getRadius() {
        return radius;
    }

    public void setSmoothness(float smoothness) {
        this.smoothness = smoothness;
    }

    public float getSmoothness() {
        return smoothness;
    }
}

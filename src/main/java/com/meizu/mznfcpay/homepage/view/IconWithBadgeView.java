package com.meizu.mznfcpay.homepage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.meizu.mznfcpay.common.util.DensityUtils2;

/**
 * A bar icon that can carry a red dot at its top right corner (the home bar's card icon shows
 * one while a red dot of its channel is up).
 */
public class IconWithBadgeView extends AppCompatImageView {
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean badgeVisible;

    public IconWithBadgeView(Context context) {
        this(context, null);
    }

    public IconWithBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        badgePaint.setColor(Color.RED);
    }

    public void setBadgeVisibility(boolean visible) {
        // Redraws only when the visibility actually changes.
        if (badgeVisible != visible) {
            badgeVisible = visible;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (badgeVisible) {
            // The dot is 3dp in radius, converted to pixels.
            float radius = DensityUtils2.dp2px(3);
            // The dot sits inside the top-right padding corner, touching both padding edges.
            // Example: width 48px, no padding, radius 6px gives a center at (42, 6).
            canvas.drawCircle(getWidth() - getPaddingRight() - radius, getPaddingTop() + radius, radius, badgePaint);
        }
    }
}

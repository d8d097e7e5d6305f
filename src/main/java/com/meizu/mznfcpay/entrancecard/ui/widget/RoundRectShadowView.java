/*
 * Draws a white rounded rectangle with a drop shadow on top of the view's normal drawing. Radius,
 * shadow blur, vertical offset and color come from resources, and only the color can be changed
 * later. The rectangle is inset by the shadow size on every side, and the canvas is shifted up by
 * the offset before drawing.
 */
package com.meizu.mznfcpay.entrancecard.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.meizu.mznfcpay.R;

public class RoundRectShadowView extends View {
    private int radius;
    private int shadowSize;
    private int shadowDy;
    private int shadowColor;

    public RoundRectShadowView(Context context) {
        this(context, null);
    }

    public RoundRectShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = getResources().getDimensionPixelOffset(R.dimen.list_item_round_rect_border_radius);
        shadowSize = getResources().getDimensionPixelOffset(R.dimen.list_item_round_rect_shadow_size);
        shadowDy = getResources().getDimensionPixelOffset(R.dimen.list_item_round_rect_shadow_dy);
        shadowColor = getResources().getColor(R.color.black_alpha7);
    }

    /**
     * invalidate makes the view redraw so the new color shows.
     */
    public void setShadowColor(int color) {
        this.shadowColor = color;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        drawShadow(canvas);
    }

    public void drawShadow(Canvas canvas) {
        int left, top;
        int right = getWidth();
        int bottom = getHeight();

        // Before layout the size is 0 and nothing is drawn. A 200x100 view with shadowSize 8 gets
        // a rectangle from (8,8) to (192,92) before the shift.
        if (right > 0 && bottom > 0) {
            left = shadowSize;
            top = shadowSize;
            right -= shadowSize;
            bottom -= shadowSize;

            // shadow layers need software rendering
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            Paint shadowsPaint = new Paint();
            shadowsPaint.setAntiAlias(true);
            shadowsPaint.setColor(Color.WHITE);
            shadowsPaint.setShadowLayer(shadowSize, 0, shadowDy, shadowColor);

            // The rectangle moves up by shadowDy while its shadow is cast shadowDy lower, so the
            // shadow lands where the unshifted rectangle would be.
            canvas.translate(0, -shadowDy);

            RectF shadowsRect = new RectF(left, top, right, bottom);
            canvas.drawRoundRect(shadowsRect, radius, radius, shadowsPaint);
        }
    }
}

/*
 * Draws a mask that, after compositing, leaves the surface color only in the two bottom corner
 * areas outside a rounded rectangle and clears the rest of the view.
 */
package com.meizu.mznfcpay.homepage.newindex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.elterix.net.R;

import flyme.support.v7.util.DensityUtils;

/**
 * 顶部圆角遮罩用layer实现
 */
public class RoundMarkView extends View {
    /**
     * Set by toPx during construction: 32 dp through dp2px, or 96 px in the layout editor (32 ×
     * 3).
     */
    public float radius = toPx(32);

    public RoundMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final int toPx(float value){

        if(isInEditMode()){
            return (int) (value*3);
        }
        return DensityUtils.dp2px(value);
    }

    public void setRadius(float radius) {
    }

    @Override
    public void onDraw(Canvas canvas) {
        CardListState.log("RoundMarkView","onDraw: "+radius);

        // The opaque rounded rect plus a top strip of height radius form the destination; SRC_OUT
        // then paints the surface color only where that destination is empty and erases the rest.
        canvas.drawRoundRect(0, 0, getWidth(), getHeight() , radius, radius, paint);
        canvas.drawRect(0, 0, getWidth(), radius, paint);

        paint.setColor(ContextCompat.getColor(getContext(), R.color.fd_sys_color_surface_default));
        paint.setXfermode(xfermode);
        canvas.drawRect(0, 0, getWidth(), getHeight() , paint);

        paint.setXfermode(null);
    }

    public Paint paint;

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // 设置View的图层类型为软件渲染
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // onDraw needs these created here; the software layer set above gives SRC_OUT a buffer
        // holding only this view's pixels.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
    }

    public PorterDuffXfermode xfermode;

    @Override
    public void setBackground(Drawable background) {
        // Backgrounds are only logged and never applied, so the view shows only what onDraw
        // paints.
        CardListState.log("RoundMarkView", "setBackground: ");
    }
}

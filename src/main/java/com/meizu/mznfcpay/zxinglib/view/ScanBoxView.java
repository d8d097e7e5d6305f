/*
 * Draws a dimmed mask around a centred scan frame, the frame's white outline, and an optional tip
 * text under it. updateFrame computes the frame rectangle whenever the view's size or the bar code
 * mode changes. onDraw and getScanBoxAreaRect both read that rectangle, so it stays empty at the
 * origin until the first layout.
 */
package com.meizu.mznfcpay.zxinglib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * The scan frame drawn over the camera preview, with a tip text below it. A bar code frame is wide
 * and low; a QR code frame is square.
 */
public class ScanBoxView extends View {

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect frameRect = new Rect();
    private String tipText = "";
    private boolean isBarcode;

    public ScanBoxView(Context context) {
        this(context, null);
    }

    public ScanBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(dp(2));
        tipPaint.setColor(Color.WHITE);
        tipPaint.setTextAlign(Paint.Align.CENTER);
        tipPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateFrame();
    }

    private void updateFrame() {
        int w = getWidth();
        int h = getHeight();
        // On a 1080 by 1920 view at density 3 the box is 756 wide with left 162. A QR frame is 756
        // high with top (1920 − 756) / 2 − 120 = 462, and a bar code frame is 378 high with top
        // 651. The 40 dp shift lifts the frame above the centre, and the top is clamped at 0 on
        // short views.
        int boxWidth = (int) (w * 0.7f);
        int boxHeight = isBarcode ? boxWidth / 2 : boxWidth;
        int left = (w - boxWidth) / 2;
        int top = (h - boxHeight) / 2 - (int) dp(40);
        frameRect.set(left, Math.max(top, 0), left + boxWidth, Math.max(top, 0) + boxHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // Four rectangles cover the band above the frame, the strips left and right of it, and the
        // band below it, leaving the frame itself undimmed.
        canvas.drawRect(0, 0, w, frameRect.top, maskPaint);
        canvas.drawRect(0, frameRect.top, frameRect.left, frameRect.bottom, maskPaint);
        canvas.drawRect(frameRect.right, frameRect.top, w, frameRect.bottom, maskPaint);
        canvas.drawRect(0, frameRect.bottom, w, h, maskPaint);
        canvas.drawRect(frameRect, framePaint);
        if (tipText != null && !tipText.isEmpty()) {
            canvas.drawText(tipText, w / 2f, frameRect.bottom + dp(32), tipPaint);
        }
    }

    /**
     * The frame in the coordinates of a preview frame of the given height (portrait), or null
     * before layout.
     */
    public Rect getScanBoxAreaRect(int previewHeight) {
        if (getHeight() == 0) {
            return null;
        }
        // One ratio, view height to preview height, scales both axes: for a 1920-high view and a
        // previewHeight of 1440 it is 0.75, and a left edge of 162 becomes 121.
        float ratio = previewHeight / (float) getHeight();
        return new Rect((int) (frameRect.left * ratio), (int) (frameRect.top * ratio),
                (int) (frameRect.right * ratio), (int) (frameRect.bottom * ratio));
    }

    public void setQRCodeTipText(String text) {
        tipText = text;
        invalidate();
    }

    public void setIsBarcode(boolean barcode) {
        isBarcode = barcode;
        // The frame has to be recomputed before invalidating, since onDraw only reads frameRect.
        updateFrame();
        invalidate();
    }

    public boolean getIsBarcode() {
        return isBarcode;
    }
}

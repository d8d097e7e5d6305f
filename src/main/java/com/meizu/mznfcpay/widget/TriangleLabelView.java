package com.meizu.mznfcpay.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A corner label (a coloured triangle with a short text), e.g. the "default card" badge on a card.
 */
public class TriangleLabelView extends TextView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public TriangleLabelView(Context context) {
        this(context, null);
    }

    public TriangleLabelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TriangleLabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The triangle's fill colour; the text is white on it.
        paint.setColor(0xFFFF8A00);
        setGravity(Gravity.CENTER);
        setTextColor(0xFFFFFFFF);
    }

    public void setPrimaryText(int resId) {
        setText(resId);
    }

    public void setPrimaryText(CharSequence text) {
        setText(text);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // the triangle fills the top end corner, the text is drawn over it
        path.reset();
        // Corners (0,0), (width,0) and (width,height) make the triangle above the diagonal from
        // top-left to bottom-right. In a 60x60 view it covers half, 1800 px².
        path.moveTo(0, 0);
        path.lineTo(getWidth(), 0);
        path.lineTo(getWidth(), getHeight());
        path.close();
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}

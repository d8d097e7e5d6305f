/*
 * Displays a horizontal row made of a dot TextView followed by a text TextView. Text, color, size
 * and dot visibility are kept in fields. They reach the child views only once onFinishInflate has
 * inflated lyt_dot_text and replayed them. Until then the setters only record values. The setters
 * return this so calls can be chained.
 */
package com.meizu.mznfcpay.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.mznfcpay.R;

/**
 * Text view with a dot decoration on the left
 */

public class DotBeginTextView extends LinearLayout {

    public CharSequence text;
    public TextView dotView;
    public TextView textView;
    public int textColor;
    public int textSize;
    public boolean dotVisible = true;

    public DotBeginTextView(Context context) {
        this(context, null);
    }

    public DotBeginTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        if (attrs != null) {
            final TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DotBeginTextView, 0, 0);
            try {
                text = ta.getString(0);
                textColor = ta.getColor(1, getResources().getColor(R.color.text_body_primary_light));
                textSize = ta.getDimensionPixelOffset(2, 0);
            } finally {
                ta.recycle();
            }
        }
    }

    /**
     * A null argument is ignored and the earlier text is kept. This also applies during the replay
     * in onFinishInflate, when no text was set.
     */
    public DotBeginTextView setText(CharSequence str) {
        if (str != null) {
            text = str;
            if (textView != null) {
                textView.setText(str);
            }
        }
        return this;
    }

    public DotBeginTextView setTextColor(int color) {
        textColor = color;
        // Only dotView is checked, since onFinishInflate assigns dotView and textView together.
        if (dotView != null) {
            dotView.setTextColor(color);
            textView.setTextColor(color);
        }
        return this;
    }

    public DotBeginTextView setTextSize(float sizeInPixel) {
        // Sizes of 0 or less are ignored, leaving the layout's size. The stored value is
        // truncated, so 13.7 is kept as 13, while the views get 13.7px.
        if (sizeInPixel > 0) {
            textSize = (int) sizeInPixel;
            if (dotView != null) {
                dotView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeInPixel);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeInPixel);
            }
        }
        return this;
    }

    public DotBeginTextView setDotVisible(boolean visible) {
        dotVisible = visible;
        if (dotView != null) {
            dotView.setVisibility(visible ? VISIBLE : GONE);
        }
        return this;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The layout is added into this view, so this should run once per instance. That happens
        // automatically for XML inflation, and DotBeginTextListView calls it manually.
        inflate(getContext(), R.layout.lyt_dot_text, this);
        dotView = (TextView) findViewById(R.id.dot_view);
        textView = (TextView) findViewById(R.id.text);
        setText(text);
        setTextSize(textSize);
        setTextColor(textColor);
        setDotVisible(dotVisible);
    }

}

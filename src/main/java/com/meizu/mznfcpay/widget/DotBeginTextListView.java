/*
 * Shows an array of strings as a vertical list of DotBeginTextView rows. Text color, size and row
 * spacing are read once from XML attributes in the constructor and applied to each row created by
 * setTexts.
 */
package com.meizu.mznfcpay.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.meizu.mznfcpay.R;

/**
 * 展示小圆点开头的文本垂直列表
 */

public class DotBeginTextListView extends LinearLayout {
    public int textColor;
    public int textSize;
    public int itemSpacing;
    public boolean showDot = true;

    public DotBeginTextListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        if (attrs != null) {
            // Attributes are read by index: 0 is spacing (default 24px), 1 is color and 2 is size
            // (default 0). A size of 0 leaves each row's layout size, because DotBeginTextView
            // ignores sizes that are not positive. Without attrs, all three stay 0.
            final TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DotBeginTextListView, 0, 0);
            try {
                textColor = ta.getColor(1, getResources().getColor(R.color.text_body_primary_light));
                textSize = ta.getDimensionPixelOffset(2, 0);
                itemSpacing = ta.getDimensionPixelOffset(0, 24);
            } finally {
                ta.recycle();
            }
        }
    }

    /**
     * This must be called before setTexts, because it only affects rows created afterwards.
     */
    public DotBeginTextListView setShowDot(boolean showDot) {
        this.showDot = showDot;
        return this;
    }

    public void setTexts(String[] values) {
        // An empty or null array hides the whole list and leaves existing children unchanged; a
        // later non-empty call shows it again.
        if (values == null || values.length == 0) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        removeAllViews();
        int valueCount = values.length;
        for (int i = 0; i < valueCount; i++) {
            String value = values[i];
            // Empty strings are skipped, but i still counts them, so if the first string is empty
            // the second row still gets top padding.
            if (TextUtils.isEmpty(value)) continue;
            DotBeginTextView txtView = new DotBeginTextView(getContext());
            // The dot is hidden only when the array has exactly one element and showDot is false.
            // With more elements, every row keeps its dot.
            if(valueCount == 1 && !showDot) txtView.setDotVisible(false);
            txtView.setTextColor(textColor);
            txtView.setTextSize(textSize);
            txtView.setText(value);
            // no spacing above the top item
            if (i != 0) txtView.setPadding(0, itemSpacing, 0, 0);
            addView(txtView);
            // Rows built in code are not inflated from XML, so this call inflates their inner
            // layout and pushes the values set above into it. Before this call the setters only
            // store those values.
            txtView.onFinishInflate();
        }
    }
}

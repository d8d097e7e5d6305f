/*
 * Stand-in for the maker's common-widget class com.meizu.common.widget.LoadingTextView (not served by any
 * registry): a text view showing a loading text followed by dots that come and go while loading runs.
 */
package com.meizu.common.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class LoadingTextView extends AppCompatTextView {
    private static final long STEP_MILLIS = 400;

    private CharSequence loadText = "";
    private int dotColor;
    private int dots;
    private boolean running;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            dots = (dots + 1) % 4;
            render();
            if (running) {
                postDelayed(this, STEP_MILLIS);
            }
        }
    };

    public LoadingTextView(Context context) {
        this(context, null);
    }

    public LoadingTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dotColor = getCurrentTextColor();
    }

    public void setLoadText(CharSequence text) {
        loadText = text != null ? text : "";
        render();
    }

    public void setLoadingTextColor(int color) {
        setTextColor(color);
    }

    public void setDotColor(int color) {
        dotColor = color;
        render();
    }

    public void startLoading() {
        if (!running) {
            running = true;
            post(step);
        }
    }

    public void stopLoading() {
        running = false;
        removeCallbacks(step);
        dots = 0;
        render();
    }

    private void render() {
        SpannableStringBuilder text = new SpannableStringBuilder(loadText);
        int start = text.length();
        for (int i = 0; i < dots; i++) {
            text.append('.');
        }
        if (dots > 0) {
            text.setSpan(new ForegroundColorSpan(dotColor), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(step);
        super.onDetachedFromWindow();
    }
}

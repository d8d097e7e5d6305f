package com.meizu.mznfcpay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class LoadingTextView extends com.meizu.common.widget.LoadingTextView {

    /**
     * Set once p is called so visibility and attach events stop re-running s until s is called
     * again.
     */
    public boolean stopped;

    public LoadingTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attach and visibility changes restart s unless p was called, because the base view may
        // halt it when hidden.
        if (!stopped) stopLoading();
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (!stopped) stopLoading();
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (!stopped) stopLoading();
    }

    @Override
    public void startLoading() {
        super.startLoading();
        stopped = true;
        // The size 16 uses TextView's default unit, scaled sp.
        setTextSize(16);
    }

    @Override
    public void stopLoading() {
        super.stopLoading();
        stopped = false;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (!stopped && visibility == VISIBLE) stopLoading();
    }

}

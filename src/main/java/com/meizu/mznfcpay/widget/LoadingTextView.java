package com.meizu.mznfcpay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class LoadingTextView extends com.meizu.common.widget.LoadingTextView {

    /**
     * True until startLoading is called and again once stopLoading is called, so visibility and
     * attach events re-run startLoading only while loading is on.
     */
    public boolean stopped = true;

    public LoadingTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attach and visibility changes restart loading unless it was stopped, because the base
        // view may halt it when hidden.
        if (!stopped) startLoading();
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (!stopped) startLoading();
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (!stopped) startLoading();
    }

    @Override
    public void startLoading() {
        super.startLoading();
        stopped = false;
        // The size 16 uses TextView's default unit, scaled sp.
        setTextSize(16);
    }

    @Override
    public void stopLoading() {
        super.stopLoading();
        stopped = true;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (!stopped && visibility == VISIBLE) startLoading();
    }

}

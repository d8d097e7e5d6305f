/*
 * A ListView that registers item click listeners only after wrapping them with
 * APViewEventHelper.wrapItemClickListener, asks for a redraw after each layout pass, and keeps an
 * IndexOutOfBoundsException thrown while accessibility info is built from reaching the caller.
 */
package com.ali.user.mobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A common ListView 
 */
public class APListView extends ListView {

    public APListView(Context context) {
        super(context);
    }

    public APListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public APListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        super.setOnItemClickListener(APViewEventHelper.wrapItemClickListener(l));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // postInvalidate queues a redraw, so each layout pass is followed by a fresh draw.
        postInvalidate();
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        try {
            super.onInitializeAccessibilityNodeInfo(info);
        } catch (IndexOutOfBoundsException e) {
            Log.e("commonui APListView", "onInitializeAccessibilityNodeInfo: ", e);
        }
    }
}

package com.meizu.mznfcpay.buscard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewAnimator;

/**
 * Shows one of its child pages at a time (a loading page and the content page, for example).
 */
public class PageViewSwitcher extends ViewAnimator {

    public PageViewSwitcher(Context context) {
        super(context);
    }

    public PageViewSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Adds the layout as the switcher's next page. */
    public void setContentView(int layoutId) {
        // The layout is inflated into the switcher itself, so each call adds a page after the
        // existing ones. The page shown does not change.
        android.view.LayoutInflater.from(getContext()).inflate(layoutId, this, true);
    }
}

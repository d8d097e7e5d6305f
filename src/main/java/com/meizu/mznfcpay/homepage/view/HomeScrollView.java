/*
 * A ScrollView that reports each scroll change to one optional listener.
 */
package com.meizu.mznfcpay.homepage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class HomeScrollView extends ScrollView {
    public ScrollListener scrollListener;

    public HomeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // t is the absolute vertical offset after the scroll, not its difference from oldt.
        if (scrollListener !=null) scrollListener.onScrolled(t);
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public interface ScrollListener {
        void onScrolled(int dy);
    }
}

package com.meizu.mznfcpay.buscard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.meizu.common.widget.EmptyView;
import com.meizu.mznfcpay.R;

/**
 * Wraps a two-page switcher and an empty view; showing either page hides the empty view.
 */
public class StdActivityContainer extends FrameLayout {
    public PageViewSwitcher contentSwitcher;
    public EmptyView emptyView;

    public StdActivityContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showSecondaryPage() {
        // Visibility is changed only when it differs, which avoids redundant calls.
        if (emptyView.getVisibility() != GONE) {
            emptyView.setVisibility(GONE);
        }
        if (contentSwitcher.getVisibility() != VISIBLE) {
            contentSwitcher.setVisibility(VISIBLE);
        }
        // Child index 1 is the secondary page and index 0 the primary page.
        contentSwitcher.setDisplayedChild(1);
    }

    public void showPrimaryPage() {
        if (emptyView.getVisibility() != GONE) {
            emptyView.setVisibility(GONE);
        }
        if (contentSwitcher.getVisibility() != VISIBLE) {
            contentSwitcher.setVisibility(VISIBLE);
        }
        contentSwitcher.setDisplayedChild(0);
    }

    public void setContentView(int layoutId) {
        contentSwitcher.setContentView(layoutId);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        contentSwitcher = findViewById(R.id.content_switcher);
        emptyView = findViewById(R.id.id_activity_empty_view);
    }
}

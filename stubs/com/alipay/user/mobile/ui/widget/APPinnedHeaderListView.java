// Stand-in for the login SDK's list com.alipay.user.mobile.ui.widget.APPinnedHeaderListView: a
// ListView whose adapter can say how a section header is pinned at the top (here a plain list).
package com.alipay.user.mobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class APPinnedHeaderListView extends ListView {
    public interface PinnedHeaderAdapter {
        int getPinnedHeaderState(int position);

        void configurePinnedHeader(View header, int position, int alpha);
    }

    public APPinnedHeaderListView(Context context) {
        super(context);
    }

    public APPinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * Stand-in for the maker's appcompat fork class flyme.support.v7.widget.ListPopupWindow (not served by any
 * registry): the AndroidX ListPopupWindow; its ForwardingListener is the AndroidX one, handing out the
 * fork's popup type.
 */
package flyme.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ListPopupWindow extends androidx.appcompat.widget.ListPopupWindow {

    public ListPopupWindow(Context context) {
        super(context);
    }

    public ListPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract static class ForwardingListener extends androidx.appcompat.widget.ForwardingListener {

        public ForwardingListener(View src) {
            super(src);
        }

        @Override
        public abstract ListPopupWindow getPopup();
    }
}

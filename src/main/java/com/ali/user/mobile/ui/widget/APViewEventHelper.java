/*
 * Lets click and item-click listeners be swapped through one static hook. Each wrap method returns
 * the hook's own listener when a ClickListenerWrapper is set, and otherwise returns the listener
 * it was given.
 */
package com.ali.user.mobile.ui.widget;

import android.view.View;
import android.widget.AdapterView;

public class APViewEventHelper {
    private static ClickListenerWrapper listenerWrapper;

    public static View.OnClickListener wrapClickListener(View.OnClickListener clickListener) {
        // When the hook is set, the argument is ignored and the hook's listener replaces it.
        if(listenerWrapper != null)
            return listenerWrapper.getClickListener();
        else {
            return clickListener;
        }
    }

    public static AdapterView.OnItemClickListener wrapItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        if(listenerWrapper != null)
            return listenerWrapper.getItemClickListener();
        else {
            return onItemClickListener;
        }
    }

    public static interface ClickListenerWrapper {
        public View.OnClickListener getClickListener();
        public AdapterView.OnItemClickListener getItemClickListener();
    }
}

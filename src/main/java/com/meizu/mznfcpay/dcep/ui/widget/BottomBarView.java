/*
 * Wraps an existing bar view and spreads one click listener over it; the root is the only state
 * kept.
 */
package com.meizu.mznfcpay.dcep.ui.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * The button bar at the bottom of a card page: one listener for its buttons (every clickable
 * child of the bar, or the bar itself when it has none).
 */
public class BottomBarView {

    public final View root;

    public BottomBarView(View root) {
        this.root = root;
    }

    public void setOnButtonClickListener(View.OnClickListener listener) {
        boolean found = false;
        // Only direct children are looked at. Clickable views nested deeper get no listener.
        if (root instanceof ViewGroup && ((ViewGroup) root).getChildCount() > 0) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.isClickable()) {
                    child.setOnClickListener(listener);
                    found = true;
                }
            }
        }
        // A bar that is not a group, or has no clickable child, takes the listener itself. A null
        // root is ignored, and a later call replaces the earlier listeners.
        if (!found && root != null) {
            root.setOnClickListener(listener);
        }
    }
}

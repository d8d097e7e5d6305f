/*
 * Adds a fixed bottom gap after each RecyclerView item except the last one.
 */
package com.meizu.mznfcpay.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表项间距装饰
 */

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State
            state) {
        // With 3 items, positions 0 and 1 get the gap and position 2 gets none; without an adapter
        // no offset is applied.
        if ((parent.getAdapter() != null)
                && (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1)) {
            outRect.bottom = spacing;
        }
    }
}

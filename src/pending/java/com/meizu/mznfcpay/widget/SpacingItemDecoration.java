package com.meizu.mznfcpay.widget;

import android.graphics.Rect;
import android.view.View;

import flyme.support.v7.widget.RecyclerView;

/**
 * 列表项间距装饰
 */

public class SpacingItemDecoration extends RecyclerView.g {
    /**
     * This value goes as-is into outRect.bottom. No dp conversion happens here.
     */
    private final int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void a(Rect outRect, View view, RecyclerView parent, RecyclerView.s
            state) {
        // When no adapter is attached, outRect is left untouched.
        if ((parent.getAdapter() != null)
                && (parent.i(view) != parent.getAdapter().a() - 1)) {
            outRect.bottom = spacing;
        }
    }
}

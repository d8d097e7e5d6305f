/*
 * Item-click listener for MzRecyclerView that filters rapid clicks through the shared debounce
 * window and forwards accepted ones to onSafeItemClick.
 */
package com.meizu.mznfcpay.widget.listener;

import android.view.View;

import com.meizu.mznfcpay.common.log.Logger;

import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;

/**
 * 防重复Item Click Listener
 */

public abstract class DebouncedItemClickListener extends ClickDebouncer implements MzRecyclerView
        .OnItemClickListener {


    @Override
    public void onItemClick(androidx.recyclerview.widget.RecyclerView parent, View view, int position, long id) {
        if (isTooFast()) {
            Logger.get("OnItemClickListenerExt").d("Click too fast, ignore");
            return;
        }
        // The parent must be a flyme RecyclerView, otherwise this cast throws; rejected clicks are
        // only logged.
        onSafeItemClick((RecyclerView) parent, view, position, id);
    }

    public abstract void onSafeItemClick(RecyclerView parent, View view, int position, long id);
}

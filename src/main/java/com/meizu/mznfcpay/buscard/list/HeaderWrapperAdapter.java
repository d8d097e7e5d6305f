package com.meizu.mznfcpay.buscard.list;

import android.view.View;
import android.view.ViewGroup;

import flyme.support.v7.widget.RecyclerView;

/**
 * This adapter puts an optional header at position 0 ahead of a wrapped adapter. Every position
 * after it is shifted by one. View type -1 is reserved for the header, so the wrapped adapter must
 * never use -1.
 */
public class HeaderWrapperAdapter extends RecyclerView.Adapter {
    private RecyclerView.Adapter wrappedAdapter;
    private View headerView;

    public HeaderWrapperAdapter(RecyclerView.Adapter wrappedAdapter) {
        if (wrappedAdapter == null) {
            throw new IllegalArgumentException("Wrapper adapter can not be null.");
        }
        this.wrappedAdapter = wrappedAdapter;
    }

    @Override
    public final int getItemCount() {
        int count = wrappedAdapter.getItemCount();
        if (headerView != null) {
            count++;
        }
        return count;
    }

    /**
     * If there is a header view, its view type is -1.
     */
    @Override
    public final int getItemViewType(int position) {
        if (headerView == null) {
            return wrappedAdapter.getItemViewType(position);
        } else {
            if (position == 0) {
                return -1;
            } else {
                // Positions after the header map down by one. For example, position 3 becomes
                // wrapped position 2.
                return wrappedAdapter.getItemViewType(position - 1);
            }
        }

    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == -1) {
            //a new HeaderViewHolder is created here.
            return new HeaderViewHolder(headerView);
        }
        return wrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header view is bound once in setHeaderView, so binding has nothing to do for it.
        if (getItemViewType(position) == -1) {
            //do nothing
            return;
        }
        if (headerView == null) {
            wrappedAdapter.onBindViewHolder(holder, position);
        } else {//there is a header view, then its position is 0
            wrappedAdapter.onBindViewHolder(holder, position - 1);
        }
    }

    public void setHeaderView(View headerView) {
        // A null argument is ignored. To drop the header, call removeHeaderView instead.
        if (headerView != null) {
            if (this.headerView != null) {
                notifyItemRemoved(0);
            }
            this.headerView = headerView;
            notifyItemInserted(0);//notify the header view has inserted.
        }
    }

    public void removeHeaderView() {
        if (headerView != null) {
            headerView = null;
            notifyItemRemoved(0);
        }
    }

    public View getHeaderView() {
        return headerView;
    }

    /**
     * To tell the way to get the wrapped adapter the real position in that adapter
     * from HeaderWrapperAdapter position.
     * @param position the HeaderWrapperAdapter position
     * @return position in wrapped adapter
     */
    public int getWrappedPosition(int position) {
        // With a header, wrapper position 0 maps to -1, which is not a valid index in the wrapped
        // adapter.
        int offset = headerView != null ? -1 : 0;
        return position + offset;
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View headerView) {
            super(headerView);
        }
    }

}

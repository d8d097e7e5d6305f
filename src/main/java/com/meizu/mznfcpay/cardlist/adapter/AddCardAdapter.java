/*
 * Feeds a RecyclerView with add-card rows, each inflated as an AddCardListItemView and filled from
 * one AddCardItem, with an optional header view at position 0. When a header is set, every
 * position method shifts by one through toDataPosition, so adapter position 1 maps to list index
 * 0. getItemViewType decides which holder onCreateViewHolder builds and whether
 * bindAddCardViewHolder fills it. The header holder wraps the caller's own view and is never
 * bound.
 */
package com.meizu.mznfcpay.cardlist.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.cardlist.model.AddCardItem;
import com.meizu.mznfcpay.widget.AddCardListItemView;

import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class AddCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<AddCardItem> items = new ArrayList<>();
    private RequestManager imageLoader;

    private View headerView;
    private int headerViewType;

    public AddCardAdapter() {
        this(null);
    }

    public AddCardAdapter(RequestManager imageLoader) {
        this.imageLoader = imageLoader;
    }

    /**
     * Each header change lowers headerViewType, so the new header gets a view type RecyclerView
     * has not cached, and a recycled holder that wraps the previous header view cannot come back.
     * Going from no header to a header inserts position 0. Any other change, removal included,
     * refreshes the whole list.
     */
    public void setHeaderView(View view) {
        boolean oldNone = headerView == null && view != null;
        if (view != headerView) {
            headerViewType--;
        }
        headerView = view;
        if (oldNone) {
            notifyItemInserted(0);
        } else {
            notifyDataSetChanged();
        }
    }

    public View getHeaderView() {
        return headerView;
    }

    /**
     * Returns null for the header position and for any position outside the list. With a header,
     * position 3 gives items index 2.
     */
    public AddCardItem getItem(int pos) {
        AddCardItem item = null;
        if (headerView == null || pos != 0) {
            final int dataPos = toDataPosition(pos);
            if (items != null && dataPos >= 0 && dataPos < items.size()) {
                item = items.get(dataPos);
            }
        }
        return item;
    }

    @Override
    public int getItemViewType(int position) {
        // The header takes a type of 0 or below that changes with each new header view, and 1 is a
        // card; the holder and bind methods branch on these values.
        return headerView != null && position == 0 ? headerViewType : 1;
    }

    /**
     * Only swaps the list reference and notifies no observers, so the caller must trigger the
     * refresh.
     */
    public void setItems(List<AddCardItem> items) {
        this.items = items;
    }

    protected int getItemLayoutId() {
        return R.layout.list_item_add_card;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createAddCardViewHolder(viewGroup, i);
    }

    public AddCardViewHolder createAddCardViewHolder(ViewGroup viewGroup, int i) {
        AddCardViewHolder viewHolder;
        // While a header exists, any type other than 1 is a header type.
        if (headerView != null && i != 1) {
            viewHolder = new AddCardViewHolder(headerView);
        } else {
            LayoutInflater inf = LayoutInflater.from(viewGroup.getContext());
            View itemView = inf.inflate(getItemLayoutId(), viewGroup, false);
            viewHolder = new AddCardViewHolder(itemView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindAddCardViewHolder((AddCardViewHolder) viewHolder, i);
    }

    public void bindAddCardViewHolder(AddCardViewHolder viewHolder, int i) {
        int viewType = getItemViewType(i);
        // Header rows are skipped, because their holder has no card view.
        if (viewType == 1) {
            int dataPos = toDataPosition(i);
            final AddCardItem item = items.get(dataPos);
            viewHolder.addCardView.setup(item);
        }
    }

    @Override
    public int getItemCount() {
        if (headerView == null) {
            return items.size();
        }
        return items.size() + 1;
    }

    private int toDataPosition(int pos) {
        return headerView != null ? pos - 1 : pos;
    }

    class AddCardViewHolder extends RecyclerView.ViewHolder {

        private AddCardListItemView addCardView;

        private AddCardViewHolder(View itemView) {
            super(itemView);
            // The header holder leaves addCardView null. The cast below requires the root of the
            // inflated layout to be an AddCardListItemView.
            if (itemView == headerView) {
                return;
            }
            addCardView = (AddCardListItemView) itemView;
        }
    }
}

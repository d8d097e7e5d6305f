/*
 * Lists cards for management, binding each BaseCardItem to the CardWithStatusView inside an
 * inflated row, with an optional header view at position 0. A header is view type 0 and a card is
 * type 1. toDataPosition subtracts one while a header exists, so getCard, binding and getItemCount
 * all apply the same shift. The header holder wraps the caller's view and its cardView stays null,
 * which is why binding skips type 0.
 */
package com.meizu.mznfcpay.cardlist.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.widget.CardWithStatusView;

import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ManageCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<BaseCardItem> cards = new ArrayList<>();

    private RequestManager imageLoader;
    private View headerView;

    public ManageCardAdapter() {
        this(null);
    }

    public ManageCardAdapter(RequestManager imageLoader) {
        this.imageLoader = imageLoader;
    }

    /**
     * Replaces the list without notifying observers, so the caller must refresh the view.
     */
    public void setCards(List<BaseCardItem> cards) {
        this.cards = cards;
    }

    /**
     * Null for the header position and for positions past either end of the list. With a header,
     * position 1 maps to cards index 0.
     */
    public BaseCardItem getCard(int pos) {
        BaseCardItem item = null;
        if (headerView == null || pos != 0) {
            final int dataPos = toDataPosition(pos);
            if (cards != null && dataPos >= 0 && dataPos < cards.size()) {
                item = cards.get(dataPos);
            }
        }
        return item;
    }

    @Override
    public int getItemViewType(int position) {
        return headerView != null && position == 0 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createManageCardViewHolder(viewGroup, i);
    }

    public ManageCardViewHolder createManageCardViewHolder(ViewGroup viewGroup, int i) {
        ManageCardViewHolder viewHolder;
        if (headerView != null && i == 0) {
            viewHolder = new ManageCardViewHolder(headerView);
        } else {
            LayoutInflater inf = LayoutInflater.from(viewGroup.getContext());
            View itemView = inf.inflate(R.layout.list_item_manage_card, viewGroup, false);
            viewHolder = new ManageCardViewHolder(itemView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindManageCardViewHolder((ManageCardViewHolder) viewHolder, i);
    }

    public void bindManageCardViewHolder(ManageCardViewHolder viewHolder, int i) {
        int viewType = getItemViewType(i);
        if (viewType != 0) {
            // Positions come from getItemCount, which counts the header once, so the shifted index
            // always falls inside the list.
            int dataPos = toDataPosition(i);
            final BaseCardItem card = cards.get(dataPos);
            viewHolder.cardView.bindData(card);
        }
    }

    @Override
    public int getItemCount() {
        if (headerView == null) {
            return cards.size();
        }
        // One extra row for the header.
        return cards.size() + 1;
    }

    private int toDataPosition(int pos) {
        return headerView != null ? pos - 1 : pos;
    }

    class ManageCardViewHolder extends RecyclerView.ViewHolder {

        private CardWithStatusView cardView;

        private ManageCardViewHolder(View itemView) {
            super(itemView);
            if (itemView == headerView) {
                return;
            }
            // The card view is found by id inside the inflated row rather than being the row's
            // root.
            cardView = (CardWithStatusView) itemView.findViewById(R.id.card_with_status_container);
        }
    }
}

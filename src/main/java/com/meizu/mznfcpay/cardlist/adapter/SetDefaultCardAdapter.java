/*
 * Shows a checkable list for choosing a default or quick-pay card, with an optional header view at
 * position 0. Each row is a CheckedTextView title plus an icon. cardType picks which flag drives
 * the check mark. Scan-code entries get a fixed title and icon, while other cards load their icon
 * by URL through Glide. Positions shift by one through toDataPosition when a header is set, and
 * because the header holder has no title or icon, binding skips type 0.
 */
package com.meizu.mznfcpay.cardlist.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.model.ScanCodeItem;
import com.meizu.mznfcpay.util.DimenUtils;

import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SetDefaultCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<BaseCardItem> cards = new ArrayList<>();
    private RequestManager imageLoader;

    /**
     * With 0 the check mark shows isDefaultCard. Any other value, including the 1 that the
     * no-argument constructor passes, shows isQuickPayCard.
     */
    private int cardType;
    private View headerView;

    public SetDefaultCardAdapter() {
        this(null, 1);
    }

    public SetDefaultCardAdapter(RequestManager imageLoader, int cardType) {
        this.imageLoader = imageLoader;
        this.cardType = cardType;
    }

    public void setCards(List<BaseCardItem> cards) {
        this.cards = cards;
    }

    /**
     * Null for the header position and for any index outside the list. With a header, position 2
     * gives cards index 1.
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
        return createSetDefaultCardViewHolder(viewGroup, i);
    }

    public SetDefaultCardViewHolder createSetDefaultCardViewHolder(ViewGroup viewGroup, int i) {
        SetDefaultCardViewHolder viewHolder;
        if (headerView != null && i == 0) {
            viewHolder = new SetDefaultCardViewHolder(headerView);
        } else {
            LayoutInflater inf = LayoutInflater.from(viewGroup.getContext());
            View itemView = inf.inflate(R.layout.list_item_set_default_card, viewGroup, false);
            viewHolder = new SetDefaultCardViewHolder(itemView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindSetDefaultCardViewHolder((SetDefaultCardViewHolder) viewHolder, i);
    }

    public void bindSetDefaultCardViewHolder(SetDefaultCardViewHolder viewHolder, int i) {
        int viewType = getItemViewType(i);
        if (viewType != 0) {
            int dataPos = toDataPosition(i);
            final BaseCardItem card = cards.get(dataPos);

            // A scan-code entry is checked by its quick-pay flag whatever cardType is, and it uses
            // a bundled icon instead of a loaded image.
            if (card instanceof ScanCodeItem) {
                viewHolder.titleView.setText(R.string.scan_code_quickpay_name);
                viewHolder.titleView.setChecked(card.isQuickPayCard());
                viewHolder.iconView.setImageResource(R.mipmap.ic_quickpay_settings_scancode);
            } else {
                viewHolder.titleView.setText(card.getCardName());
                viewHolder.titleView.setChecked(cardType == 0
                        ? card.isDefaultCard() : card.isQuickPayCard());
                // getMzCardIconUrl is used only when getCardIconUrl returns null.
                String imageUrl = card.getCardIconUrl() == null
                        ? card.getMzCardIconUrl() : card.getCardIconUrl();
                // The no-argument constructor leaves the image loader null, so one is taken from
                // the row's context in that case.
                RequestManager loader = imageLoader != null
                        ? imageLoader : Glide.with(viewHolder.itemView.getContext());
                // The card's type icon shows until the image arrives. The image is then scaled
                // with fitCenter to fit inside 40 by 20 dp, converted to pixels, without cropping.
                loader.load(imageUrl)
                        .placeholder(card.getTypeIcon())
                        .override((int) DimenUtils.dpToPx(40), (int) DimenUtils.dpToPx(20))
                        .fitCenter()
                        .into(viewHolder.iconView);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (headerView == null) {
            return cards.size();
        }
        return cards.size() + 1;
    }

    private int toDataPosition(int pos) {
        return headerView != null ? pos - 1 : pos;
    }

    class SetDefaultCardViewHolder extends RecyclerView.ViewHolder {

        private CheckedTextView titleView;
        private ImageView iconView;

        private SetDefaultCardViewHolder(View itemView) {
            super(itemView);
            if (itemView == headerView) {
                return;
            }
            // The title is looked up by the platform text1 id, so the row layout must give its
            // CheckedTextView that id.
            titleView = (CheckedTextView) itemView.findViewById(android.R.id.text1);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
        }
    }
}

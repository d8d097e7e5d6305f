/*
 * Builds a RecyclerView list of supported bus cards grouped by card type, with a header row in
 * front of each group. swapData flattens AppEntry models into ListItems, each either a header
 * carrying only a title or a card carrying an entry, and every row is inflated from the same
 * layout. bindBusCardViewHolder then switches that layout between header and card state by hiding
 * parts of it. Cards already opened or flagged disabled by the server are drawn with the disabled
 * colours, and the promo tag and coloured name badge appear only on cards not yet opened.
 */
package com.meizu.mznfcpay.buscard.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.buscard.model.AppEntry;
import com.meizu.mznfcpay.model.GetAppListModel;
import com.mzpay.log.MzPayLog;

import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class BusCardListAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Flattened rows in display order; null until swapData runs, which getItemCount and
     * getListItem treat as an empty list.
     */
    private List<ListItem> items;

    public BusCardListAdapter(Context context) {
        this.context = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored: headers and cards share one layout and differ only in which child
        // views are visible.
        return createBusCardViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because this adapter only ever creates BusCardViewHolder instances.
        bindBusCardViewHolder((BusCardViewHolder) holder, position);
    }

    public BusCardViewHolder createBusCardViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_supported_buscard, parent, false);
        return new BusCardViewHolder(view);
    }

    public void bindBusCardViewHolder(BusCardViewHolder holder, int position) {
        ListItem item = getListItem(position);
        // An out-of-range position leaves the recycled holder showing whatever it showed before.
        if (item == null)
            return;
        AppEntry entry = item.entry;
        String headerText = item.title;
        if (entry != null) {
            Glide.with(holder.busCardImage.getContext()).load(entry.app.cardIcon)
                    .placeholder(R.drawable.placeholder_default_image)
                    .error(R.drawable.placeholder_default_image)
                    .into(holder.busCardImage);

            // An index of 0 counts as not opened; any other index means the card is already in the
            // opened list.
            boolean inOpenedList = entry.index != 0;
            // A card is enabled only when it is neither opened nor has busCardDisabled equal to 1.
            // Example: index 2 and busCardDisabled 0 give inOpenedList true, so enabled is false.
            boolean enabled = !(inOpenedList || entry.app.busCardDisabled == 1);
            holder.itemView.setClickable(!enabled);

            holder.cardNameTv.setText(entry.app.cardName);
            holder.cardNameTv.setTextColor(ContextCompat.getColor(context,
                    !enabled ? R.color.bus_card_list_title_disabled:R.color.bus_card_list_title_enabled));
            holder.cardDescTv.setText(entry.app.userRule);
            holder.cardDescTv.setTextColor(ContextCompat.getColor(context,
                    !enabled ? R.color.bus_card_list_desc_disabled:R.color.bus_card_list_desc_enabled));
            holder.openedTag.setVisibility(inOpenedList ? View.VISIBLE : View.GONE);
            holder.bindPromoTag(entry.app, inOpenedList);
            holder.bindCardNameExt(entry.app, inOpenedList);
            //update if it is a item or header
            holder.showItemState();
            // Must follow showItemState, which makes the divider visible; swapData sets
            // showDivider to 0 on the last card of every group except the final one.
            holder.dividerView.setVisibility(item.showDivider == 1 ? View.VISIBLE : View.GONE);
        } else {
            // A header with an empty title is not switched to header state, so its recycled holder
            // keeps its previous state.
            if (!TextUtils.isEmpty(headerText)) {
                holder.headerTv.setText(headerText);
                holder.showHeaderState();
            }
        }
    }

    /**
     * Rebuilds items from scratch on each call and ends with a full notifyDataSetChanged rather
     * than per-row updates.
     */
    public void swapData(List<AppEntry> bcModels, SparseIntArray typeCount) {
        this.items = new ArrayList<>();
        // Both sparse arrays are keyed by busCardType, and SparseArray keeps its keys sorted, so
        // groups come out in ascending type order, not input order.
        SparseArray<ArrayList<ListItem>> cardGroupMap = new SparseArray<>();
        SparseArray<String> titleGroup = new SparseArray<>();

        //first, get all the array list including the header, create them
        for (AppEntry appEntry: bcModels) {
            // Groups are found by type name among the values; the first card with an unseen name
            // creates the title and the empty group, both under that card's type.
            int titleIndex = titleGroup.indexOfValue(appEntry.app.busCardTypeName);
            //if not exists Then create an array list including item list and title list
            if (titleIndex < 0) {
                titleGroup.put(appEntry.app.busCardType, appEntry.app.busCardTypeName);
                cardGroupMap.append(appEntry.app.busCardType, new ArrayList<ListItem>());
            }
        }
        MzPayLog.log(this, "swapData titlesByType:" + titleGroup);

        //second, add all the item into the list
        for (AppEntry appEntry: bcModels) {
            // Cards keep their input order inside each group.
            cardGroupMap.get(appEntry.app.busCardType).add(new ListItem(appEntry));
        }

        //now add title texts at the head of all the items
        int groupCount = cardGroupMap.size();
        // Example: types 1 and 3 with two cards and one card give header(1), card, card,
        // header(3), card, and the second card of type 1 gets showDivider 0.
        for (int i = 0; i < groupCount; i++) {
            ArrayList<ListItem> itemList = cardGroupMap.valueAt(i);
            // Index i names the same type in both arrays because both hold the same sorted keys.
            String headerTitle = titleGroup.valueAt(i);
            items.add(new ListItem(headerTitle));
            items.addAll(itemList);
            if (i < groupCount - 1) {//last item in the list don't need divider
                // The next row is the following group's header, so this card's divider is turned
                // off; the last card of the final group keeps its divider.
                itemList.get(itemList.size() - 1).showDivider = 0;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns null for header rows as well as for out-of-range positions, so callers can tell
     * headers from cards.
     */
    public AppEntry getBusCardModel(int position) {
        ListItem listItem = getListItem(position);
        return listItem == null ? null : listItem.entry;
    }

    public ListItem getListItem(int position) {
        if (position < 0 || items == null || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * A row is a header when title is set and entry is null, and a card when entry is set; which
     * constructor is used decides this.
     */
    private class ListItem {
        public ListItem(AppEntry appEntry) {
            entry = appEntry;
        }

        public ListItem(String title) {
            this.title = title;
        }
        /**
         * showDivider 1 means the divider is shown; swapData sets it to 0 where a group ends.
         */
        AppEntry entry;
        String title;
        //divider
        int showDivider = 1;
    }

    class BusCardViewHolder extends RecyclerView.ViewHolder {
        View itemContainer;
        View dividerView;
        TextView headerTv;
        ImageView busCardImage;
        TextView cardNameTv;
        TextView cardDescTv;
        View openedTag;
        ImageView promoTagImage;
        TextView cardNameExtTv;

        private BusCardViewHolder(View itemView) {
            super(itemView);
            // Every child view is looked up once here and reused across binds, for headers and
            // cards alike.
            itemContainer = itemView.findViewById(R.id.item);
            dividerView = itemView.findViewById(R.id.item_divider);
            headerTv = (TextView) itemView.findViewById(R.id.header);
            busCardImage = (ImageView) itemView.findViewById(R.id.bus_card_image);
            cardNameTv = (TextView) itemView.findViewById(R.id.card_name_tv);
            cardDescTv = (TextView) itemView.findViewById(R.id.card_desc_tv);
            openedTag = itemView.findViewById(R.id.opened_tag);
            promoTagImage = (ImageView) itemView.findViewById(R.id.promo_tag);
            cardNameExtTv = (TextView) itemView.findViewById(R.id.card_name_ext_tv);
        }

        private void bindPromoTag(GetAppListModel.App app, boolean inOpenedList) {
            // Opened cards never show a promo tag; otherwise the tag is shown only when a URL is
            // present and is then loaded through Glide.
            if (inOpenedList) {
                promoTagImage.setVisibility(View.GONE);
            } else {
                String promoTagUrl = app.tagIconUrl;
                if (!TextUtils.isEmpty(promoTagUrl)) {
                    promoTagImage.setVisibility(View.VISIBLE);
                    Glide.with(promoTagImage.getContext())
                            .load(promoTagUrl)
                            .placeholder(R.drawable.placeholder_default_image)
                            .error(R.drawable.placeholder_default_image)
                            .into(promoTagImage);
                } else {
                    promoTagImage.setVisibility(View.GONE);
                }
            }
        }

        private void bindCardNameExt(GetAppListModel.App app, boolean inOpenedList) {
            if (inOpenedList) {
                cardNameExtTv.setVisibility(View.GONE);
            } else {
                String cardNameExtString = app.cardNameExt;
                if (TextUtils.isEmpty(cardNameExtString)) {
                    cardNameExtTv.setVisibility(View.GONE);
                } else {
                    // Missing colours fall back to white text on a red background;
                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // parse.
                    String fontColorStr = app.cardNameExtColor;
                    if (TextUtils.isEmpty(fontColorStr))
                        fontColorStr = "#FFFFFF";

                    String backgroundColor = app.cardNameExtBg;
                    if (TextUtils.isEmpty(backgroundColor))
                        backgroundColor = "#dc2a2a";

                    cardNameExtTv.setText(cardNameExtString);
                    cardNameExtTv.setTextColor(Color.parseColor(fontColorStr));

                    //create rounded background with the background color
                    float r = 6;
                    // Eight radii give an x and y pair for each of the four corners, all 6 pixels;
                    // the null inset means the shape is filled with no inner hole.
                    float[] outerR = new float[] { r, r, r, r, r, r, r, r };
                    RoundRectShape rr = new RoundRectShape(outerR, null, null);
                    ShapeDrawable drawable = new ShapeDrawable();
                    drawable.setShape(rr);
                    drawable.getPaint().setColor(Color.parseColor(backgroundColor));
                    //now bind the background
                    cardNameExtTv.setBackground(drawable);

                    cardNameExtTv.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Hides the card area and divider so only the header text shows; showItemState does the
         * reverse, and the bind step calls one of them for each card row or titled header.
         */
        private void showHeaderState() {
            headerTv.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.GONE);
            itemContainer.setVisibility(View.GONE);
        }

        private void showItemState() {
            headerTv.setVisibility(View.GONE);
            dividerView.setVisibility(View.VISIBLE);
            itemContainer.setVisibility(View.VISIBLE);
        }
    }
}

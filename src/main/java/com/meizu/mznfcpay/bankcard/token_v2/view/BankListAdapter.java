package com.meizu.mznfcpay.bankcard.token_v2.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.meizu.cardwallet.data.uptoken2.GetIssuerListResp.Value.IssuerInfo;
import com.meizu.mznfcpay.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the issuer list: one a bank (its logo and name), then, when more banks are left than
 * shown, an "add others" row that opens the full list.
 */
public class BankListAdapter extends RecyclerView.Adapter<BankListAdapter.Holder> {

    /**
     * issuerInfo is null exactly when isAddOthers is true; onBindViewHolder relies on that.
     */
    public static class Item {
        public final IssuerInfo issuerInfo;
        public final boolean isAddOthers;

        Item(IssuerInfo issuerInfo, boolean isAddOthers) {
            this.issuerInfo = issuerInfo;
            this.isAddOthers = isAddOthers;
        }
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
        }
    }

    private final RequestManager requestManager;
    private final List<Item> items = new ArrayList<>();

    public BankListAdapter(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    /**
     * The banks to show; addOthers adds the "add others" row after them. The first page (the
     * fetched list) and the full list passed on to the nested page show their rows alike.
     */
    public void setData(List<IssuerInfo> list, boolean addOthers, boolean firstPage) {
        // All rows are replaced. A null list with addOthers leaves only the "add others" row.
        items.clear();
        if (list != null) {
            for (IssuerInfo info : list) {
                items.add(new Item(info, false));
            }
        }
        if (addOthers) {
            items.add(new Item(null, true));
        }
        // The whole list changes, so item-level notifications would not fit.
        notifyDataSetChanged();
    }

    /**
     * A clicked position maps straight onto items, with the "add others" row always last when
     * present.
     */
    public Item getItem(int position) {
        return items.get(position);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mz_search_list_item_normal, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Item item = items.get(position);
        if (item.isAddOthers) {
            holder.title.setText(R.string.issuer_list_add_others);
            // Holders are recycled, so the icon is cleared; otherwise an earlier bank's logo could
            // show on this row.
            holder.icon.setImageDrawable(null);
        } else {
            holder.title.setText(item.issuerInfo.bankName);
            // Glide binds the load to the ImageView, so a recycled holder's earlier load is
            // replaced by this one.
            requestManager.load(item.issuerInfo.logoURL).into(holder.icon);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}

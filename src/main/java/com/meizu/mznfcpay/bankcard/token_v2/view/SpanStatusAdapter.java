/*
 * Lists the chosen cards in a RecyclerView, one row per SpanInfoStatusBean, with the card's name
 * and a status text. The adapter keeps its own list: setData copies the caller's list and redraws
 * every row, release swaps in an empty list, and onBindViewHolder turns the bean's numeric status
 * into a text.
 */
package com.meizu.mznfcpay.bankcard.token_v2.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.bankcard.model.SpanInfoStatusBean;

import java.util.ArrayList;

/**
 * Rows of the add-cards screen: each chosen card's name and where its adding stands.
 */
public class SpanStatusAdapter extends RecyclerView.Adapter<SpanStatusAdapter.Holder> {
    /**
     * Never null, because setData and release always store a fresh list, so getItemCount and
     * onBindViewHolder need no null check.
     */
    private ArrayList<SpanInfoStatusBean> data = new ArrayList<>();

    static final class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView state;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.span_card_name);
            state = itemView.findViewById(R.id.span_card_state);
        }
    }

    public void setData(ArrayList<SpanInfoStatusBean> list) {
        // The copy keeps later changes to the caller's list out of the rows until setData is
        // called again, and a null list gives an empty one.
        data = list == null ? new ArrayList<SpanInfoStatusBean>() : new ArrayList<>(list);
        // Redraws every row, since the new list may differ at any position.
        notifyDataSetChanged();
    }

    public void release() {
        data = new ArrayList<>();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_span_status, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        SpanInfoStatusBean bean = data.get(position);
        // A bean without span info shows an empty name instead of failing on a null.
        holder.name.setText(bean.spanInfo == null ? "" : bean.spanInfo.getCardName());
        // Status 1 shows adding, 2 added and 3 failed; any other value, 0 included, shows waiting.
        switch (bean.status) {
            case 1:
                holder.state.setText(R.string.span_state_adding);
                break;
            case 2:
                holder.state.setText(R.string.span_state_added);
                break;
            case 3:
                // A failed row shows the bean's own error message, or the generic failed text when
                // that message is null or empty.
                holder.state.setText(bean.errorMessage == null || bean.errorMessage.isEmpty()
                        ? holder.itemView.getContext().getString(R.string.span_state_failed) : bean.errorMessage);
                break;
            default:
                holder.state.setText(R.string.span_state_waiting);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}

/*
 * Adapts a cursor of trade records into RecyclerView rows that are all inflated from one trade
 * list item layout holding money, time, name and discount text views. Subclasses supply parseItem
 * to turn the cursor's current row into a T, plus four bind methods that fill each view. The
 * create and bind overrides only hand off to public methods, which subclasses may override.
 * Optionally the row at position 0 is made unclickable.
 */
package com.meizu.mznfcpay.trade.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meizu.mznfcpay.R;

import flyme.support.v7.widget.CursorRecyclerViewAdapter;
import flyme.support.v7.widget.RecyclerView;

public abstract class BaseTradeAdapter<T> extends CursorRecyclerViewAdapter<RecyclerView.ViewHolder> {

    /**
     * Defaults to true; only the three-argument constructor can turn it off.
     */
    private boolean firstItemClickable = true;

    public BaseTradeAdapter(Context context, Cursor c) {
        super(context, c);
    }

    public BaseTradeAdapter(Context context, Cursor c, boolean firstItemClickable) {
        super(context, c);
        this.firstItemClickable = firstItemClickable;
    }

    /**
     * Casts the superclass's item for this position to a Cursor and runs it through the subclass's
     * parseItem.
     */
    public T getItem(int position) {
        return parseItem((Cursor) super.getItem(position));
    }

    public abstract T parseItem(Cursor cursor);

    public void bindItem(ViewHolder holder, Cursor cursor) {
        // Parses the row once so all four binders work from the same item.
        T item = parseItem(cursor);
        bindAmount(item, holder.moneyView);
        bindTime(item, holder.timeView);
        bindName(item, holder.nameView);
        bindDiscount(item, holder.discountView);
    }

    public abstract void bindAmount(T item, TextView view);

    public abstract void bindTime(T item, TextView view);

    public abstract void bindName(T item, TextView view);

    public abstract void bindDiscount(T item, TextView view);

    public void bindTradeViewHolder(ViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
        // Only position 0 is ever set unclickable here; no other row's clickability is changed.
        if (!firstItemClickable) {
            if (position == 0) {
                viewHolder.itemView.setClickable(false);
            }
        }
    }

    /**
     * The int argument is not used, so every view type gets the same trade row layout.
     */
    public ViewHolder createTradeViewHolder(ViewGroup parent, int position) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Passing false leaves attaching the row to the RecyclerView itself.
        View view = inflater.inflate(R.layout.list_item_trade, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return createTradeViewHolder(parent, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTradeViewHolder((ViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor) {
        bindItem((ViewHolder) viewHolder, cursor);
    }

    /**
     * Looks up the four text views once per inflated row, so later binds reuse them.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView moneyView;
        TextView timeView;
        TextView nameView;
        TextView discountView;

        ViewHolder(View itemView) {
            super(itemView);

            moneyView = (TextView) itemView.findViewById(R.id.trade_money_tv);
            timeView = (TextView) itemView.findViewById(R.id.trade_time_tv);
            nameView = (TextView) itemView.findViewById(R.id.trade_name_tv);
            discountView = (TextView) itemView.findViewById(R.id.trade_discount_tv);
        }
    }
}

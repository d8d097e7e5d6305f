package com.meizu.mznfcpay.trade.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meizu.mznfcpay.R;

import flyme.support.v7.widget.RecyclerView;
import flyme.support.v7.widget.v;

public abstract class BaseTradeAdapter<T> extends v {

    private boolean firstItemClickable = true;

    public BaseTradeAdapter(Context context, Cursor c) {
        super(context, c);
    }

    public BaseTradeAdapter(Context context, Cursor c, boolean firstItemClickable) {
        super(context, c);
        this.firstItemClickable = firstItemClickable;
    }

    public T getItem(int position) {
        return parseItem((Cursor) e(position));
    }

    public abstract T parseItem(Cursor cursor);

    public void bindItem(ViewHolder holder, Cursor cursor) {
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

    public void bindViewHolder(ViewHolder viewHolder, int position) {
        super.a(viewHolder, position);
        if (!firstItemClickable) {
            if (position == 0) {
                viewHolder.k.setClickable(true);
            }
        }
    }

    public ViewHolder createViewHolder(ViewGroup parent, int position) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_item_trade, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public RecyclerView.v a(ViewGroup parent, int position) {
        return createViewHolder(parent, position);
    }

    @Override
    public void a(RecyclerView.v holder, int position) {
        bindViewHolder((ViewHolder) holder, position);
    }

    @Override
    public void a(RecyclerView.v viewHolder, Cursor cursor) {
        bindItem((ViewHolder) viewHolder, cursor);
    }

    static class ViewHolder extends RecyclerView.v {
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

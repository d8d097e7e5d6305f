/*
 * Adapter for TradeItem rows: each cursor row is parsed with TradeQuery.fromCursor, and its
 * amount, name and status are written through TradeTextFormatter, while the time is set directly.
 */
package com.meizu.mznfcpay.trade.adapter;

import android.content.Context;
import android.database.Cursor;
import androidx.core.content.ContextCompat;
import android.widget.TextView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.trade.dao.TradeQuery;
import com.meizu.mznfcpay.trade.format.TradeTextFormatter;
import com.meizu.mznfcpay.trade.model.TradeItem;

public class TradeItemAdapter extends BaseTradeAdapter<TradeItem> {

    public TradeItemAdapter(Context context, Cursor c) {
        super(context, c);
    }

    /**
     * firstItemClickable is passed on to BaseTradeAdapter, which decides what it does.
     */
    public TradeItemAdapter(Context context, Cursor c, boolean firstItemClickable) {
        super(context, c, firstItemClickable);
    }

    @Override
    public TradeItem parseItem(Cursor cursor) {
        return parseTradeItem(cursor);
    }

    @Override
    public void bindAmount(TradeItem item, TextView view) {
        TradeTextFormatter.bindAmount(view, item);
    }

    @Override
    public void bindTime(TradeItem item, TextView view) {
        view.setText(item.getTradeTime());
    }

    @Override
    public void bindName(TradeItem item, TextView view) {
        // The row title is built from the trade type together with its location.
        view.setText(TradeTextFormatter.describeType(view.getContext(), item.getTradeType(), item.getLocation()));
    }

    @Override
    public void bindDiscount(TradeItem item, TextView view) {
        // Despite the hook's name, this fills the view with the trade status, passing black and
        // the failed colour so the formatter can pick one for that status.
        TradeTextFormatter.bindStatus(view.getContext(), view, item.getTradeStatus(),
                ContextCompat.getColor(view.getContext(), R.color.black),
                ContextCompat.getColor(view.getContext(), R.color.failed_color));
    }

    /**
     * parseItem forwards here, so both give the same TradeItem for the cursor's current row.
     */
    public TradeItem parseTradeItem(Cursor cursor) {
        return TradeQuery.fromCursor(cursor);
    }
}

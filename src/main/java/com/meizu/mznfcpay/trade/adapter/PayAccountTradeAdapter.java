/*
 * Turns cursor rows of pay-account trades into list items: parseItem hands each row to
 * parseTradeInfo to build a PayAccountTradeInfo, and the bind methods write its amount, payment
 * time, shop name and discount into the given text views.
 */
package com.meizu.mznfcpay.trade.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.alipaycode.db.PayAccountTradeInfo;

public class PayAccountTradeAdapter extends BaseTradeAdapter<PayAccountTradeInfo> {

    public PayAccountTradeAdapter(Context context, Cursor c) {
        super(context, c);
    }

    @Override
    public PayAccountTradeInfo parseItem(Cursor cursor) {
        return parseTradeInfo(cursor);
    }

    @Override
    public void bindAmount(PayAccountTradeInfo item, TextView view) {
        // A null or empty real amount clears the text, so the view never keeps a previous row's
        // amount.
        if (!TextUtils.isEmpty(item.getRealAmount())) {
            view.setText(getContext().getString(R.string.consume_amount_format, item.getRealAmount()));
        } else {
            view.setText(null);
        }
    }

    @Override
    public void bindTime(PayAccountTradeInfo item, TextView view) {
        view.setText(item.getPaySuccessDate());
    }

    @Override
    public void bindName(PayAccountTradeInfo item, TextView view) {
        view.setText(item.getShopName());
    }

    @Override
    public void bindDiscount(PayAccountTradeInfo item, TextView view) {
        if (!TextUtils.isEmpty(item.getTotalDiscAmount())) {
            view.setText(getContext().getResources().getString(R.string.discount_format, item.getTotalDiscAmount()));
            view.setVisibility(View.VISIBLE);
        } else {
            // The discount view is only hidden, so its old text remains until a later row shows it
            // again.
            view.setVisibility(View.GONE);
        }
    }

    public PayAccountTradeInfo parseTradeInfo(Cursor cursor) {
        return PayAccountTradeInfo.fromCursor(cursor);
    }
}

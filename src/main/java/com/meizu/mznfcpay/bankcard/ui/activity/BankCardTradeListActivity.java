/*
 * Shows the trade records of either a bank card or a bank pay-code card, with a month filter.
 * parseParams sorts the passed card into one of two typed fields, and onCreateLoader picks the
 * trade query from whichever field is set and from an optional "filter_time" argument. The date
 * picker can be opened from the date filter view or by touching a group header. On a chosen date
 * it restarts loader 0 with a filter bundle and updates the header text. getItemDecorations adds
 * the month grouping decoration and also hooks up the header touch listener.
 */
package com.meizu.mznfcpay.bankcard.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.meizu.common.widget.DatePicker;
import com.meizu.common.widget.DatePickerDialog;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.bankcard.model.BankCardItem;
import com.meizu.mznfcpay.bankcard.model.BankPaycodeCardItem;
import com.meizu.mznfcpay.common.util.DateUtils;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.personalcenter.trades.TradesListActivity;
import com.meizu.mznfcpay.trade.BaseTradeListActivity;
import com.meizu.mznfcpay.trade.model.TradeItem;

import com.meizu.mznfcpay.trade.adapter.BaseTradeAdapter;
import com.meizu.mznfcpay.trade.adapter.TradeItemAdapter;
import com.meizu.mznfcpay.trade.dao.TradeQuery;

import click.SingleClickListener;
import tradedecoration.RecyclerTouchListener;
import tradedecoration.TradeItemDecoration;
import datepicker.DatePickerHelper;

import java.util.Calendar;

/**
 * 银行卡交易记录，包括：
 *1. 银行卡模式
 * 2. Paycode 模式
 */
public class BankCardTradeListActivity extends BaseTradeListActivity<TradeItem> {
    /**
     * Set in initView from the inflated header; onDateSet writes the chosen year and month into
     * it, so it must not run before initView.
     */
    public TextView dateText;
    /**
     * parseParams sets at most one of these two fields; onCreateLoader checks this one first, so a
     * bank card wins if both were somehow set.
     */
    public BankCardItem bankCardItem;
    public BankPaycodeCardItem bankPaycodeCardItem;

    /**
     * The returned intent comes from TradesListActivity.createIntent; it is not built for this
     * class here.
     */
    public static Intent createTradeListIntent(Context context, BaseCardItem card) {
        return TradesListActivity.createIntent(context, card);
    }

    @Override
    public String getPageName() {
        return "page_bank_trade_list";
    }

    @Override
    public RecyclerView.ItemDecoration[] getItemDecorations() {
        // The month decoration is appended after whatever the base class returns, so with two base
        // decorations the result has three and index 2 holds the month decoration.
        RecyclerView.ItemDecoration[] addedItemDecorations = super.getItemDecorations();
        // The cast holds only while createAdapter returns a TradeItemAdapter; changing the
        // adapter type breaks this line with a ClassCastException.
        TradeItemDecoration monthItemDecoration = new TradeItemDecoration((TradeItemAdapter) adapter);
        RecyclerView.ItemDecoration[] itemDecorations = new RecyclerView.ItemDecoration[addedItemDecorations.length + 1];
        System.arraycopy(addedItemDecorations, 0, itemDecorations, 0, addedItemDecorations.length);
        itemDecorations[itemDecorations.length - 1] = monthItemDecoration;
        // Each call also registers a new touch listener on the list, so calling this more than
        // once stacks listeners.
        addTouchListener(monthItemDecoration);
        return itemDecorations;
    }

    @Override
    protected Loader<Cursor> createLoader() {
        // Passing null args means the first load has no time filter.
        return onCreateLoader(0, null);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // With args, a bank card is filtered by its AID and the chosen time. A pay-code card
        // ignores the time and always loads all trades. With neither card, the query gets a null
        // AID.
        if (args != null) {
            String time = args.getString("filter_time");
            if (bankCardItem != null) {
                return TradeQuery.loaderForMonth(bankCardItem.getCardAid(), time);
            } else if (bankPaycodeCardItem != null) {
                return TradeQuery.loaderForAllTrades();
            } else {
                return TradeQuery.loaderForMonth(null, time);
            }
        } else {
            if (bankCardItem != null) {
                return TradeQuery.loaderForMonth(bankCardItem.getCardAid(), null);
            } else if (bankPaycodeCardItem != null) {
                return TradeQuery.loaderForAllTrades();
            }else {
                return TradeQuery.loaderForMonth(null, null);
            }
        }
    }

    @Override
    public BaseTradeAdapter<TradeItem> createAdapter(Cursor cursor) {
        return new TradeItemAdapter(this, cursor);
    }

    @Override
    public boolean parseParams() {
        // Reports failure when the base parsing fails or when the card is neither a bank card nor
        // a pay-code card.
        boolean resolved = super.parseParams();
        if (resolved) {
            if (cardItem instanceof  BankCardItem) {
                bankCardItem = (BankCardItem) cardItem;
            } else if (cardItem instanceof BankPaycodeCardItem) {
                bankPaycodeCardItem = (BankPaycodeCardItem) cardItem;
            } else {
                resolved = false;
            }
        }
        return resolved;
    }

    @Override
    public void initView() {
        super.initView();
        View headerView = LayoutInflater.from(this).inflate(R.layout.meizu_trade_list_header, null);
        addHeaderView(headerView);
        // The single-click listener keeps rapid taps from opening several pickers.
        dateFilterView.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                showDatePicker();
            }
        });

        dateText = headerView.findViewById(R.id.date_text);
    }

    @Override
    public void onItemClicked(TradeItem tradeItem) {
        // Passes the untyped cardItem, so the detail screen gets the same card in either mode.
        Intent intent = BankCardTradeDetailActivity.newIntent(this, tradeItem, cardItem);
        startActivity(intent);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);
    }

    /**
     * 点击列表分组头部时弹出日期选择
     */
    public final void addTouchListener(TradeItemDecoration monthItemDecoration){
        // Any item click reported by this listener opens the picker; the position and event are
        // not used.
        RecyclerTouchListener touchListener = new RecyclerTouchListener(this.recyclerView, monthItemDecoration);
        touchListener.setOnItemClickListener(new RecyclerTouchListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, long id, MotionEvent event) {
                showDatePicker();
            }
        });
        this.recyclerView.addOnItemTouchListener(touchListener);
    }

    public final void showDatePicker() {
        DatePickerHelper.show(this, 2,false, new DatePickerListener());
    }

    public class DatePickerListener implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int monthOfYearIndex, int dayOfMonth) {
            // Turns the picked date into the loader's filter bundle and the header label.
            Calendar calendar = Calendar.getInstance();
            // The year and month are set first with day 1, then the day is limited to the length
            // of that month. For example, day 31 with month index 1 (February) stays in
            // February.
            calendar.set(year, monthOfYearIndex, 1);
            calendar.set(Calendar.DAY_OF_MONTH, Math.min(dayOfMonth, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));

            // Only "filter_time" is read by onCreateLoader; year and month are used here for the
            // header text. The month is 1-based and zero-padded, so index 8 becomes "09".
            Bundle arg = new Bundle();
            arg.putString("filter_year", String.valueOf(year));
            arg.putString("filter_month", String.format("%02d", monthOfYearIndex + 1));
            arg.putString("filter_time", DateUtils.format(calendar.getTime(), "yyyy-MM-dd"));
            // Restarting loader 0 with this activity as callbacks makes onCreateLoader run again
            // with the new args.
            LoaderManager.getInstance(BankCardTradeListActivity.this).restartLoader(0, arg, BankCardTradeListActivity.this);
            dateText.setText(getString(R.string.selected_year_month, arg.getString("filter_year"), arg.getString("filter_month")));
        }
    }
}

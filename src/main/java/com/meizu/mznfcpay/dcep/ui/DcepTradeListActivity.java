/*
 * Lists DCEP trades for one card and lets the user narrow the list to a date picked in a dialog.
 * parseParams sets exactly one of bankCard or paycodeCard. onCreateLoader uses that choice to pick
 * the query. Picking a date in DateSetListener restarts loader id 0 with a "filter_time" argument,
 * which sends control back into onCreateLoader, and also updates the date label in the header. The
 * date picker opens from both the header's date filter view and a touch on the added item
 * decoration.
 */
package com.meizu.mznfcpay.dcep.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meizu.common.widget.DatePicker;
import com.meizu.common.widget.DatePickerDialog;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.bankcard.model.BankCardItem;
import com.meizu.mznfcpay.bankcard.model.BankPaycodeCardItem;
import com.meizu.mznfcpay.bankcard.ui.activity.BankCardTradeDetailActivity;
import com.meizu.mznfcpay.common.util.DateUtils;
import com.meizu.mznfcpay.trade.BaseTradeListActivity;
import com.meizu.mznfcpay.trade.model.TradeItem;

import com.meizu.mznfcpay.trade.adapter.BaseTradeAdapter;
import com.meizu.mznfcpay.trade.adapter.TradeItemAdapter;

import com.meizu.mznfcpay.trade.dao.TradeQuery;

import tradedecoration.RecyclerTouchListener;
import tradedecoration.TradeItemDecoration;

import datepicker.DatePickerHelper;

import click.SingleClickListener;

import androidx.loader.content.Loader;

import java.util.Calendar;

public class DcepTradeListActivity extends BaseTradeListActivity<TradeItem> {

    /**
     * Set by parseParams when the card is a bank card; this takes priority over paycodeCard when
     * choosing the query.
     */
    public BankCardItem bankCard;
    public BankPaycodeCardItem paycodeCard;
    /**
     * Label inside the inflated header; it stays null until initView has run, and DateSetListener
     * writes the chosen year and month into it.
     */
    public TextView dateFilterText;

    @Override
    public String getPageName() {
        return "page_bank_trade_list";
    }

    @Override
    public RecyclerView.ItemDecoration[] getItemDecorations() {
        // The base decorations keep their order and the trade decoration goes last. For example,
        // two base decorations give an array of three, with the new decoration at index 2.
        RecyclerView.ItemDecoration[] baseItemDecorations = super.getItemDecorations();
        // The cast holds because createAdapter always returns a TradeItemAdapter.
        TradeItemDecoration itemDecoration = new TradeItemDecoration((TradeItemAdapter) adapter);
        RecyclerView.ItemDecoration[] itemDecorations = new RecyclerView.ItemDecoration[baseItemDecorations.length + 1];
        System.arraycopy(baseItemDecorations, 0, itemDecorations, 0, baseItemDecorations.length);
        itemDecorations[baseItemDecorations.length] = itemDecoration;
        // The same decoration instance is given to the touch listener, so touches on what it draws
        // can be told apart from ordinary rows.
        attachTouchListener(itemDecoration);
        return itemDecorations;
    }

    @Override
    protected Loader<Cursor> createLoader() {
        // Id 0 with no arguments gives the unfiltered query; DateSetListener restarts this same id
        // 0, so a filter replaces this loader rather than adding another.
        return onCreateLoader(0, null);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only "filter_time" is read; the year and month strings put in the same bundle are used
        // for the label, not for the query.
        if (args != null) {
            String filterByDate = args.getString("filter_time");
            if (bankCard != null) {
                return TradeQuery.loaderForMonth(bankCard.getCardAid(), filterByDate);
            }
            // Paycode cards always load every trade, so a chosen date has no effect on them.
            if (paycodeCard != null) {
                return TradeQuery.loaderForAllTrades();
            }
            // With neither card set, the month query runs with a null card aid.
            return TradeQuery.loaderForMonth(null, filterByDate);
        }
        if (bankCard != null) {
            return TradeQuery.loaderForMonth(bankCard.getCardAid(), null);
        }
        if (paycodeCard != null) {
            return TradeQuery.loaderForAllTrades();
        }
        return TradeQuery.loaderForMonth(null, null);
    }

    @Override
    public BaseTradeAdapter<TradeItem> createAdapter(Cursor cursor) {
        return new TradeItemAdapter(this, cursor);
    }

    @Override
    public boolean parseParams() {
        boolean success = super.parseParams();
        if (success) {
            // Anything other than these two card types makes parsing fail even if the base class
            // succeeded, so later code can rely on one of the two fields being set.
            if (cardItem instanceof BankCardItem) {
                this.bankCard = (BankCardItem) cardItem;
            } else if (cardItem instanceof BankPaycodeCardItem) {
                this.paycodeCard = (BankPaycodeCardItem) cardItem;
            } else {
                success = false;
            }
        }
        return success;
    }

    @Override
    public void initView() {
        super.initView();
        // Passing a null parent means the top bar's root layout params are not applied until
        // addHeaderView attaches it.
        View tradeListWalletTopBar = LayoutInflater.from(this).inflate(R.layout.meizu_trade_list_header, null);
        addHeaderView(tradeListWalletTopBar);
        dateFilterView.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Routed through the static helper so the anonymous listener does not reach into
                // the activity's private method directly.
                openDatePicker(DcepTradeListActivity.this);
            }
        });
        dateFilterText = (TextView) tradeListWalletTopBar.findViewById(R.id.date_text);
    }

    @Override
    public void onItemClicked(TradeItem tradeItem) {
        startActivity(BankCardTradeDetailActivity.newIntent(this, tradeItem, cardItem));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);
    }

    private void attachTouchListener(TradeItemDecoration decoration) {
        RecyclerTouchListener touchListener = new RecyclerTouchListener(recyclerView, decoration);
        touchListener.setOnItemClickListener(new RecyclerTouchListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, long itemHeight, MotionEvent e) {
                openDatePicker(DcepTradeListActivity.this);
            }
        });
        recyclerView.addOnItemTouchListener(touchListener);
    }

    private void showDatePicker() {
        DatePickerHelper.show(this, 2, false, new DateSetListener());
    }

    public static void openDatePicker(DcepTradeListActivity activity) {
        activity.showDatePicker();
    }

    public static TextView getDateFilterText(DcepTradeListActivity activity) {
        return activity.dateFilterText;
    }

    public class DateSetListener implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar cal = Calendar.getInstance();
            // monthOfYear is zero-based as in Calendar, so March arrives as 2. The day is limited
            // to the length of that month, so day 31 in February stays in February.
            cal.set(year, monthOfYear, 1);
            cal.set(Calendar.DAY_OF_MONTH, Math.min(dayOfMonth, cal.getActualMaximum(Calendar.DAY_OF_MONTH)));

            Bundle args = new Bundle();
            args.putString("filter_year", String.valueOf(year));
            // Zero-based month index 0 becomes "01" and 11 becomes "12", so the label always shows
            // two digits.
            args.putString("filter_month", String.format("%02d", monthOfYear + 1));
            args.putString("filter_time",
                    DateUtils.format(cal.getTime(), "yyyy-MM-dd"));
            // Passing this activity as the callbacks means the new bundle reaches onCreateLoader
            // above and replaces loader 0's results.
            getSupportLoaderManager().restartLoader(0, args, DcepTradeListActivity.this);
            getDateFilterText(DcepTradeListActivity.this).setText(getString(R.string.selected_year_month, args.getString("filter_year"), args.getString("filter_month")));
        }
    }
}

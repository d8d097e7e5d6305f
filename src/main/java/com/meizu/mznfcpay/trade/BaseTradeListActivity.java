/*
 * Abstract list of trades for one card. The card arrives as a Parcelable extra under EXTRA_CARD,
 * which createIntent builds for a given subclass; parseParams reads it and the screen finishes if
 * it is absent. onCreate then sets up the list with a divider and a click listener, calls
 * initView, and starts loader 0, whose Loader comes from createLoader. The first finished load
 * creates the adapter through createAdapter and adds getItemDecorations; later loads only swap the
 * cursor. Taps are resolved to an item of type T through the adapter and handed to onItemClicked.
 */
package com.meizu.mznfcpay.trade;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.trade.adapter.BaseTradeAdapter;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;

import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;
import flyme.support.v7.widget.ListDividerDecoration;

public abstract class BaseTradeListActivity<T> extends AbsMeizuPayActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        MzRecyclerView.OnItemClickListener {

    public static final String EXTRA_CARD = "card_item";

    protected MzRecyclerView recyclerView;
    protected BaseTradeAdapter<T> adapter;
    /** The date button of the top bar; a screen that shows a header (addHeaderView) handles its clicks. */
    protected View dateFilterView;

    protected BaseCardItem cardItem;

    /**
     * The caller passes the concrete subclass, so the same extra key reaches whichever list screen
     * is started.
     */
    protected static Intent createIntent(Context context, BaseCardItem cardItem,
                                         Class<? extends BaseTradeListActivity> tradeListClazz) {
        Intent intent = new Intent(context, tradeListClazz);
        intent.putExtra(EXTRA_CARD, cardItem);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_trade_list);

        if (!parseParams()) {
            Logger.e("init params error!");
            finish();
            return;
        }

        // The order matters: recyclerView must exist before the loader starts, since
        // onLoadFinished sets the adapter on it, and initView runs before any data arrives.
        initRecyclerView();
        initView();
        initLoader();
    }

    protected boolean parseParams() {
        // If the extra is missing, this is null, parseParams returns false, and onCreate finishes
        // the screen.
        cardItem = getIntent().getParcelableExtra(EXTRA_CARD);
        return cardItem != null;
    }

    private void initRecyclerView() {
        recyclerView = (MzRecyclerView) findViewById(android.R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        ListDividerDecoration divider = new ListDividerDecoration(this);
        divider.setDividerPadding(new ListDividerDecoration.DividerPadding() {
            @Override
            public int[] getDividerPadding(int pos) {
                // The pos argument is ignored, so every row gets the same left and right inset,
                // read from the two dimens on each call.
                return new int[]{getResources()
                        .getDimensionPixelOffset(R.dimen.mz_list_divider_padding_left),
                        getResources().getDimensionPixelOffset(
                                R.dimen.mz_list_divider_padding_right)};
            }
        });
        recyclerView.addItemDecoration(divider);
        recyclerView.setOnItemClickListener(this);
    }


    /** Hook for the screens' own views, after the list is set up and before the first load. */
    protected void initView() {
        dateFilterView = findViewById(R.id.trade_date_filter);
    }

    /** Shows a header above the list, in the top bar beside the date button. */
    protected void addHeaderView(View headerView) {
        ((ViewGroup) findViewById(R.id.trade_list_header)).addView(headerView);
        // This class sets the top bar visible only here, when a header is added.
        findViewById(R.id.trade_list_top_bar).setVisibility(View.VISIBLE);
    }

    /** Decorations a screen adds to the list once its adapter exists (the divider is always there). */
    protected androidx.recyclerview.widget.RecyclerView.ItemDecoration[] getItemDecorations() {
        // The empty default makes the loop in onLoadFinished add nothing beyond the divider.
        return new androidx.recyclerview.widget.RecyclerView.ItemDecoration[0];
    }

    private void initLoader() {
        // Loader id 0 with no arguments; LoaderManager reuses a loader that already exists under
        // this id instead of calling onCreateLoader again.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onItemClick(androidx.recyclerview.widget.RecyclerView parent, View view, int position, long id) {
        // A tap is ignored before the first load (no adapter yet), when position is past the item
        // count, or when the adapter returns null for that position.
        if (adapter != null) {
            if (adapter.getItemCount() > position) {
                T item = adapter.getItem(position);
                if (item != null) {
                    onItemClicked(item);
                }
            }
        }
    }

    protected abstract void onItemClicked(T item);

    protected abstract BaseTradeAdapter<T> createAdapter(Cursor data);

    protected abstract Loader<Cursor> createLoader();

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return createLoader();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The adapter and the extra decorations are created only on the first load, so
        // getItemDecorations is called once and its decorations are never added twice.
        if (adapter == null) {
            adapter = createAdapter(data);
            recyclerView.setAdapter(adapter);
            for (androidx.recyclerview.widget.RecyclerView.ItemDecoration decoration : getItemDecorations()) {
                recyclerView.addItemDecoration(decoration);
            }
        } else {
            // Later loads keep the same adapter and only give it the new cursor.
            adapter.swapCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}

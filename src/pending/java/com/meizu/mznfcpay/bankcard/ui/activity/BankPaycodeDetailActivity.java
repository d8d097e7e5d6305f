package com.meizu.mznfcpay.bankcard.ui.activity;

import android.database.Cursor;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.loader.content.Loader;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.carddetail.BaseCardDetailActivity;

import clicklistener.RetryClickListener;
import tradeadapter.TradeAdapter;
import tradeadapter.TradeCursorAdapter;
import tradedata.TradeDataHelper;

/**
 * Detail screen for the bank paycode card. It cannot be deleted or added to, and it has no visible
 * lock menu entry.
 */
public class BankPaycodeDetailActivity extends BaseCardDetailActivity {

    public MenuItem mLockMenuItem;

    @Override
    public void initViews() {
        super.initViews();
        cardView.setOnRetryClickListener(new RetryClickListener() {
            @Override
            public void onRetryClick(View view) {
                // Retry always unlocks the card locally and then rebinds the card view.
                cardItem.setLock(false);
                refreshLockState();
            }

            @Override
            public void onStatusChanged(int status) {

            }
        });
    }

    /**
     * The lock menu item stays hidden in every state, and only the card view reflects the lock
     * flag.
     */
    private void refreshLockState() {
        if (mLockMenuItem != null) {
            mLockMenuItem.setVisible(false);
        }
        // The second argument forces a rebind, so the lock state change is shown even when the
        // card object itself is the same.
        cardView.bindCard(cardItem, true);
    }

    @Override
    public Loader<Cursor> createCursorLoader() {
        // Trades here are not filtered by card or date, unlike the bank card list.
        return TradeDataHelper.createPaycodeTradeLoader();
    }

    @Override
    public boolean isAddCardEnabled() {
        return false;
    }

    @Override
    public boolean supportsLock() {
        return true;
    }

    @Override
    public TradeAdapter createAdapter(Cursor cursor) {
        return new TradeCursorAdapter(this, cursor, true);
    }

    @Override
    public void openTradeList() {
        startActivity(BankCardTradeListActivity.createTradeListIntent(this, cardItem));
    }

    @Override
    public String getServicePhone() {
        return "95516";
    }

    @Override
    public boolean isDeletable() {
        return false;
    }

    @Override
    public String getTitleText() {
        return getResources().getString(R.string.bank_paycode);
    }

    @Override
    public String getSubtitleText() {
        // Returns a single space rather than an empty string.
        return " ";
    }

    @Override
    public void onCardBound() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_lockable) {
            // Selecting the item only ever locks; unlocking happens through the retry listener.
            if (!cardItem.isLock()) {
                cardItem.setLock(true);
            }
            refreshLockState();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Cached so refreshLockState can hide the item after the menu has been prepared.
        mLockMenuItem = menu.findItem(R.id.menu_lockable);
        if (mLockMenuItem != null) {
            mLockMenuItem.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }
}

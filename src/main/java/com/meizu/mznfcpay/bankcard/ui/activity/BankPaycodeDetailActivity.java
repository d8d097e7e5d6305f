/*
 * Detail screen for the bank pay-code card. It lists all trades, and its trade-detail entry opens
 * the shared trade list for this card. It cannot be deleted or used to add a card, and it shows a
 * fixed service number. Lock state lives on cardItem. The lock menu entry sets the lock, the retry
 * action clears it, and both rebind the card view while the lock menu item stays hidden.
 */
package com.meizu.mznfcpay.bankcard.ui.activity;

import android.database.Cursor;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.carddetail.BaseCardDetailActivity;
import com.meizu.mznfcpay.trade.adapter.TradeItemAdapter;
import com.meizu.mznfcpay.trade.dao.TradeQuery;
import com.meizu.mznfcpay.widget.listener.RetryClickListener;

public class BankPaycodeDetailActivity extends BaseCardDetailActivity {

    /**
     * Captured in onPrepareOptionsMenu; null until the menu is first prepared.
     */
    public MenuItem mLockMenuItem;

    @Override
    public void initViews() {
        super.initViews();
        cardWithStatusView.setOnRetryClickListener(new RetryClickListener() {
            @Override
            public void onSafeClick(View view) {
                // A retry tap clears the lock; refreshLockState then redraws the card with the new
                // state.
                cardItem.setLock(false);
                refreshLockState();
            }

            @Override
            public void onStatus(int status) {

            }
        });
    }

    /**
     * Rebinding the card view is what makes a lock change visible; the menu item is kept hidden
     * each time.
     */
    private void refreshLockState() {
        if (mLockMenuItem != null) {
            mLockMenuItem.setVisible(false);
        }
        cardWithStatusView.bindData(cardItem);
    }

    @Override
    public Loader<Cursor> createLoader() {
        return TradeQuery.loaderForAllTrades();
    }

    public boolean isAddCardEnabled() {
        return false;
    }

    public boolean supportsLock() {
        return true;
    }

    @Override
    public RecyclerView.Adapter createTradeAdapter(Cursor cursor) {
        return new TradeItemAdapter(this, cursor, true);
    }

    @Override
    public void onTradeDetailClick() {
        startActivity(BankCardTradeListActivity.createTradeListIntent(this, cardItem));
    }

    @Override
    public String getServiceNumber() {
        return "95516";
    }

    @Override
    public boolean isDeletable() {
        return false;
    }

    @Override
    public String getCardName() {
        return getResources().getString(R.string.bank_paycode);
    }

    @Override
    public String getCardNumber() {
        // A single space is returned rather than a card number.
        return " ";
    }

    @Override
    public void onCardBound() {

    }

    /** Never asked: the pay code cannot be deleted ({@link #isDeletable()}), so no delete entry shows. */
    @Override
    protected void onDeleteCard() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_lockable) {
            // The lock is only ever set here, never toggled off. The refresh runs either way, and
            // the event still goes to the superclass.
            if (!cardItem.isLock()) {
                cardItem.setLock(true);
            }
            refreshLockState();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The lock item is hidden on every menu preparation, so it never shows through this path.
        mLockMenuItem = menu.findItem(R.id.menu_lockable);
        if (mLockMenuItem != null) {
            mLockMenuItem.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }
}

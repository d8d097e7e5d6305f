package com.meizu.mznfcpay.personalcenter.trades;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import androidx.loader.content.Loader;

import com.meizu.mznfcpay.bankcard.ui.activity.BankCardTradeDetailActivity;
import com.meizu.mznfcpay.db.CardStore;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.trade.BaseTradeListActivity;
import com.meizu.mznfcpay.trade.adapter.BaseTradeAdapter;
import com.meizu.mznfcpay.trade.adapter.TradeItemAdapter;
import com.meizu.mznfcpay.trade.dao.TradeQuery;
import com.meizu.mznfcpay.trade.model.TradeItem;

/**
 * Trade records kept in the trade table: those of one card when the intent carries it, else the
 * trades of every card (the personal center's entry).
 */
public class TradesListActivity extends BaseTradeListActivity<TradeItem> {

    public static Intent newIntent(Context context) {
        return new Intent(context, TradesListActivity.class);
    }

    public static Intent createIntent(Context context, BaseCardItem card) {
        return createIntent(context, card, TradesListActivity.class);
    }

    /**
     * Same as createIntent(context, card).
     */
    public static Intent buildTradesIntent(Context context, BaseCardItem card) {
        return createIntent(context, card);
    }

    @Override
    protected boolean parseParams() {
        // The card is optional: without it all trades are listed.
        super.parseParams();
        // The base result is dropped and true returned, so the page opens even without a card.
        return true;
    }

    @Override
    protected Loader<Cursor> createLoader() {
        if (cardItem != null) {
            // Lists only the trades whose card AID matches this card.
            return TradeQuery.loaderForCardAid(cardItem.getCardAid(), false);
        }
        return TradeQuery.loaderForAllTrades();
    }

    @Override
    protected BaseTradeAdapter<TradeItem> createAdapter(Cursor cursor) {
        return new TradeItemAdapter(this, cursor);
    }

    /** The detail gets the trade's own card: the list's card, else the stored card of the trade's AID. */
    @Override
    protected void onItemClicked(TradeItem item) {
        // The list's card takes precedence over the lookup by the trade's AID.
        startActivity(BankCardTradeDetailActivity.newIntent(this, item,
                cardItem != null ? cardItem : CardStore.getCardByAid(item.getCardAid())));
    }

    @Override
    public String getPageName() {
        return "page_trade_list";
    }
}

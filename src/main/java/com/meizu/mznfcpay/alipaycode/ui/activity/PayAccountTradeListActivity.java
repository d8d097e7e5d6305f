/*
 * Lists all trades of one Alipay account on the shared trade-list screen, and a tap on a row opens
 * PayAccountTradeDetailActivity for that trade. parseParams accepts only an AliCardItem. Its
 * stored account feeds the cursor loader, and each row is a PayAccountTradeInfo drawn by
 * PayAccountTradeAdapter.
 */
package com.meizu.mznfcpay.alipaycode.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import androidx.loader.content.Loader;

import com.meizu.mznfcpay.alipaycode.db.PayAccountDao;
import com.meizu.mznfcpay.alipaycode.db.PayAccountTradeInfo;
import com.meizu.mznfcpay.alipaycode.model.AliCardItem;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.trade.BaseTradeListActivity;
import com.meizu.mznfcpay.trade.adapter.BaseTradeAdapter;
import com.meizu.mznfcpay.trade.adapter.PayAccountTradeAdapter;

public class PayAccountTradeListActivity extends BaseTradeListActivity<PayAccountTradeInfo> {

    private AliCardItem card;

    public static Intent createIntent(Context context, BaseCardItem card) {
        return createIntent(context, card, PayAccountTradeListActivity.class);
    }

    @Override
    protected boolean parseParams() {
        boolean parseResult = super.parseParams();
        if (parseResult) {
            if (cardItem instanceof AliCardItem) {
                card = (AliCardItem) cardItem;
            } else {
                parseResult = false;
            }
        }
        return parseResult;
    }

    @Override
    protected Loader<Cursor> createLoader() {
        // Passes false, where the detail page's preview passes true.
        return PayAccountDao.createTradeCursorLoader(this, card.getPayAccountInfo(), false);
    }

    @Override
    protected BaseTradeAdapter<PayAccountTradeInfo> createAdapter(Cursor cursor) {
        return new PayAccountTradeAdapter(this, cursor);
    }

    @Override
    protected void onItemClicked(PayAccountTradeInfo item) {
        startActivity(PayAccountTradeDetailActivity.createIntent(this, item));
    }

    @Override
    public String getPageName() {
        return "page_ali_trade_list";
    }
}

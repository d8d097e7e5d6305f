/*
 * Shows the detail page for a bus-code account card on the shared card-detail screen and lets the
 * user delete the account. The page has no trade list, no card number and no card observer.
 * parseParams narrows the base class's cardItem into the typed card field. The delete path reads
 * that field on a worker thread, removes the stored account, and reports the outcome on the UI
 * thread before closing.
 */
package com.meizu.mznfcpay.alipaycode.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import androidx.loader.content.Loader;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.alipaycode.config.AlipayConstants2;
import com.meizu.mznfcpay.alipaycode.db.PayAccountDao;
import com.meizu.mznfcpay.alipaycode.model.AlibusCardItem;
import com.meizu.mznfcpay.carddetail.BaseCardDetailActivity;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.stats.StatsTracker;
import com.meizu.mznfcpay.trade.adapter.BaseTradeAdapter;
import com.meizu.mznfcpay.util.QuickPayManager;

public class AlibusAccountDetailActivity extends BaseCardDetailActivity {

    private AlibusCardItem card;

    /**
     * Builds the launch intent through the base helper, so the launched page's parseParams must
     * find an AlibusCardItem or it rejects the params.
     */
    public static Intent createIntent(Context context, AlibusCardItem cardItem) {
        return createIntent(context, cardItem, AlibusAccountDetailActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Accepts the params only when the base parse succeeded and the card is an AlibusCardItem. A
     * card of any other type makes it return false and leaves card null.
     */
    @Override
    protected boolean parseParams() {
        boolean parseResult = super.parseParams();
        if (parseResult) {
            if (cardItem instanceof AlibusCardItem) {
                card = (AlibusCardItem) cardItem;
            } else {
                parseResult = false;
            }
        }
        return parseResult;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean isTradeListEnabled() {
        return false;
    }

    @Override
    protected String getCardName() {
        return getString(R.string.alibus_display_name);
    }

    @Override
    protected String getCardNumber() {
        // An empty string, so this account shows no card number.
        return "";
    }

    @Override
    protected String getServiceNumber() {
        return AlipayConstants2.getServicePhone();
    }

    @Override
    protected void onDeleteCard() {
        // The database delete runs off the main thread. Quick pay is cleared only when the delete
        // succeeded and this card is the quick pay card, so a failed delete leaves that setting as
        // it was.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayAccountDao dao = new PayAccountDao(AlibusAccountDetailActivity.this);
                boolean result = dao.deleteAccount(card.getPayAccountInfo());
                if (result && card.isQuickPayCard()) {
                    QuickPayManager.clear();
                }
                // Copied into a final local so the inner UI runnable can read it.
                final boolean finalResult = result;

                // The result is shown on the main thread. Success shows a message and closes the
                // page, while failure opens the base class's delete-failed dialog and keeps the
                // page open.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (finalResult) {
                            AlibusAccountDetailActivity.this.showMessage(R.string.delete_card_result_success);
                            finish();
                        } else {
                            showDeleteFailedDialog();
                        }
                    }
                });

                // 统计
                StatsTracker.getInstance().trackAliBusDeleteCard(finalResult);
            }
        }).start();

    }

    @Override
    protected boolean needsCardObserver() {
        return false;
    }

    @Override
    protected Loader<Cursor> createLoader() {
        return null;
    }

    @Override
    protected BaseTradeAdapter createTradeAdapter(Cursor cursor) {
        return null;
    }

    @Override
    protected void onTradeDetailClick() {

    }

    @Override
    protected void updateCardState(BaseCardItem baseCardItem) {
        super.updateCardState(baseCardItem);
    }

    @Override
    public String getPageName() {
        return "page_alibus_detail";
    }
}

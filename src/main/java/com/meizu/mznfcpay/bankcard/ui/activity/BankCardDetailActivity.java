/*
 * Bank-card version of the shared card detail screen: it supplies the card's display strings,
 * reloads the card row by virtual card reference id, and turns retry taps on the status view into
 * actions chosen by card status. Opening and activation go through a BankCardActionHandler created
 * on first use, which also gets the first look at activity results. Deletion is queued as a
 * RemoveCardJob. When a reload no longer finds the card, the page reports a successful deletion
 * and closes. The trade list is switched off, so no adapter is built.
 */
package com.meizu.mznfcpay.bankcard.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import androidx.loader.content.Loader;
import android.text.TextUtils;
import android.view.View;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.bankcard.action.BankCardActionHandler;
import com.meizu.mznfcpay.bankcard.job.RemoveCardJob;
import com.meizu.mznfcpay.bankcard.util.BankCardConverter;
import com.meizu.mznfcpay.carddetail.BaseCardDetailActivity;
import com.meizu.mznfcpay.db.cardloader.CardRowMapper;
import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.dialog.EnableNfcDialog;
import com.meizu.mznfcpay.job.JobManager;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.stats.StatsTracker;
import com.meizu.mznfcpay.trade.adapter.BaseTradeAdapter;
import com.meizu.mznfcpay.trade.dao.TradeQuery;
import com.meizu.mznfcpay.util.MapEncoder;
import com.meizu.mznfcpay.widget.listener.RetryClickListener;

public class BankCardDetailActivity extends BaseCardDetailActivity {

    /**
     * Null until the first open or activate retry. It keeps the card item it was created with.
     */
    private BankCardActionHandler cardActionHandler;

    public static Intent createIntent(Context context, BaseCardItem item) {
        return createIntent(context, item, BankCardDetailActivity.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The handler returns true when it consumed the result. Otherwise, or before any handler
        // exists, the superclass handles it.
        if(cardActionHandler == null || !cardActionHandler.handleActivityResult(requestCode, resultCode, data)){
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        cardWithStatusView.setOnRetryClickListener(new RetryClickListener() {
            @Override
            public void onStatus(int removeCardReason) {
                // Shows the enable-NFC dialog for the reason code reported by the status view.
                EnableNfcDialog.Companion.show(removeCardReason, getSupportFragmentManager());
            }

            @Override
            public void onSafeClick(View v) {
                // A true result means the wifi prompt was shown, so the retry is skipped.
                if (MapEncoder.promptWifiSetting(BankCardDetailActivity.this)) {
                    return;
                }

                // Status 1 retries activation, 3 retries opening and 6 retries deletion; the last
                // two are also tracked. Any other status does nothing.
                switch (cardItem.getCardStatus()) {
                    case 1:
                        retryActivateCard();
                        break;
                    case 3:
                        StatsTracker.getInstance().trackBankOpenRetry();
                        retryOpenCard();
                        break;
                    case 6:
                        StatsTracker.getInstance().trackBankDeleteRetry();
                        onDeleteCard();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected String getCardName() {
        return placeholderIfEmpty(cardItem.getCardName());
    }

    @Override
    protected String getCardNumber() {
        return getDisplayCardNumber();
    }

    @Override
    protected String getServiceNumber() {
        return placeholderIfEmpty(cardItem.getServiceNumber());
    }

    private String getDisplayCardNumber() {
        if (cardItem == null) {
            // With no card yet, this yields the two-space placeholder instead of a masked number.
            return placeholderIfEmpty("");
        }

        String cardNumber = cardItem.getCardNumber();
        return getString(R.string.e_card_number_title, BankCardConverter.maskCardNumber(this, cardNumber));
    }

    private String placeholderIfEmpty(String origin) {
        // Null or empty text becomes two spaces, so a card without a service number shows "  ".
        return !TextUtils.isEmpty(origin) ? origin : "  ";
    }

    @Override
    protected void onTradeDetailClick() {
    }

    @Override
    protected boolean needsCardObserver() {
        return true;
    }

    @Override
    protected void loadCardData() {
        // Matches the single row whose virtual_card_ref_id equals the current card's. With no
        // query handler, nothing is loaded.
        if (queryHandler != null) {
            queryHandler.startQuery(0, null, Provider.cardUri, CardRowMapper.columns,
                    "virtual_card_ref_id=?", new String[]{cardItem.getVirtualCardRefId()}, null);
        }
    }

    @Override
    protected void updateCardState(BaseCardItem cardItem) {
        super.updateCardState(cardItem);

        if (cardWithStatusView != null) {
            // Rebinds from the cardItem field once the superclass has processed the new state.
            // invalidateOptionsMenu then rebuilds the menu for that state.
            cardWithStatusView.bindData(this.cardItem);
        }

        invalidateOptionsMenu();
    }

    @Override
    protected void onCardItemNotFound() {
        // A card row that has disappeared is taken as a finished deletion.
        showMessage(R.string.delete_card_result_success);
        finish();
    }

    @Override
    protected boolean isTradeListEnabled() {
        return false;
    }

    @Override
    protected void onDeleteCard() {
        String refId = cardItem.getVirtualCardRefId();
        // The job is only queued here. Once the row is gone, a reload ends in onCardItemNotFound,
        // which closes the page.
        RemoveCardJob removeCardJob = new RemoveCardJob(refId, cardItem.isDefaultCard());
        JobManager.getInstance().addJob(removeCardJob);
        StatsTracker.getInstance().trackBankDeleteClick();
    }

    @Override
    protected Loader<Cursor> createLoader() {
        return TradeQuery.loaderForCardAid(cardItem.getCardAid(), true);
    }

    @Override
    protected BaseTradeAdapter createTradeAdapter(Cursor cursor) {
        // No adapter is built, in line with isTradeListEnabled returning false.
        return null;
    }

    @Override
    public String getPageName() {
        return "page_bank_detail";
    }

    private void retryOpenCard(){
        if(cardActionHandler == null){
            cardActionHandler = new BankCardActionHandler(this, cardItem);
        }
        cardActionHandler.openCard();
    }

    private void retryActivateCard(){
        if(cardActionHandler == null){
            cardActionHandler = new BankCardActionHandler(this, cardItem);
        }
        cardActionHandler.activateCard();
    }
}

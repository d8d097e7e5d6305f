package com.meizu.mznfcpay.dcep.ui;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.carddetail.BaseCardDetailActivity;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.common.util.ActivityUtil;
import com.meizu.mznfcpay.common.util.ToastUtils;
import com.meizu.mznfcpay.common.util.DebugFlags;
import com.meizu.mznfcpay.dcep.model.DcepCardItem;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.personalcenter.trades.TradesListActivity;
import com.meizu.mznfcpay.trade.model.TradeItem;
import com.meizu.mznfcpay.util.OperationUtils;

import tradeadapter.TradeAdapter;
import tradeadapter.TradeCursorAdapter;

import tradedata.TradeDataHelper;

import analytics.Analytics;

import bottombar.BottomBarView;

import clicklistener.SingleClickListener;

import applog.AppLogger;

import loader.Loader;

import cardops.CardRemover;
import cardops.CardStore;

import walletapp.CardUtils;

import com.meizu.mznfcpay.job.JobCallback;

/**
 * DCEP card detail UI
 */
public class DcepDetailsActivity extends BaseCardDetailActivity {

    public View lowCountView;
    public BottomBarView actionButtonView;

    // Card accessors used by the retry listener
    public static BaseCardItem getCardForNfcCheck(DcepDetailsActivity activity) {
        return activity.currentCard;
    }

    public static BaseCardItem getCardForStatus(DcepDetailsActivity activity) {
        return activity.currentCard;
    }

    public static BaseCardItem getCardForUid(DcepDetailsActivity activity) {
        return activity.currentCard;
    }

    @Override
    public String getLogTag() {
        return "DcepDetailsActivity";
    }

    /**
     * Removal is keyed by wallet id. On success nothing else happens here; on failure only a toast
     * is shown.
     */
    @Override
    public void deleteCard() {
        showLoading(getString(2131888133));
        CardRemover.remove(getDcepCard().getWalletId(), getDeleteArg(), "card_detail",
                new JobCallback<Result>() {
                    @Override
                    public void onResponse(Result result) {
                        AppLogger.forTag("DcepDetailsActivity").log("delete result:" + result);
                        hideLoading();
                        if (result != null && result.isSuccess()) {
                            AppLogger.forTag("DcepDetailsActivity").log("delete entrance card success.");
                        } else {
                            ToastUtils.show("删除失败", Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    /**
     * Deletion is allowed only in debug or test builds, and never when the card status is 2 or the
     * activate status is 1 or 21.
     */
    @Override
    public boolean isDeletable() {
        return currentCard.getCardStatus() != 2
                && currentCard.getActivateStatus() != 1
                && currentCard.getActivateStatus() != 21
                && (DebugFlags.IS_DEBUG || DebugFlags.IS_TEST);
    }

    @Override
    public void onCardUpdated(BaseCardItem card) {
        super.onCardUpdated(card);
        cardView.bindCard(card);
        // Shows the warning banner when fewer than 5 uses remain; the -1 used for a missing count
        // also shows it.
        lowCountView.setVisibility(getDcepCard().getAvailableCount() < 5 ? View.VISIBLE : View.GONE);
    }

    /**
     * Keeps only the trade rows whose card number equals the masked wallet id, ignoring case. A
     * null or empty cursor is passed on unchanged, and if the key is empty every row is dropped.
     */
    @Override
    public void onTradesLoaded(Loader<Cursor> loader, Cursor data) {
        if (data != null && data.getCount() > 0) {
            MatrixCursor cursor = new MatrixCursor(TradeDataHelper.COLUMNS);
            data.moveToFirst();
            do {
                TradeItem trade = TradeDataHelper.fromCursor(data);
                if (!TextUtils.isEmpty(getFilterKey()) && getFilterKey().equalsIgnoreCase(trade.getCardNumber())) {
                    Object[] rowValue = new Object[TradeDataHelper.COLUMNS.length];
                    for (int i = 0; i < rowValue.length; i++) {
                        // Copies every column as a string, so this relies on the cursor column
                        // order matching TradeDataHelper.COLUMNS.
                        rowValue[i] = data.getString(i);
                    }
                    cursor.addRow(rowValue);
                }
            } while (data.moveToNext());
            data = cursor;
        }
        super.onTradesLoaded(loader, data);
    }

    @Override
    public void openTradeList() {
        startActivity(TradesListActivity.buildTradesIntent(this, currentCard));
    }

    @Override
    public boolean isTradeListEnabled() {
        return true;
    }

    @Override
    public boolean shouldHideBalance() {
        return false;
    }

    @Override
    public String getExtraFilter() {
        return "";
    }

    @Override
    public String getFilterKey() {
        return getDcepCard().getWalletIdWithMask();
    }

    public final DcepCardItem getDcepCard() {
        return (DcepCardItem) currentCard;
    }

    @Override
    public Loader<Cursor> createTradeLoader() {
        return TradeDataHelper.createLoader(currentCard.getCardAid(), "1001");
    }

    @Override
    public String getPinCode() {
        return "12345";
    }

    @Override
    public TradeAdapter createTradeAdapter(Cursor cursor) {
        return new TradeCursorAdapter(this, cursor, true)
                .setCardType(60)
                .setHideBalance(shouldHideBalance());
    }

    @Override
    public boolean isSwipeEnabled() {
        return false;
    }

    @Override
    public boolean isShareEnabled() {
        return false;
    }

    @Override
    public boolean isRenameEnabled() {
        return false;
    }

    @Override
    public boolean isTransferEnabled() {
        return false;
    }

    /**
     * The card is written to the store only after the base pre-delete check succeeds.
     */
    @Override
    public boolean onBeforeDelete() {
        boolean result = super.onBeforeDelete();
        if (result) {
            CardStore.update(getDcepCard());
        }
        return result;
    }

    @Override
    public void initViews() {
        super.initViews();
        lowCountView = findViewById(R.id.warning_banner_view);
        lowCountView.setVisibility(getDcepCard().getAvailableCount() < 5 ? View.VISIBLE : View.GONE);

        actionButtonView = new BottomBarView(findViewById(R.id.bottom_bottons));
        actionButtonView.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CardUtils.openApp(v.getContext(), "card_detail");
            }
        });

        findViewById(R.id.fingerprint_mode_content).setVisibility(View.GONE);
        // Checks run in order: blocked, not an NFC card, status 6 (which deletes the card), then a
        // uid mismatch. Once a check returns, the later ones do not run.
        cardView.setOnRetryClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (OperationUtils.isBlocked(DcepDetailsActivity.this)) {
                    return;
                }
                if (!getCardForNfcCheck(DcepDetailsActivity.this).isNfcCard()) {
                    return;
                }
                if (getCardForStatus(DcepDetailsActivity.this).getCardStatus() == 6) {
                    Analytics.newEvent().event("detail_retry").send();
                    deleteCard();
                    return;
                }

                if (!getCardForUid(DcepDetailsActivity.this).matchFlymeUid()) {
                    ActivityUtil.showUidMismatch(getHostActivity());
                    return;
                }
            }
        });
    }
}

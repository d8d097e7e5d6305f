/*
 * A detail screen for one DCEP card, built on BaseCardDetailActivity, that treats cardItem as a
 * DcepCardItem throughout. It shows the masked wallet id in place of a card number, and a warning
 * banner whenever the available count is below 5. Trades come from a loader keyed by card aid and
 * are then filtered down to rows whose wallet id matches the masked id. Deletion goes through a
 * DcepDeleteJob on JobManager. The retry listener in initViews checks the card in a fixed order
 * before acting.
 */
package com.meizu.mznfcpay.dcep.ui;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Toast;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.carddetail.BaseCardDetailActivity;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.common.util.ActivityUtil;
import com.meizu.mznfcpay.common.util.ToastUtils;
import com.meizu.mznfcpay.common.util.DebugFlags;
import com.meizu.mznfcpay.job.JobManager;
import com.meizu.mznfcpay.db.CardDaoImpl;
import com.meizu.mznfcpay.dcep.job.DcepDeleteJob;
import com.meizu.mznfcpay.dcep.ui.widget.BottomBarView;
import com.meizu.mznfcpay.stats.StatsTracker;
import com.meizu.mznfcpay.util.ActivityUtils;
import com.meizu.mznfcpay.widget.listener.RetryClickListener;
import com.meizu.mznfcpay.dcep.model.DcepCardItem;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.personalcenter.trades.TradesListActivity;
import com.meizu.mznfcpay.trade.model.TradeItem;
import com.meizu.mznfcpay.trade.adapter.BaseTradeAdapter;
import com.meizu.mznfcpay.trade.adapter.TradeItemAdapter;
import com.meizu.mznfcpay.trade.dao.TradeQuery;

import applog.AppLogger;

import androidx.loader.content.Loader;

import com.meizu.mznfcpay.util.CardUtils;

import com.meizu.mznfcpay.job.JobCallback;

/**
 * DCEP card detail UI
 */
public class DcepDetailsActivity extends BaseCardDetailActivity {

    /**
     * Set in initViews. updateCardState reads it, so that must not run before initViews.
     */
    public View lowCountView;
    public BottomBarView actionButtonView;

    // Card accessors used by the retry listener
    public static BaseCardItem getCardForNfcCheck(DcepDetailsActivity activity) {
        return activity.cardItem;
    }

    public static BaseCardItem getCardForStatus(DcepDetailsActivity activity) {
        return activity.cardItem;
    }

    public static BaseCardItem getCardForUid(DcepDetailsActivity activity) {
        return activity.cardItem;
    }

    @Override
    public String getLogTag() {
        return "DcepDetailsActivity";
    }

    @Override
    protected String getCardName() {
        return cardItem.getCardName();
    }

    /** The wallet id, masked, stands where a card shows its number. */
    @Override
    protected String getCardNumber() {
        return getDcepCard().getWalletIdWithMask();
    }

    @Override
    protected String getServiceNumber() {
        return cardItem.getServiceNumber();
    }

    @Override
    public void onDeleteCard() {
        // The loading indicator shown here is hidden in the job callback whatever the outcome.
        // Success is only logged, while a null or failed result shows a short failure toast.
        showLoading(getString(R.string.auto_open_loading));
        JobManager.getInstance().addJob(new DcepDeleteJob(getDcepCard().getWalletId(), cardItem.getCardAid(), "card_detail",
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
                }));
    }

    @Override
    public boolean isDeletable() {
        // Not deletable when the card status is 2 or the activate status is 1 or 21, and only
        // allowed at all in debug or test builds.
        return cardItem.getCardStatus() != 2
                && cardItem.getActivateStatus() != 1
                && cardItem.getActivateStatus() != 21
                && (DebugFlags.IS_DEBUG || DebugFlags.isTestEnv);
    }

    @Override
    public void updateCardState(BaseCardItem card) {
        super.updateCardState(card);
        cardWithStatusView.bindData(card);
        // Uses the same threshold as initViews: a count of 4 shows the banner, 5 hides it, and the
        // -1 left by a missing count also shows it.
        lowCountView.setVisibility(getDcepCard().getAvailableCount() < 5 ? View.VISIBLE : View.GONE);
    }

    /**
     * Copies each matching row into a MatrixCursor that uses TradeQuery.PROJECTION, reading every
     * column as a string by index, so the source columns must be in PROJECTION order. A null or
     * empty cursor is returned as it is; if nothing matches, the result is an empty MatrixCursor.
     * The source cursor is left at its end and is not closed here.
     */
    public Cursor filterTrades(Cursor data) {
        if (data != null && data.getCount() > 0) {
            MatrixCursor cursor = new MatrixCursor(TradeQuery.PROJECTION);
            data.moveToFirst();
            do {
                TradeItem trade = TradeQuery.fromCursor(data);
                // The match ignores case, and an empty filter key drops every row.
                if (!TextUtils.isEmpty(getFilterKey()) && getFilterKey().equalsIgnoreCase(trade.getWalletId())) {
                    Object[] rowValue = new Object[TradeQuery.PROJECTION.length];
                    for (int i = 0; i < rowValue.length; i++) {
                        rowValue[i] = data.getString(i);
                    }
                    cursor.addRow(rowValue);
                }
            } while (data.moveToNext());
            data = cursor;
        }
        return data;
    }

    @Override
    public void onTradeDetailClick() {
        startActivity(TradesListActivity.buildTradesIntent(this, cardItem));
    }

    @Override
    public boolean isTradeListEnabled() {
        return true;
    }

    public boolean shouldHideBalance() {
        return false;
    }

    public String getExtraFilter() {
        return "";
    }

    public String getFilterKey() {
        // The trade filter compares each trade's wallet id with this masked wallet id.
        return getDcepCard().getWalletIdWithMask();
    }

    public final DcepCardItem getDcepCard() {
        return (DcepCardItem) cardItem;
    }

    @Override
    public Loader<Cursor> createLoader() {
        // The query selects trades only by card aid; narrowing to this wallet happens later in
        // createTradeAdapter.
        return TradeQuery.loaderForCardAid(cardItem.getCardAid(), false);
    }

    public String getPinCode() {
        return "12345";
    }

    @Override
    public BaseTradeAdapter createTradeAdapter(Cursor cursor) {
        return new TradeItemAdapter(this, filterTrades(cursor), true);
    }

    public boolean isSwipeEnabled() {
        return false;
    }

    public boolean isShareEnabled() {
        return false;
    }

    public boolean isRenameEnabled() {
        return false;
    }

    public boolean isTransferEnabled() {
        return false;
    }

    public boolean onBeforeDelete() {
        boolean result = isDeletable();
        if (result) {
            // Before a delete, the card's current columns are written to the store keyed by its
            // aid, and only when the card is deletable.
            new CardDaoImpl(this).updateCardByAid(cardItem.getCardAid(), getDcepCard().toContentValues());
        }
        return result;
    }

    @Override
    public void initViews() {
        super.initViews();
        ((ViewStub) findViewById(R.id.dcep_card_extras)).inflate();
        lowCountView = findViewById(R.id.warning_banner_view);
        lowCountView.setVisibility(getDcepCard().getAvailableCount() < 5 ? View.VISIBLE : View.GONE);

        actionButtonView = new BottomBarView(findViewById(R.id.bottom_bottons));
        actionButtonView.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bottom button opens the wallet app, passing "card_detail" as the source.
                CardUtils.openApp(v.getContext(), "card_detail");
            }
        });

        findViewById(R.id.fingerprint_mode_content).setVisibility(View.GONE);
        cardWithStatusView.setOnRetryClickListener(new RetryClickListener() {
            @Override
            public void onStatus(int status) {
            }

            // The checks run in order: an action block ends it; a card that is not an NFC card
            // ends it; status 6 records a stat and deletes the card; a user-id mismatch shows a
            // dialog. Otherwise nothing happens.
            @Override
            public void onSafeClick(View v) {
                if (ActivityUtils.isActionBlocked(DcepDetailsActivity.this)) {
                    return;
                }
                if (!getCardForNfcCheck(DcepDetailsActivity.this).isNfcCard()) {
                    return;
                }
                if (getCardForStatus(DcepDetailsActivity.this).getCardStatus() == 6) {
                    StatsTracker.trackCustomEvent("detail_retry");
                    onDeleteCard();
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

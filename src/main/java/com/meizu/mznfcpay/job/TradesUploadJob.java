/*
 * Uploads trade records to the server and marks them as uploaded locally. The trades come from the
 * constructor list, or, in retry mode, from both local tables: Alipay pay account trades and bus
 * (or type 1001) trades whose uploaded flag is unset. Each trade is mapped to a TradeInfoModel and
 * the whole list goes up in one uploadTrades call. After a successful upload every trade is
 * written back as uploaded: Alipay rows through PayAccountDao, the others in one batch against the
 * trade provider. withRetry must be called before the job runs.
 */
package com.meizu.mznfcpay.job;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.birbit.android.jobqueue.Params;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.alipaycode.db.PayAccountDao;
import com.meizu.mznfcpay.alipaycode.db.PayAccountTradeInfo;
import com.meizu.mznfcpay.common.util.CollectionUtils;
import com.meizu.mznfcpay.common.util.DebugFlags;
import com.meizu.mznfcpay.db.CardDatabase;
import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.dcep.model.DcepCardItem;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.network.MzServerManager;
import com.meizu.mznfcpay.trade.model.TradeInfoModel;
import com.meizu.mznfcpay.trade.model.TradeItem;

import java.util.ArrayList;
import java.util.List;

import com.meizu.mznfcpay.trade.dao.TradeDao;
import log.Logger2;

public class TradesUploadJob extends AbsMeizuPayJob<Boolean> {

    public static final String TAG = "TradesUploadJob";

    /**
     * When set, the constructor list is discarded and rebuilt from the database.
     */
    private boolean mRetry;
    private List<TradeItem> mTrades;
    private Context mContext;

    public TradesUploadJob(List<TradeItem> trades, JobCallback<Boolean> callback) {
        super(new Params(JobConfig.PRIORITY_NETWORK).groupBy("TradesUploadJob").setRequiresNetwork(true), callback);
        mTrades = trades;
        mContext = MeizuPayApp.getInstance();
    }

    @Override
    public void doInBackground() throws Throwable {
        if (isCanceledByUser()) {
            Logger2.debug("TradesUploadJob", "cancel by user!");
            return;
        }
        if (mRetry) {
            // The list passed to the constructor is replaced here, not merged.
            mTrades = new ArrayList<>();
            //alipay trades table
            Cursor cursor = PayAccountDao.queryTrades(mContext, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            // Only rows whose uploaded flag is unset are collected;
                            // PayAccountTradeInfo is used as a TradeItem.
                            if (!PayAccountTradeInfo.fromCursor(cursor).isUploaded()) {
                                mTrades.add(PayAccountTradeInfo.fromCursor(cursor));
                                Logger2.info("TradesUploadJob", "un-uploaded trade found: alipay");
                            }
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {

                } finally {
                    // The cursor is closed even when reading a row throws.
                    cursor.close();
                }
            }
            //sepay trade table
            String sql = "(pay_channel='bus_pay')" + " OR (trade_type='1001')";
            // Selects rows paid through the bus channel or of trade type 1001; rows already
            // uploaded are filtered out below.
            TradeDao dao = new TradeDao(mContext);
            List<TradeItem> pSeTrades = dao.queryTrades(sql, null);
            Logger2.info("TradesUploadJob", "get bus sETrades: " + pSeTrades.size());
            if (pSeTrades.size() > 0) {
                for (TradeItem item : pSeTrades) {
                    if (DebugFlags.LOG_TRADES) {
                        Logger2.debug("TradesUploadJob", "get bus trans: " + item);
                    }
                    if (!item.isUploaded()) {
                        Logger2.info("TradesUploadJob", "un-uploaded trade found: " + item.getOrderNo());
                        mTrades.add(item);
                    }
                }
            }
        }

        // With no trades the list stays null, and null is what uploadTrades receives.
        List<TradeInfoModel> list = null;
        if (!CollectionUtils.isEmpty(mTrades)) {
            list = new ArrayList<>();
            for (TradeItem trade : mTrades) {
                TradeInfoModel model = new TradeInfoModel();
                model.transactionIdentifier = trade.getOrderNo();
                if (TextUtils.isEmpty(model.transactionIdentifier)) {
                    // The fallback id joins amount and time, so amount 500 at time T gives
                    // "500-T".
                    model.transactionIdentifier = trade.getTradeAmount() + "-" + trade.getTradeTime();
                }
                model.cardType = String.valueOf(trade.getCardType());
                // Alipay trades carry their own user id and real amount; other trades look up
                // their card by AID.
                if (trade instanceof PayAccountTradeInfo) {
                    model.cardNo = ((PayAccountTradeInfo) trade).getUserId();
                    model.amount = ((PayAccountTradeInfo) trade).getRealAmount();
                } else {
                    BaseCardItem cardItem = (BaseCardItem) CardDatabase.getCardByAid(trade.getCardAid());
                    // If no card matches the AID, cardNo stays unset.
                    if (cardItem != null) {
                        if (cardItem instanceof DcepCardItem) {
                            model.cardNo = ((DcepCardItem)cardItem).getWalletId();
                        } else {
                            model.cardNo = cardItem.getCardNumber();
                        }
                    }
                    model.amount = trade.getTradeAmount() + "";
                }
                model.transactionDate = trade.getTradeTime();
                model.merchantName = trade.getMerchantName();
                model.billClassification = trade.getBillClassification();
                model.orderNo = trade.getOrderNo();
                model.aid = trade.getCardAid();
                // This changes only the item in memory; rows are written back only after a
                // successful upload below.
                trade.setUploaded(true);
                model.extMessage = trade.getExtMessage();
                list.add(model);
            }
        }

        t = MzServerManager.uploadTrades(list, null);
        Logger2.debug("TradesUploadJob", "result: " + t);
        // mark the trades as uploaded
        if (t.booleanValue()) {
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            for (TradeItem item : mTrades) {
                item.setUploaded(true);
                // Card type 3 is treated as an Alipay trade and cast; its rows match by out_biz_no
                // or by guide_action.
                if (item.getCardType() == 3) {
                    String query = "out_biz_no=? OR guide_action=?";
                    String[] args = new String[]{String.valueOf(((PayAccountTradeInfo) item).getOrderNo()),
                            String.valueOf(((PayAccountTradeInfo) item).getGuideAction())};
                    PayAccountDao.updateTrades(mContext, item.toContentValues(null), query, args);
                } else {
                    // Other trades match by order_no and are gathered so they can be applied in
                    // one batch.
                    String query = "order_no=?";
                    ops.add(ContentProviderOperation.newUpdate(Provider.tradeUri)
                            .withSelection(query, new String[]{String.valueOf(item.getOrderNo())}).withValues(item.toContentValues(null)).build());
                }
            }
            if (ops.size() > 0) {
                try {
                    // A failed batch is only logged; the response still reports the successful
                    // upload.
                    mContext.getContentResolver().applyBatch("com.meizu.mznfcpay.trade", ops);
                } catch (Exception e) {
                    Logger2.error("TradesUploadJob", "update trades failed, count:" + ops.size());
                }
            }
        }
        deliverResponse();
    }

    @Override
    public String getTag() {
        return "TradesUploadJob";
    }

    /**
     * Turns on retry mode and returns the job for chaining.
     */
    public TradesUploadJob withRetry() {
        mRetry = true;
        return this;
    }
}

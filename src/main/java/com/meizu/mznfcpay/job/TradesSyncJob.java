/*
 * Pulls trade records from the server and stores the new ones locally. sync() first joins the AIDs
 * of available cards returned for types 1 and DCEP into a comma-separated list, then either
 * queries every channel (Alipay account, bus card, DCEP) or one card described by the setters. The
 * returned trades are split by card type: Alipay trades go to the pay account trade table if they
 * are not already there and belong to the current account, type 1 trades are stored as they are,
 * and DCEP trades are stored only when their wallet id matches a local DCEP card. The setters must
 * be called before the job runs, since doInBackground reads the fields inside sync().
 */
package com.meizu.mznfcpay.job;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.birbit.android.jobqueue.Params;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.alipaycode.db.PayAccountDao;
import com.meizu.mznfcpay.alipaycode.db.PayAccountInfo;
import com.meizu.mznfcpay.alipaycode.db.PayAccountTradeInfo;
import com.meizu.mznfcpay.alipaycode.model.PayResultModel;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.common.util.CollectionUtils;
import com.meizu.mznfcpay.util.CardUtils;
import com.meizu.mznfcpay.util.DeviceUtils;
import com.meizu.mznfcpay.common.util.NumberUtils;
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

/**
 * When syncAll is not set, the single-card query uses cardType, aid and cardNo as the setters left
 * them, which default to 0 and null.
 */
public class TradesSyncJob extends AbsMeizuPayJob<Boolean> {

    public static final String TAG = "TradesSyncJob";
    private Context mContext;
    private String aid;
    private String cardNo;
    private int cardType;
    private boolean syncAll;

    public TradesSyncJob(JobCallback<Boolean> callback) {
        super(new Params(JobConfig.PRIORITY_NETWORK).groupBy("TradesSyncJob").setRequiresNetwork(true), callback);
        mContext = MeizuPayApp.getInstance();
    }

    private void sync() {
        List<TradeInfoModel> tradeList = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        // The AID list is sent with every query below, whichever branch runs.
        ArrayList<BaseCardItem> list = CardDatabase.getCardsByTypes(1, CardUtils.DCEP_CARD_TYPE);
        ArrayList<DcepCardItem> dcepCardList = new ArrayList<>();
        if (list != null) {
            for (BaseCardItem cardItem : list) {
                if (cardItem.isAvailable()) {
                    // DCEP cards are kept so their wallet ids can be matched against the DCEP
                    // trades later.
                    if (cardItem instanceof DcepCardItem) {
                        dcepCardList.add(((DcepCardItem) cardItem));
                    }
                    // The comma goes only between entries, so available cards with AIDs A1 and A2
                    // give "A1,A2".
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(cardItem.getCardAid());
                }
            }
        }
        if (syncAll) {
            Logger2.debug("TradesSyncJob", "syncAll...");
            // Each channel has its own Result that starts as success, so a channel that is skipped
            // (no Alipay account, or no NFC support) never makes the sync fail.
            Result alipayResult = Result.newSuccess();
            PayAccountDao payAccountDatabase = new PayAccountDao(mContext);
            PayAccountInfo accountInfo = payAccountDatabase.getAlipayAccount();
            if (accountInfo != null) {
                // The Alipay query uses type 3, "AliAccount" in the aid slot and the account's
                // user id in the card number slot.
                List<TradeInfoModel> carList = MzServerManager.queryTrades(sb.toString(), 3, "AliAccount", accountInfo.getUserId(), alipayResult);
                if (carList != null && carList.size() > 0) {
                    tradeList.addAll(carList);
                }
            }

            Result busResult = Result.newSuccess();
            // The bus and DCEP queries run only on devices that report NFC support.
            if (DeviceUtils.isNfcSupported(MeizuPayApp.getInstance())) {
                List<TradeInfoModel> wcList = MzServerManager.queryTrades(sb.toString(), 1, null, null, busResult);
                if (wcList != null && wcList.size() > 0) {
                    tradeList.addAll(wcList);
                }
            }

            Result dcepResult = Result.newSuccess();
            if (DeviceUtils.isNfcSupported(MeizuPayApp.getInstance())) {
                List<TradeInfoModel> wcList = MzServerManager.queryTrades(sb.toString(), CardUtils.DCEP_CARD_TYPE, null, null, dcepResult);
                if (wcList != null && wcList.size() > 0) {
                    tradeList.addAll(wcList);
                }
            }


            // All three channels must succeed; trades already returned by a successful channel are
            // still stored below even when another channel failed.
            t = alipayResult.isSuccess() && busResult.isSuccess() && dcepResult.isSuccess();
        } else {
            Result r = Result.newSuccess();
            // The single-card query passes the setter fields straight through.
            List<TradeInfoModel> multiList = MzServerManager.queryTrades(sb.toString(), cardType, aid, cardNo, r);
            if (multiList != null && multiList.size() > 0) {
                tradeList.addAll(multiList);
            }
            t = r.isSuccess();
        }

        Logger2.debug("TradesSyncJob", "result: " + t + " tradeList.sise() = " + tradeList.size());
        List<TradeItem> dlTrades = new ArrayList<>();

        if (!CollectionUtils.isEmpty(tradeList)) {
            for (TradeInfoModel trade : tradeList) {
                // A card type that does not parse becomes -1, matches no branch, and the trade is
                // dropped.
                int tradeCardType = NumberUtils.toInt(trade.cardType, -1);
                if (3 == tradeCardType) {//alipay trade info
                    // For Alipay trades the card number holds the account user id, which is
                    // checked against the stored account below.
                    String cardNo = trade.cardNo;
                    PayResultModel payResultModel = new PayResultModel(trade);
                    // Alipay trades are de-duplicated by out_biz_no against the rows already
                    // stored.
                    Cursor cursor = PayAccountDao.queryTrades(mContext, "out_biz_no=?", new String[]{String.valueOf(payResultModel.outBizNo)});
                    // The cursor is closed before the skip, so the continue leaves no cursor open.
                    boolean exists = cursor != null && cursor.getCount() > 0;
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (exists) {
                        Logger2.info("TradesSyncJob", "Skip Alipay Trade " + payResultModel.outBizNo);
                        continue;
                    }
                    PayAccountDao payAccountDatabase = new PayAccountDao(mContext);
                    PayAccountInfo info = payAccountDatabase.getAlipayAccount();
                    // A trade whose user id differs from the current Alipay account is dropped
                    // without being logged.
                    if (info != null && TextUtils.equals(cardNo, info.getUserId())) {
                        Uri uri = mContext.getContentResolver().insert(Provider.payAccountTradeUri, PayAccountTradeInfo.fromPayResult(info, payResultModel).toContentValues(null));
                        if (Logger2.DEBUG) {
                            // The content values are built a second time here only for the debug
                            // log.
                            Logger2.debug("TradesSyncJob", "Insert:" + PayAccountTradeInfo.fromPayResult(info, payResultModel).toContentValues(null));
                        }
                        Logger2.debug("TradesSyncJob", "Insert alipay tradeInfo result:" + uri);
                    }
                } else if (1 == tradeCardType) {
                    // Type 1 trades are stored without checking them against any local card.
                    TradeItem item = TradeItem.fromTradeInfo(trade);
                    dlTrades.add(item);
                } else if (CardUtils.DCEP_CARD_TYPE == tradeCardType) { //dcep trade info
                    TradeItem item = TradeItem.fromTradeInfo(trade);
                    // A DCEP trade is kept only if a local DCEP card with a non-empty wallet id
                    // matches it; the break adds it once even when two cards share a wallet id.
                    for (DcepCardItem dcepCardItem : dcepCardList) {
                        if (TextUtils.isEmpty(dcepCardItem.getWalletId())) {
                            continue;
                        }
                        if (TextUtils.equals(dcepCardItem.getWalletId(), item.getWalletId())) {
                            dlTrades.add(item);
                            break;
                        }
                    }
                }
            }
            // Bus and DCEP trades are written in one insert, and nothing is written when none
            // remain.
            if (!dlTrades.isEmpty()) {
                TradeDao dao = new TradeDao(mContext);
                dao.insertTrades(dlTrades, null);
            }
        }
    }

    @Override
    public void doInBackground() throws Throwable {
        // A cancelled job returns before deliverResponse, so the callback gets no response.
        if (isCanceledByUser()) {
            Logger2.debug(TAG, "cancel by user!");
            return;
        }
        sync();
        // The response is delivered after every sync that runs, whether or not any trade was
        // stored.
        deliverResponse();
    }

    @Override
    public String getTag() {
        return "TradesSyncJob";
    }

    /**
     * Each setter returns the job so the calls can be chained before the job is queued.
     */
    public TradesSyncJob setCardNo(String cardNo) {
        this.cardNo = cardNo;
        return this;
    }

    public TradesSyncJob setCardType(int cardType) {
        this.cardType = cardType;
        return this;
    }

    public TradesSyncJob setAid(String aid) {
        this.aid = aid;
        return this;
    }

    public TradesSyncJob setSyncAll(boolean syncAll) {
        this.syncAll = syncAll;
        return this;
    }
}

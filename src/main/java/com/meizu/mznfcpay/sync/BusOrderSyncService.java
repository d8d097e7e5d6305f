/*
 * Fetches a bus card's online order records and turns them into TradeItems. startSync passes the
 * card aid and app code as intent extras, and onHandleIntent runs on the IntentService worker
 * thread. It queries the records with the current auth token, keeps the orders from
 * getOrdersAfterLastOpen whose items are not ignored, saves them with the "02" argument and then
 * posts a BusCardRefreshEvent. getTradeList repeats the same query and filtering synchronously for
 * its caller, reports through Result whether the response succeeded, and saves nothing.
 */
package com.meizu.mznfcpay.sync;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.meizu.cardwallet.buscard.SnowballApiProxy;
import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.cardwallet.buscard.snbutils.JsonUtil;
import com.meizu.cardwallet.buscard.utils.SnbResultParser;
import com.meizu.mznfcpay.account.AuthTokenProvider;
import com.meizu.mznfcpay.buscard.event.BusCardRefreshEvent;
import com.meizu.mznfcpay.buscard.model.OrderInfo;
import com.meizu.mznfcpay.buscard.model.OrderListModel;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.trade.dao.TradeDao;
import com.meizu.mznfcpay.trade.model.TradeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 同步公交卡订单的服务
 */
public class BusOrderSyncService extends IntentService {

    public BusOrderSyncService() {
        super("BusOrderSyncService");
    }

    /**
     * The extras use the keys aid and app_code, which onHandleIntent reads back; IntentService
     * handles queued intents one at a time.
     */
    public static void startSync(Context context, String aid, String appCode) {
        Intent intent = new Intent(context, BusOrderSyncService.class);
        intent.putExtra("aid", aid);
        intent.putExtra("app_code", appCode);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String aid = intent != null ? intent.getStringExtra("aid") : null;
        String appCode = intent != null ? intent.getStringExtra("app_code") : null;
        // An empty aid is only logged, and the sync still goes ahead with it.
        if (TextUtils.isEmpty(aid)) {
            Logger.get("BusOrderSyncService").warn("Can not sync empty card aid.");
        }
        Logger.get("BusOrderSyncService").info("Start sync orders for aid:" + aid);
        List<OrderInfo> orderInfos = new ArrayList<OrderInfo>();
        AuthTokenProvider authTokenProvider = new AuthTokenProvider();
        String token = authTokenProvider.getTokenOrNull(false);
        String orderJson = SnowballApiProxy.getInstance().recordsOnlineQuery(aid, token, appCode, 0);
        // The response is parsed twice: first as a generic SnbResultModel to check success, then,
        // only if that passed, as an OrderListModel. A null or failed response leaves orderInfos
        // empty.
        SnbResultModel snbResultModel= JsonUtil.fromJson(orderJson, SnbResultModel.class);
        if(snbResultModel != null && snbResultModel.isSuccess()){
            OrderListModel orderListModel = SnbResultParser.parseSnbObject(orderJson, new TypeToken<OrderListModel>() {});
            if (orderListModel != null) {
                orderInfos = orderListModel.getOrdersAfterLastOpen();
            }
        }
        Logger.get("BusOrderSyncService").info("Get order list:" + orderInfos.size());
        ArrayList<TradeItem> tradeItems = new ArrayList<>();
        for (OrderInfo orderInfo : orderInfos) {
            // Null entries are skipped; each order is converted with the aid and an empty string.
            if (orderInfo != null) {
                Logger.get("BusOrderSyncService").info("Get order list order:" + orderInfo);
                TradeItem item = orderInfo.toTradeItem(aid, "");
                Logger.get("BusOrderSyncService").info("Get order list tradeItem:" + item);
                // Ignored items are dropped here so they never reach the DAO.
                if (!item.isIgnored()) {
                    tradeItems.add(item);
                }
            }
        }
        // The DAO is only created when at least one item remains.
        if (tradeItems.size() > 0) {
            TradeDao tradeDao = new TradeDao(getApplicationContext());
            tradeDao.saveTrades(tradeItems, "02");
        }
        // Posted after every run, even when the query failed or nothing was saved, so listeners
        // refresh either way.
        BusCardRefreshEvent.post();
    }

    /**
     * The card's orders since its last open, as the operator's records give them (what the sync
     * stores); result says whether the operator answered. Runs on the caller's thread.
     */
    public static ArrayList<TradeItem> getTradeList(String aid, String appCode, com.meizu.mznfcpay.common.Result result) {
        ArrayList<TradeItem> tradeItems = new ArrayList<>();
        String token = new AuthTokenProvider().getTokenOrNull(false);
        String orderJson = SnowballApiProxy.getInstance().recordsOnlineQuery(aid, token, appCode, 0);
        SnbResultModel snbResultModel = JsonUtil.fromJson(orderJson, SnbResultModel.class);
        // Success is written to result before parsing, so a response that passes the check but
        // whose order list fails to parse still reports success with an empty list.
        boolean success = snbResultModel != null && snbResultModel.isSuccess();
        com.meizu.mznfcpay.common.Result.setSuccess(result, success);
        if (success) {
            OrderListModel orderListModel = SnbResultParser.parseSnbObject(orderJson, new TypeToken<OrderListModel>() {});
            if (orderListModel != null) {
                for (OrderInfo orderInfo : orderListModel.getOrdersAfterLastOpen()) {
                    if (orderInfo != null) {
                        TradeItem item = orderInfo.toTradeItem(aid, "");
                        // Unlike the service path, a null item is checked for here; on any failure
                        // the returned list is empty rather than null.
                        if (item != null && !item.isIgnored()) {
                            tradeItems.add(item);
                        }
                    }
                }
            }
        }
        return tradeItems;
    }
}

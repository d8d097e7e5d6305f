/*
 * Finds open-card orders that the server still lists as unfinished and writes the missing card and
 * order into the local database. start() queues a scan of all candidate aids, while the public
 * constructor targets a single bus card. doInBackground chooses the aids, ensures the bus app list
 * is loaded, runs checkUnfinishedOrders for each aid (once per city app code for one particular
 * aid), and sorts every aid into a success set or a failure set. deliverResponse merges those sets
 * into a persisted preference set, so later scans skip aids that already passed. The static
 * mCheckedSuccess flag lets start() avoid repeating a full scan that succeeded.
 */
package com.meizu.mznfcpay.buscard.job;

import android.text.TextUtils;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.google.gson.Gson;
import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.cardwallet.buscard.utils.SnbResultParser;
import com.meizu.cardwallet.data.snbdata.LntSupportCity;
import com.meizu.cardwallet.data.snbdata.LntSupportCityResp;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.buscard.model.BusCardItem;
import com.meizu.mznfcpay.buscard.model.OrderInfo;
import com.meizu.mznfcpay.buscard.model.OrderListModel;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.util.DeviceUtils;
import com.meizu.mznfcpay.util.MapEncoder;
import com.meizu.mznfcpay.account.AccountUtils;
import com.meizu.mznfcpay.common.util.CollectionUtils;
import com.meizu.mznfcpay.common.util.PreferenceUtils;
import com.meizu.mznfcpay.common.util.AidListStore;
import com.meizu.mznfcpay.db.CardDatabase;
import com.meizu.mznfcpay.job.JobManager;
import com.meizu.mznfcpay.job.JobConfig;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.model.GetAppListModel;
import com.meizu.mznfcpay.network.MzServerManager;
import com.meizu.mznfcpay.sync.SyncStateStore;
import com.meizu.mznfcpay.trade.model.TradeItem;

import com.meizu.mznfcpay.account.AuthTokenProvider;
import cache.AppListCache;
import cache.CityCache;
import log.Logger2;
import com.meizu.mznfcpay.trade.dao.TradeDao;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import com.meizu.mznfcpay.db.BaseCardItemStore;

/**
 * 检查未完成的公交卡开卡订单，将未完成开卡的卡片和订单补录到本地数据库
 */
public class UnfinishedIssueCardOrdersCheckJob extends AbsSnowballJob<Result> {
    public static final String TAG = "UnfinishedIssueCardOrdersCheckJob";

    /**
     * Preference key for the set of aids whose check already succeeded; doInBackground skips these
     * aids unless they have a pending trade.
     */
    private static final String KEY_CHECKED_ABNORMAL_ISSUE_AIDS = "CHECKED_ABNORMAL_ISSUE_AIDS";

    private String mAid;
    private String mAppCode;
    private TradeDao mTradeDao;
    private BaseCardItemStore mCardDao;
    /**
     * Apps used to match aids to cards. The public constructor presets this to the single target
     * card; otherwise getBusApps loads it lazily in doInBackground.
     */
    private List<GetAppListModel.App> mBusAppList;
    /**
     * This field is static and shared by every instance. It is set true when a full scan starts
     * and reset false when any card check fails, so start(false) skips once a full scan has
     * passed.
     */
    private static boolean mCheckedSuccess;

    /**
     * Aids that passed or failed in this run; deliverResponse adds the passes to the stored set
     * and removes the failures from it.
     */
    private final Set<String> checkingSuccessCards = new HashSet<>();
    private final Set<String> checkingFailureCards = new HashSet<>();

    public UnfinishedIssueCardOrdersCheckJob(GetAppListModel.App targetBusCard, String appCode, JobCallback<Result> callback) {
        // A null card gives a null aid, which doInBackground treats the same as the full-scan
        // case.
        this(targetBusCard == null? null : targetBusCard.instanceId, appCode, callback);
        if (targetBusCard != null) {
            mBusAppList = new ArrayList<>();
            mBusAppList.add(targetBusCard);
        }
    }

    private UnfinishedIssueCardOrdersCheckJob(String aid, String appCode, JobCallback<Result> callback) {
        super(new Params(JobConfig.JOB_PRIORITY)
                        .setRequiresNetwork(true)
                        .groupBy(TAG),
                callback);

        mAid = aid;
        mAppCode = appCode;
        mTradeDao = new TradeDao(MeizuPayApp.getAppContext());
        mCardDao = new BaseCardItemStore(MeizuPayApp.getAppContext());
    }

    /**
     * Finds the app whose instanceId equals aid and inserts a BusCardItem for it. If no app
     * matches, it returns false without inserting. mBusAppList must already be loaded, which
     * doInBackground ensures before any check.
     */
    private boolean addCard2Db(String aid) {
        GetAppListModel.App targetApp = null;
        for (GetAppListModel.App app : mBusAppList) {
            if (TextUtils.equals(app.instanceId, aid)) {
                targetApp = app;
                break;
            }
        }

        if (targetApp == null) {
            Logger2.i(TAG, "addCard2Db() break, no app found");
            return false;
        }

        Logger2.i(TAG, "addCard2Db() " + targetApp.cardName);

        BusCardItem busCardItem = new BusCardItem(aid, 4, 5, "", 0, targetApp);
        mCardDao.insert(busCardItem);
        return true;
    }

    /**
     * Queries all orders for this aid and app code. For each open-card order after the last
     * opening that is still unfinished, it adds the card, saves the order, and puts its
     * bizSerialNo into t's data, so with two such orders the second number wins. res is marked
     * successful when the query succeeds and no card insert failed, even if no order matched. A
     * failed query, a failed insert or an exception leaves res failed and marks t failed.
     */
    private void checkUnfinishedOrders(String cardName, String aid, String appCode, Result res) {
        Logger2.i(TAG, "checkUnfinishedOrders... " + cardName + " " + aid + "-" + appCode);
        try {
            AuthTokenProvider parser = new AuthTokenProvider();
            String snbResult = mSnowballApiProxy.orderQuery(aid, parser.getToken(false), appCode, "all");
            if (snbResult != null) {
                // The reply is parsed twice: first only for its success flag, then for the order
                // list itself.
                SnbResultModel snbModel = new Gson().fromJson(snbResult, SnbResultModel.class);
                if (snbModel != null && snbModel.isSuccess()) {
                    OrderListModel orderListModel = SnbResultParser.parseSnbObject(snbResult, OrderListModel.class);
                    boolean needAddCard = true;
                    boolean orderSaved = false;
                    if (orderListModel != null && !CollectionUtils.isEmpty(orderListModel.getOrdersAfterLastOpen())) {
                        for (OrderInfo order : orderListModel.getOrdersAfterLastOpen()) {
                            if (order.isOpenCard() && order.isUnFinished()) {
                                if (!addCard2Db(aid)) {
                                    t.setMessage("获取公交卡信息失败，请稍后重试");
                                    t.setSuccess(false);
                                    needAddCard = false;
                                    // The remaining orders are still tried, but needAddCard stays
                                    // false, so res is not marked successful.
                                    continue;
                                }
                                saveOrder2Db(aid, order);
                                orderSaved = true;
                                t.setData(order.bizSerialNo);
                            }
                        }
                    }

                    if (needAddCard) {
                        Result.setSuccess(res, true);
                        if (orderSaved) {
                            // Once any order was saved, the trade status for this aid is set to
                            // 10000003, which is the value doInBackground later queries as
                            // pending.
                            mTradeDao.updateStatus(aid, "10000003");
                        }
                    }
                    return;
                } else {
                    if (snbModel != null) {
                        if (!TextUtils.isEmpty(snbModel.getResultMsg())) {
                            Logger2.d(TAG, "checkUnfinishedOrders() query order err: " + snbModel.getResultMsg());
                            // The server message replaces t's message; an empty message keeps the
                            // earlier text.
                            t.setMessage(snbModel.getResultMsg());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on a null reply, an unsuccessful query or any caught exception.
        t.setSuccess(false);
    }

    /**
     * Uses the cached app list when it is non-empty; otherwise it fetches the list from the server
     * and caches it. The result may still be null or empty.
     */
    private List<GetAppListModel.App> getBusApps() {
        List<GetAppListModel.App> cardList = AppListCache.getInstance().getList();
        if (CollectionUtils.isEmpty(cardList)) {
            GetAppListModel data = MzServerManager.getAppList(new AuthTokenProvider());
            if (data != null) {
                cardList = data.getCardList();
                AppListCache.getInstance().setList(cardList);
            }
        }

        return cardList;
    }

    private static Set<String> getCheckedAbnormalIssueAids() {
        // Returns null when nothing was stored, so every caller checks for that.
        return PreferenceUtils.getStringSet(KEY_CHECKED_ABNORMAL_ISSUE_AIDS);
    }

    private void saveOrder2Db(String aid, OrderInfo data) {
        // Stamps the trade with the current time; singletonList wraps the single item for the
        // batch insert.
        TradeItem tradeItem = new TradeItem(MapEncoder.formatTimestamp(System.currentTimeMillis()), null, data.orderAmount,
                String.valueOf(data.orderType), data.bizSerialNo, data.orderStatus, aid);
        mTradeDao.insertTrades(java.util.Collections.singletonList(tradeItem), "");
    }

    /**
     * Queues a scan only when the user is logged in, either forced or no full scan has passed yet,
     * no card sync is running, and the network is up. In any other case it returns without
     * queuing.
     */
    public static void start(boolean force) {
        if (!AccountUtils.isLoggedIn()) {
            return;
        }

        if (force || !mCheckedSuccess) {
            if (SyncStateStore.isCardSyncing(MeizuPayApp.getAppContext())) {
                Logger2.w(TAG, "start() skip, wait sync cards");
                return;
            }

            if (!DeviceUtils.isNetworkAvailable(MeizuPayApp.getAppContext())) {
                return;
            }

            // The empty aid selects the full-scan branch of doInBackground, and the callback only
            // logs the result.
            JobManager.getInstance().addJob(new UnfinishedIssueCardOrdersCheckJob("", null, new JobCallback<Result>() {
                @Override
                public void onResponse(Result result) {
                    Logger2.i(TAG, "onResponse - " + result);
                }
            }));
        }
    }

    /**
     * Runs the parent delivery first, then persists which aids passed: the stored set plus this
     * run's successes, minus this run's failures. For example, stored {A}, successes {B} and
     * failures {A} give {B}.
     */
    @Override
    public void deliverResponse() {
        super.deliverResponse();
        if (t != null) {
            Set<String> checkSuccessCards = getCheckedAbnormalIssueAids();
            if (checkSuccessCards == null) {
                checkSuccessCards = new HashSet<>();
            }

            if (!checkingSuccessCards.isEmpty()) {
                checkSuccessCards.addAll(checkingSuccessCards);
                Logger2.d(TAG, "finish, checkingSuccessCards: " + checkingSuccessCards);
            }

            if (!checkingFailureCards.isEmpty()) {
                Logger2.d(TAG, "finish, checkingFailureCards: " + checkingFailureCards);

                if (!CollectionUtils.isEmpty(checkSuccessCards)) {
                    for (String failedAid : checkingFailureCards) {
                        checkSuccessCards.remove(failedAid);
                    }
                }
            }

            Logger2.d(TAG, "finish, checkSuccessCards " + checkSuccessCards);

            // 保存检查成功的卡，下次检查时跳过
            PreferenceUtils.putStringSet(KEY_CHECKED_ABNORMAL_ISSUE_AIDS, checkSuccessCards);
        }
    }

    @Override
    public void doInBackground() throws Throwable {
        // t starts as success and is turned into a failure by any failing card check below.
        t = Result.newSuccess();

        boolean pendingOrdersOnly = false;
        Set<String> checkedAidSet = getCheckedAbnormalIssueAids();
        HashSet<String> aidSet2Check = new HashSet<>();
        // Target mode: a target that is already in the checked set is only rechecked if it has a
        // pending trade.
        if (!TextUtils.isEmpty(mAid)) {
            Logger2.i(TAG, "check target aid: " + mAid);

            if (checkedAidSet != null && checkedAidSet.contains(mAid)) {
                pendingOrdersOnly = true;
            } else {
                aidSet2Check.add(mAid);
            }
        } else {
            // Set before the scan so start() does not queue another full scan; a card failure
            // below resets it.
            mCheckedSuccess = true;

            // Once some aids are stored as checked, the aids of pending trades are also added
            // below, because those may be in the stored set.
            if (CollectionUtils.isEmpty(checkedAidSet)) {
                Logger2.i(TAG, "check all cards");
            } else {
                Logger2.i(TAG, "check paying and lastCheckFailed cards");
                pendingOrdersOnly = true;
            }

            // 跳过本地已有的卡和已检查过的卡
            List<BaseCardItem> enabledCards = CardDatabase.queryCardsByStatus(1);
            // Candidates are the aids from AidListStore, minus cards with status 1 in the card
            // database, minus aids already stored as checked.
            List<String> availableAids = AidListStore.getAidList();
            for (BaseCardItem card : enabledCards) {
                if (card != null) {
                    availableAids.remove(card.getCardAid());
                }
            }

            Iterator<String> iterator = availableAids.iterator();
            String aid;
            while (iterator.hasNext()) {
                aid = iterator.next();
                if (checkedAidSet != null && checkedAidSet.contains(aid)) {
                    iterator.remove();
                }
            }

            aidSet2Check.addAll(availableAids);
        }

        if (pendingOrdersOnly) {
            // Adds the card aid of each trade with status 10000003, in query order; the set drops
            // duplicates. In target mode it stops right after the target's own trade, so aids
            // listed before it are still added.
            List<TradeItem> payingTradeItems = mTradeDao.queryTrades("trade_status = ?", new String[]{"10000003"});
            for (TradeItem item : payingTradeItems) {
                aidSet2Check.add(item.getCardAid());
                Logger2.i(TAG, "check PAYING: " + item.getCardAid());

                if (TextUtils.equals(mAid, item.getCardAid())) {
                    break;
                }
            }
        }

        if (!aidSet2Check.isEmpty()) {
            Logger2.w(TAG, "to check: " + aidSet2Check);

            // The app list from the constructor is reused when present. Otherwise it is loaded,
            // and if that yields nothing, every candidate is marked failed and delivered at once.
            if (CollectionUtils.isEmpty(mBusAppList)) {
                mBusAppList = getBusApps();
                if (CollectionUtils.isEmpty(mBusAppList)) {
                    t.setSuccess(false);
                    t.setMessage("获取公交卡信息失败，请稍后重试");
                    Logger2.i(TAG, "mBusAppList is null");
                    checkingFailureCards.addAll(aidSet2Check);
                    deliverResponse();
                    // Returning here keeps deliverResponse from running a second time at the end
                    // of the method.
                    return;
                }
            }

            String cardName = null;
            // cardName is only read when supported is true, which means it was set in the same
            // iteration.
            for (String aid : aidSet2Check) {
                boolean supported = false;
                // An aid counts as supported only if an enabled app with the same instanceId
                // exists.
                for (GetAppListModel.App app : mBusAppList) {
                    if (TextUtils.equals(app.instanceId, aid)
                            && app.isEnabled()) {
                        cardName = app.cardName;
                        supported = true;
                        break;
                    }
                }

                // Unsupported aids go into the failure set, but they neither mark t failed nor
                // reset mCheckedSuccess.
                if (!supported) {
                    Logger2.w(TAG, aid + " is NOT supported");
                    checkingFailureCards.add(aid);
                    continue;
                }

                // result starts as failure, and checkUnfinishedOrders only ever sets it to
                // success.
                Result result = Result.newFailure();
                // For this one aid the check runs per app code: the given app code if there is
                // one, otherwise the app code of each supported city.
                if (supported && "5943542E555345525800022058100000".equals(aid)) {
                    if (!TextUtils.isEmpty(mAppCode)) {
                        checkUnfinishedOrders(cardName, aid, mAppCode, result);
                    } else {
                        ArrayList<LntSupportCity> cityList = null;
                        // Cached cities are used until the cache expires; after that the list is
                        // queried with coordinates 0.0, 0.0 and the account id.
                        if (!CityCache.getInstance().isExpired()) {
                            cityList = (ArrayList<LntSupportCity>) CityCache.getInstance().getCities();
                        } else {
                            String cityResult = mSnowballApiProxy.queryCityAndCardList(aid, 0.0d, 0.0d, mAccountId);
                            LntSupportCityResp lntSupportCityResp = SnbResultParser.parseSnbObject(cityResult, LntSupportCityResp.class);
                            if (lntSupportCityResp != null && !CollectionUtils.isEmpty(lntSupportCityResp.getAvailable_city())) {
                                cityList = lntSupportCityResp.getAvailable_city();
                                if (!CollectionUtils.isEmpty(cityList)) {
                                    // Removes duplicates by equals while keeping first-seen order,
                                    // so [X, Y, X] becomes [X, Y] before it is cached.
                                    ArrayList<LntSupportCity> newList = new ArrayList<>();
                                    for (LntSupportCity data : cityList) {
                                        if (!newList.contains(data)) {
                                            newList.add(data);
                                        }
                                    }
                                    cityList = newList;
                                    CityCache.getInstance().setCities(cityList);
                                }
                                if (lntSupportCityResp.getRecommended_city() != null) {
                                    CityCache.getInstance().setRecommendedCity(lntSupportCityResp.getRecommended_city());
                                }
                            }
                        }

                        if (!CollectionUtils.isEmpty(cityList)) {
                            // All cities share one result object, so a single successful city
                            // query marks the whole aid as successful. The city name only extends
                            // the logged card name.
                            for (LntSupportCity data : cityList) {
                                checkUnfinishedOrders(cardName + data.getCity_name(), aid, data.getApp_code(), result);
                                // In target mode the city loop stops as soon as t's data is a
                                // String.
                                if (!TextUtils.isEmpty(mAid) && t.getData() instanceof String) {
                                    // 目标卡已找到未完成的开卡订单，不再检查其他城市
                                    break;
                                }
                            }
                        } else {
                            // With no city list, no check ran, so result stays failed and the aid
                            // goes into the failure set.
                            t.setSuccess(false);
                            t.setMessage("获取城市列表失败，请稍后重试");
                        }
                    }
                } else {
                    if (supported) {
                        // Every other supported aid is checked once, without an app code.
                        checkUnfinishedOrders(cardName, aid, null, result);
                    }
                }

                if (result.isSuccess()) {
                    Logger2.i(TAG, "check success: " + aid);
                    checkingSuccessCards.add(aid);
                } else {
                    Logger2.i(TAG, "check failure: " + aid);
                    checkingFailureCards.add(aid);
                    t.setSuccess(false);
                    // Clearing the static flag lets the next start(false) run the full scan again.
                    mCheckedSuccess = false;
                }
            }
        } else {
            Logger2.i(TAG, "no cards need check");
        }

        deliverResponse();
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // A thrown exception cancels the job instead of retrying it; a later start() call can
        // queue a new one.
        return RetryConstraint.CANCEL;
    }
}

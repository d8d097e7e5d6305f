/*
 * Exposes bus card operations to outside callers and writes every outcome as a JSON string under
 * the "result" key of the caller's response Bundle. The operations cover precondition checks,
 * issuing, top-up, deletion, skin or expiry updates, choosing the default card, and card, CPLC and
 * app-info queries. Each public entry runs a chain of guard helpers; a failing guard writes its
 * own error result and returns false or null, so the entry simply returns at the first failure.
 * Slow work goes to SE or job managers, the event bus or a listener, and the calling thread blocks
 * in lockAndWait on the static LOCK until a callback calls releaseLock, onDestory runs or the
 * timeout passes. Async outcomes come back through the m...Ret fields or one-element arrays, each
 * preset to ERROR_TIMEOUT so that an expired wait reports a timeout.
 */
package com.meizu.mznfcpay.export.buscard;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meizu.cardwallet.buscard.SnowballApiProxy;
import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.cardwallet.buscard.utils.SnbResultParser;
import com.meizu.cardwallet.data.snbdata.CardQueryEntity;
import com.meizu.cardwallet.data.snbdata.CardQueryResult;
import com.meizu.cardwallet.data.snbdata.TransQuerySeRecord;
import com.meizu.cardwallet.data.snbdata.TransQuerySeRecordResp;
import com.meizu.cardwallet.utils.CardNumberUtils;
import com.meizu.cardwallet.utils.CplcReader;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.buscard.event.OpenBusCardEvent;
import com.meizu.mznfcpay.buscard.event.RechargeEvent;
import com.meizu.mznfcpay.buscard.job.UpdateCardSkinJob;
import com.meizu.mznfcpay.buscard.job.se.CardTopupJob;
import com.meizu.mznfcpay.buscard.job.se.DeleteAppJob;
import com.meizu.mznfcpay.buscard.job.se.SeJobManager;
import com.meizu.mznfcpay.buscard.job.se.UpdateBusCardExpiryDateJob;
import com.meizu.mznfcpay.buscard.model.BusCardItem;
import com.meizu.mznfcpay.buscard.model.ShiftCardInfo;
import com.meizu.mznfcpay.common.AppConfig;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.common.constant.BusExportConstants;
import com.meizu.mznfcpay.common.util.ActivityUtil;
import com.meizu.mznfcpay.common.util.AppInstalledUtils;
import com.meizu.mznfcpay.common.util.BundleUtils;
import com.meizu.mznfcpay.common.util.CollectionUtils;
import com.meizu.mznfcpay.common.util.DebugFlags;
import com.meizu.mznfcpay.util.DeviceUtils;
import com.meizu.mznfcpay.common.util.InstanceIdUtils;
import com.meizu.mznfcpay.util.NetworkUtils;
import com.meizu.mznfcpay.common.util.NumberUtils;
import com.meizu.mznfcpay.common.util.PreferenceUtils;
import com.meizu.mznfcpay.common.util.StringUtils;
import com.meizu.mznfcpay.common.util.ThreadUtils;
import com.meizu.mznfcpay.db.CardStore;
import com.meizu.mznfcpay.export.buscard.shanghai.ShangHaiParamConverter;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.mznfcpay.job.JobManager;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.model.GetAppListModel;
import com.meizu.mznfcpay.model.ResultModel;
import com.meizu.mznfcpay.network.MzServerManager;
import com.meizu.mznfcpay.sync.BusOrderSyncService;
import com.meizu.mznfcpay.sync.CardSyncService;
import com.meizu.mznfcpay.sync.SyncStateStore;
import com.meizu.mznfcpay.account.AccountUtils;
import com.meizu.mznfcpay.trade.model.TradeItem;
import com.meizu.mznfcpay.util.ActionDispatcher;
import com.meizu.mznfcpay.util.AuthManager;
import com.meizu.mznfcpay.util.DefaultCardManager;
import com.meizu.mznfcpay.util.FlymeEnviroment;
import com.meizu.nfcpay.cardaid.CardAids;
import com.meizu.tsmagent.se.SEManager;

import parser.JsonResponseParser;

import secommand.SeCommandDispatcher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import cardissue.IssueCommandBuilder;
import cardissue.MutexChecker;
import cardissue.MutexCheckerFactory;
import cardinfo.CardSkinInfo;

import cardrule.BusCardRules;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cache.AppListCache;
import cache.ShiftCardCache;

import response.ResultBuilder;

import applog.AppLogger;

import com.meizu.mznfcpay.trade.dao.TradeDao;

import tradedesc.TradeDescHelper;

import log.Logger2;

import com.meizu.mznfcpay.db.BaseCardItemStore;

import eventbus.EventBusHelper;
import org.greenrobot.eventbus.Subscribe;

/**
 * 对外提供公交卡开卡、充值、删卡及查询等接口
 */
@Keep
public class BusCardExportHelper {

    private static final String TAG = "BusCardExportHelper";
    private static final int TIMEOUT = 100 * 1000;

    /**
     * Builds an ERROR_CUSTOM result that carries free text instead of a predefined description,
     * for cases no status constant covers, such as the user id checks in getShiftableBusCards; any
     * earlier "result" in the Bundle is overwritten.
     */
    static private void setupResponse(String err, Bundle response) {
        String result = ResultBuilder.create(BusExportConstants.ResultStatus.ERROR_CUSTOM.getCode(), err).build();
        Logger2.info(TAG, "setupResponse: " + result);
        response.putString("result", result);
    }

    /**
     * Passes a null instance id, so the ordinary SE id is read, and an empty params Bundle, so no
     * SP config is added to the result.
     */
    public void getCplc(Context context, final Bundle response) {
        getCplc(context, null, new Bundle(), response);
    }

    /**
     * Same as the one-argument form, but the instance id picks which SE id is read.
     */
    public void getCplc(Context context, final String instanceId, final Bundle response) {
        getCplc(context, instanceId, new Bundle(), response);
    }

    /**
     * Builds the result even when the CPLC cannot be read: the status turns to ERROR_GET_CPLC, but
     * the seid and wallet version are still filled in, and the empty cplc too. The SP config
     * lookup runs only when params holds "sp_id".
     */
    public void getCplc(Context context, final String instanceId, final Bundle params, final Bundle response) {
        Logger2.info(TAG, "getCplc...");
        BusExportConstants.ResultStatus status = BusExportConstants.ResultStatus.OK;
        String cplcBuz = CplcReader.readCplc(context);
        if (TextUtils.isEmpty(cplcBuz)) {
            status = BusExportConstants.ResultStatus.ERROR_GET_CPLC;
        }
        String seid;
        // One specific instance id reads its SE id through readAltSeId; every other id, and null,
        // goes through readSeId.
        if ("A0000003330101020063485750415905".equals(instanceId)) {
            seid = CplcReader.readAltSeId(context);
        } else {
            seid = CplcReader.readSeId(context);
        }
        ResultBuilder result = ResultBuilder.create(status.getCode(), status.getDesp());
        result.putRaw("cplc", cplcBuz);

        // With a null instance id, addResponseData always takes its put branch; putRaw is reserved
        // for the one instance id it checks.
        addResponseData(null, result, "cplc", cplcBuz);
        addResponseData(null, result, "seid", seid);
        addResponseData(null, result, "wallet_version_code", AppInstalledUtils.getVersionCode(context, "com.meizu.mznfcpay"));

        // The SP config is looked up in three steps: first the cached value, then the server,
        // whose answer is saved under "sp_config_model_" plus the spId even when it is empty, and
        // last AppConfig.DEFAULT_SP_CONFIG. For example, with no cache and an empty server reply,
        // the default config is reported.
        if (params != null && params.containsKey("sp_id")) {
            String spId = params.getString("sp_id", "");

            String spConfigModel = BusCardRules.getCachedSpConfig(spId);
            if (TextUtils.isEmpty(spConfigModel)) {
                spConfigModel = MzServerManager.getSpConfig(spId);
                PreferenceUtils.saveString("sp_config_model_" + spId, spConfigModel);
            }
            // 服务端未提供该SP的配置，使用默认的配置
            if (TextUtils.isEmpty(spConfigModel)) {
                spConfigModel = AppConfig.DEFAULT_SP_CONFIG;
            }
            addResponseData(null, result, "sp_config_model", spConfigModel);
        }

        String rs = result.build();
        Logger2.info(TAG, "getCplc " + rs);
        response.putString("result", rs);
    }

    /**
     * Maps a status to its code and description. A null status falls back to ERROR_UNKNOWN, so
     * callers that cast Result.getData() into a status never pass null through to ResultBuilder.
     */
    static private void setupResponse(BusExportConstants.ResultStatus status, Bundle response) {
        if (status == null) {
            status = BusExportConstants.ResultStatus.ERROR_UNKNOWN;
            Logger2.info(TAG, "setupResponse() status is null!!!!!");
        }
        String result = ResultBuilder.create(status.getCode(), status.getDesp()).build();
        Logger2.info(TAG, "setupResponse: " + result);
        response.putString("result", result);
    }

    /**
     * Picks putRaw for one instance id, compared case-insensitively, and put for every other
     * value, null included. getCardInfo passes the card's instance id, so that card's fields take
     * the raw form.
     */
    static private void addResponseData(String instanceId, ResultBuilder result, String key, Object value) {
        if ("4351515041592E5359533331".equalsIgnoreCase(instanceId)) {
            result.putRaw(key, value);
        } else {
            result.put(key, value);
        }
    }

    /**
     * Fetches the app list from the server and has three outcomes. If the server answers and an
     * enabled app matches, that app is returned. If the server answers with no match,
     * ERROR_NOT_SUPPORT is written and null returned. If the server call fails,
     * ERROR_CARD_SYNC_FAILED is written. Callers stop whenever the return value is null.
     */
    private GetAppListModel.App checkBusCardApp(String instanceId, Bundle response) {
        Logger2.verbose(TAG, "checkBusCardApp..." + instanceId);
        // Starts as a failure, so only getAppList can mark the fetch as successful.
        Result result = Result.newFailure();
        GetAppListModel.App busApp = getBusCardApp(instanceId, result);
        if (result.isSuccess()) {
            if (busApp == null) {
                setupResponse(BusExportConstants.ResultStatus.ERROR_NOT_SUPPORT, response);
                return null;
            }
        } else {
            setupResponse(BusExportConstants.ResultStatus.ERROR_CARD_SYNC_FAILED, response);
        }
        return busApp;
    }

    /**
     * Returns true at once when cards are already synced. Otherwise it starts CardSyncService and
     * a watcher thread, then blocks for up to 20 s. The result depends on the sync flag after the
     * wait, not on why the wait ended, so a timeout, an onDestory call or an interrupt still gives
     * ERROR_CARD_SYNC_FAILED while unsynced.
     */
    private boolean checkCardsSync(Context context, Bundle response) {
        if (!SyncStateStore.isCardSynced(context)) {
            if (!SyncStateStore.isCardSynced(context)) {
                CardSyncService.start(context);
                // The watcher polls the sync flag every 500 ms and calls releaseLock as soon as
                // the flag is set, which ends the caller's lockAndWait early.
                new Thread() {
                    @Override
                    public void run() {
                        // Polling budget: 20000 ms split into 500 ms steps gives at most 40
                        // checks, which matches the 20 s given to lockAndWait below.
                        int time = 20 * 1000;
                        while (time > 0) {
                            ThreadUtils.sleep(500);
                            time -= 500;
                            if (SyncStateStore.isCardSynced(MeizuPayApp.getInstance())) {
                                releaseLock();
                                break;
                            }
                        }
                    }
                }.start();
                lockAndWait(20 * 1000, "checkCardsSync()");
            }
            if (!SyncStateStore.isCardSynced(MeizuPayApp.getInstance())) {
                setupResponse(BusExportConstants.ResultStatus.ERROR_CARD_SYNC_FAILED, response);
                return false;
            }
        }
        return true;
    }

    /**
     * True for the LNT MOT2 AIDs, the TFT AIDs and one fixed AID. issueCard then forces
     * setNeedTopup(true) for these cards, whatever the app's issuecard_not_need_topup flag says.
     */
    private boolean isSkipTopupOta(String instanceId) {
        return CardAids.isLntMOT2(instanceId)
                || "A0000003330101020063485750415905".equals(instanceId)
                || CardAids.isTft(instanceId);
    }

    /**
     * Checks run in a fixed order and the first failure decides the reported status. For example,
     * an empty instance id with the network also down reports ERROR_NO_INSTANCE_ID, never
     * ERROR_NETWORK_UNAVAILABLE.
     */
    private boolean checkPreConditions(Context context, String instanceId, Bundle response) {
        BusExportConstants.ResultStatus status = null;
        if (TextUtils.isEmpty(instanceId)) {
            status = BusExportConstants.ResultStatus.ERROR_NO_INSTANCE_ID;
        } else if (!NetworkUtils.isNetworkAvailable(context)) {
            status = BusExportConstants.ResultStatus.ERROR_NETWORK_UNAVAILABLE;
        } else if (!DeviceUtils.isNfcEnabled(context)) {
            status = BusExportConstants.ResultStatus.ERROR_NFC_NOT_ENABLED;
        } else if (!AccountUtils.isLoggedIn()) {
            status = BusExportConstants.ResultStatus.ERROR_NOT_LOGIN;
        }
        if (status != null) {
            setupResponse(status, response);
            return false;
        }
        return true;
    }

    /**
     * Marks result as successful before anything else, so a caller's Result.newFailure() stays a
     * success unless handleDeletingCard changes it. For cards that support SP-app opening,
     * activate status 22 or 24 makes the card unavailable whatever isAvailable says. All other
     * cards simply return card.isAvailable().
     */
    private boolean isCardAvailable(BaseCardItem card, boolean isSyncDone, Result result) {
        final String instanceId = card.getCardAid();
        if (result != null) {
            result.setSuccess(true);
        }
        if (supportSpAppOpenCard(instanceId)) {
            // Deleting cards are handed to BusCardRules only when the sync had finished before
            // this request, because isSyncDone is captured by the caller before checkCardsSync.
            if (isSyncDone && card.isDeleting()) {
                BusCardRules.handleDeletingCard(card, null, result);
            }
            if (22 == card.getActivateStatus()
                    || 24 == card.getActivateStatus()) {
                Logger2.info(TAG, "skipDeletingCard, card DELETE");
                return false;
            }
        }
        return card.isAvailable();
    }

    /**
     * Reports whether a card counts as present. Cards without SP-app opening always count as
     * present. So do SP cards whose card status is 1, 2, 3, 5, 6 or 10. Any other SP card is
     * absent only when its activate status is 24, after deleting cards get the same handling as in
     * isCardAvailable. result is set to success first, so callers read a query failure from result
     * and not from the return value.
     */
    private boolean isCardExists(BaseCardItem card, boolean isSyncDone, Result result) {
        final String instanceId = card.getCardAid();
        if (result != null) {
            result.setSuccess(true);
        }
        if (supportSpAppOpenCard(instanceId)) {
            int status = card.getCardStatus();
            if (status != 1
                    && status != 2
                    && status != 3
                    && status != 5
                    && status != 6
                    && status != 10) {
                if (isSyncDone && card.isDeleting()) {
                    BusCardRules.handleDeletingCard(card, null, result);
                }
                if (24 == card.getActivateStatus()) {
                    Logger2.info(TAG, "skipDeletingCard, card DELETE");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Reconciles a card whose opening or activation did not complete, using the server's trade
     * list. It reports failures only through result, as success=false plus a ResultStatus in data;
     * callers pass Result.newSuccess(), so an untouched result means "continue". A card that is
     * both opened and activated returns at once, with no server call.
     */
    private void checkOpenFailedCard(BaseCardItem card, String orderNo, Result result) {
        if (card.isCardOpened() && card.isCardActivated()) {
            return;
        }
        Result queryTradeResult = Result.newFailure();
        ArrayList<TradeItem> tradeItems = BusOrderSyncService.getTradeList(card.getCardAid(), null, queryTradeResult);
        // A failed trade query stops here with ERROR_SERVER_ERROR. After a successful query,
        // tradeItems is used directly, so it is expected to be non-null.
        if (!queryTradeResult.isSuccess()) {
            result.setSuccess(false);
            result.setData(BusExportConstants.ResultStatus.ERROR_SERVER_ERROR);
            return;
        }
        boolean hasUnFinishTrade = tradeItems.stream().anyMatch(TradeItem::isPending);
        // An unopened card with no pending trade is removed from local storage and reported as
        // ERROR_CARD_NOT_FOUND. checkIssueCardServiceStatus treats that one status as permission
        // to go on with a fresh issue.
        if (!card.isCardOpened() && !hasUnFinishTrade) {
            Logger2.info(TAG, "checkOpenFailedCard: failedCard and no unFinishTrade, delete");
            BusCardRules.removeLocalCard(card);
            result.setSuccess(false);
            result.setData(BusExportConstants.ResultStatus.ERROR_CARD_NOT_FOUND);
            return;
        }
        if (!card.isCardOpened()) {
            // Activate status 5 on an unopened card is checked against the newest server trade,
            // the first element. A valid record moves the card forward when orderNo is null or
            // equals the record's order number; issueCard passes its own order, so only that order
            // can move its card forward.
            if (card.getActivateStatus() == 5) {
                Logger2.info(TAG, "checkOpenFailedCard() old ACTIVATE_FAILED, check server order status");
                if (tradeItems.size() > 0) {
                    TradeItem item = tradeItems.get(0);
                    if (item.isRecordValid() && (orderNo == null || TextUtils.equals(orderNo, item.getOrderNo()))) {
                        switch (item.getTradeStatus()) {
                            // The trade succeeded on the server: the card becomes card status 1
                            // with activate status 2, both in memory and in the store, so the
                            // caller's later checks see the new state.
                            case "0000":
                                Logger2.info(TAG, "checkOpenFailedCard() old ACTIVATE_FAILED, but SUCCESS in server ");
                                card.setCardStatus(1);
                                card.setActivateStatus(2);
                                BaseCardItemStore store = new BaseCardItemStore(MeizuPayApp.getInstance());
                                store.updateActivateStatus(card.getCardAid(), 1, 2);
                                break;
                            // The server reports the card opened: card status 1 is stored with -1
                            // as the activate argument, and the in-memory activate status is left
                            // unchanged.
                            case "1002":
                            case "1007":
                                Logger2.info(TAG, "checkOpenFailedCard() old ACTIVATE_FAILED, but OPENED in server ");
                                card.setCardStatus(1);
                                BaseCardItemStore store1 = new BaseCardItemStore(MeizuPayApp.getInstance());
                                store1.updateActivateStatus(card.getCardAid(), 1, -1);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks for the first ShiftCardInfo whose aid equals instanceId, and that entry alone decides:
     * true only if it is not locked. A null or empty list, or no match, gives false.
     */
    private boolean hasShiftBusCard(String instanceId) {
        boolean hasShiftBusCard = false;
        List<ShiftCardInfo> infos = getShiftBusCard();
        if (!CollectionUtils.isEmpty(infos)) {
            for (ShiftCardInfo info : infos) {
                if (info != null && TextUtils.equals(info.aid, instanceId)) {
                    hasShiftBusCard = !info.locked;
                    break;
                }
            }
        }
        return hasShiftBusCard;
    }

    /**
     * Reads the shift-card list from its cache and fetches it from the server on a miss, using an
     * auth token provider. The reply is stored only when it parses as a successful ResultModel;
     * the cache is then read again, so a failed fetch makes this return null.
     */
    private List<ShiftCardInfo> getShiftBusCard() {
        List<ShiftCardInfo> list = ShiftCardCache.getInstance().getList();
        if (list == null) {
            String json = MzServerManager.getTransferData(new com.meizu.mznfcpay.account.AuthTokenProvider(MeizuPayApp.getInstance()));
            ResultModel model = new Gson().fromJson(json,
                    new TypeToken<ResultModel<List<ShiftCardInfo>>>() {
                    }.getType());
            if (model != null && model.isSuccess()) {
                ShiftCardCache.getInstance().setList((List<ShiftCardInfo>) model.getValue());
            }
            list = ShiftCardCache.getInstance().getList();
        }
        return list;
    }

    /**
     * Answers from the cached app list. On a miss it reloads the whole list from the server and
     * tries once more. True only when the app is found and its isSupportSpAppOpenCard equals 1.
     * Because getInstanceId calls this, almost every entry point can make a server call here on a
     * cold cache.
     */
    private boolean supportSpAppOpenCard(String instanceId) {
        GetAppListModel.App app = AppListCache.getInstance().findApp(instanceId);
        if (app == null) {
            GetAppListModel appList = MzServerManager.getAppList(null, null);
            if (appList != null) {
                AppListCache.getInstance().setList(appList.getCardList());

                app = AppListCache.getInstance().findApp(instanceId);
            }
        }

        return app != null && app.isSupportSpAppOpenCard == 1;
    }

    /**
     * Always clears the app cache and fetches from the server, so the guard chain checks against
     * the current server list. The cache is then refilled with whatever list came back, possibly
     * null. The match needs an exactly equal instance id and isEnabled(); instanceId.equals needs
     * a non-null id, which checkPreConditions has already guaranteed.
     */
    private GetAppListModel.App getBusCardApp(String instanceId, Result result) {
        GetAppListModel appList;
        GetAppListModel.App app = null;

        AppListCache.getInstance().setList(null);
        Logger2.verbose(TAG, "getBusCardApp() from Server");
        appList = MzServerManager.getAppList(null, result);
        if (appList != null) {
            List<GetAppListModel.App> cardList = appList.getCardList();
            AppListCache.getInstance().setList(cardList);
            if (cardList != null) {
                for (GetAppListModel.App testApp : cardList) {
                    if (testApp != null && instanceId.equals(testApp.instanceId) && testApp.isEnabled()) {
                        app = testApp;
                        break;
                    }
                }
            }
        }
        return app;
    }

    /**
     * Turns issue-progress events into the issueCard result: type 7 gives OK, 6 issue failure and
     * 8 recharge-on-open failure. Any other type returns before releaseLock, so intermediate
     * events leave issueCard waiting. A handled event wakes the waiter and unregisters, so a
     * single final event completes a single issue.
     */
    @Subscribe
    public void onOpenCardEvent(OpenBusCardEvent event) {
        switch (event.type) {
            case 7:
                mIssueCardRet = BusExportConstants.ResultStatus.OK;
                break;
            case 6:
                mIssueCardRet = BusExportConstants.ResultStatus.ERROR_OPEN_ISSUE_FAILED;
                break;
            case 8:
                mIssueCardRet = BusExportConstants.ResultStatus.ERROR_OPEN_RECHARGE_FAILED;
                break;
            default:
                return;
        }
        Logger2.info(TAG, "onOpenCardEvent() " + event.type);
        releaseLock();
        unregister();
    }

    /**
     * Turns top-up events into the recharge result: type 5 gives OK and 6 gives failure. Other
     * types leave the waiter blocked. recharge's job callback posts these events instead of
     * releasing the lock itself.
     */
    @Subscribe
    public void onRechargeEvent(RechargeEvent event) {
        switch (event.type) {
            case 5:
                mRechargeRet = BusExportConstants.ResultStatus.OK;
                break;
            case 6:
                mRechargeRet = BusExportConstants.ResultStatus.ERROR_RECHARGE_FAILED;
                break;
            default:
                return;
        }
        AppLogger.forTag(TAG).log("onRechargeEvent() " + event.type);
        releaseLock();
        unregister();
    }

    /**
     * Blocks until mLockReleased or mDestroyed is set, or the timeout runs out. It returns false
     * only when interrupted, so callers keep their preset ERROR_TIMEOUT when time runs out and
     * check mDestroyed on their own. A releaseLock that comes before the wait starts is not lost,
     * because the flag stays true until it is consumed here.
     */
    private boolean lockAndWait(long timeout, final String tag) {
        synchronized (LOCK) {
            try {
                Logger2.debug(tag + " wait...");
                // A fixed deadline keeps early wake-ups from stretching the total wait. For
                // example, with a 15000 ms timeout, a notifyAll from another instance after 4000
                // ms finds the flag false and waits about 11000 ms more.
                long deadline = System.currentTimeMillis() + timeout;
                long remaining = timeout;
                while (!mLockReleased && !mDestroyed && remaining > 0) {
                    LOCK.wait(remaining);
                    remaining = deadline - System.currentTimeMillis();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                return false;
            } finally {
                // The flag is cleared on every exit, including an interrupt, so the next wait
                // needs a new releaseLock.
                mLockReleased = false;
            }
        }
        return true;
    }

    /**
     * Sets the release flag and wakes all waiters while holding LOCK. Callback threads write their
     * m...Ret result before calling this, and the waiter reads it after leaving its own
     * synchronized block, so the lock makes the write visible.
     */
    private void releaseLock() {
        synchronized (LOCK) {
            try {
                mLockReleased = true;
                LOCK.notifyAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers this helper with the event bus only when it is not registered yet, so issueCard
     * and recharge can both call it without checking first.
     */
    private void registerEvents() {
        if (!EventBusHelper.getDefault().isRegistered(this)) {
            EventBusHelper.getDefault().register(this);
        }
    }

    private void unregister() {
        if (EventBusHelper.getDefault().isRegistered(this)) {
            EventBusHelper.getDefault().unregister(this);
        }
    }

    /**
     * Cancels any blocked call on this instance: mDestroyed is set and waiters are woken, so their
     * wait loop ends and the callers report ERROR_USER_EXIT. Nothing in this class sets mDestroyed
     * back to false, so every later wait on this instance returns at once.
     */
    public void onDestory() {
        unregister();
        mDestroyed = true;
        synchronized (LOCK) {
            try {
                LOCK.notifyAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True when the card is a bus card AID and is either marked as inside a station or has a
     * negative balance; deleteCard then refuses deletion with ERROR_CARD_DELETE_FAILED.
     */
    private boolean okToNoAllowedDeleteCard(BusCardItem cardItem) {
        return BusCardRules.isBusCardAid(cardItem.getCardAid()) && (cardItem.isStationInside() || cardItem.getCardBalance() < 0);
    }

    /**
     * Runs the shared guard chain, then reports whether deletion can go ahead. A missing local
     * card gives ERROR_CARD_NOT_FOUND, a busy card ERROR_BUSY, a failed open-reconciliation the
     * status from checkOpenFailedCard, and anything else OK.
     */
    public void checkDeleteServiceStatus(Context context, Bundle arguments, Bundle response) {
        String aid = getInstanceId(arguments);
        Logger2.info(TAG, "checkDeleteServiceStatus...aid: " + aid);

        if (!checkPreConditions(context, aid, response)) {
            return;
        }
        if (!checkCardsSync(context, response)) {
            return;
        }

        GetAppListModel.App busApp = checkBusCardApp(aid, response);
        if (busApp == null) {
            return;
        }

        BusExportConstants.ResultStatus status = BusExportConstants.ResultStatus.OK;
        BaseCardItem cardItem = CardStore.getCardByAid(aid);
        if (cardItem == null) {
            status = BusExportConstants.ResultStatus.ERROR_CARD_NOT_FOUND;
        } else {
            if (cardItem.isBusy()) {
                Logger2.info(TAG, "checkDeleteServiceStatus busy: " + cardItem);
                setupResponse(BusExportConstants.ResultStatus.ERROR_BUSY, response);
                return;
            }
            // Starts as a success because checkOpenFailedCard only ever writes failures.
            Result queryTradeResult = Result.newSuccess();
            checkOpenFailedCard(cardItem, null, queryTradeResult);
            if (!queryTradeResult.isSuccess()) {
                setupResponse((BusExportConstants.ResultStatus) queryTradeResult.getData(), response);
                return;
            }
        }

        String res = ResultBuilder.create(status.getCode(), status.getDesp()).build();
        Logger2.info(TAG, "checkDeleteServiceStatus " + res);
        response.putString("result", res);
    }

    /**
     * Checks whether a card can be issued. After the shared guards, it rejects an existing
     * unlocked shift card, any local card the target's mutex list excludes, and a target card that
     * still exists. Last, it makes sure the SE has room, asking the SE and waiting when room is
     * not yet known. Many branches write "result" themselves, so the closing write happens only
     * when nothing else has.
     */
    public void checkIssueCardServiceStatus(Context context, Bundle arguments, Bundle response) {
        String aid = getInstanceId(arguments);
        Logger2.info(TAG, "checkIssueCardServiceStatus... aid: " + aid);

        if (!checkPreConditions(context, aid, response)) {
            return;
        }
        // Captured before checkCardsSync may sync, so isCardExists handles deleting cards only
        // when sync was already complete before this request.
        boolean isSyncDone = SyncStateStore.isCardSynced(context);
        if (!checkCardsSync(context, response)) {
            return;
        }

        GetAppListModel.App busApp = checkBusCardApp(aid, response);
        if (busApp == null) {
            return;
        }

        if (hasShiftBusCard(aid)) {
            setupResponse(BusExportConstants.ResultStatus.ERROR_EXIST_SHIFT_CARD, response);
            return;
        }

        BusExportConstants.ResultStatus status = BusExportConstants.ResultStatus.OK;
        // The 1 passed to getCardsByTypes selects the bus card list that the loop below scans for
        // the target and for mutex conflicts.
        List<BaseCardItem> cards = CardStore.getCardsByTypes(1);
        BusCardItem targetCard = null;

        // The factory may return null for an AID; then no mutex check runs and only the
        // target-card checks below apply.
        MutexChecker mutexChecker = new MutexCheckerFactory().create(aid);

        if (!CollectionUtils.isEmpty(cards)) {
            if (mutexChecker != null) {
                mutexChecker.setMutexList(busApp.mutexList);
            }
            // The target is matched with StringUtils.equalsAid. Any other local card that the
            // checker reports as mutually exclusive stops the check at once with
            // ERROR_CARD_EXISTS_ALREADY.
            for (BaseCardItem card : cards) {
                if (StringUtils.equalsAid(aid, card.getCardAid())) {
                    targetCard = (BusCardItem) card;
                } else if (mutexChecker != null && mutexChecker.isMutexWith(card.getCardAid())) {
                    String res = ResultBuilder.create(BusExportConstants.ResultStatus.ERROR_CARD_EXISTS_ALREADY.getCode(), BusExportConstants.ResultStatus.ERROR_CARD_EXISTS_ALREADY.getDesp()).build();
                    Logger2.info(TAG, "checkIssueCardServiceStatus err: " + res);
                    response.putString("result", res);
                    return;
                }
            }
        }

        if (targetCard != null) {
            Result result = Result.newFailure();

            if (targetCard.isBusy()) {
                Logger2.info(TAG, "checkIssueCardServiceStatus busy: " + targetCard);
                setupResponse(BusExportConstants.ResultStatus.ERROR_BUSY, response);
                return;
            }

            Result queryTradeResult = Result.newSuccess();
            checkOpenFailedCard(targetCard, null, queryTradeResult);
            if (!queryTradeResult.isSuccess()) {
                BusExportConstants.ResultStatus resultStatus = (BusExportConstants.ResultStatus) queryTradeResult.getData();
                // ERROR_CARD_NOT_FOUND here means checkOpenFailedCard has just removed a local
                // card whose opening failed, so the check goes on to the SE memory test instead of
                // failing.
                if (resultStatus != BusExportConstants.ResultStatus.ERROR_CARD_NOT_FOUND) {
                    setupResponse(resultStatus, response);
                    return;
                }
                Logger2.info(TAG, "checkIssueCardServiceStatus: hasDeletedFailedCard, check se memory");

            } else if (isCardExists(targetCard, isSyncDone, result)) {
                // The target card still counts as existing; a query failure inside isCardExists
                // takes priority over the exists-type messages below.
                if (!result.isSuccess()) {
                    setupResponse(BusExportConstants.ResultStatus.ERROR_QUERY_FAILED, response);
                    return;
                }

                String res;
                // Card status 16 and 13 each get their own status, and every other existing card
                // gets ERROR_CARD_EXISTS_ALREADY.
                if (targetCard.getCardStatus() == 16) {
                    //换乘转入失败的卡单独提示
                    res = ResultBuilder.create(BusExportConstants.ResultStatus.ERROR_EXIST_SHIFTIN_FAILED_CARD.getCode(), BusExportConstants.ResultStatus.ERROR_EXIST_SHIFTIN_FAILED_CARD.getDesp()).build();
                } else if (targetCard.getCardStatus() == 13) {
                    //换乘转出失败的卡单独提示
                    res = ResultBuilder.create(BusExportConstants.ResultStatus.ERROR_EXIST_SHIFTOUT_FAILED_CARD.getCode(), BusExportConstants.ResultStatus.ERROR_EXIST_SHIFTOUT_FAILED_CARD.getDesp()).build();
                } else {
                    res = ResultBuilder.create(BusExportConstants.ResultStatus.ERROR_CARD_EXISTS_ALREADY.getCode(), BusExportConstants.ResultStatus.ERROR_CARD_EXISTS_ALREADY.getDesp()).build();
                }
                Logger2.info(TAG, "checkIssueCardServiceStatus err: " + res);
                response.putString("result", res);
                return;
            }
        }
        // When SE memory is not known yet, it is queried asynchronously. The callback writes
        // "result" straight into the response, as ERROR_QUERY_FAILED for a null answer,
        // ERROR_NO_SE_MEMORY when memory is still missing, or OK, and then releases the lock.
        if (!AuthManager.getInstance().hasMemory(1)) {
            // Need query SE memory first
            AuthManager.getInstance().queryMemory(1, new JobCallback<Integer>() {
                @Override
                public void onResponse(Integer seMem) {
                    BusExportConstants.ResultStatus resultStatus = BusExportConstants.ResultStatus.OK;
                    if (seMem == null) {
                        resultStatus = BusExportConstants.ResultStatus.ERROR_QUERY_FAILED;
                    } else if (!AuthManager.getInstance().hasMemory(1)) {
                        resultStatus = BusExportConstants.ResultStatus.ERROR_NO_SE_MEMORY;
                    }
                    String res = ResultBuilder.create(resultStatus.getCode(), resultStatus.getDesp()).build();
                    Logger2.info(TAG, "checkIssueCardServiceStatus " + res);
                    response.putString("result", res);

                    releaseLock();
                }
            });

            // Preset for a query that does not answer within 15 s; an interrupt changes it to
            // ERROR_UNKNOWN and onDestory to ERROR_USER_EXIT.
            status = BusExportConstants.ResultStatus.ERROR_TIMEOUT;
            if (!lockAndWait(15000L, "checkIssueCardServiceStatus()")) {
                status = BusExportConstants.ResultStatus.ERROR_UNKNOWN;
            } else if (mDestroyed) {
                status = BusExportConstants.ResultStatus.ERROR_USER_EXIT;
            }
        }

        // Skipped when the memory callback has already answered. When memory was known from the
        // start, status is still OK and is written here.
        if (!response.containsKey("result")) {
            String res = ResultBuilder.create(status.getCode(), status.getDesp()).build();
            Logger2.info(TAG, "checkIssueCardServiceStatus err: " + res);
            response.putString("result", res);
        }
    }

    /**
     * Same checks and response as checkIssueCardServiceStatus.
     */
    public void checkIssueConditions(Context context, Bundle arguments, Bundle response) {
        checkIssueCardServiceStatus(context, arguments, response);
    }

    /**
     * Reports whether a top-up is possible: after the guards, the card must exist, not be busy,
     * pass open-reconciliation, be available and have card status 1. Available but with another
     * status gives ERROR_CARD_NOT_OPENED; a missing card gives ERROR_CARD_NOT_FOUND.
     */
    public void checkRechargeServiceStatus(Context context, Bundle arguments, Bundle response) {
        String aid = getInstanceId(arguments);
        Logger2.info(TAG, "checkRechargeServiceStatus...aid: " + aid);

        if (!checkPreConditions(context, aid, response)) {
            return;
        }
        boolean isSyncDone = SyncStateStore.isCardSynced(context);

        if (!checkCardsSync(context, response)) {
            return;
        }

        GetAppListModel.App busApp = checkBusCardApp(aid, response);
        if (busApp == null) {
            return;
        }

        BusExportConstants.ResultStatus status = BusExportConstants.ResultStatus.OK;
        BaseCardItem cardItem = CardStore.getCardByAid(aid);
        if (cardItem == null) {
            status = BusExportConstants.ResultStatus.ERROR_CARD_NOT_FOUND;
        } else {
            // Starts as a failure, but isCardAvailable sets it to success first, so it ends as
            // failure only if deleting-card handling marks it.
            Result result = Result.newFailure();
            if (cardItem.isBusy()) {
                Logger2.info(TAG, "checkRechargeServiceStatus busy: " + cardItem);
                setupResponse(BusExportConstants.ResultStatus.ERROR_BUSY, response);
                return;
            }

            Result queryTradeResult = Result.newSuccess();
            checkOpenFailedCard(cardItem, null, queryTradeResult);
            if (!queryTradeResult.isSuccess()) {
                setupResponse((BusExportConstants.ResultStatus) queryTradeResult.getData(), response);
                return;
            }

            if (!isCardAvailable(cardItem, isSyncDone, result)) {
                setupResponse(BusExportConstants.ResultStatus.ERROR_CARD_NOT_ACTIVATED, response);
                return;
            } else if (!result.isSuccess()) {
                setupResponse(BusExportConstants.ResultStatus.ERROR_QUERY_FAILED, response);
                return;
            }
            if (cardItem.getCardStatus() != 1) {
                status = BusExportConstants.ResultStatus.ERROR_CARD_NOT_OPENED;
            }
        }

        String res = ResultBuilder.create(status.getCode(), status.getDesp()).build();
        Logger2.info(TAG, "checkRechargeServiceStatus " + res);
        response.putString("result", res);
    }

    /**
     * Reads "instance_id" and decides with the raw id: AIDs of apps that support SP-app opening
     * are used verbatim, and every other id goes through InstanceIdUtils.normalize. On a cold app
     * cache this decision can call the server before any precondition is checked.
     */
    private String getInstanceId(Bundle bundle) {
        String aid = bundle.getString("instance_id");
        if (!supportSpAppOpenCard(aid)) {
            return InstanceIdUtils.normalize(aid);
        } else {
            return aid;
        }
    }

    /**
     * Picks the check named by "service_id". An unknown id is only logged, and the response is
     * left without a "result" entry.
     */
    public void checkServiceStatus(Context context, Bundle arguments, Bundle response) {
        String serviceId = arguments.getString("service_id");
        if ("issueCardService".equals(serviceId)) {
            checkIssueCardServiceStatus(context, arguments, response);
        } else if ("rechargeService".equals(serviceId)) {
            checkRechargeServiceStatus(context, arguments, response);
        } else if ("deleteCardService".equals(serviceId)) {
            checkDeleteServiceStatus(context, arguments, response);
        } else {
            Logger2.warn(TAG, "checkServiceStatus unknown service ID: " + serviceId);
        }
    }

    /**
     * Deletes a bus card through an SE job and waits up to 60 s. For AIDs that support SP-app
     * opening, the caller's signature is checked on the server before any other check runs. Then
     * the usual preconditions and sync follow. A card not stored locally counts as already deleted
     * and reports OK.
     */
    public void deleteCard(Context context, Bundle arguments, Bundle response) {
        String cplc;
        String instanceId = getInstanceId(arguments);
        // if sp app support open card:
        //  it must have sign data before, and must be verified!!!
        if (supportSpAppOpenCard(instanceId)) {
            // Verification runs on a copy, so arguments keep "sign_data". One AID has its
            // parameters rebuilt by ShangHaiParamConverter; every other AID only drops "sign_data"
            // from the copy before it becomes JSON.
            Bundle verifyData = new Bundle(arguments);
            String signData = verifyData.getString("sign_data");
            if ("A0000003330101020063485750415905".equals(instanceId)) {
                verifyData = ShangHaiParamConverter.convert(arguments);
            } else {
                verifyData.remove("sign_data");
            }

            // The device's raw CPLC is added only when the caller did not supply one, so a
            // caller-supplied value is what gets verified.
            if (!verifyData.containsKey("cplc")) {
                cplc = CplcReader.readRawCplc(context);
                verifyData.putString("cplc", cplc);
            }

            Logger2.info(TAG, "deleteCard...verifying signData");
            Result result = Result.newFailure();
            MzServerManager.verifySign(instanceId, BundleUtils.toJson(verifyData), signData, result);
            if (!result.isSuccess()) {
                if (!DebugFlags.allowSignFailure) {
                    Logger2.info(TAG, "deleteCard verify signData failed, break!!!");
                    setupResponse(BusExportConstants.ResultStatus.ERROR_SIGN_DATA_VERIFY_FAILED, response);
                    return;
                } else {
                    BundleUtils.verifyWithKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC7EHe51WEwKmCieuCX7t/eXNMA8Wz4TcpKiyKUm5omFHSooEUtjCtKDvjNybYekfD/GBeBzgAvlojHFbqxkvaT92Zt5XKG0dMMViaPtkV+0Lb1HuqilWEPbgQcbrUF3xa0WAxKi33umVA1BfUGSdX5kGr8cimmqEdPj+M5a+vw8QIDAQAB", verifyData, signData);
                    Result.setSuccess(result, true);
                }
            }
        }
        Logger2.info(TAG, "deleteCard...aid: " + instanceId);

        if (!checkPreConditions(context, instanceId, response)) {
            return;
        }
        // Captured before sync; it decides below whether trades come from the server or from the
        // local trade table.
        boolean isSyncDone = SyncStateStore.isCardSynced(context);

        if (!checkCardsSync(context, response)) {
            return;
        }

        BaseCardItem cardItem = CardStore.getCardByAid(instanceId);
        if (cardItem == null) {
            setupResponse(BusExportConstants.ResultStatus.OK, response);
            return;
        }

        // Every card found here is cast to BusCardItem, so this entry expects the AID to belong to
        // a bus card record.
        BusCardItem busCardItem = (BusCardItem) cardItem;

        if (okToNoAllowedDeleteCard(busCardItem)) {
            setupResponse(BusExportConstants.ResultStatus.ERROR_CARD_DELETE_FAILED, response);
            return;
        }

        // check card trade
        if (!busCardItem.isCardOpened()) {
            // For a card that is not opened, only the newest trade matters. An unfinished trade
            // blocks deletion with ERROR_TRADE_UNFINISHED unless its status is "1008" or "1004",
            // the same codes isTradeSuccess treats as completed. The local-table path leaves
            // result as a success.
            List<TradeItem> trades;
            Result result = Result.newSuccess();
            if (isSyncDone) {
                trades = BusOrderSyncService.getTradeList(instanceId, null, result);
            } else {
                trades = new TradeDao(context).queryTrades("card_aid=?", new String[]{instanceId});
            }
            if (!result.isSuccess()) {
                setupResponse(BusExportConstants.ResultStatus.ERROR_QUERY_FAILED, response);
                return;
            }
            if (!trades.isEmpty()) {
                TradeItem tradeItem = trades.get(0);
                if (tradeItem.isUnfinished()
                        && !"1008".equals(tradeItem.getTradeStatus())
                        && !"1004".equals(tradeItem.getTradeStatus())) {
                    setupResponse(BusExportConstants.ResultStatus.ERROR_TRADE_UNFINISHED, response);
                    return;
                }
            }
        }
        // When the debug flag is set, OK is reported without touching the SE.
        if (DebugFlags.skipCardDelete) {
            setupResponse(BusExportConstants.ResultStatus.OK, response);
            return;
        }
        final String orderNo = arguments.getString("order_no");
        // The callback writes the final response itself, OK or ERROR_CARD_DELETE_FAILED with the
        // job's message when one is given, and then wakes the waiting thread.
        DeleteAppJob job = new DeleteAppJob(busCardItem.getCardAid(), busCardItem.getAppCode(), new JobCallback<SnbResultModel>() {
            @Override
            public void onResponse(SnbResultModel result) {
                AppLogger.forTag(TAG).log("delete result:" + result);
                BusExportConstants.ResultStatus status = BusExportConstants.ResultStatus.OK;
                if (result != null && result.isSuccess()) {
                    AppLogger.forTag(TAG).log("delete bus card success.");
                } else {
                    status = BusExportConstants.ResultStatus.ERROR_CARD_DELETE_FAILED;
                    if (result != null && !TextUtils.isEmpty(result.getResultMsg())) {
                        status.setDesp(result.getResultMsg());
                    }
                }
                setupResponse(status, response);
                releaseLock();
            }
        }).from("Export");
        SeJobManager.getInstance().addJob(job);

        // Used only when the callback has not written "result": the preset timeout, ERROR_UNKNOWN
        // after an interrupt, or ERROR_USER_EXIT after onDestory.
        BusExportConstants.ResultStatus status = BusExportConstants.ResultStatus.ERROR_TIMEOUT;
        if (!lockAndWait(60000L, "deleteCard()")) {
            status = BusExportConstants.ResultStatus.ERROR_UNKNOWN;
        } else if (mDestroyed) {
            status = BusExportConstants.ResultStatus.ERROR_USER_EXIT;
        }
        if (!response.containsKey("result")) {
            setupResponse(status, response);
            return;
        }
        if (!response.containsKey("result")) {
            setupResponse(status, response);
        }
    }

    /**
     * Reports the wallet package's versionCode and versionName through putRaw. If the package
     * lookup throws, the result is ERROR_UNKNOWN with no version fields.
     */
    public void getAppInfo(Context context, Bundle response) {
        Logger2.info(TAG, "getAppInfo...");

        BusExportConstants.ResultStatus status = BusExportConstants.ResultStatus.OK;
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo("com.meizu.mznfcpay", 0);
        } catch (Exception e) {
            e.printStackTrace();
            status = BusExportConstants.ResultStatus.ERROR_UNKNOWN;
        }
        ResultBuilder result = ResultBuilder.create(status.getCode(), status.getDesp());

        if (packageInfo != null) {
            result.putRaw("version_code", packageInfo.versionCode);
            result.putRaw("version_name", packageInfo.versionName);
        }

        String res = result.build();
        Logger2.info(TAG, "getAppInfo " + res);
        response.putString("result", res);
    }

    /**
     * Reports status and details of one card as chosen by the "card_info_type" bit mask, which
     * defaults to 0x03. The bits are 0x01 card number, 0x02 balance, 0x04 validity, 0x08 trade
     * list and 0x10 default flag. Example: 0x0B = 1 + 2 + 8 gives number, balance and trades but
     * no validity or default flag. Details appear only for card status 1.
     */
    public void getCardInfo(Context context, Bundle arguments, Bundle response) {
        String aid = getInstanceId(arguments);
        Logger2.info(TAG, "getCardInfo...aid: " + aid);

        if (!checkPreConditions(context, aid, response)) {
            return;
        }
        boolean isSyncDone = SyncStateStore.isCardSynced(context);

        if (!checkCardsSync(context, response)) {
            return;
        }

        final String instanceId = aid;
        BusExportConstants.ResultStatus status = BusExportConstants.ResultStatus.OK;
        // String.valueOf turns a missing key into the text "null", which NumberUtils.toInt is
        // given together with 0x03 as its fallback.
        int cardInfoType = NumberUtils.toInt(String.valueOf(arguments.get("card_info_type")), 0x03);
        BusCardItem busCard = (BusCardItem) CardStore.getCardByAid(instanceId);
        // The lookup under the fixed older AID runs only when the CQT AID has no record of its
        // own, so a record under the current AID always wins.
        if (BusCardRules.isCqtAid(instanceId) && busCard == null) {// 兼容旧aid 4351515041592E5359533331
            busCard = (BusCardItem) CardStore.getCardByAid("4351515041592E5359533331");
        }
        if (busCard == null) {
            setupResponse(BusExportConstants.ResultStatus.ERROR_CARD_NOT_FOUND, response);
            return;
        }

        Result queryTradeResult = Result.newSuccess();
        checkOpenFailedCard(busCard, null, queryTradeResult);
        if (!queryTradeResult.isSuccess()) {
            setupResponse((BusExportConstants.ResultStatus) queryTradeResult.getData(), response);
            return;
        }

        Result result = Result.newFailure();
        if (!isCardExists(busCard, isSyncDone, result)) {// 未开卡不用校验是否激活
            setupResponse(BusExportConstants.ResultStatus.ERROR_CARD_NOT_FOUND, response);
            return;
        } else if (!result.isSuccess()) {
            setupResponse(BusExportConstants.ResultStatus.ERROR_QUERY_FAILED, response);
            return;
        }

        ResultBuilder builder = ResultBuilder.create(status.getCode(), status.getDesp());
        addResponseData(instanceId, builder, "instance_id", busCard.getCardAid());

        // The reported card_status can differ from the stored one: activate status 21 is reported
        // as 5, 22 and 23 as 6, and every other case reports the stored card status.
        if (busCard.getActivateStatus() == 21) {
            addResponseData(instanceId, builder, "card_status", 5);
            //卡被删除
        } else if (busCard.getActivateStatus() == 22
                || busCard.getActivateStatus() == 23) {
            addResponseData(instanceId, builder, "card_status", 6);
            // 正常状态
        } else {
            addResponseData(instanceId, builder, "card_status", busCard.getCardStatus());
        }

        if (busCard.getCardStatus() == 1) {
            if ((cardInfoType & 0x10) != 0) {
                addResponseData(instanceId, builder, "default_card", busCard.isDefaultCard());
            }
            // Number and balance are read live from the SE. When the reply parses, the in-memory
            // card and the stored row are updated, and the values reported below are the fresh
            // ones. When the query fails, the previously stored values are reported.
            if ((cardInfoType & 1) != 0
                    || (cardInfoType & 2) != 0) {
                // The reply is first read as a CardQueryResult to see whether it succeeded; only
                // then is the entity parsed with SnbResultParser and attached.
                String json = SnowballApiProxy.getInstance().cardQuery(busCard.getCardAid(), "card_number", "balance");
                CardQueryResult cardQuery = new Gson().fromJson(json, CardQueryResult.class);
                if (cardQuery != null && cardQuery.isSuccess()) {
                    cardQuery.cardEntity = SnbResultParser.parseSnbObject(json, CardQueryEntity.class);
                }
                if (cardQuery != null && cardQuery.cardEntity != null) {
                    final CardQueryEntity card = cardQuery.cardEntity;
                    // 更新数据库
                    busCard.setCardNumber(card.getCard_number());
                    busCard.setCardBalance(card.getBalance());
                    busCard.setValidity(card.getValidity());
                    busCard.setLogicCardNo(card.getLogicCardNo());

                    // Sized for the three columns written: the encoded card number, the balance
                    // and ext_data.
                    ContentValues values = new ContentValues(3);
                    values.put("card_number", CardNumberUtils.encode(busCard.getCardNumber()));
                    values.put("card_balance", busCard.getCardBalance());
                    values.put("ext_data", busCard.getExtData());

                    BaseCardItemStore cardItemStore = new BaseCardItemStore(MeizuPayApp.getInstance());
                    cardItemStore.updateCardByAid(busCard.getCardAid(), values);
                }
                if ((cardInfoType & 2) != 0) {
                    addResponseData(instanceId, builder, "balance", busCard.getCardBalance());
                }

                if ((cardInfoType & 1) != 0) {
                    addResponseData(instanceId, builder, "card_number", busCard.getCardNumber());

                    if (!TextUtils.isEmpty(busCard.getLogicCardNo())) {
                        addResponseData(instanceId, builder, "logical_card_number", busCard.getLogicCardNo());
                    }
                }
            }
            if ((cardInfoType & 4) != 0) {
                addResponseData(instanceId, builder, "validity", busCard.getValidity());
            }
            // Cards that support SP-app opening take their trades from the SE, normalized by
            // TradeDescHelper, with amount, status, time and type. Other cards read the local
            // trade table and also get type and status descriptions.
            if ((cardInfoType & 8) != 0) {
                JSONArray trades = new JSONArray();
                if (supportSpAppOpenCard(busCard.getCardAid())) {
                    String rawTrades = SnowballApiProxy.getInstance().transQuerySE(busCard.getCardAid());
                    // Starts empty so that a reply that cannot be parsed still yields an empty
                    // trade_list. getRecords may return null, which the next check covers.
                    List<TransQuerySeRecord> records = new ArrayList<>();
                    TransQuerySeRecordResp transQuerySeRecordResp = SnbResultParser.parseSnbObject(rawTrades, TransQuerySeRecordResp.class);
                    if (transQuerySeRecordResp != null) {
                        records = transQuerySeRecordResp.getRecords();
                        TradeDescHelper.normalize(records);
                    }
                    if (records != null) {
                        for (TransQuerySeRecord record : records) {
                            JSONObject object = new JSONObject();
                            try {
                                object.putOpt("transaction_amount", record.getTransaction_amount());
                                object.putOpt("transaction_status", record.getTransaction_status());
                                object.putOpt("transaction_time", record.getTransaction_time());
                                object.putOpt("transaction_type", record.getTransaction_type());
                                trades.put(object);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    addResponseData(instanceId, builder, "trade_list", trades);
                } else {
                    Iterator<TradeItem> iterator = new TradeDao(context).queryTrades("card_aid=?", new String[]{busCard.getCardAid()}).iterator();
                    while (iterator.hasNext()) {
                        TradeItem t = iterator.next();
                        Logger2.info(TAG, "getCardInfo trade " + t);
                        JSONObject object = new JSONObject();
                        try {
                            object.putOpt("transaction_amount", t.getTradeAmount());
                            object.putOpt("transaction_status", t.getTradeStatus());
                            object.putOpt("transaction_time", t.getTradeTime());
                            object.putOpt("transaction_type", t.getTradeType());
                            object.putOpt("transaction_type_desc", TradeDescHelper.getTypeDesc(context, t.getTradeType(), ""));
                            object.putOpt("transaction_status_desc", TradeDescHelper.getStatusDesc(context, t));
                            trades.put(object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                addResponseData(instanceId, builder, "trade_list", trades);
            }
        } else {
            // Card status other than 1: only the status and this message are returned, with no
            // detail fields.
            builder.setMessage("未成功开卡(未个人化)");
        }
        String res = builder.build();
        Logger2.info(TAG, "getCardInfo " + res);
        response.putString("result", res);
    }

    /**
     * Lists bus cards that are available and have shifting enabled, each as instance_id and
     * card_name. The caller's "user_id" must equal the uid of the current login, and a mismatch or
     * empty value gives a custom error text. When there are no bus cards at all, no card_list key
     * is added.
     */
    public void getShiftableBusCards(Context context, Bundle params, Bundle response) {
        String currentUserId = params.getString("user_id", null);
        if (TextUtils.isEmpty(currentUserId)) {
            setupResponse("user_id is null or empty", response);
            return;
        }
        FlymeEnviroment flymeEnviroment = FlymeEnviroment.getInstance();
        String userId = flymeEnviroment.getUid();
        if (TextUtils.isEmpty(userId)) {
            setupResponse(BusExportConstants.ResultStatus.ERROR_NOT_LOGIN, response);
            return;
        }
        if (!TextUtils.equals(currentUserId, userId)) {
            setupResponse("user may not be the same", response);
            return;
        }

        if (!checkCardsSync(context, response)) {
            return;
        }
        BusExportConstants.ResultStatus status = BusExportConstants.ResultStatus.OK;

        ResultBuilder result = ResultBuilder.create(status.getCode(), status.getDesp());

        List<BaseCardItem> cards = CardStore.getCardsByTypes(1);
        if (!CollectionUtils.isEmpty(cards)) {
            JSONArray cardList = new JSONArray();
            for (BaseCardItem card : cards) {
                if (card != null) {
                    BusCardItem busCard = (BusCardItem) card;
                    // Cards that fail either flag are skipped silently, so card_list can be an
                    // empty array while bus cards exist.
                    if (busCard.isAvailable() && busCard.isShiftEnable()) {
                        JSONObject object = new JSONObject();
                        try {
                            object.putOpt("instance_id", card.getCardAid());
                            object.putOpt("card_name", card.getCardName());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        cardList.put(object);
                    }
                }
                addResponseData(null, result, "card_list", cardList);
            }
        }
        String res = result.build();
        Logger2.info(TAG, "getShiftableBusCards " + res);
        response.putString("result", res);
    }

    /**
     * Issues a card for an order and waits up to 5 minutes for the outcome. It requires an order
     * number, passes the guards and checks that the order is not already completed locally. A
     * local card record and a pending trade record are stored before the SE command is sent. The
     * result comes from onOpenCardEvent through mIssueCardRet, and OK also triggers the
     * card-issued notification.
     */
    public void issueCard(Context context, Bundle arguments, Bundle response) {
        String aid = getInstanceId(arguments);
        Logger2.info(TAG, "issueCard...aid: " + aid);

        String orderNo = arguments.getString("order_no");
        int orderAmount = arguments.getInt("order_amount", 0);

        if (TextUtils.isEmpty(orderNo)) {
            setupResponse(BusExportConstants.ResultStatus.ERROR_ORDER_MISS, response);
            return;
        }

        if (!checkPreConditions(context, aid, response)) {
            return;
        }

        // Checked against the local trade table before syncing, so a retried order that already
        // completed is rejected without any server work.
        if (isTradeSuccess(context, aid, orderNo)) {
            setupResponse(BusExportConstants.ResultStatus.ERROR_TRADE_DUPLICATE, response);
            return;
        }

        if (!checkCardsSync(context, response)) {
            return;
        }

        GetAppListModel.App busApp = checkBusCardApp(aid, response);
        if (busApp == null) {
            return;
        }

        if (hasShiftBusCard(aid)) {
            setupResponse(BusExportConstants.ResultStatus.ERROR_EXIST_SHIFT_CARD, response);
            return;
        }

        BaseCardItem busCard = CardStore.getCardByAid(aid);
        BaseCardItemStore store = new BaseCardItemStore(context);
        // With no local record, a new BusCardItem is inserted before any command, so the
        // updateActivateStatus calls below find a stored row for this AID.
        if (busCard == null) {
            busCard = new BusCardItem(aid, 4, 0, "", 0, busApp);
            store.insert(busCard);
        } else {
            if (busCard.isBusy()) {
                Logger2.info(TAG, "issueCard busy: " + busCard);
                setupResponse(BusExportConstants.ResultStatus.ERROR_BUSY, response);
                return;
            }
            Result queryTradeResult = Result.newSuccess();
            checkOpenFailedCard(busCard, orderNo, queryTradeResult);
            if (!queryTradeResult.isSuccess()) {
                setupResponse((BusExportConstants.ResultStatus) queryTradeResult.getData(), response);
                return;
            }
        }

        // 开卡要先生成订单
        TradeDao tradeDao = new TradeDao(context);
        // The local trade number is generated from the current time. orderAmount defaults to 0
        // when the caller leaves it out.
        TradeItem tradeItem = new TradeItem(ActivityUtil.generateTradeNo(System.currentTimeMillis()), null, orderAmount, "3", orderNo, "10000001", aid);

        // The city code is set by the first matching AID rule, and AIDs that match no rule keep no
        // city code.
        if ("A0000006320101050113581058000000".equalsIgnoreCase(aid)) {
            tradeItem.setCityCode("szt");
        } else if (BusCardRules.isCqtAid(aid)) {
            tradeItem.setCityCode("cqt");
        } else if ("A0000003330101020063485750415905".equalsIgnoreCase(aid)) {
            tradeItem.setCityCode("sht");
        } else if (CardAids.isLntMOT2CityAid(aid)) {
            tradeItem.setCityCode("lnt");
        } else if (CardAids.isTft(aid)) {
            tradeItem.setCityCode("tft");
        }
        tradeItem.setSource(1);
        tradeDao.saveTrade(tradeItem, aid);

        // Registration must come before the SE command is sent, or a completion event posted
        // before the wait starts would not reach onOpenCardEvent. The preset means that an
        // unanswered 5-minute wait reports ERROR_TIMEOUT.
        registerEvents();
        mIssueCardRet = BusExportConstants.ResultStatus.ERROR_TIMEOUT;

        // A card that is already opened, not deleting, and without activate status 22 or 24 only
        // needs the open step through SeCommandDispatcher.open; activate status 2 means it is done
        // and reports ERROR_CARD_EXISTS_ALREADY. Every other card goes through the full issue
        // command built from the app's create command and AID.
        if (busCard.isCardOpened()
                && !busCard.isDeleting()
                && 22 != busCard.getActivateStatus()
                && 24 != busCard.getActivateStatus()) {
            if (busCard.getActivateStatus() == 2) {
                setupResponse(BusExportConstants.ResultStatus.ERROR_CARD_EXISTS_ALREADY, response);
                return;
            }
            store.updateActivateStatus(aid, -1, 0);
            SeCommandDispatcher.open(busCard.getCardAid(), orderNo, orderAmount, null, null);
        } else {
            store.updateActivateStatus(aid, 4, 0);
            // Example: for an AID that isSkipTopupOta accepts, needTopup is true even when
            // issuecard_not_need_topup is 0; for others it is true only when that flag equals 1.
            SeCommandDispatcher.issue(IssueCommandBuilder.getInstance().forCard(aid).setOrderNo(orderNo).setCreateCmd(busApp.createAmsdCmd).setCreateAid(busApp.createAmsdAid).setAmount(orderAmount).setNeedTopup(isSkipTopupOta(aid) ? true : busApp.issuecard_not_need_topup == 1));
        }

        // 300000 ms is 5 minutes.
        if (!lockAndWait(300000L, "issueCard()")) {
            mIssueCardRet = BusExportConstants.ResultStatus.ERROR_UNKNOWN;
        } else if (mDestroyed) {
            mIssueCardRet = BusExportConstants.ResultStatus.ERROR_USER_EXIT;
        }
        // Codes are compared, not instances, so any status that carries OK's code counts as
        // success.
        if (mIssueCardRet.getCode() == BusExportConstants.ResultStatus.OK.getCode()) {
            ActionDispatcher.getInstance().notifyCardIssued(busCard.getCardName());
        }

        setupResponse(mIssueCardRet, response);
    }

    /**
     * Tries to create the app's AMSD on the SE before issuing. Without both createAmsdCmd and
     * createAmsdAid, or when creation fails, the result stays ERROR_OPEN_ISSUE_FAILED. After a
     * successful creation, an existing local card gives ERROR_CARD_EXISTS_ALREADY and no card
     * gives OK.
     */
    public void preIssueCard(Context context, Bundle arguments, Bundle response) {
        String instanceId = getInstanceId(arguments);
        Logger2.info(TAG, "preIssueCard...aid: " + instanceId);

        if (!checkPreConditions(context, instanceId, response)) {
            return;
        }

        if (!checkCardsSync(context, response)) {
            return;
        }

        GetAppListModel.App busApp = checkBusCardApp(instanceId, response);
        if (busApp == null) {
            return;
        }

        BusExportConstants.ResultStatus status = BusExportConstants.ResultStatus.ERROR_OPEN_ISSUE_FAILED;
        if (!TextUtils.isEmpty(busApp.createAmsdCmd) && !TextUtils.isEmpty(busApp.createAmsdAid)) {
            String json = SEManager.createAmsd(busApp.createAmsdCmd, busApp.createAmsdAid);
            SnbResultModel result = new Gson().fromJson(json, SnbResultModel.class);
            if (result != null && result.isSuccess()) {
                BaseCardItem busCard = CardStore.getCardByAid(instanceId);
                if (busCard != null) {
                    status = BusExportConstants.ResultStatus.ERROR_CARD_EXISTS_ALREADY;
                } else {
                    status = BusExportConstants.ResultStatus.OK;
                }
            }
        }
        setupResponse(status, response);
    }

    /**
     * Tops up an opened card and waits up to 2 minutes. Guards match checkRechargeServiceStatus,
     * and after them an order already completed locally is rejected as a duplicate; unlike
     * issueCard, that check comes after the card checks. The job callback posts a RechargeEvent,
     * and onRechargeEvent turns it into mRechargeRet and releases the wait.
     */
    public void recharge(Context context, Bundle arguments, Bundle response) {
        String instanceId = getInstanceId(arguments);
        Logger2.info(TAG, "recharge...aid: " + instanceId);

        String orderNo = arguments.getString("order_no");
        int orderAmount = arguments.getInt("order_amount", 0);

        if (TextUtils.isEmpty(orderNo)) {
            setupResponse(BusExportConstants.ResultStatus.ERROR_ORDER_MISS, response);
            return;
        }

        if (!checkPreConditions(context, instanceId, response)) {
            return;
        }
        boolean isSyncDone = SyncStateStore.isCardSynced(context);

        if (!checkCardsSync(context, response)) {
            return;
        }

        GetAppListModel.App busApp = checkBusCardApp(instanceId, response);
        if (busApp == null) {
            return;
        }

        BaseCardItem busCard = CardStore.getCardByAid(instanceId);
        if (busCard == null) {
            setupResponse(BusExportConstants.ResultStatus.ERROR_CARD_NOT_FOUND, response);
            return;
        }

        Result result = Result.newFailure();
        if (busCard.isBusy()) {
            Logger2.info(TAG, "recharge busy: " + busCard);
            setupResponse(BusExportConstants.ResultStatus.ERROR_BUSY, response);
            return;
        }

        Result queryTradeResult = Result.newSuccess();
        checkOpenFailedCard(busCard, null, queryTradeResult);
        if (!queryTradeResult.isSuccess()) {
            setupResponse((BusExportConstants.ResultStatus) queryTradeResult.getData(), response);
            return;
        }

        if (!isCardAvailable(busCard, isSyncDone, result)) {
            setupResponse(BusExportConstants.ResultStatus.ERROR_CARD_NOT_ACTIVATED, response);
            return;
        } else if (!result.isSuccess()) {
            setupResponse(BusExportConstants.ResultStatus.ERROR_QUERY_FAILED, response);
            return;
        }

        if (busCard.getCardStatus() != 1) {
            setupResponse(BusExportConstants.ResultStatus.ERROR_CARD_NOT_OPENED, response);
            return;
        }

        if (isTradeSuccess(context, instanceId, orderNo)) {
            setupResponse(BusExportConstants.ResultStatus.ERROR_TRADE_DUPLICATE, response);
            return;
        }

        // Registration comes before the job is queued so that the callback's RechargeEvent reaches
        // onRechargeEvent; mRechargeRet stays ERROR_TIMEOUT when no final event arrives within
        // 120000 ms.
        registerEvents();
        mRechargeRet = BusExportConstants.ResultStatus.ERROR_TIMEOUT;
        CardTopupJob job = CardTopupJob.newOnlyCardTopupJob(instanceId, orderNo, null, null, new JobCallback<SnbResultModel>() {
            @Override
            public void onResponse(SnbResultModel o) {
                if (o != null && o.isSuccess()) {
                    AppLogger.forTag(TAG).log("Topup success: " + o.getData());
                    RechargeEvent.post(RechargeEvent.RECHARGE_SUCCESS());
                } else {
                    AppLogger.forTag(TAG).log("Topup fail.");
                    RechargeEvent.post(RechargeEvent.RECHARGE_FAILED(o));
                }
            }
        }).setOrderAmount(orderAmount);
        SeJobManager.getInstance().addJob(job);

        if (!lockAndWait(120000L, "recharge()")) {
            mRechargeRet = BusExportConstants.ResultStatus.ERROR_UNKNOWN;
        } else if (mDestroyed) {
            mRechargeRet = BusExportConstants.ResultStatus.ERROR_USER_EXIT;
        }
        setupResponse(mRechargeRet, response);
    }

    /**
     * Queues a skin update and waits up to 15 s. The one-element array lets the anonymous callback
     * hand its status back: a non-null CardSkinInfo gives OK and null gives ERROR_SERVER_ERROR.
     */
    private BusExportConstants.ResultStatus updateCardSkin(String instanceId, String cardNumber) {
        final BusExportConstants.ResultStatus[] status = {BusExportConstants.ResultStatus.ERROR_TIMEOUT};
        JobManager.getInstance().addJob(new UpdateCardSkinJob(instanceId, cardNumber, new JobCallback<CardSkinInfo>() {
            @Override
            public void onResponse(CardSkinInfo response) {
                if (response != null) {
                    status[0] = BusExportConstants.ResultStatus.OK;
                } else {
                    status[0] = BusExportConstants.ResultStatus.ERROR_SERVER_ERROR;
                }
                releaseLock();
            }
        }));
        if (!lockAndWait(15 * 1000, "updateCardSkin")) {
            status[0] = BusExportConstants.ResultStatus.ERROR_UNKNOWN;
        } else if (mDestroyed) {
            status[0] = BusExportConstants.ResultStatus.ERROR_USER_EXIT;
        }
        return status[0];
    }

    /**
     * Queues an SE expiry-date update for the order and waits up to 6 * 60 * 1000 = 360000 ms.
     * Only a successful SnbResultModel gives OK, while a null or failed result gives
     * ERROR_SERVER_ERROR.
     */
    private BusExportConstants.ResultStatus updateCardExpiryDate(String instanceId, String orderNo) {
        final BusExportConstants.ResultStatus[] status = {BusExportConstants.ResultStatus.ERROR_TIMEOUT};
        SeJobManager.getInstance().addJob(new UpdateBusCardExpiryDateJob(instanceId, orderNo, new JobCallback<SnbResultModel>() {
            @Override
            public void onResponse(SnbResultModel response) {
                if (response != null && response.isSuccess()) {
                    status[0] = BusExportConstants.ResultStatus.OK;
                } else {
                    status[0] = BusExportConstants.ResultStatus.ERROR_SERVER_ERROR;
                }
                releaseLock();
            }
        }));
        if (!lockAndWait(6 * 60 * 1000, "updateCardExpiryDate")) {
            status[0] = BusExportConstants.ResultStatus.ERROR_UNKNOWN;
        } else if (mDestroyed) {
            status[0] = BusExportConstants.ResultStatus.ERROR_USER_EXIT;
        }
        return status[0];
    }

    /**
     * Updates a card's skin or expiry according to "update_type": "1" uses the card number, "2"
     * uses the order number, and any other value, the default "" included, gives
     * ERROR_PARAM_ERROR. Both "order_no" and "card_number" are required whichever type is asked
     * for.
     */
    public void updateCard(Context context, Bundle arguments, Bundle response) {
        String instanceId = getInstanceId(arguments);
        Logger2.info(TAG, "updateCard...aid: " + instanceId);

        String orderNo = arguments.getString("order_no");
        String cardNumber = arguments.getString("card_number");

        if (TextUtils.isEmpty(orderNo) || TextUtils.isEmpty(cardNumber)) {
            setupResponse(BusExportConstants.ResultStatus.ERROR_PARAM_ERROR, response);
            return;
        }

        if (!checkPreConditions(context, instanceId, response)) {
            return;
        }

        // A locally completed trade with this order number is rejected before sync, the same way
        // issueCard does it.
        if (isTradeSuccess(context, instanceId, orderNo)) {
            setupResponse(BusExportConstants.ResultStatus.ERROR_TRADE_DUPLICATE, response);
            return;
        }

        if (!checkCardsSync(context, response)) {
            return;
        }

        GetAppListModel.App busApp = checkBusCardApp(instanceId, response);
        if (busApp == null) {
            return;
        }

        BaseCardItem busCard = CardStore.getCardByAid(instanceId);
        if (busCard == null) {
            setupResponse(BusExportConstants.ResultStatus.ERROR_CARD_NOT_FOUND, response);
            return;
        }

        if (busCard.isBusy()) {
            Logger2.info(TAG, "updateCard busy: " + busCard);
            setupResponse(BusExportConstants.ResultStatus.ERROR_BUSY, response);
            return;
        }

        if (!busCard.isAvailable()) {
            setupResponse(BusExportConstants.ResultStatus.ERROR_CARD_NOT_ACTIVATED, response);
            return;
        }

        if (!busCard.isAvailable()) {
            setupResponse(BusExportConstants.ResultStatus.ERROR_CARD_NOT_ACTIVATED, response);
            return;
        }

        mUpdateCardRet = BusExportConstants.ResultStatus.ERROR_TIMEOUT;
        String updateType = arguments.getString("update_type", "");
        switch (updateType) {
            case "1":
                mUpdateCardRet = updateCardSkin(busCard.getCardAid(), cardNumber);
                break;
            case "2":
                mUpdateCardRet = updateCardExpiryDate(busCard.getCardAid(), orderNo);
                break;
            default:
                mUpdateCardRet = BusExportConstants.ResultStatus.ERROR_PARAM_ERROR;
                break;
        }
        setupResponse(mUpdateCardRet, response);
    }

    /**
     * 设置默认公交卡
     */
    public void setDefaultCard(Context context, Bundle params, Bundle response) {
        // Sets a card as the default and waits up to 2 minutes for the listener. A card already
        // stored locally skips the precondition and sync checks, so no network, NFC or login check
        // runs for it. Open-reconciliation, availability and card status 1 are checked for every
        // card.
        String instanceId = getInstanceId(params);
        Logger2.info(TAG, "setDefaultCard...aid: " + instanceId);

        BaseCardItem busCard = CardStore.getCardByAid(instanceId);
        // Read before any sync, so deleting-card handling in isCardAvailable runs only when sync
        // had already finished before this call.
        boolean isSyncDone = SyncStateStore.isCardSynced(context);

        if (busCard == null) {
            if (!checkPreConditions(context, instanceId, response)) {
                return;
            }

            if (!checkCardsSync(context, response)) {
                return;
            }
            busCard = CardStore.getCardByAid(instanceId);
            if (busCard == null) {
                setupResponse(BusExportConstants.ResultStatus.ERROR_CARD_NOT_FOUND, response);
                return;
            }
        }

        Result queryTradeResult = Result.newSuccess();
        checkOpenFailedCard(busCard, null, queryTradeResult);
        if (!queryTradeResult.isSuccess()) {
            setupResponse((BusExportConstants.ResultStatus) queryTradeResult.getData(), response);
            return;
        }

        Result result = Result.newFailure();
        if (!isCardAvailable(busCard, isSyncDone, result)) {
            setupResponse(BusExportConstants.ResultStatus.ERROR_CARD_NOT_ACTIVATED, response);
            return;
        } else if (!result.isSuccess()) {
            setupResponse(BusExportConstants.ResultStatus.ERROR_QUERY_FAILED, response);
            return;
        } else if (busCard.getCardStatus() != 1) {
            setupResponse(BusExportConstants.ResultStatus.ERROR_CARD_NOT_OPENED, response);
            return;
        }

        mSetDefaultCardRet = BusExportConstants.ResultStatus.ERROR_TIMEOUT;
        // The listener is added before setDefaultCard is called, so a callback that arrives at
        // once is not missed. It removes itself on its first callback and turns isSuccess into the
        // status before waking the waiter.
        DefaultCardManager.getInstance().addListener(new DefaultCardManager.DefaultCardListener() {
            @Override
            public void onDefaultCardSet(String aid, boolean isSuccess) {
                DefaultCardManager.getInstance().removeListener(this);
                mSetDefaultCardRet = isSuccess ? BusExportConstants.ResultStatus.OK : BusExportConstants.ResultStatus.ERROR_SET_DEFAULT_CARD_FAILED;
                releaseLock();
            }
        });
        DefaultCardManager.getInstance().setDefaultCard(busCard, null);

        if (!lockAndWait(120000L, "setDefaultCard()")) {
            mSetDefaultCardRet = BusExportConstants.ResultStatus.ERROR_UNKNOWN;
        } else if (mDestroyed) {
            mSetDefaultCardRet = BusExportConstants.ResultStatus.ERROR_USER_EXIT;
        }

        setupResponse(mSetDefaultCardRet, response);
    }

    /**
     * Looks up the local trade for this order number and AID. Trade status "0000", "1008" or
     * "1004" counts as completed; a missing trade or any other status gives false.
     */
    private boolean isTradeSuccess(Context context, String instanceId, String orderNo) {
        TradeDao tradeDao = new TradeDao(context);
        TradeItem tradeItem = tradeDao.find(orderNo, null, instanceId);
        return (tradeItem != null) && ("0000".equals(tradeItem.getTradeStatus())
                || "1008".equals(tradeItem.getTradeStatus())
                || "1004".equals(tradeItem.getTradeStatus()));
    }

    /**
     * Set only by onDestory and never cleared, so it ends the current wait and every later one on
     * this instance.
     */
    private boolean mDestroyed;
    /**
     * Handshake flag between releaseLock and lockAndWait, read and written only while holding
     * LOCK, and cleared each time a wait ends.
     */
    private boolean mLockReleased;
    /**
     * Written by onOpenCardEvent and read by issueCard after its wait, preset to ERROR_TIMEOUT
     * before each issue.
     */
    private BusExportConstants.ResultStatus mIssueCardRet;
    /**
     * Written by onRechargeEvent and read by recharge after its wait, preset to ERROR_TIMEOUT
     * before each top-up.
     */
    private BusExportConstants.ResultStatus mRechargeRet;
    private BusExportConstants.ResultStatus mUpdateCardRet;
    private BusExportConstants.ResultStatus mSetDefaultCardRet;
    /**
     * Static, so all instances share one monitor. A notifyAll meant for one instance also wakes
     * waiters of other instances, which recheck their own flags and go back to waiting until their
     * deadline.
     */
    private static final byte[] LOCK = new byte[0];
}

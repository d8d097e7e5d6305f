/*
 * Exposes car-key operations (add, delete, issue, default selection, status and info queries) as
 * blocking calls that each return a response string built by setupResponse from a ResultStatus.
 * Every call runs its guards in a fixed order, such as brand support, checkPreConditions, a wait
 * for card sync and an app-list lookup through checkCardApp, and returns the first non-empty error
 * string it gets. Long-running work goes to SeJobManager jobs, PageController, AuthManager,
 * DefaultCardManager or the event bus. The calling thread then parks in lockAndWait until a
 * callback, event or onDestory wakes LOCK, or the timeout expires. Results come back through
 * one-element arrays captured by callbacks or through the mIssueCardRet and mSetDefaultCardRet
 * fields, so these calls must run on a thread that may block.
 */
package com.meizu.mznfcpay.carkey.utils;

import android.content.Context;
import android.text.TextUtils;

import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.cardwallet.data.mzserverdata.DKVehicleOem;
import com.meizu.cardwallet.utils.CplcReader;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.buscard.job.se.SeJobManager;
import com.meizu.mznfcpay.carkey.job.BydNfcCarKeyDeleteJob;
import com.meizu.mznfcpay.carkey.job.BydNfcCarKeyOpenJob;
import com.meizu.mznfcpay.carkey.job.CarKeyDeleteJob;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.common.constant.CarKeyConstants.ResultStatus;
import com.meizu.mznfcpay.util.DeviceUtils;
import com.meizu.mznfcpay.common.util.CollectionUtils;
import com.meizu.mznfcpay.common.util.DebugFlags;
import com.meizu.mznfcpay.common.util.StringUtils;
import com.meizu.mznfcpay.common.util.ThreadUtils;
import com.meizu.mznfcpay.util.NetworkUtils;
import com.meizu.mznfcpay.common.util.NumberUtils;
import com.meizu.mznfcpay.db.CardDatabase;
import com.meizu.mznfcpay.event.CardOpenEvent;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.model.GetAppListModel;
import com.meizu.mznfcpay.network.MzDKServerAccess;
import com.meizu.mznfcpay.network.MzServerManager;
import com.meizu.mznfcpay.service.ICarKeyServiceCallback;
import com.meizu.mznfcpay.sync.CardSyncService;
import com.meizu.mznfcpay.sync.SyncStateStore;
import com.meizu.mznfcpay.account.AccountUtils;
import com.meizu.mznfcpay.db.CardStore;
import com.meizu.mznfcpay.util.FlymeEnviroment;
import com.meizu.mznfcpay.util.CardEventNotifier;
import com.meizu.mznfcpay.util.AuthManager;
import com.meizu.mznfcpay.util.DefaultCardManager;
import com.meizu.nfcpay.cardaid.CardAids;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.annotation.Keep;
import cache.AppListCache;
import response.ResultBuilder;
import com.meizu.mznfcpay.db.BaseCardItemStore;
import tracker.EventTracker;

import log.Logger2;

import eventbus.EventBusHelper;
import org.greenrobot.eventbus.Subscribe;

/**
 * Util to support car key export methods.
 *
 */
@Keep
public class CarKeyExportHelper {
    private static final String TAG = "CarKeyExportHelper";
    // Monitor the blocking calls wait on until a callback or event releases it.
    private static final byte[] LOCK = new byte[0];

    /**
     * Written by issueCard, which presets it to ERROR_TIMEOUT before waiting, and by
     * onOpenCardEvent when a terminal result code arrives; if no such event comes within the
     * five-minute wait, ERROR_TIMEOUT is what issueCard returns.
     */
    private ResultStatus mIssueCardRet;
    /**
     * Preset to ERROR_TIMEOUT by setDefaultCard and overwritten by the one-shot DefaultCardManager
     * listener; issueCard and setDefaultCard share this instance's wait, so their results are kept
     * in separate fields.
     */
    private ResultStatus mSetDefaultCardRet;
    private ICarKeyServiceCallback mCallback;
    /**
     * Once onDestory sets this it is never cleared, so every later lockAndWait on this instance
     * exits its loop at once and the caller maps the outcome to ERROR_USER_EXIT.
     */
    private boolean mDestroyed;
    /**
     * Set by releaseLock under LOCK and reset by lockAndWait in its finally block. A release that
     * happens before the waiter reaches wait(), for example a job callback that runs very quickly,
     * is still seen because the loop tests this flag first.
     */
    private boolean mLockReleased;

    /**
     * Returns null when CarKeyUtils.isReady(73, 2) already holds, and then nothing else happens;
     * otherwise it starts a card sync, polls on a helper thread and blocks here. It returns
     * ERROR_OPEN_ISSUE_FAILED if car keys are still not ready after the wait.
     */
    private String checkBydCarkeySync(Context context) {
        if (!CarKeyUtils.isReady(73, 2)) {
            CardSyncService.sync(context);

            // Polls every 500 ms for at most 60 s (120 polls). It releases the waiter early either
            // when car keys become ready or when SyncStateStore reports no sync in progress, so a
            // sync that has already ended without success does not hold the caller for the full
            // minute.
            new Thread() {
                @Override
                public void run() {
                    int timeout = 60 * 1000;
                    while (timeout > 0) {
                        ThreadUtils.sleep(500);
                        timeout -= 500;
                        if (CarKeyUtils.isReady(73, 2)) {
                            releaseLock();
                            break;
                        } else {
                            if (!SyncStateStore.isCardSyncing(MeizuPayApp.getAppContext())) {
                                releaseLock();
                                break;
                            }
                        }
                    }
                };
            }.start();

            // The outcome is read again below rather than taken from the wait, because a timeout,
            // an interrupt and a destroy all return here as well.
            lockAndWait(60 * 1000, "checkBydCarkeySync()");
            if (!CarKeyUtils.isReady(73, 2)) {
                return setupResponse(ResultStatus.ERROR_OPEN_ISSUE_FAILED).build();
            }
        }

        return null;
    }

    /**
     * ret is an out-parameter for callers that need both values. A failed server request sets
     * ret[0] to ERROR_BUSY, and a successful request with no enabled matching app sets
     * ERROR_NOT_SUPPORT; when an app is found, ret[0] is left untouched. Callers return ret[0]
     * whenever the returned app is null.
     */
    private GetAppListModel.App checkCardApp(String instanceId, String[] ret) {
        Logger2.debug(TAG, "checkCardApp..." + instanceId);

        // The Result starts as a failure, so unless getCardApp's server call marks it successful,
        // the lookup is reported as ERROR_BUSY.
        Result result = Result.newFailure();
        GetAppListModel.App app = getCardApp(instanceId, result);

        if (result.isSuccess()) {
            if (app == null) {
                ret[0] = setupResponse(ResultStatus.ERROR_NOT_SUPPORT).build();
            }
        } else {
            ret[0] = setupResponse(ResultStatus.ERROR_BUSY).build();
        }

        return app;
    }

    /**
     * Same wait pattern as checkBydCarkeySync, but the poller only watches
     * SyncStateStore.isCardSynced and has no early exit when syncing stops. A sync that fails
     * therefore keeps the caller waiting the full 60 s before ERROR_OPEN_ISSUE_FAILED is returned.
     */
    private String checkCardsSync(Context context) {
        if (!SyncStateStore.isCardSynced(context)) {
            CardSyncService.sync(context);

            new Thread() {
                @Override
                public void run() {
                    int timeout = 60 * 1000;
                    while (timeout > 0) {
                        ThreadUtils.sleep(500);
                        timeout -= 500;
                        if (SyncStateStore.isCardSynced(MeizuPayApp.getAppContext())) {
                            releaseLock();
                            break;
                        }
                    }
                };
            }.start();

            lockAndWait(60 * 1000, "checkCardsSync()");
            if (!SyncStateStore.isCardSynced(MeizuPayApp.getAppContext())) {
                return setupResponse(ResultStatus.ERROR_OPEN_ISSUE_FAILED).build();
            }
        }

        return null;
    }

    /**
     * The first failing check decides the error, so the order matters. For example, an empty
     * brandId on a device with no network reports CODE_ERROR_PARAMETER, not
     * ERROR_NETWORK_UNAVAILABLE. Returns null when every check passes.
     */
    private String checkPreConditions(Context context, String brandId, String carKeyType) {
        ResultStatus status = null;

        if (TextUtils.isEmpty(brandId)) {
            status = ResultStatus.CODE_ERROR_PARAMETER;
        } else if (!NetworkUtils.isAvailable(context)) {
            status = ResultStatus.ERROR_NETWORK_UNAVAILABLE;
        } else if (!DeviceUtils.isNfcEnabled(context)) {
            status = ResultStatus.ERROR_NFC_NOT_ENABLED;
        } else if (!AccountUtils.isLoggedIn()) {
            status = ResultStatus.ERROR_NOT_LOGIN;
        }

        if (status != null) {
            return setupResponse(status).build();
        }

        return null;
    }

    /**
     * Returns null (supported) at once when the debug skip flag is set. Otherwise it fetches the
     * OEM list over the network; a failed fetch is reported as ERROR_NETWORK_UNAVAILABLE and a
     * brand missing from every OEM's list as ERROR_NOT_SUPPORT.
     */
    private String checkSupportNfcDk(int brandId) {
        if (DebugFlags.skipNfcDkCheck) {
            return null;
        }

        // check OEM Config First
        Result result = new Result();
        MzDKServerAccess.fetchOems(result);

        if (!result.isSuccess()) {
            return setupResponse(ResultStatus.ERROR_NETWORK_UNAVAILABLE).build();
        }

        DKVehicleOem[] oems = (DKVehicleOem[]) result.getData();
        for (DKVehicleOem oem : oems) {
            DKVehicleOem.Brand[] brands  = oem.brandList;
            for (DKVehicleOem.Brand brand : brands) {
                // Server brand ids are hex strings while brandId here is the decimal int from the
                // request. A server value of "1A" parses to 26 and matches a request brandId of
                // "26"; the fallback of 0 is used when the string does not parse.
                if (NumberUtils.parseIntOrDefaultRadix(brand.brandId, 16, 0) == brandId) {
                    return null;
                }
            }
        }

        return setupResponse(ResultStatus.ERROR_NOT_SUPPORT).build();
    }

    /**
     * The cache is cleared before the request, so a failed call leaves it empty rather than stale;
     * on success it holds the fresh list. instanceId must be non-null because it is the receiver
     * of equals. The first enabled app with an equal instanceId wins, and disabled entries are
     * skipped.
     */
    private GetAppListModel.App getCardApp(String instanceId, Result result) {
        AppListCache.getInstance().setList(null);
        Logger2.debug(TAG, "getCardApp() from Server");

        GetAppListModel.App app = null;
        GetAppListModel model = MzServerManager.getAppList(null, result);
        if (model != null) {
            List<GetAppListModel.App> cardApps = model.getCardList();
            AppListCache.getInstance().setList(cardApps);

            if (cardApps != null) {
                for (GetAppListModel.App a : cardApps) {
                    if (a != null && instanceId.equals(a.instanceId)
                            && a.isEnabled()) {
                        app = a;
                        break;
                    }
                }
            }
        }

        return app;
    }

    /**
     * brandId is parsed as decimal with -1 as the fallback, so a missing or non-numeric brandId
     * reaches toInstanceId as -1; callers treat an empty return as ERROR_NOT_SUPPORT.
     */
    private String getInstanceId(String brandId) {
        int subType = NumberUtils.toInt(brandId, -1);
        return CarKeyUtils.toInstanceId(subType);
    }

    /**
     * The loop guards against spurious wakeups and against notifyAll calls meant for other
     * waiters, and it recomputes the remaining time from a fixed deadline. For example, with a
     * 60000 ms timeout and a wakeup at 20000 ms without release, it waits again for about 40000
     * ms. It returns false only when interrupted; an expired timeout still returns true, which is
     * why callers preset ERROR_TIMEOUT.
     */
    private boolean lockAndWait(long timeout, String log) {
        synchronized (LOCK) {
            try {
                Logger2.trace(log + " wait...");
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
                // Consuming the flag here means the next wait on this instance needs a fresh
                // release.
                mLockReleased = false;
            }
        }

        return true;
    }

    private void registerEvents() {
        if (!EventBusHelper.getInstance().isRegistered(this)) {
            EventBusHelper.getInstance().register(this);
        }
    }

    /**
     * The flag is set before notifyAll, inside the monitor, so a waiter that has not yet entered
     * wait() still sees the release when it tests the loop condition.
     */
    private void releaseLock() {
        synchronized (LOCK) {
            try {
                mLockReleased = true;
                LOCK.notifyAll();
            }  catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static and reads no instance state; a null status is mapped to ERROR_UNKNOWN so a response
     * is always built from a code and a description.
     */
    public static ResultBuilder setupResponse(ResultStatus status) {
        if (status == null) {
            status = ResultStatus.ERROR_UNKNOWN;
            Logger2.info(TAG, "setupResponse() status is null!!!!!");
        }

        return ResultBuilder.create(status.getCode(), status.getDesp());
    }

    /**
     * Guarded by isRegistered, so both onOpenCardEvent and onDestory can call it without
     * double-unregistering.
     */
    private void unregister() {
        if (EventBusHelper.getInstance().isRegistered(this)) {
            EventBusHelper.getInstance().unregister(this);
        }
    }

    private boolean verifySign(Map<String, String> extras) {
        // Signature is not checked; every request is accepted.
        return true;
    }

    /**
     * Sync card first, if not synced.
     */
    public String addCarkey(final Context context, Map<String, String> extras) {
        // Guards run in this order: brand support, preconditions, car-key sync, NFC DK support
        // from the server, request sign, then SE memory. Only after all of them pass is a
        // BydNfcCarKeyOpenJob queued, and the caller blocks for up to five minutes for its
        // callback.
        Logger2.info(TAG, "addCarkey: ");

        String brandId = extras.get("brandId");
        String carKeyType = extras.get("carKeyType");
        // A missing or non-numeric brandId becomes -1, and CarKeyUtils.isSupported decides what
        // that means before any other check runs.
        int subType = NumberUtils.toInt(brandId, -1);

        if (!CarKeyUtils.isSupported(subType)) {
            return setupResponse(ResultStatus.ERROR_NOT_SUPPORT).build();
        }

        // check pre-conditions
        String response = checkPreConditions(context, brandId, carKeyType);
        if (!TextUtils.isEmpty(response)) {
            return response;
        }

        // check if car key synced
        response = checkBydCarkeySync(context);
        if (!TextUtils.isEmpty(response)) {
            return response;
        }

        // check if support NfcDk
        response = checkSupportNfcDk(subType);
        if (!TextUtils.isEmpty(response)) {
            return response;
        }

        // verify request sign
        if (!verifySign(extras)) {
            return setupResponse(ResultStatus.CODE_ERROR_PARAMETER).build();
        }

        if (!AuthManager.getInstance().hasMemoryFor(53, subType)) {
            return setupResponse(ResultStatus.ERROR_NO_SE_MEMORY).build();
        }

        // Single-element array so the anonymous callback can hand its status back to this frame,
        // since captured locals must be effectively final.
        final ResultStatus[] results = { ResultStatus.SUCCESS };
        BydNfcCarKeyOpenJob job = new BydNfcCarKeyOpenJob(subType, extras, new JobCallback<SnbResultModel>() {

            @Override
            public void onResponse(SnbResultModel result) {
                if (result == null || !result.isSuccess()) {
                    if (result != null) {
                        // The server result code is compared as the decimal string of
                        // ERROR_CARD_PERSON_FAILED's code. Any other failure code, or a null
                        // result, is reported as ERROR_CARD_ISSUE_FAILED.
                        if (String.valueOf(ResultStatus.ERROR_CARD_PERSON_FAILED.getCode()).equals(result.resultCode)) {
                            results[0] = ResultStatus.ERROR_CARD_PERSON_FAILED;
                        } else {
                            results[0] = ResultStatus.ERROR_CARD_ISSUE_FAILED;
                        }
                    } else {
                        results[0] = ResultStatus.ERROR_CARD_ISSUE_FAILED;
                    }
                } else {
                    results[0] = ResultStatus.SUCCESS;
                }

                releaseLock();
            }
        });
        SeJobManager.getInstance().addJob(job);

        // Preset so that a wait ending on its timeout, which lockAndWait also reports as true,
        // returns ERROR_TIMEOUT; a completing callback overwrites it.
        results[0] = ResultStatus.ERROR_TIMEOUT;

        // An interrupt yields ERROR_UNKNOWN, and a destroy overrides whatever the callback wrote
        // with ERROR_USER_EXIT.
        if (!lockAndWait(5 * 60 * 1000, "addCarkey")) {
            results[0] = ResultStatus.ERROR_UNKNOWN;
        } else {
            if (mDestroyed) {
                results[0] = ResultStatus.ERROR_USER_EXIT;
            }
        }

        return setupResponse(results[0]).build();
    }

    /**
     * Sync card first, if not synced.
     */
    public String deleteCard(final Context context, Map<String, String> extras) {
        // A card already stored locally skips both the precondition checks and the sync, so it can
        // be deleted without network or login checks here. Only when the card is missing are the
        // preconditions checked and a card sync awaited, and the store is then read a second time.
        String brandId = extras.get("brandId");
        String carKeyType = extras.get("carKeyType");
        final String instanceId = getInstanceId(brandId);
        Logger2.info(TAG, "deleteCard...aid: " + instanceId);

        if (TextUtils.isEmpty(instanceId)) {
            return setupResponse(ResultStatus.ERROR_NOT_SUPPORT).build();
        }

        CarKeyItem card = (CarKeyItem) CardStore.getCardByAid(instanceId);
        String response;

        if (card == null) {
            response = checkPreConditions(context, brandId, carKeyType);
            if (!TextUtils.isEmpty(response)) {
                return response;
            }

            response = checkCardsSync(context);
            if (!TextUtils.isEmpty(response)) {
                return response;
            }
        }

        card = (CarKeyItem) CardStore.getCardByAid(instanceId);

        if (card == null) {
            return setupResponse(ResultStatus.CODE_ERROR_NO_CARD).build();
        }

        // With this debug flag, SUCCESS is returned without queuing any delete job.
        if (DebugFlags.skipCardDelete) {
            return setupResponse(ResultStatus.SUCCESS).build();
        }

        final ResultStatus[] statuses = { ResultStatus.SUCCESS };
        // Read before the job is queued, so the success path acts on the card's default and
        // quick-pay roles as they were when the request arrived.
        final boolean defaultCard = card.isDefaultCard();
        final boolean quickPayCard = card.isQuickPayCard();

        CarKeyDeleteJob job = new CarKeyDeleteJob(card.getSubType(), card.getCarKeyType(),
                card.getCardAid(), "app", extras, new JobCallback<SnbResultModel>() {

            @Override
            public void onResponse(SnbResultModel result) {
                if (result != null && result.isSuccess()) {
                    Logger2.info(TAG, "deleteCard " + instanceId + " success");
                    statuses[0] = ResultStatus.SUCCESS;

                    // After a successful delete, a card that was the default triggers a
                    // default-card reset, and a quick-pay card triggers a quick-pay change
                    // notification.
                    if (defaultCard) {
                        DefaultCardManager.getInstance().resetDefaultCard();
                    }

                    if (quickPayCard) {
                        CardEventNotifier.notifyQuickPayCardChanged();
                    }
                } else {
                    Logger2.info(TAG, "deleteCard " + instanceId + " failure");
                    statuses[0] = ResultStatus.ERROR_CARD_DELETE_FAILED;
                    if (result != null && !TextUtils.isEmpty(result.getResultMsg())) {
                        // A non-empty server message becomes the description of the returned
                        // status, so the caller sees the server's reason instead of the generic
                        // text.
                        statuses[0].setDesp(result.getResultMsg());
                    }
                }

                releaseLock();
            }
        }).from("Export");
        SeJobManager.getInstance().addJob(job);

        statuses[0] = ResultStatus.ERROR_TIMEOUT;

        // The delete waits at most 60 s, much less than the five minutes used for issuing.
        if (!lockAndWait(60 * 1000, "deleteCard()")) {
            statuses[0] = ResultStatus.ERROR_UNKNOWN;
        } else {
            if (mDestroyed) {
                statuses[0] = ResultStatus.ERROR_USER_EXIT;
            }
        }

        return setupResponse(statuses[0]).build();
    }

    public String deleteCardNfcDk(Context context, Map<String, String> extras) {
        int subType = NumberUtils.toInt(extras.get("brandId"), -1);

        if (CarKeyUtils.isSupported(subType)) {
            if (!verifySign(extras)) {
                return setupResponse(ResultStatus.CODE_ERROR_PARAMETER).build();
            }
        }

        return setupResponse(ResultStatus.ERROR_UNKNOWN).build();
    }

    /**
     * Sync card first, if not synced.
     */
    public String deleteCarkey(final Context context, Map<String, String> extras) {
        // Unlike deleteCard, brand support and the sign check run before anything else, and the
        // card is found by instance id together with the request's keyId, so one of several keys
        // for the same brand can be chosen. Preconditions and the car-key readiness wait (not the
        // general card sync) run only when the key is not found locally.
        Logger2.info(TAG, "deleteCarkey: ");

        String brandId = extras.get("brandId");
        int subType = NumberUtils.toInt(brandId, -1);

        if (!CarKeyUtils.isSupported(subType)) {
            return setupResponse(ResultStatus.ERROR_NOT_SUPPORT).build();
        }

        // verify request sign
        if (!verifySign(extras)) {
            return setupResponse(ResultStatus.CODE_ERROR_PARAMETER).build();
        }

        String carKeyType = extras.get("carKeyType");
        final String instanceId = getInstanceId(brandId);
        Logger2.info(TAG, "deleteCarkey aid: " + instanceId);

        if (TextUtils.isEmpty(instanceId)) {
            return setupResponse(ResultStatus.ERROR_NOT_SUPPORT).build();
        }

        CarKeyItem card;
        String keyId = extras.get("keyId");
        card = CarKeyUtils.findCarKeyItem(instanceId, keyId);
        String response;

        if (card == null) {
            response = checkPreConditions(context, brandId, carKeyType);
            if (!TextUtils.isEmpty(response)) {
                return response;
            }

            response = checkBydCarkeySync(context);
            if (!TextUtils.isEmpty(response)) {
                return response;
            }
        }

        card = CarKeyUtils.findCarKeyItem(instanceId, keyId);

        if (card == null) {
            return setupResponse(ResultStatus.CODE_ERROR_NO_CARD).build();
        }

        final ResultStatus[] statuses = { ResultStatus.SUCCESS };
        final boolean defaultCard = card.isDefaultCard();
        final boolean quickPayCard = card.isQuickPayCard();

        // Same completion handling as deleteCard, but through a BYD delete job that carries the
        // key id and the literal role "OWNER".
        BydNfcCarKeyDeleteJob job = new BydNfcCarKeyDeleteJob(card.getBrandId(), card.getCardAid(),
                card.getCarKeyId(), "OWNER", extras, result -> {
            if (result != null && result.isSuccess()) {
                Logger2.info(TAG, "deleteCarkey " + instanceId + " success");
                statuses[0] = ResultStatus.SUCCESS;

                if (defaultCard) {
                    DefaultCardManager.getInstance().resetDefaultCard();
                }

                if (quickPayCard) {
                    CardEventNotifier.notifyQuickPayCardChanged();
                }
            } else {
                Logger2.info(TAG, "deleteCarkey " + instanceId + " failure");
                statuses[0] = ResultStatus.ERROR_CARD_DELETE_FAILED;
                if (result != null && !TextUtils.isEmpty(result.getResultMsg())) {
                    statuses[0].setDesp(result.getResultMsg());
                }
            }

            releaseLock();
        });
        SeJobManager.getInstance().addJob(job);

        statuses[0] = ResultStatus.ERROR_TIMEOUT;

        if (!lockAndWait(60 * 1000, "deleteCarkey")) {
            statuses[0] = ResultStatus.ERROR_UNKNOWN;
        } else {
            if (mDestroyed) {
                statuses[0] = ResultStatus.ERROR_USER_EXIT;
            }
        }

        return setupResponse(statuses[0]).build();
    }

    /**
     * Preconditions are checked with the car-key type fixed to String.valueOf(2), whatever the
     * request holds. CODE_ERROR_NO_CARD is returned only when the brand has no keys at all; a
     * keyId that matches none of them yields SUCCESS with an empty data array.
     */
    public String getCarKeyInfo(Context context, Map<String, String> extras) {
        Logger2.info(TAG, "getCarKeyInfo: ");

        String brandId = extras.get("brandId");
        String keyId = extras.get("keyId");
        int subType = NumberUtils.toInt(brandId, -1);

        String response = checkPreConditions(context, brandId, String.valueOf(2));
        if (!TextUtils.isEmpty(response)) {
            return response;
        }

        List<CarKeyItem> carKeys = CarKeyUtils.getCarKeys(subType, false);

        if (CollectionUtils.isEmpty(carKeys)) {
            return setupResponse(ResultStatus.CODE_ERROR_NO_CARD).build();
        }

        try {
            JSONArray array = new JSONArray();
            for (CarKeyItem item : carKeys) {
                // An empty or missing keyId selects every key of the brand; otherwise only keys
                // whose id equals it are included.
                if (TextUtils.isEmpty(keyId) || TextUtils.equals(keyId, item.getCarKeyId())) {
                    JSONObject data = new JSONObject();
                    data.put("brandId", item.getBrandId());
                    data.put("keyId", item.getCarKeyId());
                    data.put("name", item.getCardName());
                    data.put("vin", item.getVehicleIdentifier());
                    data.put("model", item.getCarModel());
                    // The default flag is sent as 1 or 0, not as a JSON boolean.
                    data.put("defaultCard", item.isDefaultCard() ? 1 : 0);
                    array.put(data);
                }
            }

            return setupResponse(ResultStatus.SUCCESS).put("data", array).build();
        } catch (JSONException e) {
            Logger2.info(TAG, "getCarKeyInfo failed: " + e.getMessage());
            return setupResponse(ResultStatus.ERROR_UNKNOWN).build();
        }
    }

    /**
     * Unlike deleteCard, preconditions always run first here, and the card sync runs only when the
     * card is not stored locally. The whole card object is placed under "card", so the response
     * shape depends on how ResultBuilder serializes it.
     */
    public String getCardInfo(Context context, Map<String, String> extras) {
        String brandId = extras.get("brandId");
        String carKeyType = extras.get("carKeyType");

        String response = checkPreConditions(context, brandId, carKeyType);
        if (!TextUtils.isEmpty(response)) {
            return response;
        }

        String instanceId = getInstanceId(brandId);
        Logger2.info(TAG, "getCardInfo... aid: " + instanceId);

        if (TextUtils.isEmpty(instanceId)) {
            return setupResponse(ResultStatus.ERROR_NOT_SUPPORT).build();
        }

        CarKeyItem card = (CarKeyItem) CardStore.getCardByAid(instanceId);

        if (card == null) {
            response = checkCardsSync(context);
            if (!TextUtils.isEmpty(response)) {
                return response;
            }
        }

        card = (CarKeyItem) CardStore.getCardByAid(instanceId);

        if (card == null) {
            return setupResponse(ResultStatus.CODE_ERROR_NO_CARD).build();
        }

        return setupResponse(ResultStatus.SUCCESS).put("card", card).build();
    }

    /**
     * No preconditions apply, so this works offline. An empty CPLC changes only the status to
     * ERROR_GET_CPLC; the cplc field and the fixed walletVersionCode are still put into the
     * response.
     */
    public String getCplc(Context context, Map<String, String> extras) {
        Logger2.info(TAG, "getCplc...");

        ResultStatus status = ResultStatus.SUCCESS;
        String cplc = CplcReader.readCplc(context);

        if (TextUtils.isEmpty(cplc)) {
            status = ResultStatus.ERROR_GET_CPLC;
        }
        return setupResponse(status).put("cplc", cplc).put("walletVersionCode", 12002002).build();
    }

    /**
     * The card sync always runs here, even when the card is stored locally, and it precedes the
     * app-list lookup. Errors surface in this order: unsupported brand, preconditions, sync, app
     * lookup, missing card, busy card.
     */
    public String getDeleteServiceStatus(Context context, Map<String, String> extras) {
        String brandId = extras.get("brandId");
        String carKeyType = extras.get("carKeyType");
        String instanceId = getInstanceId(brandId);
        Logger2.info(TAG, "getDeleteServiceStatus... aid: " + instanceId);

        if (TextUtils.isEmpty(instanceId)) {
            return setupResponse(ResultStatus.ERROR_NOT_SUPPORT).build();
        }

        String response = checkPreConditions(context, brandId, carKeyType);
        if (!TextUtils.isEmpty(response)) {
            return response;
        }

        response = checkCardsSync(context);
        if (!TextUtils.isEmpty(response)) {
            return response;
        }

        String[] ret = new String[1];
        GetAppListModel.App app = checkCardApp(instanceId, ret);
        if (app == null) {
            return ret[0];
        }

        CarKeyItem card = (CarKeyItem) CardStore.getCardByAid(instanceId);
        if (card == null) {
            return setupResponse(ResultStatus.CODE_ERROR_NO_CARD).build();
        }

        if (card.isBusy()) {
            Logger2.info(TAG, "getIssueCardServiceStatus busy: " + card);
            return setupResponse(ResultStatus.ERROR_BUSY).build();
        }

        return setupResponse(ResultStatus.ERROR_BUSY).build();
    }

    /**
     * An existing card that is not busy and is available returns SUCCESS at once. Otherwise the
     * answer rests on SE memory: if AuthManager already reports enough memory, SUCCESS is returned
     * without waiting; if not, a memory query runs and the call waits up to 15 s.
     */
    public String getIssueCardServiceStatus(Context context, Map<String, String> extras) {
        String brandId = extras.get("brandId");
        String carKeyType = extras.get("carKeyType");
        String instanceId = getInstanceId(brandId);
        Logger2.info(TAG, "getIssueCardServiceStatus... aid: " + instanceId);

        if (TextUtils.isEmpty(instanceId)) {
            return setupResponse(ResultStatus.ERROR_NOT_SUPPORT).build();
        }

        String response = checkPreConditions(context, brandId, carKeyType);
        if (!TextUtils.isEmpty(response)) {
            return response;
        }

        response = checkCardsSync(context);
        if (!TextUtils.isEmpty(response)) {
            return response;
        }

        String[] ret = new String[1];
        GetAppListModel.App app = checkCardApp(instanceId, ret);
        if (app == null) {
            return ret[0];
        }

        // Single-element array so the memory-query callback can write the status back to this
        // frame.
        final ResultStatus[] statuses = { ResultStatus.SUCCESS };
        CarKeyItem card = (CarKeyItem) CardStore.getCardByAid(instanceId);
        if (card != null) {
            if (card.isBusy()) {
                Logger2.info(TAG, "getIssueCardServiceStatus busy: " + card);
                return setupResponse(ResultStatus.ERROR_BUSY).build();
            }

            if (card.isAvailable()) {
                return setupResponse(statuses[0]).build();
            }
        }

        if (!AuthManager.getInstance().hasMemory(1)) {
            AuthManager.getInstance().queryMemory(1, new JobCallback<Integer>() {

                @Override
                public void onResponse(Integer result) {
                    // A null result means the query failed. Otherwise hasMemory is asked again
                    // instead of reading the returned Integer, so the answer comes from
                    // AuthManager's state after the query.
                    if (result == null) {
                        statuses[0] = ResultStatus.ERROR_QUERY_FAILED;
                    } else {
                        if (!AuthManager.getInstance().hasMemory(1)) {
                            statuses[0] = ResultStatus.ERROR_NO_SE_MEMORY;
                        } else {
                            statuses[0] = ResultStatus.SUCCESS;
                        }
                    }

                    Logger2.info(TAG, "getIssueCardServiceStatus " + String.valueOf(statuses[0]));
                    releaseLock();
                }
            });

            // Left as ERROR_TIMEOUT if the query callback does not arrive within 15 s.
            statuses[0] = ResultStatus.ERROR_TIMEOUT;

            if (!lockAndWait(15 * 1000, "getIssueCardServiceStatus()")) {
                statuses[0] = ResultStatus.ERROR_UNKNOWN;
            } else if (mDestroyed) {
                statuses[0] = ResultStatus.ERROR_USER_EXIT;
            }
        }

        Logger2.info(TAG, "getIssueCardServiceStatus ret: " + statuses[0]);
        return setupResponse(statuses[0]).build();
    }

    /**
     * Same guard chain as getDeleteServiceStatus, with one extra outcome: a card that is not
     * available returns CODE_ERROR_CARD_NOT_ACTIVE.
     */
    public String getUpdateServiceStatus(Context context, Map<String, String> extras) {
        String brandId = extras.get("brandId");
        String carKeyType = extras.get("carKeyType");
        String instanceId = getInstanceId(brandId);
        Logger2.info(TAG, "getUpdateServiceStatus... aid: " + instanceId);

        if (TextUtils.isEmpty(instanceId)) {
            return setupResponse(ResultStatus.ERROR_NOT_SUPPORT).build();
        }

        String response = checkPreConditions(context, brandId, carKeyType);
        if (!TextUtils.isEmpty(response)) {
            return response;
        }

        response = checkCardsSync(context);
        if (!TextUtils.isEmpty(response)) {
            return response;
        }

        String[] ret = new String[1];
        GetAppListModel.App app = checkCardApp(instanceId, ret);
        if (app == null) {
            return ret[0];
        }

        CarKeyItem card = (CarKeyItem) CardStore.getCardByAid(instanceId);
        if (card == null) {
            return setupResponse(ResultStatus.CODE_ERROR_NO_CARD).build();
        }

        if (card.isBusy()) {
            Logger2.info(TAG, "getIssueCardServiceStatus busy: " + card);
            return setupResponse(ResultStatus.ERROR_BUSY).build();
        }

        if (!card.isAvailable()) {
            return setupResponse(ResultStatus.CODE_ERROR_CARD_NOT_ACTIVE).build();
        }

        return setupResponse(ResultStatus.ERROR_BUSY).build();
    }

    /**
     * Runs the guard chain, creates or resets the local card record, then waits up to five minutes
     * for a CardOpenEvent. The result is taken only from mIssueCardRet, which onOpenCardEvent
     * writes.
     */
    public String issueCard(Context context, Map<String, String> extras) {
        String brandId = extras.get("brandId");
        String carKeyType = extras.get("carKeyType");
        String instanceId = getInstanceId(brandId);
        Logger2.info(TAG, "issueCard... aid: " + instanceId);

        if (TextUtils.isEmpty(instanceId)) {
            return setupResponse(ResultStatus.ERROR_NOT_SUPPORT).build();
        }

        String response = checkPreConditions(context, brandId, carKeyType);
        if (!TextUtils.isEmpty(response)) {
            return response;
        }

        response = checkCardsSync(context);
        if (!TextUtils.isEmpty(response)) {
            return response;
        }

        String error = null;
        String[] ret = new String[1];
        GetAppListModel.App app = checkCardApp(instanceId, ret);
        if (app == null) {
            error = ret[0];
            // Fallback for an absent ret[0], so the caller always receives a built response.
            if (error == null) {
                error = setupResponse(ResultStatus.ERROR_UNKNOWN).build();
            }

            Logger2.info(TAG, "issueCard error: " + error);
            return error;
        }

        CarKeyItem card = (CarKeyItem) CardStore.getCardByAid(instanceId);
        BaseCardItemStore store = new BaseCardItemStore(context);

        // A new record uses the instance id as both the card aid and the virtual card reference;
        // brandId and carKeyType are parsed with a fallback of 0. An existing card returns
        // ERROR_BUSY while busy and SUCCESS if already opened, and otherwise has its activate
        // status updated before the wait.
        if (card == null) {
            Logger2.info(TAG, "issueCard create card");

            card = new CarKeyItem(53);
            card.setCardAid(instanceId);
            card.setVirtualCardRefId(instanceId);
            card.setSubType(NumberUtils.toInt(brandId, 0));
            card.setCarKeyType(NumberUtils.toInt(carKeyType, 0));

            store.save(card);
        } else {
            if (card.isBusy()) {
                Logger2.info(TAG, "issueCard busy: " + card);
                return setupResponse(ResultStatus.ERROR_BUSY).build();
            }

            if (card.isCardOpened()) {
                Logger2.info(TAG, "issueCard CARD_EXISTS_ALREADY");
                return setupResponse(ResultStatus.SUCCESS).build();
            }

            store.updateActivateStatus(instanceId, 4, 0);
        }

        // prepare result
        registerEvents();
        mIssueCardRet = ResultStatus.ERROR_TIMEOUT;

        EventTracker.track(NumberUtils.toInt(brandId, 0), extras);

        if (!lockAndWait(5 * 60 * 1000, "issueCard()")) {
            mIssueCardRet = ResultStatus.ERROR_UNKNOWN;
        } else {
            if (mDestroyed) {
                mIssueCardRet = ResultStatus.ERROR_USER_EXIT;
            }
        }

        Logger2.info(TAG, "issueCard() ret: " + mIssueCardRet);

        return setupResponse(mIssueCardRet).build();
    }

    /**
     * Only NFC DK support is checked, with no brand-support, precondition or sync guards. The
     * status starts as ERROR_UNKNOWN rather than ERROR_TIMEOUT, so a callback that does not arrive
     * within two minutes is reported as ERROR_UNKNOWN.
     */
    public String issueCardNfcDk(Context context, Map<String, String> extras) {
        int subType = NumberUtils.toInt(extras.get("brandId"), -1);
        String response = checkSupportNfcDk(subType);
        if (!TextUtils.isEmpty(response)) {
            return response;
        }

        final ResultStatus[] statuses = { ResultStatus.ERROR_UNKNOWN };

        PageController.issueNfcDk(subType, result -> {
            if (result != null && result.isSuccess()) {
                statuses[0] = ResultStatus.SUCCESS;
            } else {
                statuses[0] = ResultStatus.ERROR_CARD_ISSUE_FAILED;
            }

            releaseLock();
        });

        if (!lockAndWait(2 * 60 * 1000, "issueCardNfcDk()")) {
            statuses[0] = ResultStatus.ERROR_UNKNOWN;
        } else {
            if (mDestroyed) {
                statuses[0] = ResultStatus.ERROR_USER_EXIT;
            }
        }

        return setupResponse(statuses[0]).build();
    }

    /**
     * Same guard chain as update: a busy card returns ERROR_BUSY, an available one ERROR_UNKNOWN
     * and any other one CODE_ERROR_CARD_NOT_ACTIVE.
     */
    public String notifyStatus(Context context, Map<String, String> extras) {
        String brandId = extras.get("brandId");
        String carKeyType = extras.get("carKeyType");
        String instanceId = getInstanceId(brandId);
        Logger2.info(TAG, "notifyStatus... aid: " + instanceId);

        if (TextUtils.isEmpty(instanceId)) {
            return setupResponse(ResultStatus.ERROR_NOT_SUPPORT).build();
        }

        String response = checkPreConditions(context, brandId, carKeyType);
        if (!TextUtils.isEmpty(response)) {
            return response;
        }

        response = checkCardsSync(context);
        if (!TextUtils.isEmpty(response)) {
            return response;
        }

        String[] ret = new String[1];
        GetAppListModel.App app = checkCardApp(instanceId, ret);
        if (app == null) {
            return ret[0];
        }

        CarKeyItem card = (CarKeyItem) CardStore.getCardByAid(instanceId);
        if (card == null) {
            return setupResponse(ResultStatus.CODE_ERROR_NO_CARD).build();
        }

        if (card.isBusy()) {
            Logger2.info(TAG, "notifyStatus busy: " + card);
            return setupResponse(ResultStatus.ERROR_BUSY).build();
        }

        if (card.isAvailable()) {
            return setupResponse(ResultStatus.ERROR_UNKNOWN).build();
        } else {
            return setupResponse(ResultStatus.CODE_ERROR_CARD_NOT_ACTIVE).build();
        }
    }

    /**
     * Wakes every waiter without setting mLockReleased; waiters leave their loop because they test
     * mDestroyed, and their callers then return ERROR_USER_EXIT. Because the flag is never
     * cleared, later blocking calls on this instance end at once.
     */
    public void onDestory() {
        unregister();

        mDestroyed = true;
        mCallback = null;
        synchronized (LOCK) {
            try {
                LOCK.notifyAll();
            }  catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Subscribe
    public void onOpenCardEvent(CardOpenEvent event) {
        // Only result codes 2 and -1 end issueCard's wait. Every other code returns before
        // releasing, so any other event leaves issueCard waiting and this subscriber registered.
        switch (event.resultCode) {
        case 2:
            mIssueCardRet = ResultStatus.ERROR_OPEN_ISSUE_FAILED;
            // A non-empty event message becomes the description of the failure status that
            // issueCard returns.
            if (!TextUtils.isEmpty(event.errMsg)) {
                if (StringUtils.isNotEmpty(event.errMsg)) {
                    mIssueCardRet.setDesp(event.errMsg);
                }
            }
            break;
        case -1:
            mIssueCardRet = ResultStatus.SUCCESS;
            break;
        default:
            return;
        }

        Logger2.info(TAG, "onOpenCardEvent() " + event.resultCode);

        // The lock is released first and the subscriber is removed after, so only the first
        // terminal event is handled; the next issueCard call registers again.
        releaseLock();
        unregister();
    }

    public void setCallback(ICarKeyServiceCallback callback) {
        mCallback = callback;
    }

    /**
     * Sync card first, if not synced.
     */
    public String setDefaultCard(Context context, Map<String, String> extras) {
        // BYD instance ids with a keyId are looked up per key, and all others by aid alone; the
        // same rule is applied again after the sync. Preconditions and sync run only when the card
        // is not stored locally. The card must be available and have card status 1, otherwise
        // CODE_ERROR_NO_CARD is returned.
        String brandId = extras.get("brandId");
        String carKeyType = extras.get("carKeyType");
        String instanceId = getInstanceId(brandId);
        Logger2.info(TAG, "setDefaultCard...aid: " + instanceId);

        if (TextUtils.isEmpty(instanceId)) {
            return setupResponse(ResultStatus.ERROR_NOT_SUPPORT).build();
        }

        BaseCardItem card;
        String keyId = extras.get("keyId");
        if (CardAids.isBydInstanceAid(instanceId) && !TextUtils.isEmpty(keyId)) {
            card = CarKeyUtils.findCarKeyItem(instanceId, keyId);
        } else {
            card = CardStore.getCardByAid(instanceId);
        }
        String response;

        if (card == null) {
            response = checkPreConditions(context, brandId, carKeyType);
            if (!TextUtils.isEmpty(response)) {
                return response;
            }

            response = checkCardsSync(context);
            if (!TextUtils.isEmpty(response)) {
                return response;
            }

            if (CardAids.isBydInstanceAid(instanceId) && !TextUtils.isEmpty(keyId)) {
                card = CarKeyUtils.findCarKeyItem(instanceId, keyId);
            } else {
                card = CardStore.getCardByAid(instanceId);
            }

            if (card == null) {
                return setupResponse(ResultStatus.CODE_ERROR_NO_CARD).build();
            }
        }

        if (!card.isAvailable()) {
            return setupResponse(ResultStatus.CODE_ERROR_NO_CARD).build();
        }

        if (card.getCardStatus() != 1) {
            return setupResponse(ResultStatus.CODE_ERROR_NO_CARD).build();
        }

        mSetDefaultCardRet = ResultStatus.ERROR_TIMEOUT;

        // The listener is added before setDefaultCardFromItem so a change reported during that
        // call is not missed. It removes itself on its first callback and does not compare
        // instanceId, so the first default-card change of any card completes this wait.
        DefaultCardManager.getInstance().addListener(new DefaultCardManager.CardChangeListener() {

            @Override
            public void onDefaultCardChanged(String instanceId, boolean result) {
                DefaultCardManager.getInstance().removeListener(this);

                mSetDefaultCardRet = result ? ResultStatus.SUCCESS : ResultStatus.ERROR_SET_DEFAULT_CARD_FAILED;

                releaseLock();
            }

        });
        DefaultCardManager.getInstance().setDefaultCardFromItem(card);

        // An interrupt yields ERROR_UNKNOWN, a destroy yields ERROR_USER_EXIT, and if no change
        // arrives within two minutes the ERROR_TIMEOUT preset is returned.
        if (!lockAndWait(2 * 60 * 1000, "setDefaultCard()")) {
            mSetDefaultCardRet = ResultStatus.ERROR_UNKNOWN;
        } else {
            if (mDestroyed) {
                mSetDefaultCardRet = ResultStatus.ERROR_USER_EXIT;
            }
        }

        return setupResponse(mSetDefaultCardRet).build();
    }

    /**
     * The guard chain matches notifyStatus: unsupported brand, preconditions, sync, app lookup,
     * missing card, then busy card. After that, an available card returns ERROR_UNKNOWN and any
     * other card CODE_ERROR_CARD_NOT_ACTIVE.
     */
    public String update(Context context, Map<String, String> extras) {
        String brandId = extras.get("brandId");
        String carKeyType = extras.get("carKeyType");
        String instanceId = getInstanceId(brandId);
        Logger2.info(TAG, "update... aid: " + instanceId);

        if (TextUtils.isEmpty(instanceId)) {
            return setupResponse(ResultStatus.ERROR_NOT_SUPPORT).build();
        }

        String response = checkPreConditions(context, brandId, carKeyType);
        if (!TextUtils.isEmpty(response)) {
            return response;
        }

        response = checkCardsSync(context);
        if (!TextUtils.isEmpty(response)) {
            return response;
        }

        String[] ret = new String[1];
        GetAppListModel.App app = checkCardApp(instanceId, ret);
        if (app == null) {
            return ret[0];
        }

        CarKeyItem card = (CarKeyItem) CardStore.getCardByAid(instanceId);
        if (card == null) {
            return setupResponse(ResultStatus.CODE_ERROR_NO_CARD).build();
        }

        if (card.isBusy()) {
            Logger2.info(TAG, "update busy: " + card);
            return setupResponse(ResultStatus.ERROR_BUSY).build();
        }

        if (card.isAvailable()) {
            return setupResponse(ResultStatus.ERROR_UNKNOWN).build();
        } else {
            return setupResponse(ResultStatus.CODE_ERROR_CARD_NOT_ACTIVE).build();
        }
    }
}

/*
 * Runs one background pass that brings the device's card data in line with remote services, then
 * stops the service. onCreate queues a SyncJob whose doInBackground calls runSync. That step
 * fetches the supported card app list, the Alipay transport deeplink and the opened bank cards,
 * and writes them to preferences and the card provider. It then tries to turn NFC on and, when the
 * bus card list changed or the secure element sync never succeeded, restores cards found there.
 * busCardApps, filled by syncBusCards, is read later by checkBusCardChanged and syncSeCards, so
 * that order matters.
 */
package com.meizu.mznfcpay.sync;

import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import androidx.core.util.Pair;
import android.text.TextUtils;

import com.birbit.android.jobqueue.Params;
import com.google.gson.reflect.TypeToken;
import com.meizu.cardwallet.buscard.BusConstants;
import com.meizu.cardwallet.buscard.SnowballApiProxy;
import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.cardwallet.buscard.snbutils.JsonUtil;
import com.meizu.cardwallet.buscard.utils.SnbResultParser;
import com.meizu.cardwallet.data.snbdata.CardQueryEntity;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.account.AuthTokenException;
import com.meizu.mznfcpay.account.AuthTokenProvider;
import com.meizu.mznfcpay.account.AuthTokenSource;
import com.meizu.mznfcpay.alipaycode.db.PayAccountDao;
import com.meizu.mznfcpay.alipaycode.db.PayAccountInfo;
import com.meizu.mznfcpay.alipaycode.model.AlibusDeeplinkModel;
import com.meizu.mznfcpay.bankcard.util.BankCardConverter;
import com.meizu.mznfcpay.bankcard.model.BankCardItem;
import com.meizu.mznfcpay.bankcard.model.OpenedBankListModel;
import com.meizu.mznfcpay.buscard.model.BusCardItem;
import com.meizu.mznfcpay.buscard.model.OrderInfo;
import com.meizu.mznfcpay.buscard.model.OrderListModel;
import com.meizu.mznfcpay.buscard.model.SnbCardListModel;
import com.meizu.mznfcpay.buscard.model.SnbSeCardInfo;
import com.meizu.mznfcpay.buscard.pay.BusCardUtils;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.common.util.ListUtils;
import com.meizu.mznfcpay.common.util.NfcUtils;
import com.meizu.mznfcpay.db.CardDao;
import com.meizu.mznfcpay.db.CardDaoImpl;
import com.meizu.mznfcpay.db.CardStore;
import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.entrancecard.StatusCodes;
import com.meizu.mznfcpay.entrancecard.helper.EntranceCardOpenHelper;
import com.meizu.mznfcpay.entrancecard.model.AppInfoRegistry;
import com.meizu.mznfcpay.entrancecard.model.HexFieldCodec;
import com.meizu.mznfcpay.event.SyncEvent;
import com.meizu.mznfcpay.job.AbsMeizuPayJob;
import com.meizu.mznfcpay.job.JobManager;
import com.meizu.mznfcpay.job.JobPriority;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.model.GetAppListModel;
import com.meizu.mznfcpay.model.GetAppListModel.App;
import com.meizu.mznfcpay.network.MzServerManager;
import com.meizu.mznfcpay.network.ServerException;
import com.meizu.mznfcpay.util.AppPrefs;
import com.meizu.mznfcpay.util.DefaultCardManager;
import com.meizu.mznfcpay.util.FlymeEnviroment;
import com.meizu.mznfcpay.util.QuickPayManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

public class CardSyncService extends Service {

    /**
     * Static, so it outlives each service instance; the first fetchBusCardList call in the process
     * clears it whether that call succeeds or not, so only that call may wait and retry once.
     */
    private static boolean firstFetch = true;
    private Context appContext;
    private SyncTimeoutTask timeoutTask;
    /**
     * Posts the timeout task on the main looper, while runSync itself runs and blocks on the job
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set to null at the start of each syncBusCards and left null when the server returns no apps;
     * after filtering it holds only cardType 1 entries.
     */
    private List<App> busCardApps; //公交卡服务的列表
    private AuthTokenSource account;
    private CardDao cardDb;
    private PayAccountDao payAccountDb;
    /**
     * Kept so onDestroy can cancel the job queued in onCreate.
     */
    private AbsMeizuPayJob syncJob;
    /**
     * Result of ensureNfcEnabled for the current run; syncSeCards is tried only when it is true.
     */
    private boolean nfcEnabled = false;

    /**
     * Starts the card sync and marks it running (finishSync clears the mark); the service queues
     * its one SyncJob when it is created, so a start while it runs adds nothing.
     */
    public static void start(Context context) {
        SyncStateStore.setCardSyncing(context, true);
        context.startService(new Intent(context, CardSyncService.class));
    }

    /**
     * Delegates to start with no other effect, as do startSyncCards and sync below.
     */
    public static void startSync(Context context) {
        start(context);
    }

    public static void startSyncCards(Context context) {
        start(context);
    }

    public static void sync(Context context) {
        start(context);
    }

    @Override
    public void onCreate() {
        // The DAOs and token source are built before the job is queued, because runSync reads them
        // from the job thread.
        super.onCreate();
        appContext = getApplicationContext();
        FlymeEnviroment.getInstance().init(appContext);
        account = new AuthTokenProvider(appContext);
        cardDb = new CardDaoImpl(appContext);
        payAccountDb = new PayAccountDao(appContext);
        syncJob = new SyncJob();
        JobManager.getInstance().addJob(syncJob);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only logs and returns the base class result; the intent carries nothing the sync uses.
        Logger.get("CardSyncService").debug("on start command.");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is not supported.
        return null;
    }

    /**
     * Network fetches come first so that busCardApps is ready for checkBusCardChanged and
     * syncSeCards further down.
     */
    private void runSync() {
        syncBusCards(); //主要是和拿访问Meizu服务器拿setting app list相关的信息
        syncAlibusAccount();
        syncOpenBankCards();
        QuickPayManager.refresh();
        // The 20 s timeout only guards ensureNfcEnabled, which may poll for up to 10 s; the task
        // is removed as soon as that call returns, so it fires only if NFC handling stalls.
        timeoutTask = new SyncTimeoutTask("Enable nfc.");
        mainHandler.postDelayed(timeoutTask, 20000L);
        nfcEnabled = ensureNfcEnabled(); //如果nfc已经enable掉，直接放回true，否则enable nfc，10s内确定返回true or false
        mainHandler.removeCallbacks(timeoutTask);
        // checkBusCardChanged runs first, so the saved list is refreshed even when the SE sync is
        // already marked done; the SE-synced mark is set only when NFC was on and syncSeCards
        // returned true, so a failed attempt is tried again on the next run.
        if (checkBusCardChanged() || !SyncStateStore.isSeCardSynced(appContext)) {
            Logger.get("CardSyncService").info("Support bus card has changed, try sync se cards.");
            if (nfcEnabled && syncSeCards()) {
                SyncStateStore.setSeCardSynced(appContext);
            }
        }
        // Clears the syncing mark, notifies listeners and stops the service once the steps above
        // have returned.
        finishSync(); //同步完成
    }

    //aids是之前保存的bus card list，currentList是从服务器上面拿到的bus card list
    private boolean checkBusCardChanged() {
        // Compares ids saved in preferences as a JSON array with the instance ids in busCardApps
        // and saves the current ids on a difference; e.g. saved [A,B] and current [A,C] have equal
        // counts, C is missing, so it returns true and saves [A,C].
        boolean changed = false;
        String list = AppPrefs.getSupportBusCardList(appContext);
        ArrayList<String> aids = new ArrayList<String>();
        if (!TextUtils.isEmpty(list)) {
            try {
                JSONArray array = new JSONArray(list);
                for (int i = 0; i < array.length(); i++) {
                    aids.add(array.getString(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        int prevCount = aids != null ? aids.size() : 0;
        // The count uses the full busCardApps size, including entries later skipped for a null app
        // or an empty instanceId.
        int curCount = busCardApps != null ? busCardApps.size() : 0;
        // When both lists are empty nothing is compared or saved and the result is false.
        if (prevCount != 0 || curCount != 0) {
            ArrayList<String> currentList = new ArrayList<String>();
            if (busCardApps != null) {
                for (App app : busCardApps) {
                    if (app != null && !TextUtils.isEmpty(app.instanceId)) {
                        currentList.add(app.instanceId);
                    }
                }
            }

            // With equal counts only ids present now but absent from the saved list count as a
            // change; order is ignored.
            if (prevCount == curCount) {
                for (String aid : currentList) {
                    if (!aids.contains(aid)) {
                        changed = true;
                        break;
                    }
                }
            } else {
                changed = true;
            }

            // Only a change rewrites the saved list.
            if (changed) {
                JSONArray array = new JSONArray();
                for (String aid : currentList) {
                    array.put(aid);
                }
                Logger.get("CardSyncService").debug("Bus card list changed, aids:" + array.toString());
                AppPrefs.setSupportBusCardList(appContext, array.toString());
            }
        }
        return changed;
    }

    /**
     * Fetches the app list, records whether any entry has cardType 4, keeps only cardType 1
     * entries in busCardApps and writes them to CardStore.
     */
    private void syncBusCards() {
        Logger.get("CardSyncService").info("Start sync support cards.");
        // Bank card and Alipay support flags are set to true on every run, whatever the server
        // returns.
        AppPrefs.setSupportedBankCard(appContext, true);
        AppPrefs.setSupportedAlipay(appContext, true);
        // Reset so that a failed or empty fetch leaves busCardApps null and later steps see no
        // supported apps.
        busCardApps = null;
        List<App> cardList = fetchBusCardList();
        if (ListUtils.isNullOrEmpty(cardList)) {
            Logger.get("CardSyncService").info("Get app list is empty.");
        } else {
            Logger.get("CardSyncService").debug("Get app list, size:" + cardList.size());
            boolean entrance = false;
            /**
             * 将card list中cardType不为1的卡干掉
             * cardType=1表示bus card service
             * cardType=4表示entrance card service，也就是门禁卡
             * 干掉之前，我们看是否有entrance卡，如果有就记录支持门禁卡
             */
            for (int i = cardList.size() - 1; i >= 0; i--) {
                // Walking backwards lets remove(i) run without shifting entries not yet visited;
                // null entries are neither counted nor removed.
                App card = cardList.get(i);
                if (card != null) {
                    if (card.cardType == 4) {
                        entrance = true;
                    }
                    if (card.cardType != 1) {
                        cardList.remove(i);
                    }
                }
            }
            // Written only when the list is non-empty; an empty fetch keeps the previous entrance
            // flag.
            AppPrefs.setSupportedEntranceCard(this, entrance);
            busCardApps = cardList;
            // update card service info
            CardStore.updateBusCardInfo(getApplicationContext(), cardList);
            Logger.get("CardSyncService").debug("Get bus card list, size:" + (busCardApps == null ? 0 : busCardApps.size()));
        }
    }

    /**
     * Returns the server card list, or an empty list when the request yields null; the first call
     * in the process waits 6 s and retries once before giving up.
     */
    private List<App> fetchBusCardList() {
        GetAppListModel model = MzServerManager.getAppList(account);
        if (model != null) {
            // Success also clears firstFetch, so later failures return at once without waiting.
            firstFetch = false;
            return model.getCardList();
        }
        if (firstFetch) {
            firstFetch = false;
            try {
                // Blocks the job thread; an interruption is only printed and the retry still
                // follows.
                Thread.sleep(6000);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            model = MzServerManager.getAppList(account);
            if (model != null) {
                return model.getCardList();
            }
        }
        return new ArrayList<App>();
    }

    private void syncAlibusAccount() {
        // Token and server errors are printed and swallowed so that the remaining sync steps still
        // run.
        try {
            AlibusDeeplinkModel deeplink = MzServerManager.getAlipayTransportDeeplink(account);
            saveAlibusAccount(deeplink);
        } catch (AuthTokenException e) {
            e.printStackTrace();
        } catch (ServerException e) {
            e.printStackTrace();
        }
    }

    private void saveAlibusAccount(AlibusDeeplinkModel deeplink) {
        // Only refreshes an existing Alibus account: with no deeplink or no stored account nothing
        // is written.
        if (deeplink == null) {
            return;
        }

        PayAccountInfo account = payAccountDb.getAlibusAccount();
        if (account == null) {
            return;
        }

        // The saved record is built from the deeplink alone; the stored account is only checked
        // for existence.
        PayAccountInfo payAccountInfo = payAccountDb.buildAlibusAccount(deeplink);
        payAccountDb.saveAccount(payAccountInfo);
    }

    private void syncOpenBankCards() {
        List<OpenedBankListModel.OpenedBankInfo> banks = fetchOpenBankCards();
        saveOpenBankCards(banks);
    }

    private List<OpenedBankListModel.OpenedBankInfo> fetchOpenBankCards() {
        // Returns null both when the request fails and when the model has no list; the caller
        // treats null and empty alike.
        OpenedBankListModel bankList = MzServerManager.getOpenedBankList(account);
        List<OpenedBankListModel.OpenedBankInfo> cards = bankList != null ? bankList.getCardList() : null;
        if (cards == null) {
            Logger.get("CardSyncService").info("Get open bank card list is empty.");
        } else {
            Logger.get("CardSyncService").info("Get open bank card list, size:" + cards.size());
        }
        return cards;
    }

    private void saveOpenBankCards(List<OpenedBankListModel.OpenedBankInfo> cards) {
        // Collects inserts for new cards and updates for changed ones into one batch applied at
        // the end; the issuer name and card type preferences are written per card right away, even
        // if the batch later fails.
        if (cards == null || cards.size() <= 0) {
            return;
        }

        // 保存刷新的银行卡
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        for (OpenedBankListModel.OpenedBankInfo card : cards) {
            if (card == null) {
                Logger.get("CardSyncService").info("Update open bank card info is null.");
                continue;
            }
            if (TextUtils.isEmpty(card.virtualCardRefId)) {
                Logger.get("CardSyncService").info("Get open bank card info card ref id empty.");
                continue;
            }
            // 更新银行卡短名称
            String virtualCardRefId = card.virtualCardRefId;
            // An issuer name already stored is kept; the server name only fills an empty slot.
            if (TextUtils.isEmpty(AppPrefs.getIssuerName(appContext, virtualCardRefId))) {
                String issueName = card.name;
                if (!TextUtils.isEmpty(issueName)) {
                    AppPrefs.setIssuerName(appContext, virtualCardRefId, issueName);
                }
            }
            // 更新银行卡属性（借记卡、信用卡）
            if ("DEBIT".equals(card.cardType)) {
                // DEBIT maps to 1, and any other or null type to 2.
                AppPrefs.setBankCardType(appContext, virtualCardRefId, 1);
            } else {
                AppPrefs.setBankCardType(appContext, virtualCardRefId, 2);
            }
            BankCardItem bankCardItem = BankCardConverter.convertToCardItem(card);
            if (bankCardItem == null) {
                Logger.get("CardSyncService").info("Convert bank card item fail:" + card);
                continue;
            }
            // Lookup by virtualCardRefId decides between updating and inserting.
            BaseCardItem cardInDb = cardDb.getCard(virtualCardRefId);
            if (cardInDb != null) {
                if (BankCardConverter.isCardChanged(cardInDb, bankCardItem)) {
                    Logger.get("CardSyncService").info("update card :\nserver : " + bankCardItem.toString() + "\ndb : " + cardInDb.toString());
                    // Only server-side fields that can change are updated: icons, status,
                    // activation status and lock.
                    ContentValues cv = new ContentValues();
                    cv.put("card_icon_url", bankCardItem.getCardIconUrl());
                    cv.put("mz_card_icon_url", bankCardItem.getMzCardIconUrl());
                    cv.put("card_status", bankCardItem.getCardStatus());
                    cv.put("card_activate_status", bankCardItem.getActivateStatus());
                    cv.put("lock", bankCardItem.isLock());
                    // The update targets the row path built from the virtualCardRefId under
                    // Provider.virtualCardUri.
                    operations.add(ContentProviderOperation.newUpdate(Uri.parse(Provider.virtualCardUri + "/"
                            + bankCardItem.getVirtualCardRefId())).withValues(cv).build());
                }
            } else {
                // 状态为7的卡，不同步到设备
                if (bankCardItem.getCardStatus() != 7) {
                    // A new card writes every field, including the default flag and the number
                    // hash; cards with status 7 skip this but still had their preferences written
                    // above.
                    ContentValues cv = new ContentValues();
                    cv.put("card_aid", bankCardItem.getCardAid());
                    cv.put("card_name", bankCardItem.getCardName());
                    cv.put("card_type", bankCardItem.getCardType());
                    cv.put("card_number", bankCardItem.getCardNumber());
                    cv.put("card_activate_status", bankCardItem.getActivateStatus());
                    cv.put("card_status", bankCardItem.getCardStatus());
                    cv.put("card_icon_url", bankCardItem.getCardIconUrl());
                    cv.put("sp_id", bankCardItem.getSpId());
                    cv.put("service_phone", bankCardItem.getServiceNumber());
                    cv.put("insert_time", bankCardItem.getInsertedTime());
                    cv.put("e_card_number", bankCardItem.getEcardNumber());
                    cv.put("virtual_card_ref_id", bankCardItem.getVirtualCardRefId());
                    cv.put("defalut_card", bankCardItem.isDefaultCard());
                    cv.put("mz_card_icon_url", bankCardItem.getMzCardIconUrl());
                    cv.put("lock", bankCardItem.isLock());
                    cv.put("card_number_md5", bankCardItem.getCardNumberMd5());
                    operations.add(ContentProviderOperation.newInsert(Provider.cardUri).withValues(cv).build());
                }
            }
        }

        // The size check skips the provider call when every card was skipped or unchanged.
        if (operations != null && operations.size() > 0) {
            try {
                getContentResolver().applyBatch("com.meizu.mznfcpay.card", operations);
            } catch (Exception ex) {
                // A failed batch is only logged with its size and is not retried in this run.
                Logger.get("CardSyncService").warn("Add bank to db failed, count:" + operations.size());
            }
        }
    }

    private String getCityCode(String aid) {
        // Returns the whole-province code only for aids that BusConstants recognises as LNT cards,
        // else null, and the result is passed on to order queries and record sync.
        String code = null;
        if (BusConstants.isLNTBusCard(aid)) {
            code = BusConstants.CityCode.WholeProvince.value();
        }
        return code;
    }

    /**
     * 获取安全单元上的卡信息
     *
     * @return 请求成功，返回true
     */
    private boolean syncSeCards() {
        // Returns false only when the card list query throws, so an empty or missing list still
        // counts as success and lets runSync mark the SE as synced.
        Logger.get("CardSyncService").debug("Sync se card.");
        List<SnbSeCardInfo> se_cards;
        try {
            se_cards = fetchSeCards();  //拿到安全单元上面的信息
        } catch (Exception e) {
            Logger.get("CardSyncService").debug("Sync se card exception: " + e.getMessage());
            return false;
        }
        if (se_cards != null && se_cards.size() > 0) {
            for (SnbSeCardInfo card : se_cards) {
                if (card == null) {
                    continue;
                }
                Logger.get("CardSyncService").info("Se card info:" + card);
                // ignore those card which has restored. 遍历安全单元上面的信息，并且本地缓存有了的不处理
                if (cardDb.hasCard(card.instanceId)) {
                    Logger.get("CardSyncService").info("Has restore card:" + card.instanceId);
                    continue;
                }

                // ignore card has not personalized.
                if (!"2".equals(card.installStatus)) {
                    Logger.get("CardSyncService").info("Se card not person:" + card.installStatus + "/aid:" + card.instanceId);
                    continue;
                }
                // Only cards not yet in the local store and with installStatus "2" reach this
                // point.
                String aid = card.instanceId;

                // 补上缺失的extraInfo
                if (card.extraInfo == null && AppInfoRegistry.findByInstanceId(aid) != null) {
                    // Instance ids known to AppInfoRegistry get an extraInfo with cardType 3000,
                    // so they take the EntranceCardOpenHelper branch below if CardStore accepts
                    // that type after normalizeCode.
                    card.extraInfo = new SnbSeCardInfo.ExtraInfo();
                    card.extraInfo.cardType = 3000;
                }

                // Cards without extraInfo, or whose normalised type CardStore rejects, are
                // restored as bus cards, but only when busCardApps lists the same instance id;
                // otherwise they are skipped.
                if (card.extraInfo == null || !CardStore.isValidCardType(StatusCodes.normalizeCode(card.extraInfo.cardType))) {
                    // pre handle. check card exists in mz server
                    App matchApp = null;
                    if (busCardApps != null) {
                        for (App app : busCardApps) {
                            if (app != null && !TextUtils.isEmpty(aid) && aid.equals(app.instanceId)) {
                                matchApp = app;
                                break;
                            }
                        }
                    }
                    if (matchApp == null) {
                        Logger.get("CardSyncService").info("Can not find support card info:" + card.instanceId);
                        continue;
                    }

                    // get card status
                    int cardStatus = BusCardUtils.mapCardType(card.installStatus);
                    // Null for non-LNT aids, which leaves the order query without a city code.
                    String cityCode = getCityCode(aid);
                    Pair<Integer, Integer> statuses = resolveCardStatuses(aid, cityCode);

                    // Positive values from order history override the status mapped from
                    // installStatus, and the activation status defaults to 2; e.g. a last order of
                    // type 6 gives (-1, 10), which keeps cardStatus and sets activation to 10.
                    if (statuses.first > 0) {
                        cardStatus = statuses.first;
                    }

                    int activateStatus = 2;
                    if (statuses.second > 0) {
                        activateStatus = statuses.second;
                    }

                    // query card number and balance
                    String cardNumber = "";
                    int balance = 0;
                    // A failed query leaves an empty card number and a zero balance, and the card
                    // is still inserted.
                    CardQueryEntity queryEntity = queryCardEntity(card.instanceId);
                    if (queryEntity != null) {
                        cardNumber = queryEntity.getCard_number();
                        balance = queryEntity.getBalance();
                    }

                    //将安全单元上得到的信息，绑定对应的busCardApps中得到app信息
                    BusCardItem busCardItem = new BusCardItem(aid, cardStatus, activateStatus,
                            cardNumber, balance, matchApp);

                    // restore info to card
                    cardDb.insert(busCardItem);
                    Logger.get("CardSyncService").info("Restore se card:" + aid + "/card status:" + cardStatus + "/activate status:" + activateStatus);
                    // The trade records of each restored card are synced in a separate service
                    // after the insert.
                    syncBusRecords(matchApp);
                } else {
                    // Cards with a valid type go to EntranceCardOpenHelper after the instance id
                    // is copied into extraInfo and a non-empty label is hex-decoded.
                    card.extraInfo.instanceID = card.instanceId;
                    String label = card.extraInfo.cardLabel;
                    if (label != null && label.length() > 0) {
                        card.extraInfo.cardLabel = HexFieldCodec.hexDecode(label);
                    }
                    EntranceCardOpenHelper.createCard(getApplicationContext(), card.extraInfo);
                }
            }
        } else {
            Logger.get("CardSyncService").warn("Query se card list empty.");
        }
        return true;
    }

    private List<SnbSeCardInfo> fetchSeCards() throws Exception {
        // Uses a new AuthTokenProvider rather than the account field.
        String token = new AuthTokenProvider().getTokenOrNull(false);
        String cardListJson = SnowballApiProxy.getInstance().cardListQuery(token);
        // The reply is parsed twice: first as a generic result to check success, then as the card
        // list; a null or failed result throws, while a null parsed list is returned as null.
        SnbResultModel snbResultModel = JsonUtil.fromJson(cardListJson, SnbResultModel.class);

        if (snbResultModel == null || !snbResultModel.isSuccess()) {
            Logger.get("CardSyncService").warn("Query card list fail:" + cardListJson);
            throw new Exception("Query card list fail.");
        }

        SnbCardListModel cardListModel = SnbResultParser.parseSnbObject(cardListJson, new TypeToken<SnbCardListModel>() {
        });
        return (cardListModel != null) ? cardListModel.getCardList() : null;
    }

    private CardQueryEntity queryCardEntity(String aid) {
        // Asks only for card_number and balance; returns null after logging the raw reply when the
        // result is missing or not successful.
        String queryJson = SnowballApiProxy.getInstance().cardQuery(aid, "card_number", "balance");
        SnbResultModel snbResult = JsonUtil.fromJson(queryJson, SnbResultModel.class);
        CardQueryEntity result = null;
        if (snbResult == null || !snbResult.isSuccess()) {
            Logger.get("CardSyncService").warn("Card query list fail:" + queryJson);
        } else {
            result = SnbResultParser.parseSnbObject(queryJson, new TypeToken<CardQueryEntity>() {
            });
        }

        return result;
    }

    private Pair<Integer, Integer> resolveCardStatuses(String aid, String cityCode) {
        // Starts at (-1, -1), meaning no override, and each recognised order replaces the whole
        // pair, so the last match wins; e.g. orders of types 6 then 5 end as (16, -1), dropping
        // the 10. Unknown types and a null list leave the pair unchanged.
        Pair<Integer, Integer> statuses = new Pair<Integer, Integer>(-1, -1);
        List<OrderInfo> orders = queryOrders(aid, cityCode);
        if (orders != null) {
            for (OrderInfo info : orders) {
                if (info != null) {
                    if ("5".equals(info.orderType)) {
                        statuses = Pair.create(16, -1);
                    } else if ("6".equals(info.orderType)) {
                        statuses = Pair.create(-1, 10);
                    } else if ("4".equals(info.orderType)) {
                        statuses = Pair.create(16, -1);
                    }
                }
            }
        }
        return statuses;
    }

    private List<OrderInfo> queryOrders(String aid, String cityCode) {
        // Queries every order for the aid and city code, parses the data field of a successful
        // result again as OrderListModel and keeps only the orders after the last open; returns
        // null on failure.
        String accessToken = new AuthTokenProvider().getTokenOrNull(false);
        SnbResultModel snbResult = JsonUtil.fromJson(SnowballApiProxy.getInstance().orderQuery(aid, accessToken, cityCode, "all"), SnbResultModel.class);
        if (snbResult != null && snbResult.isSuccess()) {
            OrderListModel orderList = JsonUtil.fromJson(snbResult.getData(), OrderListModel.class);
            return orderList != null ? orderList.getOrdersAfterLastOpen() : null;
        } else {
            return null;
        }
    }

    /**
     * 同步公交卡的交易记录
     */
    private void syncBusRecords(App matchApp) {
        // Without a matching app, or with an empty instance id, only the log line runs.
        String aid = "";
        if (matchApp != null) {
            aid = matchApp.instanceId;
        }
        Logger.get("CardSyncService").info("start syncing bus card snb record from server, aid is:" + aid);
        if (!TextUtils.isEmpty(aid)) {
            BusOrderSyncService.startSync(appContext, aid, getCityCode(aid));
        }
    }

    private void finishSync() {
        // Called at the end of runSync and from SyncJob.onCancel; the card-synced mark and the
        // default card reset happen once until clearCardSynced, while the remaining steps run on
        // every call.
        if (!SyncStateStore.isCardSynced(appContext)) {
            SyncStateStore.setCardSynced(appContext);
            DefaultCardManager.getInstance().resetDefaultCard(); //恢复卡的时候，要维护好default卡的状态
        }
        SyncStateStore.setCardSyncing(appContext, false);
        Logger.get("CardSyncService").info("On sync finished.");
        postSyncEvent();
        stopSelf();
    }

    private void postSyncEvent() {
        // Posts a SyncEvent with true only when some subscriber for it is registered.
        if (EventBus.getDefault().hasSubscriberForEvent(SyncEvent.class)) {
            EventBus.getDefault().post(new SyncEvent(true));
        }
    }

    /**
     * 确保nfc已打开，打开成功返回true
     */
    private boolean ensureNfcEnabled() {
        // Returns false without NFC hardware and true at once if NFC is already on; otherwise it
        // requests enabling and polls once a second, e.g. NFC found on at the third check returns
        // true after about 3 s.
        boolean result = false;
        if (!NfcUtils.isNfcSupported(appContext)) {
            return result;
        }

        /**
         * nfc当前已经enable了，直接返回true
         */
        if (NfcUtils.isNfcEnabled(appContext)) {
            result = true;
            return result;
        }

        Logger.get("CardSyncService").info("Nfc is off, try open it.");

        // enable nfc
        Boolean enabled = NfcUtils.enableNfc(appContext);
        if (enabled) {
            try {
                // validate in 10s
                for (int i = 0; i <= 9; i++) {
                    // Sleeps before each check, so the ten checks fall at 1 s to 10 s; an
                    // interruption ends polling and returns false.
                    Thread.sleep(1000);
                    if (NfcUtils.isNfcEnabled(appContext)) {
                        result = true;
                        break;
                    }
                }
                Logger.get("CardSyncService").info("Nfc open result:" + result);
            } catch (Exception e) {
                Logger.get("CardSyncService").warn("Enable nfc fail:" + e.getMessage());
            }
        } else {
            Logger.get("CardSyncService").info("Enable nfc fail.");
        }
        return result;
    }

    @Override
    public void onDestroy() {
        // Cancels both through the stored reference and by tag, so a job still queued or running
        // is asked to stop when the service goes away.
        super.onDestroy();
        Logger.get("CardSyncService").debug("on destroy.");
        if (syncJob != null) {
            syncJob.cancel();
        }
        JobManager.getInstance().cancelJobsByTag("SyncJob");
    }

    /**
     * High-priority job that needs network; doInBackground runs the whole sync on the job thread,
     * and a cancel calls finishSync so the syncing mark is cleared.
     */
    class SyncJob extends AbsMeizuPayJob {

        public SyncJob() {
            super(new Params(JobPriority.PRIORITY_HIGH).setRequiresNetwork(true));
        }

        @Override
        public String getTag() {
            // Must match the tag that onDestroy passes to cancelJobsByTag.
            return "SyncJob";
        }

        @Override
        public void doInBackground() throws Throwable {
            if (isCanceledByUser()) {
                Logger.get("CardSyncService").info("Job han been canceled.");
            }
            runSync();
        }

        @Override
        protected void onCancel(int reason, Throwable throwable) {
            super.onCancel(reason, throwable);
            finishSync();
        }
    }

    /**
     * Posted by runSync on the main looper; when it fires it clears the syncing mark, posts the
     * event and stops the service, leaving card-synced state and the running job untouched.
     */
    class SyncTimeoutTask implements Runnable {

        /**
         * Names the step that timed out; used only in the log line.
         */
        String tag;

        public SyncTimeoutTask(String tag) {
            this.tag = tag;
        }

        @Override
        public void run() {
            Logger.get("CardSyncService").info("Sync time out:" + tag);
            SyncStateStore.setCardSyncing(MeizuPayApp.getAppContext(), false);
            postSyncEvent();
            stopSelf();
        }
    }
}

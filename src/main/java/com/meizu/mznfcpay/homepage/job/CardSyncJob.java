/*
 * Runs as a network-bound background job that refreshes the wallet's card data from the server and
 * the secure element in a fixed order. The order is: the supported card list, the transport
 * deeplink account, the opened bank cards, and then, after trying to switch NFC on, the cards
 * restored from the secure element. The supported bus card list fetched first is kept in
 * mSupportedBusCardList and read by the change check and by secure-element restoration, so
 * syncSupportCards must run before them. Results go into preferences, the card content provider
 * and SyncStateStore flags. Completion, cancellation or a needed login are reported through
 * SyncCallback.
 */
package com.meizu.mznfcpay.homepage.job;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import androidx.core.util.Pair;
import android.text.TextUtils;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.google.gson.reflect.TypeToken;
import com.meizu.apdu.common.DexLoader;
import com.meizu.cardwallet.buscard.BusConstants;
import com.meizu.cardwallet.buscard.SnowballApiProxy;
import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.cardwallet.buscard.snbutils.JsonUtil;
import com.meizu.cardwallet.buscard.utils.SnbResultParser;
import com.meizu.cardwallet.data.snbdata.CardQueryEntity;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.account.AuthTokenException;
import com.meizu.mznfcpay.account.AuthTokenProvider;
import com.meizu.mznfcpay.alipaycode.db.PayAccountDao;
import com.meizu.mznfcpay.alipaycode.db.PayAccountInfo;
import com.meizu.mznfcpay.alipaycode.model.AlibusDeeplinkModel;
import com.meizu.mznfcpay.bankcard.model.BankCardItem;
import com.meizu.mznfcpay.bankcard.model.OpenedBankListModel;
import com.meizu.mznfcpay.bankcard.util.BankCardConverter;
import com.meizu.mznfcpay.buscard.model.BusCardItem;
import com.meizu.mznfcpay.buscard.model.OrderInfo;
import com.meizu.mznfcpay.buscard.model.OrderListModel;
import com.meizu.mznfcpay.buscard.model.SnbCardListModel;
import com.meizu.mznfcpay.buscard.model.SnbSeCardInfo;
import com.meizu.mznfcpay.buscard.pay.BusCardUtils;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.common.util.ListUtils;
import com.meizu.mznfcpay.common.util.NfcUtils;
import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.db.CardDao;
import com.meizu.mznfcpay.db.CardDaoImpl;
import com.meizu.mznfcpay.db.CardStore;
import com.meizu.mznfcpay.entrancecard.StatusCodes;
import com.meizu.mznfcpay.entrancecard.helper.EntranceCardOpenHelper;
import com.meizu.mznfcpay.job.JobPriority;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.model.GetAppListModel;
import com.meizu.mznfcpay.network.MzServerRequest;
import com.meizu.mznfcpay.network.ServerResult;
import com.meizu.mznfcpay.sync.BusOrderSyncService;
import com.meizu.mznfcpay.sync.SyncStateStore;
import com.meizu.mznfcpay.util.AppPrefs;
import com.meizu.mznfcpay.util.DefaultCardManager;
import com.mzpay.log.MzPayLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CardSyncJob extends Job {
    private static final String TAG = "CardSyncJob";

    /**
     * Deadline in milliseconds passed to overrideDeadlineToRunInMs, so the job is forced to run
     * within 20 seconds.
     */
    private static final int TIME_LIMIT = 20000;

    /**
     * Returned by getRetryLimit and caps how many runs the job queue allows after throwables.
     */
    private static final int RETRY_LIMIE = 5;

    private Context mContext;
    private SyncCallback mCallback;

    private PayAccountDao mPayAccountDb;
    private CardDao mCardDao;

    /**
     * Supported apps from the last syncSupportCards call, holding only entries whose cardType is 1
     * plus any null entries. It is null when the app list came back empty, and is read later by
     * checkSupportBusCardChanged and syncSeCards.
     */
    private List<GetAppListModel.App> mSupportedBusCardList;

    public CardSyncJob(Context context, String groupId, SyncCallback callback) {
        // High priority, runs only with network, forced to run within TIME_LIMIT ms, and tagged
        // with both groupId and TAG so callers can find or cancel it by either tag.
        super(new Params(JobPriority.PRIORITY_HIGH).requireNetwork().overrideDeadlineToRunInMs((long) TIME_LIMIT).addTags(groupId, TAG));
        // Only the application context is kept, so the queued job does not hold the caller's
        // context alive.
        mContext = context.getApplicationContext();
        mCallback = callback;

        mPayAccountDb = new PayAccountDao(mContext);
        mCardDao = new CardDaoImpl(mContext);
    }

    @Override
    public void onAdded() {
    }

    /**
     * Steps run one after another on the job thread. An exception from any of them skips the flag
     * updates and callback below, and passes the throwable to shouldReRunOnThrowable.
     */
    @Override
    public void onRun() throws Throwable {
        // 获取支持卡列表
        syncSupportCards();

        // 获取乘车码 deeplink
        syncAlibusCard();

        // 获取银行卡列表
        syncOpenedBankCards();

        // try open nfc
        boolean enableNfc = forceEnableNfc();

        // sync se cards if support card changed or se cards not synced yet.
        String lastSupportBusCardList = AppPrefs.getSupportBusCardList(mContext);
        // lastSupportBusCardList is captured above before checkSupportBusCardChanged, because that
        // call overwrites the saved list whenever the server list differs. Secure-element cards
        // are synced when the list changed or when they were never synced.
        if (checkSupportBusCardChanged() || !SyncStateStore.isSeCardSynced(mContext)) {
            Logger.get(TAG).info("Support bus card has changed, try sync se cards.");
            // syncSeCards is not attempted at all when NFC could not be enabled.
            if (enableNfc && syncSeCards()) {
                SyncStateStore.setSeCardSynced(mContext);
            } else {
                // On a skipped or failed sync the previous list is written back, so the changed
                // list is detected again on the next run. An empty previous value is stored as an
                // empty string.
                AppPrefs.setSupportBusCardList(mContext,
                        TextUtils.isEmpty(lastSupportBusCardList) ? "" : lastSupportBusCardList);
            }
        }

        // Only the first completed run marks cards as synced and refreshes the default card; later
        // runs skip this.
        if (!SyncStateStore.isCardSynced(mContext)) {
            SyncStateStore.setCardSynced(mContext);

            // sync card done.
            DefaultCardManager.getInstance().refreshDefaultCard(true);
        }

        // Reached only when every step above finished without throwing.
        SyncStateStore.setCardSyncing(mContext, false);

        if (mCallback != null) {
            mCallback.onSyncFinished();
        }
    }

    @Override
    protected void onCancel(int reason, Throwable throwable) {
        // Only cancel reasons 7 and 2 are reported to the callback. The callback is dropped for
        // every reason, which also silences AuthTokenHandler and the finish call.
        if (reason == 7 || reason == 2) {
            // sync cancel
            if (mCallback != null) {
                mCallback.onSyncCancelled();
            }
        }

        mCallback = null;
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Every throwable leads to a retry with exponential backoff from a 200 ms base scaled by
        // runCount, until the limit from getRetryLimit is reached.
        return RetryConstraint.createExponentialBackoff(runCount, 200L);
    }

    @Override
    protected int getRetryLimit() {
        return RETRY_LIMIE;
    }

    /**
     * Returns true if NFC is already on, or turns on within about ten seconds of an enable
     * request. Returns false when NFC is unsupported, the enable request fails, or NFC stays off.
     */
    private boolean forceEnableNfc() {
        boolean result = true;
        if (NfcUtils.isNfcSupported(mContext)) {
            if (!NfcUtils.isNfcEnabled(mContext)) {
                Logger.get(TAG).info("Nfc is off, try open it.");
                if (NfcUtils.enableNfc(mContext)) {
                    // wait up to 10s for nfc to turn on
                    result = false;
                    try {
                        // Polls once a second for at most ten checks; the first enabled reading
                        // ends the loop with true.
                        for (int i = 0; i <= 9; i++) {
                            Thread.sleep(1000);
                            if (NfcUtils.isNfcEnabled(mContext)) {
                                result = true;
                                break;
                            }
                        }

                        Logger.get(TAG).info("Nfc open result:" + result);
                    } catch (Exception e) {
                        Logger.get(TAG).warn("Enable nfc fail:" + e.getMessage());
                    }
                } else {
                    result = false;
                    Logger.get(TAG).info("Enable nfc fail.");
                }
            }
        } else {
            result = false;
        }

        return result;
    }

    /**
     * The bank card and Alipay support flags are reset to true before the request, and nothing in
     * this method sets them back.
     */
    private void syncSupportCards() {
        Logger.get(TAG).info("Start sync support cards.");

        // 先全部初始化为true，后面再重新获取进行更新
        AppPrefs.setSupportedBankCard(mContext, true);
        AppPrefs.setSupportedAlipay(mContext, true);
        // Cleared so a failed fetch leaves no stale list for the later change check and
        // restoration.
        mSupportedBusCardList = null;

        // get app list. retry when fail.
        List<GetAppListModel.App> appList = getAppList(false);
        // getAppList retries once after a failure, so an empty result here means two failed
        // requests or an empty server list. In that case mSupportedBusCardList stays null.
        if (ListUtils.isNullOrEmpty(appList)) {
            Logger.get(TAG).info("Get app list is empty.");
        } else {
            Logger.get(TAG).debug("Get app list, size:" + appList.size());

            boolean hasEntrance = false;
            // 倒序遍历，可以放心的使用remove方法
            for (int i = appList.size() - 1;  i >= 0; i--) {
                GetAppListModel.App app = appList.get(i);
                // Removes every non-null entry whose cardType is not 1, and cardType 4
                // additionally marks entrance card support; the loop runs backwards so removals do
                // not shift unvisited indexes. Example: types 1, 4, 2 leave only the type 1 entry
                // and set hasEntrance.
                if (app != null && app.cardType != 1) {
                    if (app.cardType == 4) {
                        hasEntrance = true;
                    }
                    appList.remove(i);
                }
            }

            if (hasEntrance) {
                Logger.get(TAG).debug("Get entrance card");
                // The entrance flag is only ever set to true here, never cleared.
                AppPrefs.setSupportedEntranceCard(mContext, true);
            }

            mSupportedBusCardList = appList;
            // The filtered list is also persisted through CardStore, using the same list instance
            // kept in the field.
            CardStore.updateBusCardInfo(getApplicationContext(), appList);
            Logger.get(TAG).debug("Get bus card list, size:"
                    + (mSupportedBusCardList == null ? 0 : mSupportedBusCardList.size()));
        }
    }

    /**
     * A null model on the first attempt waits 2 s and tries exactly once more, and a second
     * failure returns an empty list. A non-null model returns its card list as is, which may be
     * null.
     */
    private List<GetAppListModel.App> getAppList(boolean isRetry) {
        GetAppListModel model = requireAppList();
        List<GetAppListModel.App> appList = null;
        if (model != null) {
            appList = model.getCardList();
        } else {
            if (!isRetry) {
                try {
                    Thread.sleep(2000);
                } catch (Exception e) {
                    // ignore
                }

                appList = getAppList(true);
            } else {
                appList = new ArrayList<>();
            }
        }

        return appList;
    }

    /**
     * Posts the form request with AuthTokenHandler attached, so an auth failure can surface a
     * login intent through the callback. Returns null when the result is missing or invalid.
     */
    private GetAppListModel requireAppList() {
        MzServerRequest request = new MzServerRequest("https://api.wallet.example/bank/getAppList.do")
                .addFormParam("sp_id", "0")
                .addFormParam("version", "5.1.9")
                .setAuthExceptionListener(new AuthTokenHandler());
        ServerResult result = request.parseAs(GetAppListModel.class);
        GetAppListModel model = null;
        if (result != null && result.isValid()) {
            model = (GetAppListModel) result.getValue();
            if (model != null) {
                if (model.getPatchInfo() != null) {
                    // A valid response that carries patch info also makes DexLoader load the data
                    // named by apdu_file and apdu_v.
                    DexLoader.getInstance().loadFromServer(MeizuPayApp.getAppContext(),
                            model.getPatchInfo().apdu_file, model.getPatchInfo().apdu_v);
                } else {
                    MzPayLog.print(TAG, new String[]{"getAppList() No PatchInfo"});
                }
            }
        } else {
            Logger.get(TAG).info("getAppList() failed!!!");
        }

        return model;
    }

    private void syncAlibusCard() {
        // 获取乘车码 deeplink
        AlibusDeeplinkModel deeplinkModel = requireAlibusDeeplink();
        updateAlibusDeeplink(deeplinkModel);
    }

    /**
     * Only refreshes a transport account that already exists. When none is stored, nothing is
     * saved, and the same happens for a null or invalid model.
     */
    private void updateAlibusDeeplink(AlibusDeeplinkModel deeplinkModel) {
        if (deeplinkModel != null && deeplinkModel.valid() && mPayAccountDb.getAlibusAccount() != null) {
            PayAccountInfo payAccountInfo = mPayAccountDb.buildAlibusAccount(deeplinkModel);
            mPayAccountDb.saveAccount(payAccountInfo);
        }
    }

    private AlibusDeeplinkModel requireAlibusDeeplink() {
        MzServerRequest request = new MzServerRequest("https://api.wallet.example/oauth/alipay/transportDeeplink.do")
                .setAuthExceptionListener(new AuthTokenHandler());
        ServerResult result = request.parseAs(AlibusDeeplinkModel.class);
        // Returns the parsed model only for a valid result, otherwise null.
        return result.isValid() ? (AlibusDeeplinkModel) result.getValue() : null;
    }

    /**
     * The deeplink is fetched and applied again here, as in syncAlibusCard, before the bank card
     * list is read.
     */
    private void syncOpenedBankCards() {
        // 获取乘车码 deeplink
        AlibusDeeplinkModel deeplinkModel = requireAlibusDeeplink();
        updateAlibusDeeplink(deeplinkModel);

        // 获取已开通银行卡列表并编入数据库
        List<OpenedBankListModel.OpenedBankInfo> openedBankInfoList = requireOpenedBankCards();
        updateOpenedBankCard(openedBankInfoList);
    }

    private List<OpenedBankListModel.OpenedBankInfo> requireOpenedBankCards() {
        MzServerRequest request = new MzServerRequest("https://api.wallet.example/bank/getOpenedAppList.do")
                .addFormParam("sp_id", String.valueOf(2));
        ServerResult result = request.parseAs(OpenedBankListModel.class);
        // A valid result yields its cardList, which may itself be null; an invalid result gives
        // null.
        return result.isValid() ? ((OpenedBankListModel) result.getValue()).cardList : null;
    }

    /**
     * Mirrors the server's opened bank cards into the card provider with a single batch. Absent
     * cards are inserted unless their status is 7, and existing ones are updated only when
     * BankCardConverter reports a change. Null entries and entries without virtualCardRefId are
     * skipped, and a null or empty list does nothing. Issuer name and card type preferences are
     * written before conversion, so they persist even when conversion or the batch fails.
     */
    private void updateOpenedBankCard(List<OpenedBankListModel.OpenedBankInfo> cards) {
        if (cards != null && cards.size() > 0) {
            ArrayList<ContentProviderOperation> operationArrayList = new ArrayList<>();
            for (OpenedBankListModel.OpenedBankInfo info : cards) {
                if (info == null) {
                    Logger.get(TAG).info("Update open bank card info is null.");
                    continue;
                }

                if (TextUtils.isEmpty(info.virtualCardRefId)) {
                    Logger.get(TAG).info("Get open bank card info card ref id empty.");
                    continue;
                }

                String aid = info.virtualCardRefId;
                // The issuer name is written only once per aid. A stored name is never replaced,
                // and an empty server name is not saved.
                if (TextUtils.isEmpty(AppPrefs.getIssuerName(mContext, aid))) {
                    String name = info.name;
                    if (!TextUtils.isEmpty(name)) {
                        AppPrefs.setIssuerName(mContext, aid, name);
                    }
                }

                // Any cardType other than exactly DEBIT, null included, is stored as 2.
                if ("DEBIT".equals(info.cardType)) {
                    AppPrefs.setBankCardType(mContext, aid, 1);
                } else {
                    AppPrefs.setBankCardType(mContext, aid, 2);
                }

                BankCardItem installCard = BankCardConverter.convertToCardItem(info);
                if (installCard == null) {
                    Logger.get(TAG).info("Convert bank card item fail:" + info);
                    continue;
                }

                // The virtualCardRefId doubles as the aid for the database lookup.
                BaseCardItem dbCard = mCardDao.getCard(aid);
                if (dbCard == null) {
                    // Cards whose converted status is 7 are not inserted when absent from the
                    // database.
                    if (installCard.getCardStatus() != 7) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("card_aid", installCard.getCardAid());
                        contentValues.put("card_name", installCard.getCardName());
                        contentValues.put("card_type", installCard.getCardType());
                        contentValues.put("card_number", installCard.getCardNumber());
                        contentValues.put("card_activate_status", installCard.getActivateStatus());
                        contentValues.put("card_status", installCard.getCardStatus());
                        contentValues.put("card_icon_url", installCard.getCardIconUrl());
                        contentValues.put("sp_id", installCard.getSpId());
                        contentValues.put("service_phone", installCard.getServiceNumber());
                        contentValues.put("insert_time", installCard.getInsertedTime());
                        contentValues.put("e_card_number", installCard.getEcardNumber());
                        contentValues.put("virtual_card_ref_id", installCard.getVirtualCardRefId());
                        contentValues.put("defalut_card", installCard.isDefaultCard());
                        contentValues.put("mz_card_icon_url", installCard.getMzCardIconUrl());
                        contentValues.put("lock", installCard.isLock());
                        contentValues.put("card_number_md5", installCard.getCardNumberMd5());
                        operationArrayList.add(ContentProviderOperation.newInsert(Provider.cardUri)
                                .withValues(contentValues).build());
                    }
                } else {
                    if (BankCardConverter.isCardChanged(dbCard, installCard)) {
                        Logger.get(TAG).info("update card :"
                                + "\nserver : " + installCard.toString()
                                + "\ndb : " + dbCard.toString());

                        // Only icons, status, activation status and lock are rewritten; name,
                        // number and the other columns keep their stored values.
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("card_icon_url", installCard.getCardIconUrl());
                        contentValues.put("mz_card_icon_url", installCard.getMzCardIconUrl());
                        contentValues.put("card_status", installCard.getCardStatus());
                        contentValues.put("card_activate_status", installCard.getActivateStatus());
                        contentValues.put("lock", installCard.isLock());

                        // The update targets the row by appending the virtual card ref id to
                        // virtualCardUri.
                        operationArrayList.add(ContentProviderOperation.newUpdate(Uri.parse(Provider.virtualCardUri
                                + "/" + installCard.getVirtualCardRefId()))
                                .withValues(contentValues).build());
                    }
                }
            }

            if (operationArrayList != null && operationArrayList.size() > 0) {
                try {
                    // All inserts and updates go in one applyBatch call on this authority. Any
                    // exception is logged with the operation count and otherwise ignored.
                    mContext.getContentResolver().applyBatch("com.meizu.mznfcpay.card", operationArrayList);
                } catch (Exception e) {
                    Logger.get(TAG).warn("Add bank to db failed, count:" + operationArrayList.size());
                }
            }
        }
    }


    /**
     * Compares the saved JSON array of supported instance ids with the instanceId values from
     * mSupportedBusCardList. When they differ it saves the server ids and returns true. Saved text
     * that fails to parse counts as empty. Example: saved A, B against server A, C gives equal
     * sizes, C is missing, so the method returns true and saves A, C. When both sides are empty it
     * returns false without writing.
     */
    private boolean checkSupportBusCardChanged() {
        boolean result = false;
        String supportedCardList = AppPrefs.getSupportBusCardList(mContext);
        ArrayList<String> dbList = new ArrayList<>();
        if (!TextUtils.isEmpty(supportedCardList)) {
            try {
                JSONArray jsonArray = new JSONArray(supportedCardList);
                for (int i = 0; i < jsonArray.length(); i++) {
                    dbList.add(jsonArray.getString(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        int dbSize = 0;
        if (dbList != null) {
            dbSize = dbList.size();
        }

        // serverSize counts every app entry, null ones included, while serverList below holds only
        // non-empty instance ids.
        int serverSize = 0;
        if (mSupportedBusCardList != null) {
            serverSize = mSupportedBusCardList.size();
        }

        if (dbSize != 0 || serverSize != 0) {
            ArrayList<String> serverList = new ArrayList<>();
            if (mSupportedBusCardList != null) {
                for (GetAppListModel.App app : mSupportedBusCardList) {
                    if (app != null && !TextUtils.isEmpty(app.instanceId)) {
                        serverList.add(app.instanceId);
                    }
                }
            }

            // 检测支持卡列表是否有变化
            if (dbSize != serverSize) {
                result = true;
            } else {
                // With equal sizes, a change is found when any server id is absent from the saved
                // list.
                for (String aid : serverList) {
                    if (!dbList.contains(aid)) {
                        result = true;
                        break;
                    }
                }
            }

            if (result) {
                // save supported aids.
                JSONArray jsonArray = new JSONArray();
                for (String aid : serverList) {
                    jsonArray.put(aid);
                }

                Logger.get(TAG).debug("Bus card list changed, aids:" + jsonArray.toString());
                AppPrefs.setSupportBusCardList(mContext, jsonArray.toString());
            }
        }

        return result;
    }

    /**
     * Restores secure-element cards that are missing from the card database. Returns false only
     * when the card list query throws. An empty or null list, or skipped cards, still return true,
     * which lets onRun mark secure-element cards as synced.
     */
    private boolean syncSeCards() {
        Logger.get(TAG).debug("Sync se card.");

        // query card list.
        List<SnbSeCardInfo> seCardList = null;
        try {
            seCardList = queryCardList();
        } catch (Exception e) {
            Logger.get(TAG).debug("Sync se card exception: " + e.getMessage());
            return false;
        }

        ArrayList<ContentProviderOperation> updateOperationList = new ArrayList<>();
        if (seCardList != null && seCardList.size() > 0) {
            for (SnbSeCardInfo info : seCardList) {
                if (info != null) {
                    Logger.get(TAG).info("Se card info:" + info);

                    // Cards already in the database are left alone, so rerunning does not insert
                    // them twice.
                    if (mCardDao.hasCard(info.instanceId)) {
                        Logger.get(TAG).info("Has restore card:" + info.instanceId);
                        continue;
                    }

                    // Only cards whose installStatus is 2 are restored.
                    if (!"2".equals(info.installStatus)) {
                        Logger.get(TAG).info("Se card not person:" + info.installStatus + "/aid:" + info.instanceId);
                        continue;
                    }

                    // Cards whose extraInfo has a valid card type after normalizeCode get this
                    // instance id copied in and go to EntranceCardOpenHelper. They bypass the
                    // order, detail and record steps below.
                    String aid = info.instanceId;
                    // 门禁卡与其他卡恢复走不同流程
                    if (info.extraInfo != null
                            && CardStore.isValidCardType(StatusCodes.normalizeCode(info.extraInfo.cardType))) {
                        // 门禁卡 cardInfo 的 instanceId 赋值
                        info.extraInfo.instanceID = info.instanceId;
                        EntranceCardOpenHelper.createCard(getApplicationContext(), info.extraInfo);
                        // 门禁卡不向服务器查询卡状态, 也不同步记录
                    } else {
                        // A card is skipped when no supported app has its instanceId, so a null
                        // mSupportedBusCardList skips every non-entrance card.
                        GetAppListModel.App appInfo = null;
                        if (mSupportedBusCardList != null) {
                            for (GetAppListModel.App app : mSupportedBusCardList) {
                                if (app != null && !TextUtils.isEmpty(aid) && aid.equals(app.instanceId)) {
                                    appInfo = app;
                                    break;
                                }
                            }
                        }

                        if (appInfo == null) {
                            Logger.get(TAG).info("Can not find support card info:" + info.instanceId);
                            continue;
                        }

                        // The base status comes from installStatus, and order history may override
                        // it below.
                        int cardStatus = BusCardUtils.mapCardType(info.installStatus);

                        // 根据订单确定卡的状态
                        Pair<Integer, Integer> cardStatusPair = checkCardStatus(aid, getAppCode(aid));
                        // checkCardStatus uses -1 for no override, so only positive values replace
                        // the defaults: cardStatus from mapCardType, and activateStatus 2.
                        if (cardStatusPair.first > 0) {
                            cardStatus = cardStatusPair.first;
                        }

                        int activateStatus = 2;
                        if (cardStatusPair.second > 0) {
                            activateStatus = cardStatusPair.second;
                        }

                        // Number and balance stay empty and 0 when the detail query fails.
                        String cardNumber = "";
                        int balance = 0;
                        CardQueryEntity cardInfo = queryCardDetail(info.instanceId);
                        if (cardInfo != null) {
                            cardNumber = cardInfo.getCard_number();
                            balance = cardInfo.getBalance();
                        }

                        BusCardItem restoreCard = new BusCardItem(aid, cardStatus,
                                activateStatus, cardNumber, balance, appInfo);
                        // The card is inserted before its record sync starts, and that sync uses
                        // the same aid.
                        mCardDao.insert(restoreCard);
                        Logger.get(TAG).info("Restore se card:" + aid
                                + "/card status:" + cardStatus + "/activate status:" + activateStatus);

                        syncBusCardSnbRecords(appInfo);
                    }
                }
            }
        } else {
            Logger.get(TAG).warn("Query se card list empty.");
        }

        return true;
    }

    /**
     * The token may be null, as it comes from getTokenOrNull. An unsuccessful or unparseable
     * response throws, which makes syncSeCards return false. A successful one is parsed again into
     * SnbCardListModel, whose list may be null.
     */
    private List<SnbSeCardInfo> queryCardList() throws Exception {
        String accessToken = new AuthTokenProvider().getTokenOrNull(false);
        String cardListQueryResult = SnowballApiProxy.getInstance().cardListQuery(accessToken);
        SnbResultModel snbResultModel = JsonUtil.fromJson(cardListQueryResult, SnbResultModel.class);
        if (snbResultModel == null || !snbResultModel.isSuccess()) {
            Logger.get(TAG).warn("Query card list fail:" + cardListQueryResult);
            throw new Exception("Query card list fail.");
        }

        SnbCardListModel cardListModel = SnbResultParser.parseSnbObject(cardListQueryResult,
                new TypeToken<SnbCardListModel>() {});
        return cardListModel != null ? cardListModel.getCardList() : null;
    }

    /**
     * Requests only the card_number and balance fields, and returns null on an unsuccessful or
     * unparseable response.
     */
    private CardQueryEntity queryCardDetail(String instanceId) {
        CardQueryEntity entity = null;
        String cardQueryResult = SnowballApiProxy.getInstance().cardQuery(instanceId
                , "card_number", "balance");
        SnbResultModel snbResultModel = JsonUtil.fromJson(cardQueryResult, SnbResultModel.class);
        if (snbResultModel == null || !snbResultModel.isSuccess()) {
            Logger.get(TAG).warn("Card query list fail:" + cardQueryResult);
        } else {
            entity = SnbResultParser.parseSnbObject(cardQueryResult, new TypeToken<CardQueryEntity>() {});
        }

        return entity;
    }

    /**
     * Returns the card_aid of the first provider row with card_status 11. Returns an empty string
     * when there is no such row or the query gives a null cursor; any non-null cursor is closed.
     */
    private String getShiftingOutCardAid() {
        String aid = "";

        Cursor c = mContext.getContentResolver().query(Provider.cardUri, new String[]{"card_aid"},
                "card_status=?", new String[]{String.valueOf(11)}, null, null);
        if (c != null && c.moveToNext()) {
            aid = c.getString(c.getColumnIndex("card_aid"));
        }

        if (c != null) {
            c.close();
        }

        if (!TextUtils.isEmpty(aid)) {
            Logger.get(TAG).info("shiftingOutAid founded: " + aid);
        }

        return aid;
    }

    /**
     * @param aid
     * @param appCode
     * @return first: cardStatus, second: activateStatus
     */
    private Pair<Integer, Integer> checkCardStatus(String aid, String appCode) {
        // Starts at -1, -1, meaning no override. Orders are scanned in list order and each of
        // types 5, 6 or 4 replaces the whole pair, so the last matching order decides. Example:
        // orders of type 5 then 6 end at -1, 10, dropping the 16 set by the first. Other types
        // leave the pair unchanged.
        Pair<Integer, Integer> result = new Pair<>(-1, -1);
        List<OrderInfo> orderInfoList = getOrders(aid, appCode);
        if (orderInfoList != null) {
            for (OrderInfo orderInfo : orderInfoList) {
                if (orderInfo != null) {
                    if ("5".equals(orderInfo.orderType)) {
                        result = Pair.create(16, -1);
                    } else if ("6".equals(orderInfo.orderType)) {
                        result = Pair.create(-1, 10);
                    } else if ("4".equals(orderInfo.orderType)) {
                        result = Pair.create(16, -1);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Queries all orders for the aid with the current token and keeps those returned by
     * getOrdersAfterLastOpen. Returns null when the response fails or does not parse.
     */
    private List<OrderInfo> getOrders(String aid, String appCode) {
        List<OrderInfo> orderInfo = null;
        String accessToken = new AuthTokenProvider().getTokenOrNull(false);
        String json = SnowballApiProxy.getInstance().orderQuery(aid, accessToken, appCode,
                "all");
        SnbResultModel snbResultModel = JsonUtil.fromJson(json, SnbResultModel.class);
        if (snbResultModel != null && snbResultModel.isSuccess()) {
            OrderListModel orderList = JsonUtil.fromJson(snbResultModel.getData(), OrderListModel.class);
            if (orderList != null) {
                orderInfo = orderList.getOrdersAfterLastOpen();
            }
        }

        return orderInfo;
    }


    /**
     * A null app or an empty instanceId means no sync is started.
     */
    private void syncBusCardSnbRecords(GetAppListModel.App busCard) {
        String aid = busCard != null ? busCard.instanceId : "";
        Logger.get(TAG).info("start syncing bus card snb record from server, aid is:" + aid);

        if (!TextUtils.isEmpty(aid)) {
            String appCode = getAppCode(aid);
            BusOrderSyncService.startSync(mContext, aid, appCode);
        }
    }

    /**
     * LNT cards get the whole-province city code. Every other aid gets null, which is passed on
     * unchanged to the order query and the record sync.
     */
    private String getAppCode(String aid) {
        return BusConstants.isLNTBusCard(aid) ? BusConstants.CityCode.WholeProvince.value() : null;
    }

    /**
     * Attached to the app list and deeplink requests. It forwards the login intent only while a
     * callback is set and the exception carries one.
     */
    private class AuthTokenHandler implements MzServerRequest.AuthExceptionListener {
        @Override
        public void onAuthException(AuthTokenException e) {
            if (mCallback != null && e.getLoginIntent() != null) {
                mCallback.onLoginRequired(e.getLoginIntent());
            }
        }
    }

    /**
     * Called from the job: onSyncFinished at the end of onRun, onLoginRequired through
     * AuthTokenHandler, and onSyncCancelled from onCancel.
     */
    public interface SyncCallback {
        void onSyncFinished();

        void onLoginRequired(Intent loginIntent);

        void onSyncCancelled();
    }
}

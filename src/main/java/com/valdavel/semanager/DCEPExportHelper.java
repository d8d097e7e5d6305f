/*
 * Exposes the wallet app's hardware-wallet operations to a caller package: adding and removing
 * wallets, creating and deleting the security domain, support and mode queries, and balance
 * updates. Most entry points run the same gate first: account, screen-lock, network and
 * environment checks in checkPreConditions, then a server-side signature check in verifySign, and
 * sometimes a card-support check that may block while cards sync. Results are small integer codes,
 * with 0 for success. The static LOCK is shared by every instance, so onDestory can release a
 * caller blocked in checkCardsSync.
 */
package com.valdavel.semanager;

import android.content.Context;

import com.meizu.mznfcpay.util.CardUtils;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.account.AccountUtils;
import com.ixlelor.risk_manage.SecurityPasswordChecker;
import com.meizu.mznfcpay.common.util.ThreadUtils;
import com.meizu.mznfcpay.util.NetworkUtils;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.network.MzServerManager;
import com.meizu.mznfcpay.sync.CardSyncService;
import com.meizu.mznfcpay.sync.SyncStateStore;
import com.meizu.mznfcpay.util.FlymeEnviroment;
import com.meizu.mznfcpay.util.CardEventNotifier;
import com.meizu.mznfcpay.util.DefaultCardManager;
import com.meizu.nfcpay.cardaid.CardAids;

import java.util.ArrayList;
import java.util.List;

import analytics.Analytics;

import log.Logger2;

import com.meizu.mznfcpay.trade.dao.TradeDao;

import com.meizu.mznfcpay.db.BaseCardItemStore;

import wallet.CardCreator;

import wallet.CardRemover;

@Keep
public class DCEPExportHelper {
    private static final String TAG = "DCEPExportHelper";

    private static final String SIGN_ACTION_CREATE_SSD = "EX_CREATESSDACTION";
    private static final String SIGN_ACTION_DELETE_SSD = "EX_DELETESSDACTION";

    private static final String SIGN_ACTION_ADD_DC = "ADD_DC";
    private static final String SIGN_ACTION_REMOVE_DC = "REMOVE_DC";

    /**
     * Zero-length array used only as a monitor for the sync wait and the notifications that end
     * it.
     */
    private static final byte[] LOCK = new byte[0];

    /**
     * Caller package name, included in the signed content for add and remove, so it must be set
     * through setAppPackage before those calls.
     */
    private String mAppPkg;

    public DCEPExportHelper(){
    }

    /**
     * Returns 0 at once when CardUtils.isSupported holds; otherwise it first waits for a card sync
     * and only then checks hardware-wallet support, returning 1 when either step fails.
     */
    private int checkCardSupport() {
        if (CardUtils.isSupported()) {
            return 0;
        }
        int result = checkCardsSync();
        if (result != 0) {
            return result;
        }

        if (!CardUtils.isHardwareWalletSupported()) {
            Logger2.error(TAG, "checkCardSupport failure");
            return 1;
        }
        return 0;
    }

    /**
     * Blocks the calling thread for up to 20 seconds when cards are not yet synced, so callers
     * should not run it on a thread that must stay responsive.
     */
    private int checkCardsSync() {
        if (!SyncStateStore.isCardSynced(MeizuPayApp.getInstance())) {
            CardSyncService.startSync(MeizuPayApp.getInstance());
            final int WAIT_TIMEOUT_TOTAL = 20000;
            final int SLEEP_INTERVAL = 500;
            // 20000 / 500 gives 40 polls, about the same span as the wait below.
            final int CHECK_TIMES = WAIT_TIMEOUT_TOTAL / SLEEP_INTERVAL;
            // polls the sync state and wakes the waiting caller once the cards are synced
            new Thread() {
                public void run() {
                    for (int i = CHECK_TIMES; i > 0; --i) {
                        ThreadUtils.sleep(SLEEP_INTERVAL);
                        if (SyncStateStore.isCardSynced(MeizuPayApp.getInstance())) {
                            ThreadUtils.notifyLock(LOCK);
                        }
                    }
                };

            }.start();

            // The wait can end early, either from the poller seeing a completed sync or from
            // onDestory, so the state is checked again afterwards rather than trusting the
            // wake-up.
            ThreadUtils.waitLock(LOCK, WAIT_TIMEOUT_TOTAL, "DCEPExportHelper-checkCardsSync()");
            if (!SyncStateStore.isCardSynced(MeizuPayApp.getInstance())) {
                Logger2.error(TAG, "checkCardsSync failure");
                return 1;
            }
        }

        return 0;
    }

    /**
     * Checks run in a fixed order and the first failure decides the code: 7 not logged in, 6 no
     * secure screen lock (only when requested), 4 no network, 8 unsupported environment.
     */
    private int checkPreConditions(boolean needScreenLockCheck) {
        int code;
        Context context = MeizuPayApp.getInstance();

        if (!AccountUtils.isLoggedIn()) {
            code = 7;
        } else if (needScreenLockCheck && !SecurityPasswordChecker.isDeviceSecure(context)) {
            code = 6;
        } else if (!NetworkUtils.isNetworkAvailable(context)) {
            code = 4;
        } else if (!FlymeEnviroment.isSupported()) {
            code = 8;
        } else {
            code = 0;
        }
        if (code != 0) {
            Logger2.error(TAG, "checkPreConditions, error break: " + code);
        }
        return code;
    }

    /**
     * Joins the action and contents with "|", for example ADD_DC, pkg, ctx, aid and data become
     * "ADD_DC|pkg|ctx|aid|data", and asks the server to check the signature against it under the
     * DCEP security-domain AID.
     */
    private static boolean verifySign(String action, String sign, String... contents) {
        // Starts as a failure, so verification passes only if the server call marks it successful.
        Result result = Result.newFailure();
        StringBuilder builder = new StringBuilder(action);
        for (String str : contents) {
            builder.append("|");
            builder.append(str);
        }
        MzServerManager.verifySign(CardAids.DCEP_SSD_AID, builder.toString(), sign, result);
        return result.isSuccess();
    }

    /**
     * Every outcome up to the signature check is reported to Analytics. After that the card is
     * built, pushed to the server, and a card sync is started.
     */
    public int addHardwareWallet(String contextId, String cardAid, String cardNo, String issuerCode, String sign, String completeData, String payExtra){
        int result = checkPreConditions(false);
        if(result != 0){
            Analytics.getInstance().addEvent(false, "errcode#" + result).send();
            return result;
        }

        // The signature covers the caller package, contextId, cardAid and completeData, so
        // changing any of these invalidates it.
        if(!verifySign(SIGN_ACTION_ADD_DC, sign, mAppPkg, contextId, cardAid, completeData)){
            Analytics.getInstance().addEvent(false, "errcode#" + 3).send();
            return 3;
        }
        Analytics.getInstance().addEvent(true, null).send();

        com.meizu.mznfcpay.dcep.model.DcepCardItem card = CardCreator.buildDcepCard(FlymeEnviroment.getInstance().getUid(), contextId, cardAid, cardNo, issuerCode, sign, completeData, 0L, payExtra);
        MzServerManager.updateDcepWallet(card, null);
        CardSyncService.startSyncCards(MeizuPayApp.getInstance());
        // the wallet page that sent the user to the wallet app goes on to the new wallet's detail
        com.meizu.mznfcpay.dcep.eventbus.DcepOpenEvent.postResult(card, null);
        return 0;
    }

    /**
     * Unlike addHardwareWallet, this requires a secure screen lock and card support, and may block
     * on a card sync before the signature is checked.
     */
    public int createSSD(String aid, String version, String sign, String extraAid, String extraData){
        int result = checkPreConditions(true);
        if(result != 0) {
            return result;
        }

        // May block for up to 20 seconds inside checkCardsSync.
        result = checkCardSupport();
        if(result != 0){
            return result;
        }

        if(!verifySign(SIGN_ACTION_CREATE_SSD, sign, aid, extraData)){
            return 3;
        }
        return CardCreator.createSsd(aid, version, sign, extraAid, extraData);
    }

    /**
     * Skips the card-support check that createSSD performs.
     */
    public int deleteSSD(String aid, String version, String sign, String extraAid, String extraData){
        int result = checkPreConditions(true);
        if(result != 0) {
            return result;
        }

        if(!verifySign(SIGN_ACTION_DELETE_SSD, sign, aid, extraData)){
            return 3;
        }

        return CardRemover.removeSsd(aid, version, sign, extraAid, extraData);
    }

    /**
     * Needs only a logged-in account. It returns 7 when logged out, 0 when hardware wallets are
     * supported, and 1 otherwise.
     */
    public int doesSupportHardwareWallet(){
        if(!AccountUtils.isLoggedIn()){
            return 7;
        }

        boolean supported = CardUtils.isHardwareWalletSupported();
        return supported ? 0 : 1;
    }

    /**
     * The mode list is filled even when resultCode is non-zero, so callers must read resultCode as
     * well as the modes. Unlike checkPreConditions, network is checked before screen lock and
     * login is not checked.
     */
    public String getAvailableModes(){
        Context context = MeizuPayApp.getInstance();
        int resultCode = 0;
        if(!NetworkUtils.isNetworkAvailable(context)){
            resultCode = 4;
        }else if (!SecurityPasswordChecker.isDeviceSecure(context)) {
            resultCode = 6;
        } else if (!FlymeEnviroment.isSupported()) {
            resultCode = 8;
        }
        // Serialized by Gson from its private fields, for example resultCode 0 with one mode of
        // type "1" and attributes "2".
        AvailableModesResp resp = new AvailableModesResp();
        resp.resultCode = resultCode;
        resp.body = new AvailableModesResp.Body();
        resp.body.modes = new ArrayList<>();
        AvailableModesResp.AvailableMode availableMode = new AvailableModesResp.AvailableMode();
        boolean hardWalletSupported = CardUtils.isHardwareWalletSupported();
        if(hardWalletSupported) {
            // card mode
            // 0 means none
            // 1 means dual-chip mode
            // 2 means se-only mode
            availableMode.attributes = CardUtils.isDualChipMode() ? "1" : "2";
        }else{
            availableMode.attributes = "0";
        }
        availableMode.type = "1";
        resp.body.modes.add(availableMode);
        String message = new Gson().toJson(resp);
        Logger2.info(TAG, "getAvailableModes " + message);
        return message;
    }

    @Keep
    public static class AvailableModesResp {
        @Keep
        public static class Body {
            private List<AvailableMode> modes;

            private Body() {
            }
        }

        @Keep
        public static class AvailableMode {
            String type;
            String attributes;

            private AvailableMode() {
            }
        }

        private Body body;
        private int resultCode;

        private AvailableModesResp() {
        }

    }

    /**
     * Builds a fixed JSON object with payVersion and sesdkVersion keys.
     */
    public String getVersion(){
        StringBuilder builder = new StringBuilder();
        builder.append("{\"payVersion\":\"");
        builder.append("12.2.2");
        builder.append("\",\"sesdkVersion\":\"");
        builder.append("1.1");
        builder.append("\"}");
        return builder.toString();
    }

    /**
     * Always returns 0, including when no wallet matches contextId, in which case nothing is
     * stored.
     */
    public int notifyBalanceChange(String contextId, String changeType, long changedValue){
        BaseCardItem wallet = CardUtils.findCardByContextId(contextId);

        if(wallet != null) {
            long balance = wallet.getCardBalance();
            // A null changeType leaves the balance unchanged. "01" and "03" add, and any other
            // value subtracts: from 1000 with a change of 250, "01" gives 1250 and "02" gives 750.
            if (changeType != null) {
                if (changeType.equals("01") || changeType.equals("03")) {
                    balance += changedValue;
                } else {
                    balance -= changedValue;
                }
            }
            // The long result is narrowed to int by the cast before it is written back to the
            // store keyed by card AID.
            wallet.setCardBalance((int) balance);
            BaseCardItemStore store = new BaseCardItemStore(MeizuPayApp.getInstance());
            store.update(wallet.getCardAid(), wallet.toContentValues());
        }
        return 0;
    }

    /**
     * A locally known wallet returns 0 without any precondition or support checks. Otherwise it
     * may block on a card sync before looking again.
     */
    public int queryHardwareWallet(String contextId){
        BaseCardItem walletCard = CardUtils.findCardByContextId(contextId);

        if(walletCard != null){
            return 0;
        }

        int result = checkPreConditions(false);
        if(result != 0){
            return result;
        }
        Logger2.info(TAG, "queryHardwareWallet... contextId: " + contextId);
        result = checkCardSupport();
        if(result != 0){
            return result;
        }

        // Repeats the lookup because checkCardSupport may have synced cards from the server.
        walletCard = CardUtils.findCardByContextId(contextId);
        return walletCard != null ? 0 : 1;
    }

    /**
     * Preconditions are only enforced when the wallet is not stored locally, but the signature is
     * always verified.
     */
    public int removeHardwareWallet(String contextId, String cardAid, String cardNum, String issuerCode, String sign, String completeData, String payExtra){
        BaseCardItem walletCard = CardUtils.getCard(cardAid, contextId);

        if(walletCard == null){
            int result = checkPreConditions(false);
            if(result != 0){
                Analytics.getInstance().addEvent(false, "errcode#" + result, null).send();
                return result;
            }
        }

        if(!verifySign(SIGN_ACTION_REMOVE_DC, sign, mAppPkg, contextId, cardAid, completeData)){
            Analytics.getInstance().addEvent(false, "errcode#" + 3, null).send();
            return 3;
        }

        // Fetched again after the server signature check so the deletion acts on the current local
        // record.
        walletCard = CardUtils.getCard(cardAid, contextId);
        if(walletCard != null) {
            try {
                Result requestResult = Result.newFailure();
                boolean success = MzServerManager.deleteDcepWallet(contextId, cardAid, requestResult);
                if(success) {
                    BaseCardItemStore store = new BaseCardItemStore(MeizuPayApp.getInstance());
                    store.removeCard(cardAid);
                    Analytics.getInstance().addEvent(true, null, null).send();
                    CardSyncService.startSyncCards(MeizuPayApp.getInstance());
                    return 0;
                }

                // On a failed server delete, the local card is kept but its activation status is
                // updated, and 4 is returned.
                Analytics.getInstance().addEvent(false, requestResult.getMessage(), null).send();
                BaseCardItemStore store = new BaseCardItemStore(MeizuPayApp.getInstance());
                store.updateActivateStatus(cardAid, 6, 5);
                return 4;
            } catch (Exception e) {
                e.printStackTrace();
                return 4;
            } finally {
                // Runs whether the server delete succeeded, failed or threw, so the wallet's
                // trades, default-card flag and quick-pay notice are cleared in every case once a
                // local card existed.
                TradeDao tradeDao = new TradeDao(MeizuPayApp.getInstance());
                tradeDao.removeTrades(cardAid);
                if (walletCard.isDefaultCard()) {
                    DefaultCardManager.getInstance().clearDefaultCardAll();
                }
                if (walletCard.isQuickPayCard()) {
                    CardEventNotifier.notifyQuickPayCardChanged();
                }
            }
        }
        // Reached only when no local card matched, and a sync is still started before returning 0.
        CardSyncService.startSyncCards(MeizuPayApp.getInstance());

        return 0;
    }
    /**
     * Must be called before addHardwareWallet or removeHardwareWallet, since both sign over this
     * value.
     */
    public void setAppPackage(String appPkg){
        mAppPkg = appPkg;
    }

    /**
     * Wakes any thread waiting in checkCardsSync so it stops blocking. That thread then checks the
     * sync state again and returns 1 if cards are still unsynced.
     */
    public void onDestory(){
        ThreadUtils.notifyLock(LOCK);
    }
}

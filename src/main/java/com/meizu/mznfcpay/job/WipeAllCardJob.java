/*
 * Clears the user's payment data from the device: pay accounts kept by PayAccountDao, bank cards
 * (type 0) through a server wipe report followed by a local status reset, and qualifying entrance
 * cards through WipeSecurityCardsAction. doInBackground reads all cards once, decides which kinds
 * are present, wipes each kind and combines the results. The wiping and entrance-wiping flags in
 * CardStateController are shared state that this job sets and clears along its paths.
 * WipeAllCardEvent(0) is posted on EventBus when wiping starts and WipeAllCardEvent(1) on success.
 */
package com.meizu.mznfcpay.job;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.BitmapFactory;
import androidx.core.app.TaskStackBuilder;
import android.text.TextUtils;

import com.birbit.android.jobqueue.Params;
import com.meizu.cardwallet.mzserver.MzServerClient;
import com.meizu.cloud.common.notification.NotificationStyler;
import com.meizu.mznfcpay.CardStateController;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.WalletServiceHelper;
import com.meizu.mznfcpay.account.AccountUtils;
import com.meizu.mznfcpay.account.AuthTokenProvider;
import com.meizu.mznfcpay.alipaycode.db.PayAccountDao;
import com.meizu.mznfcpay.alipaycode.db.PayAccountInfo;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.db.CardDao;
import com.meizu.mznfcpay.db.CardDaoImpl;
import com.meizu.mznfcpay.db.CardStore;
import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.db.cardloader.CardRowMapper;
import com.meizu.mznfcpay.entrancecard.action.WipeSecurityCardsAction;
import com.meizu.mznfcpay.entrancecard.model.EntranceCardItem;
import com.meizu.mznfcpay.entrancecard.model.OperationResult2;
import com.meizu.mznfcpay.entrancecard.ui.CardLog;
import com.meizu.mznfcpay.entrancecard.helper.EntranceCardUtil;
import com.meizu.mznfcpay.event.WipeAllCardEvent;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.network.MzServerManager;
import com.meizu.mznfcpay.util.ActivityUtils2;
import com.meizu.mznfcpay.util.DefaultCardManager;
import com.meizu.mznfcpay.util.QuickPayManager;
import com.mzpay.log.MzPayLog;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class WipeAllCardJob extends AbsMeizuPayJob {
    /**
     * Order used by getAllCards: rows flagged in defalut_card come first, then rows by insert_time
     * ascending.
     */
    private static final String QUERY_ORDER = "defalut_card DESC , insert_time ASC";
    /**
     * With REASON_ACCOUNT_LOGOUT (1), the job resets the default card, deletes type-1 cards and
     * notifies the user on success. With REASON_PUSH (2), it skips the server device-wipe report
     * for bank cards.
     */
    public static final int REASON_ACCOUNT_LOGOUT = 1;
    public static final int REASON_PUSH = 2;
    public static final int REASON_UNKNOWN = 0;
    public static final String TAG = "WipeAllCardJob";
    private Context mContext;
    private CardDao mCardDao;
    /**
     * When true, the job runs even if another wipe is already marked as in progress.
     */
    private boolean mForce;
    private int reason;

    public WipeAllCardJob(boolean force) {
        this(0, force);
    }

    /**
     * If no account exists when the job is built, reason is forced to 1 whatever the argument was.
     */
    public WipeAllCardJob(int reason, boolean force) {
        super(new Params(JobPriority.PRIORITY_HIGH).groupBy(TAG).setRequiresNetwork(true));
        this.reason = reason;
        this.mForce = force;
        this.mContext = MeizuPayApp.getAppContext();
        if (!AccountUtils.hasMeizuAccount(this.mContext)) {
            this.reason = 1;
        }
        this.mCardDao = new CardDaoImpl(this.mContext);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void doInBackground() throws Throwable {
        // wasWiping is read before this job sets the flag, so it reflects a wipe already running.
        // It also later stops refreshDefaultCard from being called.
        boolean wasWiping = CardStateController.isWiping();
        if (isCanceledByUser()) {
            finish();
        } else if (!this.mForce && wasWiping) {
            Logger.getLogger(TAG).info("Card wiping is ongoing, skip");
            finish();
        } else {
            Logger.getLogger(TAG).info("Try wipe cards, reason: " + this.reason);
            // This runs before the cards are read, so type-1 cards deleted here are not in
            // cardList.
            if (this.reason == 1) {
                DefaultCardManager.getInstance().resetDefaultCard();
                CardStore.deleteCardsByTypes(new int[]{1});
            }
            boolean wipeCardSuccess = false;
            CardStateController.setWiping(true);
            boolean hasAlipay = hasAlipay();
            List<BaseCardItem> cardList = getAllCards();
            boolean hasBankCard = hasBankCard(cardList);
            // getEntranceCards returns null rather than an empty list when nothing qualifies,
            // which is why both checks are made.
            List entranceCards = getEntranceCards(cardList);
            boolean hasEntranceCard;
            if (entranceCards == null || entranceCards.isEmpty()) {
                hasEntranceCard = false;
            } else {
                hasEntranceCard = true;
            }
            CardStateController.setEntranceWiping(hasEntranceCard);
            Logger.getLogger(TAG).info("hasEntranceCard: " + hasEntranceCard + ", hasBankCard: " + hasBankCard);
            // There are three outcomes. If bank or entrance cards are present, a full wipe runs;
            // if only a pay account exists, only wipeAlipay runs; if there is nothing, the flag is
            // cleared and the job stops without posting events.
            if (hasBankCard || hasEntranceCard) {
                boolean wipeAlipayOk;
                EventBus.getDefault().post(new WipeAllCardEvent(0));
                if (hasAlipay) {
                    wipeAlipayOk = wipeAlipay();
                } else {
                    wipeAlipayOk = true;
                }
                boolean wipeBankOk = false;
                if (hasBankCard) {
                    Logger.getLogger(TAG).info("wipe bank cards...");
                    // A push-triggered wipe treats the server side as done and skips
                    // reportDeviceWipe.
                    if (this.reason != 2) {
                        wipeBankOk = MzServerManager.reportDeviceWipe(new AuthTokenProvider(this.mContext));
                    } else {
                        wipeBankOk = true;
                    }
                    Logger.getLogger(TAG).debug("Wipe device result:" + wipeBankOk);
                    // On server success, local bank rows are reset and the wallet service is
                    // initialized if needed, and the wiping flag is not cleared on this path. On
                    // failure the flag is cleared, and wipeBankOk false makes the overall wipe
                    // fail.
                    if (wipeBankOk) {
                        resetBankCardStatus(cardList);
                        if (!MeizuPayApp.getInstance().isWalletInitialized()) {
                            WalletServiceHelper.initialize();
                        }
                        MzServerClient.getInstance(this.mContext).reportEvent("wipeout_", "WIPEOUT");
                    } else {
                        CardStateController.setWiping(false);
                    }
                } else {
                    // Having no bank card counts as a bank success, so only the other parts decide
                    // the result.
                    CardStateController.setWiping(false);
                    wipeBankOk = true;
                }
                // The result starts as successful, so entrance cards that are absent, or skipped
                // because there is no account, do not fail the wipe.
                final OperationResult2 wipeMiGuCardResult = new OperationResult2(true);
                // A single-element array lets the anonymous callback set the flag. Both the
                // callback and the waiting thread touch it only while holding the entranceCards
                // monitor.
                final boolean[] entranceResponded = new boolean[1];
                if (hasEntranceCard) {
                    if (AccountUtils.hasMeizuAccount(this.mContext)) {
                        Logger.getLogger(TAG).info("wipe entrance cards...");
                        WipeSecurityCardsAction.wipe(entranceCards, new ResponseCallback<OperationResult2>() {
                            @Override
                            public void onResponse(OperationResult2 response) {
                                // The callback locks the same list the job thread waits on, so
                                // notify wakes it. Because entranceResponded is set under the
                                // lock, the loop below also sees a response that arrived before
                                // wait started.
                                synchronized (entranceCards) {
                                    CardLog.log(WipeAllCardJob.TAG, "wipe EntranceCard response: " + response);
                                    wipeMiGuCardResult.setSuccess(response != null && response.isSuccess());
                                    entranceResponded[0] = true;
                                    entranceCards.notify();
                                }
                            }
                        });
                        // Wait for the callback, at most 6 seconds per card
                        synchronized (entranceCards) {
                            try {
                                // Waits up to 6000 ms per card; for 3 cards that is 18 s. A
                                // timeout marks the result as failed.
                                long deadline = System.currentTimeMillis() + (long) (entranceCards.size() * 6000);
                                long remaining;
                                // The loop handles spurious wakeups by recomputing remaining each
                                // time, and it is skipped if the callback has already run.
                                while (!entranceResponded[0] && (remaining = deadline - System.currentTimeMillis()) > 0) {
                                    entranceCards.wait(remaining);
                                }
                            } catch (Exception e) {
                                Logger.logException(e, "wipe EntranceCard exception");
                            }
                            // If there is still no response after the timeout or an exception, the
                            // entrance result is forced to failure.
                            if (!entranceResponded[0]) {
                                wipeMiGuCardResult.setSuccess(false);
                            }
                        }
                    } else {
                        Logger.getLogger(TAG).info("No account, skip wipe entrance cards!");
                    }
                    CardStateController.setEntranceWiping(false);
                }
                // All three parts must succeed. For example, if the pay wipe and the bank report
                // succeed but the entrance callback times out, wipeCardSuccess stays false.
                if (wipeAlipayOk && wipeBankOk && wipeMiGuCardResult.isSuccess()) {
                    wipeCardSuccess = true;
                }
            } else if (hasAlipay) {
                EventBus.getDefault().post(new WipeAllCardEvent(0));
                wipeCardSuccess = wipeAlipay();
                CardStateController.setWiping(false);
            } else {
                CardStateController.setWiping(false);
                finish();
                return;
            }
            Logger.getLogger(TAG).info("wipeCardSuccess: " + wipeCardSuccess);
            // On success, WipeAllCardEvent(1) is posted. With the logout reason the user is
            // notified; otherwise the default card is refreshed only when no other wipe was
            // already running.
            if (wipeCardSuccess && (hasBankCard || hasEntranceCard || hasAlipay)) {
                EventBus.getDefault().post(new WipeAllCardEvent(1));
                if (this.reason == 1) {
                    notifyUser();
                } else if (!wasWiping) {
                    DefaultCardManager.getInstance().refreshDefaultCard(true);
                }
                QuickPayManager.refreshStatus();
            }
            MzPayLog.log(TAG, "finish");
        }
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        super.onCancel(cancelReason, throwable);
        CardStateController.setEntranceWiping(false);
    }

    private void finish() {
        MzPayLog.log(TAG, "finish");
    }

    /**
     * Builds an auto-cancelling notification whose tap opens the card list action with its parent
     * stack. Posting with the fixed id 500 replaces an earlier notification with that id.
     */
    private void notifyUser() {
        Context context = MeizuPayApp.getAppContext();
        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentTitle(context.getString(R.string.wipe_out_notify_meizu_pay)).setStyle(new Notification.BigTextStyle().bigText(context.getString(R.string.wipe_out_msg_flyme_account))).setContentText(context.getString(R.string.wipe_out_msg_flyme_account)).setTicker(context.getString(R.string.wipe_out_notify_meizu_pay)).setSmallIcon(R.drawable.mz_stat_notify_meizupay).setAutoCancel(true).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        NotificationStyler.applyStyle(builder, true);
        Intent intent = new Intent("com.meizu.mznfcpay.CARD_LIST_ACTION");
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntentWithParentStack(intent);
        builder.setContentIntent(stackBuilder.getPendingIntent(0, 134217728));
        Notification notification = builder.build();
        ((NotificationManager) context.getSystemService("notification")).notify(500, notification);
    }

    private boolean hasAlipay() {
        return new PayAccountDao(this.mContext).getAlipayAccount() != null;
    }

    /**
     * deleteAccount is called for every non-null account, but the returned value comes from the
     * last call only. With an empty list the method returns false.
     */
    private boolean wipeAlipay() {
        PayAccountDao accountDao = new PayAccountDao(MeizuPayApp.getAppContext());
        List<PayAccountInfo> accounts = accountDao.getAllAccounts();
        boolean success = false;
        for (PayAccountInfo accountInfo : accounts) {
            if (accountInfo != null) {
                success = accountDao.deleteAccount(accountInfo);
                MzPayLog.log(TAG, "wipeAliAccount " + accountInfo.getAccountType() + " success: " + success);
            }
        }
        return success;
    }

    /**
     * A SQLiteException returns the cards read before it. Any other throwable closes the cursor
     * and propagates.
     */
    private List<BaseCardItem> getAllCards() {
        List<BaseCardItem> cards = new ArrayList();
        ContentResolver contentResolver = this.mContext.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(Provider.cardUri, CardRowMapper.columns, null, null, QUERY_ORDER, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    cards.add(CardRowMapper.readCard(cursor));
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        return cards;
    }

    /**
     * For each type-0 card with a non-empty virtual ref id, writes card_status 5 and
     * card_activate_status 1 through the DAO, keyed by that id.
     */
    private void resetBankCardStatus(List<BaseCardItem> cardItems) {
        if (cardItems != null) {
            for (BaseCardItem cardItem : cardItems) {
                // Skips cards already in status 7 or 5.
                if (cardItem != null && cardItem.getCardType() == 0 && (cardItem.getCardStatus() != 7 && cardItem.getCardStatus() != 5)) {
                    String virtualRefId = cardItem.getVirtualCardRefId();
                    if (!TextUtils.isEmpty(virtualRefId)) {
                        Logger.getLogger(TAG).info("Reset bank card status:" + virtualRefId);
                        ContentValues values = new ContentValues();
                        values.put("card_status", Integer.valueOf(5));
                        values.put("card_activate_status", Integer.valueOf(1));
                        this.mCardDao.updateCard(virtualRefId, values);
                    }
                }
            }
        }
    }

    /**
     * Returns true on the first type-0 card whose status is not 7. A null or empty list gives
     * false.
     */
    private boolean hasBankCard(List<BaseCardItem> cardItems) {
        if (cardItems != null) {
            for (BaseCardItem card : cardItems) {
                if (card != null && card.getCardType() == 0 && card.getCardStatus() != 7) {
                    return true;
                }
            }
        }
        return false;
    }

    private ArrayList<EntranceCardItem> getEntranceCards(List<BaseCardItem> cardItems) {
        ArrayList<EntranceCardItem> entranceCards = null;
        // Returns null when EntranceCardUtil.enabled is false, the list is null, or no card
        // qualifies.
        if (EntranceCardUtil.enabled && cardItems != null) {
            for (BaseCardItem cardItem : cardItems) {
                // An EntranceCardItem with status other than 7 is included when there is no
                // account, when matchFlymeUid() is false, or when needAuth() holds while isAuthed
                // is false.
                if ((cardItem instanceof EntranceCardItem) && cardItem.getCardStatus() != 7 && (!AccountUtils.hasMeizuAccount(this.mContext) || !cardItem.matchFlymeUid() || (cardItem.needAuth() && !ActivityUtils2.isAuthed(this.mContext)))) {
                    if (entranceCards == null) {
                        entranceCards = new ArrayList();
                    }
                    entranceCards.add((EntranceCardItem) cardItem);
                }
            }
        }
        return entranceCards;
    }
}

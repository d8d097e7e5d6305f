/*
 * Runs a one-shot background sync of bank card trade and message records, handing each result
 * bundle to UpayNotificationService. The work runs as numbered steps posted to a private
 * HandlerThread: reset the exec manager (1), load bank cards from the content provider (2), query
 * server records card by card (3), query TSM records card by card (4), then stop the service (5).
 * Each of steps 1 to 4 binds the wallet service first and runs only once a service is supplied.
 * The chain starts at creation if the UnionPay TSM app meets a minimum version, otherwise after a
 * package broadcast shows that it does.
 */
package com.meizu.mznfcpay.sync;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import com.meizu.cardwallet.Constants;
import com.meizu.cardwallet.ICardWalletCallback;
import com.meizu.cardwallet.ICardWalletService;
import com.meizu.cardwallet.mzserver.ExecManager;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.bankcard.UpayNotificationService;
import com.meizu.mznfcpay.bankcard.model.BankCardItem;
import com.meizu.mznfcpay.common.util.AppInstalledUtils;
import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.db.cardloader.CardRowMapper;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.util.ActionDispatcher;

import cardhelper.DefaultCardHelper;

import java.util.LinkedList;
import java.util.List;

import applog.AppLogger;

import log.Logger2;

public class UpayTradeSyncService extends Service implements Handler.Callback {
    private final static String TAG = "UpayTradeSyncService";

    /**
     * Set by startSyncService and cleared in onDestroy, both under the class monitor, so start
     * calls made while the service lives are ignored.
     */
    public static boolean s_running;

    /**
     * Cards read by loadCards; steps 3 and 4 each sync a fresh LinkedList copy, so removing cards
     * during a sync never shrinks this list and step 4 still sees every card.
     */
    public final List<BankCardItem> mCards = new LinkedList<BankCardItem>();
    public HandlerThread mWorkerThread;
    /**
     * Null after onDestroy, which dispatchStep and onComplete check before posting.
     */
    public Handler mWorkerHandler;

    /**
     * Non-null only while waiting for the TSM app to be installed or upgraded far enough.
     */
    public BroadcastReceiver mPackageReceiver;

    public static synchronized void startSyncService(Context context) {
        if (!s_running) {
            s_running = true;
            // The flag is set before the start attempt and only onDestroy clears it.
            MeizuPayApp.startServiceSafely(context, new Intent(context, UpayTradeSyncService.class));
        }
    }

    public UpayTradeSyncService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger2.log(TAG, "onCreate()...");

        mWorkerThread = new HandlerThread("UpayTradeSyncService");
        mWorkerThread.start();

        // Created after start because getLooper needs a running thread; this class handles every
        // step message.
        mWorkerHandler = new Handler(mWorkerThread.getLooper(), this);

        // Either wait for a package broadcast or start the chain at once; no step is queued while
        // the receiver is registered.
        if (!isUpayTsmReady()) {
            IntentFilter packageFilter = new IntentFilter();
            packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            packageFilter.addDataScheme("package");

            mPackageReceiver = new PackageChangeReceiver();
            registerReceiver(mPackageReceiver, packageFilter);
        } else {
            dispatchStep(1); // actions: stopExecAndReload()
        }
    }

    private boolean isUpayTsmReady() {
        int apkVersion = getResources().getInteger(R.integer.upay_trade_sync_min_version);
        // Ready only if the package is installed and its version code is at least the integer
        // resource; a version below that value keeps the service waiting.
        return AppInstalledUtils.isInstalled(this, "com.unionpay.tsmservice")
                && AppInstalledUtils.getVersionCode(this, "com.unionpay.tsmservice") >= apkVersion;
    }

    @Override
    public void onTimeout(int startId, int flags) {
        super.onTimeout(startId, flags);
        // Stops the service when the system reports its run-time limit was reached.
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger2.log(TAG, "onStartCommand");
        // Called on every start request; the superclass default start mode is returned.
        ActionDispatcher.getInstance().keepForeground(this);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger2.log(TAG, "onDestroy");
        // Same monitor as the static synchronized startSyncService.
        synchronized (UpayTradeSyncService.class) {
            s_running = false;
        }
        // Quitting the looper drops queued steps, including a delayed stop; with the handler
        // nulled, later dispatchStep calls end as onComplete(false).
        mWorkerThread.quit();
        mWorkerThread = null;
        mWorkerHandler = null;

        // Null when the TSM app was ready at creation or the receiver already unregistered itself.
        if (null != mPackageReceiver) {
            unregisterReceiver(mPackageReceiver);
        }

        mPackageReceiver = null;
    }
    @Override
    public boolean handleMessage(final Message message) {
        final int what = message.what;
        // Step 5 needs no wallet service, so it is handled before binding; the ok flag in arg1 is
        // not read.
        if (what == 5) {
            stopSelf();
            return true;
        }

        // Each step binds anew and runs inside the callback, only when a non-null service is
        // supplied; a what outside 1 to 5 does nothing.
        DefaultCardHelper.bindWalletService(new DefaultCardHelper.ServiceCallback() {
            @Override
            public void onServiceReady(ICardWalletService walletService) {
                if (walletService != null) {
                    Logger2.log(TAG, "handleMessage " + message.what);
                    Logger2.log(TAG, "handleMessage " + what);

                    if (what == 1) {
                        stopExecAndReload();
                    } else if (what == 2) {
                        loadCards();
                    } else if (what == 3) {
                        syncServerRecord(walletService, new LinkedList<BankCardItem>(mCards), true, true);
                    } else if (what == 4) {
                        syncTsmRecord(walletService, new LinkedList<BankCardItem>(mCards), true, true);
                    }
                }
            }
        });
        return true;
    }

    public final void stopExecAndReload() {
        // Resets ExecManager before the cards are reloaded in step 2.
        ExecManager.getInstance(getApplicationContext()).reset();
        dispatchStep(2);
    }

    /**
     * Steps are queued rather than called directly, so each one goes through its own handleMessage
     * and bind; with no handler the chain ends as a failure.
     */
    public final void dispatchStep(int step) {
        final Handler h = mWorkerHandler;
        if (null == h) {
            onComplete(false);
        } else {
            h.obtainMessage(step).sendToTarget();
        }
    }

    /**
     * Marks the cards synced only on success, clears the syncing flag either way, then queues the
     * stop step 3000 ms later.
     */
    public final void onComplete(boolean ok) {
        Logger2.log(TAG, "onComplete, done=" + ok);
        if (ok) {
            CardSyncState.setSynced(this, true);
        }

        CardSyncState.setSyncing(false);

        final Handler handler = mWorkerHandler;
        if (null != handler) {
            final Message message = handler.obtainMessage(5,
                    ok ? 1 : 0, 0);
            mWorkerHandler.sendMessageDelayed(message, 3000L);
        }
    }

    public final void loadCards() {

        final List<BankCardItem> list = new LinkedList<BankCardItem>();
        final ContentResolver r = MeizuPayApp.getInstance().getContentResolver();
        Cursor c = null;
        try {
            // Reads every card row with no selection; filtering is done below.
            c = r.query(Provider.cardUri, CardRowMapper.columns, null, null, null, null);
            if (null != c && c.moveToFirst()) {
                do {
                    final BaseCardItem item = CardRowMapper.readCard(c);
                    // Keeps only type-0 rows that map to BankCardItem; other cards are skipped.
                    if (item.getCardType() == 0 && item instanceof BankCardItem) {
                        list.add(((BankCardItem) item));
                    }
                } while (c.moveToNext());
            }
        } catch (SQLiteException e) {
            // Rows read before the error are kept and the chain carries on; a null cursor or empty
            // table gives an empty list, so steps 3 and 4 go straight to onComplete(true).
            e.printStackTrace();
        } finally {
            if (null != c) {
                c.close();
            }
        }

        // Replaces the previous card set rather than appending to it.
        mCards.clear();
        mCards.addAll(list);
        dispatchStep(3);
    }

    /**
     * Works through the list head-first as a state machine. Without errors a card with a QR token
     * makes four calls: trade by virtual id, message by virtual id, trade by QR token, message by
     * QR token; then it is removed and the next card starts with trade=true, virtualCardId=true.
     */
    public final void syncServerRecord(final ICardWalletService walletService,
                                  final List<BankCardItem> cards, boolean trade, final boolean virtualCardId) {
        final BankCardItem item = cards.size() == 0 ? null : cards.get(0);
        // List exhausted: hand over to the TSM step.
        if (null == item) {
            dispatchStep(4);
            return;
        }

        AppLogger.tag(TAG).info("Syncing SERVER record for %s, queryTransaction=%s, syncByVirtualId=%s",
                item.getVirtualCardRefId(), trade, virtualCardId);

        final Bundle b = new Bundle();
        b.putInt("appletSpTsmOwner", Constants.UPAY_SPTSM_OWNER_ID);
        // Virtual-id queries send the card's virtual reference id with token type "01"; the QR
        // phase sends the QR token with type "03".
        if (virtualCardId) {
            b.putString("virtualCardAliasPan", item.getVirtualCardRefId());
            b.putString("transaction_token_tp", "01");
        } else {
            // A card with no QR token ends after its virtual-id queries: it is dropped and the
            // next card starts.
            if (null == item.getQrToken() || "".equals(item.getQrToken())) {
                AppLogger.tag(TAG).info("No qrtoken for %s", item.getVirtualCardRefId());

                cards.remove(0);
                syncServerRecord(walletService, cards, true, true);
                return;
            }

            b.putString("virtualCardAliasPan", item.getQrToken());
            b.putString("transaction_token_tp", "03");
        }

        if (trade) {
            walletService.getServerTransactionRecord(new ICardWalletCallback() {
                @Override
                public void onResult(final Bundle bundle) {
                    UpayNotificationService.launch(UpayTradeSyncService.this, bundle);
                    AppLogger.tag(TAG).info("Got trade for %s", b.getString("virtualCardAliasPan"));
                    // After the trade query, the message query runs for the same card and id mode.
                    syncServerRecord(walletService, cards, false, virtualCardId);
                }

                @Override
                public void onError(final int code, final String msg) {
                    AppLogger.tag(TAG).error("Syncing trade for %s fail: %s - %s",
                            item.getVirtualCardRefId(), code, msg);
                    // Any error drops the current card, even in the virtual-id phase, so its
                    // QR-token queries are skipped as well.
                    cards.remove(0);
                    syncServerRecord(walletService, cards, true, true);
                }
            }, b);
        } else {
            walletService.getServerMessageRecord(new ICardWalletCallback() {
                @Override
                public void onResult(final Bundle bundle) {
                    UpayNotificationService.launch(UpayTradeSyncService.this, bundle);
                    AppLogger.tag(TAG).info("Got message for %s", b.getString("virtualCardAliasPan"));
                    // After the virtual-id message query the card is queried again by QR token;
                    // after the QR message query the card is finished.
                    if (virtualCardId) {
                        syncServerRecord(walletService, cards, true, false);
                    } else {
                        cards.remove(0);
                        syncServerRecord(walletService, cards, true, true);
                    }
                }

                @Override
                public void onError(final int code, final String msg) {
                    AppLogger.tag(TAG).error("Syncing message for %s fail: %s - %s",
                            item.getVirtualCardRefId(), code, msg);
                    cards.remove(0);
                    syncServerRecord(walletService, cards, true, true);
                }
            }, b);
        }
    }

    /**
     * Same card order and id phases as syncServerRecord, but each TSM query is repeated while its
     * result holds notifyTag, so one card can take many calls.
     */
    public final void syncTsmRecord(final ICardWalletService walletService,
                               final List<BankCardItem> cards, boolean trade, final boolean virtualCardId) {
        final BankCardItem item = cards.size() == 0 ? null : cards.get(0);
        if (null == item) {
            // Reached once every card is removed, even if some were dropped on errors.
            onComplete(true);
            return;
        }

        AppLogger.tag(TAG).info("Syncing TSM record for %s, queryTransaction=%s, syncByVirtualId=%s",
                item.getVirtualCardRefId(), trade, virtualCardId);

        final Bundle b = new Bundle();
        b.putInt("appletSpTsmOwner", Constants.UPAY_SPTSM_OWNER_ID);
        if (virtualCardId) {
            b.putString("virtualCardAliasPan", item.getVirtualCardRefId());
            b.putString("transaction_token_tp", "01");
        } else {
            if (null == item.getQrToken() || "".equals(item.getQrToken())) {
                AppLogger.tag(TAG).info("No qrtoken for %s", item.getVirtualCardRefId());

                cards.remove(0);
                syncTsmRecord(walletService, cards, true, true);
                return;
            }

            b.putString("virtualCardAliasPan", item.getQrToken());
            b.putString("transaction_token_tp", "03");
        }

        if (trade) {
            walletService.queryTsmTransaction(new ICardWalletCallback() {
                @Override
                public void onResult(final Bundle bundle) {
                    // A result with notifyTag is notified and the same trade query runs again; for
                    // example two records then an empty result give three trade calls before
                    // moving on to the message query.
                    if (bundle.containsKey("notifyTag")) {
                        UpayNotificationService.launch(UpayTradeSyncService.this, bundle);
                        AppLogger.tag(TAG).info("Got trade for %s, tag=%s",
                                b.getString("virtualCardAliasPan"),
                                bundle.get("notifyTag"));

                        syncTsmRecord(walletService, cards, true, virtualCardId);
                    } else {
                        AppLogger.tag(TAG).info("No more trade for %s",
                                b.getString("virtualCardAliasPan"));

                        syncTsmRecord(walletService, cards, false, virtualCardId);
                    }
                }

                @Override
                public void onError(final int code, final String msg) {
                    AppLogger.tag(TAG).error("Syncing trade for %s fail: %s - %s",
                            item.getVirtualCardRefId(), code, msg);
                    cards.remove(0);
                    // An error drops the card and restarts the next card at trade by virtual id.
                    syncTsmRecord(walletService, cards, true, true);
                }
            }, b);
        } else {
            walletService.queryTsmMessage(new ICardWalletCallback() {
                @Override
                public void onResult(final Bundle bundle) {
                    // A message result with notifyTag is notified and the message query repeats;
                    // without it the id phase ends.
                    if (bundle.containsKey("notifyTag")) {
                        UpayNotificationService.launch(UpayTradeSyncService.this, bundle);

                        AppLogger.tag(TAG).info("Got message for %s, tag=%s",
                                b.getString("virtualCardAliasPan"),
                                bundle.get("notifyTag"));

                        syncTsmRecord(walletService, cards, false, virtualCardId);
                    } else {
                        AppLogger.tag(TAG).info("No more message for %s",
                                b.getString("virtualCardAliasPan"));

                        // Virtual-id phase done: start the QR-token phase from its trade query; QR
                        // phase done: the card is finished.
                        if (virtualCardId) {
                            syncTsmRecord(walletService, cards, true, false);
                        } else {
                            cards.remove(0);
                            syncTsmRecord(walletService, cards, true, true);
                        }
                    }
                }

                @Override
                public void onError(final int code, final String msg) {
                    AppLogger.tag(TAG).error("Syncing message for %s fail: %s - %s",
                            item.getVirtualCardRefId(), code, msg);
                    cards.remove(0);
                    syncTsmRecord(walletService, cards, true, true);
                }
            }, b);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // InnerClass
    //////////////////////////////////////////////////////////////////////////////////////////

    public class PackageChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger2.log(TAG, "onReceive");
            // The filter is not limited to the TSM package, so every install or replace re-runs
            // the check and is ignored until it passes.
            if (!isUpayTsmReady()) {
                return;
            }
            // The receiver is one-shot: the first package broadcast after which the TSM app meets
            // the minimum version unregisters it and starts the chain, and nulling the field keeps
            // onDestroy from unregistering it twice.
            unregisterReceiver(mPackageReceiver);
            mPackageReceiver = null;
            dispatchStep(1); // actions: stopExecAndReload()
        }
    }
}

/*
 * Keeps the AID of the default payment card and asks the wallet service to make a card the
 * default. The AID is cached in a static field backed by the default SharedPreferences key
 * "default_card_aid". setAsDefaultCard queues a five-second timeout on the main looper and then
 * calls the service. The service's success, its error or the timeout, which restarts NFC first,
 * each report to the callback, and the pending flag, checked under the shared lock, lets only the
 * first of them through. setAsDefaultCardIfNeeded and realSetAsDefaultCard filter the request; on
 * success they record the card in the database, tell the NFC adapter proxy and update the cached
 * AID.
 */
package com.meizu.mznfcpay.util;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.meizu.cardwallet.Constants;
import com.meizu.cardwallet.ICardWalletCallback;
import com.meizu.cardwallet.ICardWalletService;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.WalletServiceHelper;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.common.util.NfcUtils;
import com.meizu.mznfcpay.db.CardDaoImpl;
import com.meizu.mznfcpay.db.cardtype.CardAddChecker;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.nfcmode.NxpNfcAdapterProxy;

/**
 * this is DEPRECATED
 */
@Deprecated
public class DefaultCardUtils {
    /**
     * The message's what value; the success path passes it to removeMessages to cancel the
     * timeout.
     */
    private static final int MSG_CHECK_DEFAULT_CARD_RESPONSE = 1;
    /**
     * Milliseconds (5000) the service has to answer before the handler restarts NFC and reports
     * failure.
     */
    private static final int CHECK_RESPONSE_TIMEOUT = 5 * 1000;
    /**
     * Zero-length array used only as a monitor: it guards creation of restartHandler and the
     * check-and-clear of a callback's pending flag.
     */
    private static final byte[] lock = new byte[0];
    /**
     * Created lazily by getRestartHandler and then reused for every later request.
     */
    private static Handler restartHandler;
    /**
     * In-memory copy of the preference; null means not loaded yet or no default card, so
     * getDefaultCardAid reads the preferences again for as long as it stays null.
     */
    public static String defaultCardAid = null;

    /**
     * Loads the AID from preferences only while the cache is null; an absent key returns null and
     * leaves the next call to read again.
     */
    public static String getDefaultCardAid() {
        if(defaultCardAid == null) {
            defaultCardAid = PreferenceManager
                    .getDefaultSharedPreferences(MeizuPayApp.getInstance()).getString("default_card_aid", null);
        }
        Logger.get("DefaultCardUtils").info("getDefaultCardAid DEFAULT_CARD_AID_VALUE = " + defaultCardAid);
        return defaultCardAid;
    }

    /**
     * apply writes to disk asynchronously, but the cache is set at once, so a following
     * getDefaultCardAid already sees the new AID; a null aid removes the key.
     */
    public static void setDefaultCardAid(String aid) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(MeizuPayApp.getInstance()).edit();
        editor.putString("default_card_aid", aid);
        editor.apply();
        defaultCardAid = aid;
        Logger.get("DefaultCardUtils").info("setDefaultCardAid aid = " + aid);
    }

    /**
     * pending starts true and is cleared by the first report, success or failure. This stops the
     * timeout and the service error from both calling onFailure, and a late success after either.
     */
    public abstract static class SetCardCallback {
        public abstract void onSuccess();
        public abstract void onFailure();
        public boolean pending = true;
    }


    /**
     * Reports to the callback at most once; with no service bound it fails synchronously.
     */
    public static void setAsDefaultCard(final String appletId, final SetCardCallback callback) {
        final ICardWalletService service = WalletServiceHelper.getService();
        if (service != null) {
            Logger.get("DefaultCardUtils").info("setAsDefaultCard");
            // The timeout is queued before the service call, so an answer that arrives during the
            // call itself can still cancel it.
            sendRestartMessage(callback);

            Bundle params = new Bundle();
            params.putInt("appletSpTsmOwner", 1);
            params.putString("appletID", appletId);
            service.setDefaultCard(new ICardWalletCallback.Stub() {
                @Override
                public void onResult(Bundle result) {
                    // Only callbackType 6 is handled; a missing type reads as -1 and, like any
                    // other type, is ignored, leaving the error or the timeout to decide.
                    int cbType = result.getInt("callbackType", -1);
                            switch (cbType) {
                                case 6:
                                    // Check-and-clear under the lock, so a success that loses the
                                    // race to the error or the timeout is dropped; this break
                                    // leaves the switch.
                                    synchronized (lock) {
                                        if (!callback.pending) {
                                            break;
                                        }
                                        callback.pending = false;
                                    }
                                    // removeMessages by its what value drops every queued timeout
                                    // message, whichever callback it carries.
                                    if (restartHandler != null) {
                                        restartHandler.removeMessages(MSG_CHECK_DEFAULT_CARD_RESPONSE);
                                    }
                                    callback.onSuccess();
                                    break;
                            }
                        }

                @Override
                public void onError(int errorCode, String errorDesc) {
                    Logger.get("DefaultCardUtils").debug("set default card error , code : "
                            + Constants.getRealErrCode(errorCode) + " , desc : " + errorDesc);
                    // Same guard as the success path: the first of success, error or timeout wins.
                    synchronized (lock) {
                        if (callback.pending) {
                            callback.pending = false;
                            callback.onFailure();
                        }
                    }
                }
            }, params);
        } else {
            Logger.get("DefaultCardUtils").info("setAsDefaultCard setDefaultCard cardWalletService is null!");
            // No timeout was queued on this path, so failure is reported directly without touching
            // pending.
            callback.onFailure();
        }
    }
    /**
     * Bound to the main looper, so the timeout runs on the main thread whatever thread queued it.
     */
    private static Handler getRestartHandler() {
        synchronized (lock) {
            if (restartHandler == null) {
                restartHandler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        Logger.get("DefaultCardUtils").info("-------restart-------");
                        synchronized (lock) {
                            // The callback arrives in msg.obj, put there by sendRestartMessage.
                            final SetCardCallback callback = (SetCardCallback) msg.obj;
                            // NFC is restarted first; failure is reported only when the restart
                            // completes, and only if no answer arrived in the meantime.
                            NfcUtils.restart(MeizuPayApp.getInstance(),
                                    new NfcUtils.RestartCallback() {
                                @Override
                                public void onComplete() {
                                    if (callback != null && callback.pending) {
                                        callback.pending = false;
                                        callback.onFailure();
                                    }
                                }
                            });
                        }
                    }
                };
            }
            return restartHandler;
        }
    }

    private static void sendRestartMessage(SetCardCallback callback) {
        Message msg = getRestartHandler().obtainMessage(
                MSG_CHECK_DEFAULT_CARD_RESPONSE, callback);
        getRestartHandler().sendMessageDelayed(msg, CHECK_RESPONSE_TIMEOUT);
    }

    /**
     * True only when the DAO returns a card and that card itself is marked default.
     */
    private static boolean isDefaultCardInDb() {
        CardDaoImpl dao = new CardDaoImpl(MeizuPayApp.getInstance());
        BaseCardItem defaultCard = dao.getDefaultCard();
        return defaultCard != null && defaultCard.isDefaultCard();
    }

    /**
     * With DefaultCardManager.enabled false it reports success and does nothing; when the database
     * already holds a default card it returns without calling the callback at all, so callers must
     * not wait for one in that case.
     */
    @Deprecated
    public static void setAsDefaultCardIfNeeded(final String aid,final int cardType, final SetCardCallback callback) {
        if (!DefaultCardManager.enabled) {
            if(callback != null) {
                callback.onSuccess();
            }
            return;
        }
        if (isDefaultCardInDb()) {
            return;
        }
        realSetAsDefaultCard(aid, cardType, callback);
    }

    /**
     * This is the step that checks the input. Virtual card types and empty AIDs fail immediately.
     * The callback may be null here, as in the success path.
     */
    private static void realSetAsDefaultCard(final String aid, final int cardType, final SetCardCallback callback) {

        if (CardAddChecker.isTypeThreeOrThirtyOne(cardType)) {
            Logger.get("DefaultCardUtils").info("skip update virtual as default card, cardType=" + cardType);
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        if (TextUtils.isEmpty(aid)) {
            Logger.get("DefaultCardUtils").error("aid is null in realSetAsDefaultCard");
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        // Wraps the caller's callback so the local bookkeeping runs before the caller hears of
        // success.
        DefaultCardUtils.setAsDefaultCard(aid,
                new SetCardCallback() {
                    @Override
                    public void onSuccess() {
                        // Order: database row, adapter proxy, then the cached and saved AID, so by
                        // the time the caller's onSuccess runs all three are updated.
                        CardDaoImpl dao = new CardDaoImpl(MeizuPayApp.getInstance());
                        dao.setDefaultCard(cardType, aid);
                        NxpNfcAdapterProxy.onCardSelected(aid);
                        DefaultCardUtils.setDefaultCardAid(aid);
                        if(callback != null) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onFailure() {
                        if(callback != null) {
                            callback.onFailure();
                        }
                    }
                });
    }

    public static void clearDefaultCardAid() {
        setDefaultCardAid(null);
    }
}

/*
 * Tracks which stored card is the default payment card, changes it, and reports each outcome to
 * listeners. Set and clear requests and refreshDefaultCard all end in the private setDefaultCard.
 * It answers false at once for card types that isTypeThreeOrThirtyOne matches, or when NFC is off.
 * Otherwise it queues a SetDefaultCardJob whose callback reports the result. Every outcome reaches
 * both listener sets through notifyListeners. hasDefaultCard and getDefaultCard read the row
 * flagged as default through the content provider. The pending card id lives in default shared
 * preferences.
 */
package com.meizu.mznfcpay.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.buscard.job.se.SeJobManager;
import com.meizu.mznfcpay.buscard.job.se.SetDefaultCardJob;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.common.util.NfcUtils;
import com.meizu.mznfcpay.db.CardStore;
import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.db.cardloader.CardRowMapper;
import com.meizu.mznfcpay.db.cardtype.CardAddChecker;
import com.meizu.mznfcpay.entrancecard.helper.EntranceCardUtil;
import com.meizu.mznfcpay.job.ResponseCallback;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.nfcmode.NxpNfcAdapterProxy;
import com.meizu.tsmagent.se.SEManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class DefaultCardManager {
    private static volatile DefaultCardManager instance = null;
    /**
     * While false, refreshDefaultCard never picks a card of type 0.
     */
    public static volatile boolean seAvailable = false;
    /**
     * While this is false, setAsDefaultCardIfNeeded reports success without touching the card.
     */
    public static volatile boolean enabled = true;
    private final static Object lock = new Object();
    /**
     * Copy-on-write sets iterate over a snapshot. A listener can therefore remove itself while
     * being notified without breaking the loop, as the one-shot listener in setDefaultCard(card,
     * listener) does.
     */
    private final CopyOnWriteArraySet<CardChangeListener> listeners =
            new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<DefaultCardListener> defaultCardListeners =
            new CopyOnWriteArraySet<>();
    private static final String KEY_PENDING_CARD_ID = "default_card_pending_card_id";

    private DefaultCardManager() {
        super();
    }

    public static DefaultCardManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new DefaultCardManager();
            }
            return instance;
        }
    }
    /**
     * 清空默认卡.
     */
    public void clearDefaultCardAll() {
        // Clearing is a set request with card type -1 and an empty AID, so listeners hear the
        // outcome under the AID "".
        clearDefaultCardWithAid("");
    }

    /**
     * 使用具体aid清空默认卡.
     *
     * @param cardAid 具体aid
     */
    private void clearDefaultCardWithAid(String cardAid) {
        setDefaultCard(-1, cardAid);
    }

    /**
     * 设置默认卡.
     *
     * @param cardItem 基本卡信息
     */
    public void setDefaultCardFromItem(BaseCardItem cardItem) {
        setDefaultCard(cardItem.getCardType(), cardItem.getCardAid());
    }

    /**
     * Runs only when NFC is supported. It sets mask 1 when the caller asks for it and this app is
     * the default payment app, and mask 7 otherwise. The clear broadcast then goes out.
     */
    public void broadcastClearDefaultCard(Context context, boolean paymentDefaultApp) {
        if (NfcUtils.isNfcSupported(context)) {
            if (paymentDefaultApp && PaymentDefaultUtils.isDefaultPaymentApp(context)) {
                NxpNfcAdapterProxy.setAbfMask(1);
            } else {
                NxpNfcAdapterProxy.setAbfMask(7);
            }
            Logger.trace("clearDefaultCard() notify TSM");
            context.sendBroadcast(new Intent("com.meizu.mzpay.action.CLEAR_DEFAULT_CARD"));
        }
    }

    /**
     * The stored default AID is cleared and mask 1 is set before the SE call. The mask moves to 7
     * only when the SE returns 0; otherwise it stays at 1.
     */
    public void clearDefaultCardOnSe() {
        Context context = MeizuPayApp.getAppContext();
        if (NfcUtils.isNfcSupported(context)) {
            Logger.trace("clearDefaultCard() set to SE");
            DefaultCardUtils.clearDefaultCardAid();
            NxpNfcAdapterProxy.setAbfMask(1);
            int res = SEManager.getInstance(context, null).clearDefaultCard();
            if (res == 0) {
                NxpNfcAdapterProxy.setAbfMask(7);
            }
        }
    }

    /**
     * A skipped card type or disabled NFC notifies false at once on the caller's thread. Otherwise
     * the job reports through onResponse. Every notification holds the listeners lock, so notices
     * from the job and from callers never interleave.
     */
    private void setDefaultCard(final int itemCardType, final String aid) {
        if (CardAddChecker.isTypeThreeOrThirtyOne(itemCardType)) {
            Logger.trace("setDefaultCard() skip, NOT_NFC: cardType = [" + itemCardType + "]" + ",");
            synchronized (listeners) {
                notifyListeners(aid, false);
            }
            return;
        }

        if (NfcUtils.isNfcEnabled(MeizuPayApp.getAppContext())) {
            SetDefaultCardJob job = new SetDefaultCardJob(itemCardType, aid,
                    new ResponseCallback<SetDefaultResult>() {
                @Override
                public void onResponse(SetDefaultResult result) {
                    synchronized (listeners) {
                        // A null result or a failure notifies false, a success true whatever the
                        // code; a failure with code 1 then resets to another card.
                        boolean success = result != null && result.success;
                        notifyListeners(aid, success);
                        if (!success && result != null && result.resultCode == 1) {
                            resetDefaultCard();
                        }
                    }
                }
            });
            // The outcome is reported only through onResponse; this method itself returns nothing
            // about it.
            SeJobManager.getInstance().addJob(job);
        } else {
            Logger.trace("setDefaultCard() called with: cardType = [" + itemCardType + "]"
                    + ", aid = [" + aid + "], " + "NFC not enabled");
            synchronized (listeners) {
                notifyListeners(aid, false);
            }
        }
    }

    /**
     * 重置默认卡.
     */
    public void resetDefaultCard() {
        // Clears the stored AID. refreshDefaultCard(false) then picks the first eligible card,
        // whatever is flagged default now.
        DefaultCardUtils.clearDefaultCardAid();
        refreshDefaultCard(false);
    }

    public void setDefaultCardAid(String aid) {
        // A null AID does nothing. Otherwise the AID goes out as a request with card type -1, and
        // QuickPayManager is then given the same AID.
        if (aid != null) {
            // 仅在当前没有默认卡时处理
            if (!hasDefaultCard()) {
                clearDefaultCardWithAid(aid);
                QuickPayManager.updateDefaultCard(aid);
            }
        }
    }

    /**
     * 是否存在当前的默认卡.
     *
     * @return 是否存在默认卡
     */
    private static boolean hasDefaultCard() {
        // A query exception is printed and read as no default card.
        boolean res = false;
        Cursor cursor = null;
        try {
            cursor = MeizuPayApp
                    .getAppContext()
                    .getContentResolver()
                    .query(Provider.cardUri,
                            CardRowMapper.columns,
                            "defalut_card = 1", null, null);
            if (cursor != null && cursor.getCount() > 0) {
                res = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return res;
    }

    /**
     * Eligible cards are non-null, available and have a non-empty AID. With onlyIsEmpty true,
     * meeting an eligible card already flagged default ends the method with no change. The loop
     * keeps scanning after a pick, so a later default card still stops it. The first eligible card
     * not excluded becomes the default. Type 0 is excluded while seAvailable is false, and type 4
     * while entrance cards are unsupported. For example, with cards of types 0 and 2 and
     * seAvailable false, the type-2 card is set.
     */
    public void refreshDefaultCard(boolean onlyIsEmpty) {
        if (NfcUtils.isNfcSupported(MeizuPayApp.getAppContext())) {
            BaseCardItem defaultCard = null;
            boolean boundNfcCard = false;
            List<BaseCardItem> cardList = CardStore.getAllCards();
            for (BaseCardItem tmp : cardList) {
                if (tmp != null && tmp.isAvailable() && !TextUtils.isEmpty(tmp.getCardAid())) {
                    boundNfcCard = true;
                    if (tmp.isDefaultCard() && onlyIsEmpty) {
                        return;
                    }
                    if (defaultCard == null) {
                        if (((tmp.getCardType() == 0) && !seAvailable)
                          || ((tmp.getCardType() == 4) && !EntranceCardUtil.isEntranceCardSupported())) {
                            continue;
                        }
                        defaultCard = tmp;
                    }
                }
            }
            if (defaultCard != null) {
                setDefaultCardFromItem(defaultCard);
            } else {
                // No card was picked. boundNfcCard is true if any eligible card existed, even an
                // excluded one, and lets broadcastClearDefaultCard choose mask 1 for the default
                // payment app.
                broadcastClearDefaultCard(MeizuPayApp.getAppContext(), boundNfcCard);
            }
        }
    }

    public static String getDefaultCardAid() {
        return DefaultCardUtils.getDefaultCardAid();
    }

    /**
     * The card id saved for the last default-card request; it tells apart cards that share one
     * AID (car keys).
     */
    public static String getDefaultCardId() {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(MeizuPayApp.getAppContext())
                .getString(KEY_PENDING_CARD_ID, null);
    }

    public static void savePendingCardId(String cardId) {
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // getDefaultCardId sees the new id straight away.
        android.preference.PreferenceManager.getDefaultSharedPreferences(MeizuPayApp.getAppContext())
                .edit().putString(KEY_PENDING_CARD_ID, cardId).apply();
    }

    /** Sets the card as default on the SE; the listener hears the answer for the card's AID once. */
    public void setDefaultCard(final BaseCardItem card, final DefaultCardListener listener) {
        final String aid = card.getCardAid();
        // The one-shot listener is added before the request goes out, so an immediate false notice
        // for a skipped type or disabled NFC still reaches it. It compares AIDs with null read as
        // "" and ignores notices for other AIDs. It removes itself on its first match.
        if (listener != null) {
            addListener(new CardChangeListener() {
                @Override
                public void onDefaultCardChanged(String cardAid, boolean success) {
                    if (TextUtils.equals(aid == null ? "" : aid, cardAid == null ? "" : cardAid)) {
                        removeListener(this);
                        listener.onDefaultCardSet(cardAid, success);
                    }
                }
            });
        }
        setDefaultCardFromItem(card);
    }

    /** Makes the stored card with this AID the default; with no such card the listener hears false. */
    public void switchDefaultCard(String aid, DefaultCardListener listener) {
        // An empty AID, or one with no stored card, answers false at once and makes no request.
        BaseCardItem card = TextUtils.isEmpty(aid) ? null : CardStore.getCardByAid(aid);
        if (card == null) {
            Logger.trace("switchDefaultCard() no card for aid " + aid);
            if (listener != null) {
                listener.onDefaultCardSet(aid, false);
            }
            return;
        }
        setDefaultCard(card, listener);
    }

    /**
     * Looks for the transit card the card list may lack: the first stored transit card that is
     * available. The result succeeds when the cards could be read; its data is the card, if any.
     */
    public void queryBusCard(com.meizu.mznfcpay.common.Result result) {
        result.setSuccess(true);
        for (BaseCardItem card : CardStore.getCardsByTypes(1)) {
            if (card != null && card.isAvailable()) {
                result.setData(card);
                return;
            }
        }
    }

    /**
     * Null is ignored, and the set holds each listener once.
     */
    public void addListener(DefaultCardListener l) {
        if (l != null) {
            defaultCardListeners.add(l);
        }
    }

    public void removeListener(DefaultCardListener l) {
        if (l != null) {
            defaultCardListeners.remove(l);
        }
    }

    /**
     * DefaultCardListeners hear every outcome for any AID until they are removed.
     * CardChangeListeners are told after them.
     */
    private void notifyListeners(String aid, boolean success) {
        for (DefaultCardListener listener : defaultCardListeners) {
            listener.onDefaultCardSet(aid, success);
        }
        if (listeners.size() > 0) {
            for (CardChangeListener listener : listeners) {
                listener.onDefaultCardChanged(aid, success);
            }
        }
    }

    public void addListener(CardChangeListener l) {
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeListener(CardChangeListener l) {
        if (l != null && listeners.contains(l)) {
            listeners.remove(l);
        }
    }

    /**
     * Reads only the first row flagged default. Returns null when there is none or when the query
     * throws.
     */
    public BaseCardItem getDefaultCard() {
        Cursor cursor = null;
        BaseCardItem cardItem = null;
        try {
            cursor = MeizuPayApp
                    .getAppContext()
                    .getContentResolver()
                    .query(Provider.cardUri,
                            CardRowMapper.columns,
                            "defalut_card = 1",
                            null, null);
            if (cursor != null && cursor.moveToFirst()) {
                cardItem = CardRowMapper.readCard(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cardItem;
    }

    public interface DefaultCardListener {
        void onDefaultCardSet(String cardAid, boolean isSuccess);
    }

    public interface CardChangeListener {
        void onDefaultCardChanged(String cardAid, boolean success);
    }

    /**
     * onResponse reads success, and reads resultCode only on failure, where the value 1 triggers
     * resetDefaultCard.
     */
    public static class SetDefaultResult {
        public boolean success;
        public int resultCode;

    }
}

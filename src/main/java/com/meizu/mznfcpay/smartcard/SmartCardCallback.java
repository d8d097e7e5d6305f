/*
 * Keeps process-wide smart card state in a lazily created singleton. It holds the on/off switch,
 * which notifies the registered CardsUpdateListeners, and the last selected aid with its extra
 * data, which onCardEvent updates only for that same aid. Two static helpers recognise transit
 * cards by comparing aids case-insensitively with fixed constants. updateCardSkin writes a fetched
 * skin URL into both the card object and its card table row.
 */
package com.meizu.mznfcpay.smartcard;

import com.meizu.mznfcpay.common.util.StringUtils;

import java.util.concurrent.CopyOnWriteArrayList;

import log.Logger2;

/**
 * The smart card state others listen to: whether selection is on, and the card the smart card
 * service selected last (with its extra data). Listeners hear each change of the switch.
 */
public class SmartCardCallback {
    private static final String TAG = "SMCD_SmartCardCallback";
    private static volatile SmartCardCallback instance;

    /**
     * Copy-on-write lets setEnabled iterate while listeners are added from other threads;
     * addIfAbsent keeps one registration per listener.
     */
    private final CopyOnWriteArrayList<CardsUpdateListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Null until the first setEnabled, so that first call always notifies, even when it sets
     * false.
     */
    private Boolean enabled;
    private String selectedAid;
    private String selectedExtraData;

    /** Shenzhen Tong and the Shanghai card: the transit cards that keep a station (in/out) state. */
    private static final String SZT_AID = "A0000006320101050113581058000000";
    private static final String SHT_AID = "A0000003330101020063485750415905";

    public static boolean isShtCard(String aid) {
        return SHT_AID.equalsIgnoreCase(aid);
    }

    /** Whether the card keeps a station state the station state query can read. */
    public static boolean supportsStationState(String aid) {
        return SZT_AID.equalsIgnoreCase(aid) || isShtCard(aid);
    }

    public static SmartCardCallback getInstance() {
        if (instance == null) {
            synchronized (SmartCardCallback.class) {
                if (instance == null) {
                    instance = new SmartCardCallback();
                }
            }
        }
        return instance;
    }

    public void addListener(CardsUpdateListener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    /** Listeners hear only real changes. */
    public void setEnabled(boolean enable) {
        // Unboxes only when the value is non-null; a repeat of the current value returns without
        // notifying.
        if (enabled != null && enabled == enable) {
            return;
        }
        enabled = enable;
        for (CardsUpdateListener listener : listeners) {
            listener.onEnabledChanged(enable);
        }
    }

    public void onCardSelected(String aid, String extraData) {
        Logger2.info(TAG, "onCardSelected " + aid);
        selectedAid = aid;
        selectedExtraData = extraData;
    }

    /** An event for the selected card updates its extra data; events for other cards are dropped. */
    public void onCardEvent(String aid, String extraData) {
        // Compares with the aid stored by onCardSelected, so an event must arrive after its card's
        // selection to be kept.
        if (StringUtils.isEqual(aid, selectedAid)) {
            selectedExtraData = extraData;
        } else {
            Logger2.info(TAG, "onCardEvent for unselected card " + aid);
        }
    }

    /**
     * Shows the fetched skin for the card: its picture becomes the card's icon and is stored with
     * the card. A null skin keeps the card's own picture.
     */
    public static void updateCardSkin(com.meizu.mznfcpay.buscard.model.BusCardItem cardItem, cardinfo.CardSkinInfo skinInfo) {
        // A missing card, a missing skin or an empty skin URL returns without changing either the
        // object or the table.
        if (cardItem == null || skinInfo == null || android.text.TextUtils.isEmpty(skinInfo.skinUrl)) {
            return;
        }
        Logger2.info(TAG, "updateCardSkin " + cardItem.getCardAid());
        cardItem.setCardIconUrl(skinInfo.skinUrl);
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("card_icon_url", skinInfo.skinUrl);
        // Updates every row whose card_aid equals the item's aid. The in-memory item already holds
        // the new URL even if no row matches.
        com.meizu.mznfcpay.MeizuPayApp.getAppContext().getContentResolver().update(com.meizu.mznfcpay.db.Provider.cardUri,
                values, "card_aid = ?", new String[]{cardItem.getCardAid()});
    }
}

package com.meizu.mznfcpay.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.db.CardStore;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.model.ScanCodeItem;

/**
 * Keeps the quick-pay card: the one card (or pay account) offered first when paying from the lock
 * screen. Only its ref id is stored, in the default preferences; a card or account is the quick-pay
 * card when its ref id (card aid, or the account's QUICK_PAY_ID) equals the stored one.
 */
public class QuickPayManager {

    /** A card, account or code that can be chosen as the quick-pay card. */
    public interface QuickPayCardProvider {
        String getQuickPayCardRefId();
    }

    private static final String KEY_QUICK_PAY_REF_ID = "quick_pay_card_ref_id";

    /**
     * sLoaded is written after sQuickPayRefId, and both are volatile, so a thread that sees
     * sLoaded true also sees the id written before it.
     */
    private static volatile String sQuickPayRefId;
    private static volatile boolean sLoaded;

    private static SharedPreferences getPrefs() {
        Context context = MeizuPayApp.getAppContext();
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The stored id is read lazily on the first query.
     */
    private static String getQuickPayRefId() {
        if (!sLoaded) {
            refresh();
        }
        return sQuickPayRefId;
    }

    /**
     * The cache changes at once. apply() writes the preferences asynchronously, so reads go
     * through the cache to see the new value.
     */
    private static void store(String refId) {
        sQuickPayRefId = refId;
        sLoaded = true;
        // Null and empty remove the key, so an empty id is never stored.
        if (TextUtils.isEmpty(refId)) {
            getPrefs().edit().remove(KEY_QUICK_PAY_REF_ID).apply();
        } else {
            getPrefs().edit().putString(KEY_QUICK_PAY_REF_ID, refId).apply();
        }
    }

    public static void init() {
        refresh();
    }

    /** Reads the stored quick-pay card again. */
    public static void refresh() {
        sQuickPayRefId = getPrefs().getString(KEY_QUICK_PAY_REF_ID, null);
        sLoaded = true;
    }

    /** After a card or account with this ref id was added: it becomes the quick-pay card if none is set. */
    public static void refresh(String refId) {
        // Re-reads the preferences first, so a card set in the meantime is not overwritten.
        refresh();
        // An existing quick-pay card is never replaced here.
        if (TextUtils.isEmpty(sQuickPayRefId) && !TextUtils.isEmpty(refId)) {
            store(refId);
        }
    }

    public static void refreshStatus() {
        refresh();
    }

    public static boolean isQuickPayCard(QuickPayCardProvider card) {
        return card != null && isQuickPayCard(card.getQuickPayCardRefId());
    }

    public static boolean isQuickPayCard(String refId) {
        String current = getQuickPayRefId();
        // An empty ref id never matches, even when none is stored.
        return !TextUtils.isEmpty(refId) && TextUtils.equals(refId, current);
    }

    public static void setQuickPayCard(QuickPayCardProvider card) {
        store(card == null ? null : card.getQuickPayCardRefId());
    }

    /** The quick-pay card: the scan code entry or a stored card, or null when none is set or it is no card. */
    public static BaseCardItem getDefaultCard() {
        String refId = getQuickPayRefId();
        // The scan code entry is checked before stored cards; it wins when its ref id is the
        // stored one.
        ScanCodeItem scanCode = new ScanCodeItem();
        if (isQuickPayCard(scanCode)) {
            return scanCode;
        }
        return TextUtils.isEmpty(refId) ? null : CardStore.getCardByAid(refId);
    }

    public static void clear() {
        store(null);
    }

    /** The new default card also becomes the quick-pay card while no quick-pay card is set. */
    public static void updateDefaultCard(String aid) {
        // Unlike refresh(String), this trusts the cache and does not re-read the preferences.
        if (TextUtils.isEmpty(getQuickPayRefId()) && !TextUtils.isEmpty(aid)) {
            store(aid);
        }
    }
}

/*
 * Static helpers around the local card table and the DCEP hardware wallets stored in it. Queries
 * go through the content provider's card and supported-card URIs, and wallet lookups go through
 * CardDatabase by aid or by card type 60. SE state comes from SEManager's security domain check,
 * and tester switches and UI choices go through PreferenceUtils keys. handleDcepNoPowerPay is the
 * one multi-step flow: it queues an SE job per stored wallet and merges their answers into a
 * single callback. The wallet-app helpers all start from getWalletPackage.
 */
package com.meizu.mznfcpay.util;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.db.Provider;

import java.util.ArrayList;
import java.util.List;

/**
 * Card lookups over the local card table.
 */
public class CardUtils {

    /**
     * The aids of the cards added on this phone, in table order; rows without an aid are left out.
     */
    public static List<String> getAddedCards(Context context) {
        List<String> aids = new ArrayList<>();
        // Only card_aid is read, and a null cursor gives an empty list. The finally block closes
        // the cursor even if reading throws.
        Cursor c = context.getContentResolver().query(Provider.cardUri, new String[]{"card_aid"}, null, null, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    String aid = c.getString(0);
                    if (!TextUtils.isEmpty(aid)) {
                        aids.add(aid);
                    }
                }
            } finally {
                c.close();
            }
        }
        return aids;
    }

    /**
     * The icon of a card issuer (a digital currency wallet's operator), as the supported card list
     * keeps it under the issuer's app id; null when the list has none.
     */
    public static String getIssuerIconUrl(String issuerId) {
        if (TextUtils.isEmpty(issuerId)) {
            return null;
        }
        Cursor c = MeizuPayApp.getInstance().getContentResolver().query(Provider.supportedCardUri,
                new String[]{"icon"}, "app_id=?", new String[]{issuerId}, null);
        if (c == null) {
            return null;
        }
        try {
            // With several rows for one app id, the first row returned wins; the query sets no
            // sort order.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    // ---- digital currency (DCEP) hardware wallets ----

    /** Card type of a DCEP wallet in the card table. */
    public static final int DCEP_CARD_TYPE = 60;
    /** Tester setting: a wallet id that stands for the SE wallet (no wallet APDU is sent). */
    public static final String KEY_DEBUG_WALLET_ID = "dcep_debug_wallet_id";

    /** The tester's stand-in wallet id; null when none is set. */
    public static String getWalletId() {
        // An empty stored value counts as unset, so callers only need a null check.
        String walletId = com.meizu.mznfcpay.common.util.PreferenceUtils.getString(KEY_DEBUG_WALLET_ID, null);
        return TextUtils.isEmpty(walletId) ? null : walletId;
    }

    /** Tester setting: the home page's DCEP entry names the app-store wallet ("app_in_store" of its link). */
    public static final String KEY_APP_IN_STORE = "dcep_app_in_store";

    /** The home page's card-manage block offers the app-store DCEP entry only in a tester's (debug) build. */
    public static boolean isAppInStoreEnabled() {
        // Depends only on the build's debug flag; the KEY_APP_IN_STORE value is not read here.
        return com.meizu.mznfcpay.common.util.DebugFlags.DEBUG;
    }

    /** Keeps the "app_in_store" value of the home page's DCEP entry ("1": the app-store wallet). */
    public static void setAppInStore(String appInStore) {
        com.meizu.mznfcpay.common.util.PreferenceUtils.putString(KEY_APP_IN_STORE, appInStore);
    }

    /** The DCEP security domain (SSD) to create: {SSD aid, TSM create command}. */
    public static String[] getSsdCommands() {
        // Builds a fresh two-element array on each call: index 0 is the SSD aid and index 1 is the
        // TSM command name.
        return new String[]{com.meizu.nfcpay.cardaid.CardAids.DCEP_SSD_AID, "createDCAmsd"};
    }

    /**
     * Whether the wallet aid lives in the DCEP security domain created for the wallet SDK: then its
     * state is only its presence on the SE, not the wallet applet's own data.
     */
    public static boolean isSsdInstalled(String aid) {
        com.meizu.tsmagent.se.SEManager se = com.meizu.tsmagent.se.SEManager.getInstance();
        // hasSD must answer exactly 1. Any other answer, or no SEManager, gives false, and the
        // SSD's own aid is never counted as living in it.
        return se != null && !com.meizu.nfcpay.cardaid.CardAids.DCEP_SSD_AID.equalsIgnoreCase(aid)
                && se.hasSD(com.meizu.nfcpay.cardaid.CardAids.DCEP_SSD_AID) == 1;
    }

    /** The stored DCEP wallet by aid; with a wallet id, only when the ids match. */
    public static com.meizu.mznfcpay.model.BaseCardItem getCard(String aid, String walletId) {
        com.meizu.mznfcpay.model.BaseCardItem card = com.meizu.mznfcpay.db.CardDatabase.getCardByAid(aid);
        // Only DCEP items are checked against the wallet id, case-insensitively. Any other card,
        // or any card when walletId is empty, is returned as stored.
        if (card instanceof com.meizu.mznfcpay.dcep.model.DcepCardItem && !TextUtils.isEmpty(walletId)
                && !walletId.equalsIgnoreCase(((com.meizu.mznfcpay.dcep.model.DcepCardItem) card).getWalletId())) {
            return null;
        }
        return card;
    }

    /** The stored DCEP wallets. */
    public static List<com.meizu.mznfcpay.model.BaseCardItem> getDcepCards() {
        // Every stored card of type 60, as CardDatabase returns them.
        return com.meizu.mznfcpay.db.CardDatabase.getCardsByTypes(DCEP_CARD_TYPE);
    }

    /**
     * Pay without power: switches the power-off pay mode of the DCEP wallets on (powerOff) or off,
     * one SE job per stored wallet; the callback hears once, success when every switch succeeded.
     */
    public static void handleDcepNoPowerPay(boolean powerOff, final com.meizu.mznfcpay.common.ResultCallback callback) {
        final List<com.meizu.mznfcpay.model.BaseCardItem> cards = getDcepCards();
        // With no wallets, the callback fails at once and no job is queued, so it still hears
        // exactly once.
        if (cards.isEmpty()) {
            callback.onFailure("no dcep wallet");
            return;
        }
        // One-element arrays let the anonymous callbacks share a counter and the failure text;
        // both are changed only under the lock on left.
        final int[] left = {cards.size()};
        final String[] failure = {null};
        for (com.meizu.mznfcpay.model.BaseCardItem card : cards) {
            com.meizu.mznfcpay.buscard.job.se.SeJobManager.getInstance().addJob(
                    new com.meizu.mznfcpay.dcep.job.SetDcepWalletPowerStateJob(card.getCardAid(), !powerOff,
                            new com.meizu.mznfcpay.job.JobCallback<com.meizu.mznfcpay.common.Result>() {
                                @Override
                                public void onResponse(com.meizu.mznfcpay.common.Result result) {
                                    synchronized (left) {
                                        if (result == null || !result.isSuccess()) {
                                            // A null result records an empty message. With several
                                            // failures, the one answered last is reported.
                                            failure[0] = result == null ? "" : result.getMessage("");
                                        }
                                        // Example with 3 wallets: the first two answers bring the
                                        // count to 2 and then 1 and return; the third brings it to
                                        // 0 and makes the one callback call, onFailure if any of
                                        // the three failed.
                                        if (--left[0] > 0) {
                                            return;
                                        }
                                    }
                                    if (failure[0] == null) {
                                        callback.onSuccess();
                                    } else {
                                        callback.onFailure(failure[0]);
                                    }
                                }
                            }));
        }
    }

    /**
     * Tester setting: the package of the DCEP wallet app that the card detail's button opens and
     * the wallet page checks. No caller names the wallet app: without the setting it is the app of
     * the SDK action the wallet apps bind (cn.gov.pbc.dcep), our choice.
     */
    public static final String KEY_WALLET_PACKAGE = "dcep_wallet_package";
    private static final String DEFAULT_WALLET_PACKAGE = "cn.gov.pbc.dcep";

    /** The DCEP wallet app's package. */
    public static String getWalletPackage() {
        String pkg = com.meizu.mznfcpay.common.util.PreferenceUtils.getString(KEY_WALLET_PACKAGE, null);
        // An empty or missing setting falls back to the default package, so the result is never
        // empty.
        return TextUtils.isEmpty(pkg) ? DEFAULT_WALLET_PACKAGE : pkg;
    }

    /** The wallet app's name as the phone shows it; a plain name when it is not installed. */
    public static String getAppName(Context context) {
        try {
            android.content.pm.PackageManager pm = context.getPackageManager();
            // The label comes from the installed app. NameNotFoundException means the package is
            // absent, and then the bundled string name is used.
            return pm.getApplicationLabel(pm.getApplicationInfo(getWalletPackage(), 0)).toString();
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return context.getString(com.meizu.mznfcpay.R.string.dcep_wallet_app_name);
        }
    }

    /** The wallet app is installed and switched on (not disabled in the settings). */
    public static boolean isServiceEnabled(Context context) {
        try {
            // An installed but disabled app returns false here, and so does a missing package.
            return context.getPackageManager().getApplicationInfo(getWalletPackage(), 0).enabled;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The phone has an app store to take the user to the wallet app's page. */
    public static boolean supportsJump() {
        android.content.Intent store = new android.content.Intent(android.content.Intent.ACTION_VIEW,
                android.net.Uri.parse("market://details?id=" + getWalletPackage()));
        // Checks that some activity can handle the market: link for the wallet package, without
        // starting it.
        return store.resolveActivity(MeizuPayApp.getInstance().getPackageManager()) != null;
    }

    /** Opens the DCEP wallet app ({@link #getWalletPackage()}); false when it is not installed. */
    public static boolean openApp(android.content.Context context, String fromWhere) {
        String pkg = getWalletPackage();
        // getLaunchIntentForPackage gives null when the package is not installed or has no
        // launcher activity, and then nothing starts.
        android.content.Intent intent = TextUtils.isEmpty(pkg) ? null
                : context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent == null) {
            return false;
        }
        // The caller's fromWhere goes along as the "from" extra.
        context.startActivity(intent.putExtra("from", fromWhere));
        return true;
    }

    // ---- the wallet's card face ----

    private static final String KEY_BALANCE_HIDDEN = "dcep_balance_hidden";

    /** The user chose to hide the wallet balance (shown as ****). */
    public static boolean isBalanceHidden() {
        return com.meizu.mznfcpay.common.util.PreferenceUtils.getBoolean(KEY_BALANCE_HIDDEN, false);
    }

    public static void setBalanceHidden(boolean hidden) {
        com.meizu.mznfcpay.common.util.PreferenceUtils.putBoolean(KEY_BALANCE_HIDDEN, hidden);
    }

    /**
     * No balance to show or hide: a wallet in the SDK's security domain is known by its presence
     * on the SE only (see {@link #isSsdInstalled}), its balance stays with the wallet app.
     */
    public static boolean isBalanceToggleDisabled(String aid) {
        return isSsdInstalled(aid);
    }

    /** The wallet id line of the card face. */
    public static String formatWalletId(Context context, String maskedWalletId) {
        // A null masked id is formatted as an empty string rather than the text null.
        return context.getString(com.meizu.mznfcpay.R.string.dcep_wallet_id_format,
                maskedWalletId == null ? "" : maskedWalletId);
    }

    // ---- hardware wallets for the DCEP SDK (SeSdkService) ----

    /** A hardware wallet can already live here: the DCEP security domain is on the SE. */
    public static boolean isSupported() {
        com.meizu.tsmagent.se.SEManager se = com.meizu.tsmagent.se.SEManager.getInstance();
        // Unlike isSsdInstalled, this takes no aid: only the presence of the DCEP security domain
        // counts.
        return se != null && se.hasSD(com.meizu.nfcpay.cardaid.CardAids.DCEP_SSD_AID) == 1;
    }

    /** The phone can hold a hardware wallet: it has the SE stack card payments need. */
    public static boolean isHardwareWalletSupported() {
        // Only asks whether the SE stack exists; isSupported goes further and needs the DCEP
        // domain to be on the SE already.
        return com.meizu.mznfcpay.common.AppConfig.isSeSupported();
    }

    /** The wallet lives on the SE alone (no second chip): the phones this app runs on have the eSE only. */
    public static boolean isDualChipMode() {
        return false;
    }

    /** The stored hardware wallet whose wallet id is the SDK's context id; null when none. */
    public static com.meizu.mznfcpay.model.BaseCardItem findCardByContextId(String contextId) {
        if (TextUtils.isEmpty(contextId)) {
            return null;
        }
        // Walks every stored DCEP card and matches wallet ids case-insensitively. The first match
        // wins, and items that are not a DcepCardItem are skipped.
        for (com.meizu.mznfcpay.model.BaseCardItem card : getDcepCards()) {
            if (card instanceof com.meizu.mznfcpay.dcep.model.DcepCardItem
                    && contextId.equalsIgnoreCase(((com.meizu.mznfcpay.dcep.model.DcepCardItem) card).getWalletId())) {
                return card;
            }
        }
        return null;
    }
}

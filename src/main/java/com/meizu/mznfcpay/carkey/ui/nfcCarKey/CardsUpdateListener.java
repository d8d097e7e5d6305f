package com.meizu.mznfcpay.carkey.ui.nfcCarKey;

import android.content.Context;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.account.AccountUtils;
import com.meizu.mznfcpay.buscard.job.se.SeJobManager;
import com.meizu.mznfcpay.carkey.job.BlankNfcCarKeyCreateJob;
import com.meizu.mznfcpay.carkey.job.NfcCarKeyQueryJob;
import com.meizu.mznfcpay.db.CardStore;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.carkey.utils.CarKeyStatusRefresher;
import com.meizu.nfcpay.cardaid.CardAids;

import log.Logger2;

/**
 * The blank NFC car key's life: creating it, and activating it when the car asks to write its
 * LCN data (ActivateNfcCarkeyReceiver). A blank key is one stored but not available yet; the car
 * writes its data while the phone is in the car's reader field, then the key works.
 */
public class CardsUpdateListener {
    private static final String TAG = "NfcCardsUpdateListener";
    /** Card status of a created blank key that the car has not activated yet. */
    public static final int STATUS_BLANK = 28;
    private static final CardsUpdateListener INSTANCE = new CardsUpdateListener();
    /** The LCN write path is open: the car's request was accepted. */
    private static volatile boolean active;
    /** The blank key has been activated by the car's write. */
    private static volatile boolean activated;
    private volatile boolean paused;

    public static CardsUpdateListener getInstance() {
        return INSTANCE;
    }

    /** Starts creating the blank key of the brand and model; the result comes as a CarKeyStateEvent. */
    public static void notifyCreating(int brandId, String carModel) {
        Logger2.info(TAG, "notifyCreating: brand = " + brandId + ", model = " + carModel);
        SeJobManager.getInstance().addJob(new BlankNfcCarKeyCreateJob(brandId, carModel,
                result -> CarKeyStateEvent.post(result != null && result.isSuccess())));
    }

    /**
     * A blank NFC car key is stored: created (card status 28, as BlankNfcCarKeyCreateJob stores
     * it) but not activated by the car yet.
     */
    public static boolean hasBlankCarKey(Context context) {
        // Only the card under CAR_KEY_LYNKCO_NFC is checked; the context argument is not read.
        BaseCardItem carKey = CardStore.getCardByAid(CardAids.CAR_KEY_LYNKCO_NFC);
        return carKey != null && carKey.getCardStatus() == STATUS_BLANK;
    }

    public static void setActive(boolean isActive) {
        active = isActive;
    }

    public static void setActivated(boolean isActivated) {
        activated = isActivated;
    }

    public static boolean isActivated() {
        return activated;
    }

    /** A new blank key starts activated when asked so, or when the car's request is open. */
    public static boolean shouldActivate(boolean activate) {
        // While a car's request is open, any new blank key starts activated.
        return activate || active;
    }

    /** After a card sync: activate when signed in and a blank key waits, not activated yet. */
    public static boolean shouldActivate() {
        // The sign-in check runs first, so no card store read happens when signed out.
        return AccountUtils.isLoggedIn() && !activated && hasBlankCarKey(MeizuPayApp.getAppContext());
    }

    /** The blank key went away (deleted): no activation stays open, screens reload. */
    public static void refresh() {
        // All three flags are reset here, including the instance's paused flag.
        active = false;
        activated = false;
        INSTANCE.paused = false;
        CarKeyStatusRefresher.refresh();
    }

    /** Stops acting on card updates while an activation runs. */
    public void pause() {
        paused = true;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * The car writes its LCN data in the field now: once it is written the key's state on the SE
     * is read again (NfcCarKeyQueryJob), which marks the stored key available.
     */
    public void notifyWriteLcnData() {
        // When not active, nothing is queued and paused stays as it was.
        if (!active) {
            Logger2.info(TAG, "notifyWriteLcnData: not active");
            return;
        }
        // This runs later on the SE job queue; the flags are volatile so that other threads see
        // its changes.
        SeJobManager.getInstance().addJob(new NfcCarKeyQueryJob(CardAids.CAR_KEY_LYNKCO_NFC, result -> {
            // Only an explicit TRUE counts; null, false or a failed query leave active open.
            boolean enabled = result != null && Boolean.TRUE.equals(result.getData());
            Logger2.info(TAG, "notifyWriteLcnData: enabled = " + enabled);
            if (enabled) {
                activated = true;
                // Closing active on success makes any further write request a no-op.
                active = false;
            }
            // Cleared on every outcome, failure included, so card updates are acted on again.
            paused = false;
        }));
    }
}

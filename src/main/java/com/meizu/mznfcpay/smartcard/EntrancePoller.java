package com.meizu.mznfcpay.smartcard;

import com.meizu.mznfcpay.model.BaseCardItem;

import log.Logger2;

/**
 * Polls for a door reader while the smart card page shows; the listener hears which card to
 * switch to.
 */
public class EntrancePoller {
    private static volatile EntrancePoller instance;
    /**
     * Volatile so isPolling sees a stop or start made on another thread.
     */
    private volatile boolean polling;
    private EntranceListener listener;

    public interface EntranceListener {
        void onStartSwitchCard(BaseCardItem card, boolean blankCard);

        void onCardFound(BaseCardItem card);
    }

    public static EntrancePoller getInstance() {
        if (instance == null) {
            synchronized (EntrancePoller.class) {
                if (instance == null) {
                    instance = new EntrancePoller();
                }
            }
        }
        return instance;
    }

    public boolean isPolling() {
        return polling;
    }

    /** Stops polling; the listener hears nothing more. */
    public void stop() {
        Logger2.info("SMCD_EntrancePoller", "stop");
        polling = false;
        // Dropping the reference also stops holding on to whoever registered the listener.
        listener = null;
    }

    public void startPolling(EntranceListener listener) {
        Logger2.info("SMCD_EntrancePoller", "startPolling");
        polling = true;
        // A second start replaces the listener; only the latest one hears events.
        this.listener = listener;
    }
}

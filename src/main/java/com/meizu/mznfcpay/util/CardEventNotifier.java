package com.meizu.mznfcpay.util;

import com.meizu.mznfcpay.model.BaseCardItem;

/**
 * The quick-pay card as card screens read and change it (kept by QuickPayManager).
 */
public class CardEventNotifier {

    /**
     * Read through on each call; nothing is kept here.
     */
    public static BaseCardItem getQuickPayCard() {
        return QuickPayManager.getDefaultCard();
    }

    public static void setQuickPayCard(BaseCardItem card) {
        QuickPayManager.setQuickPayCard(card);
    }

    /** The quick-pay card changed (e.g. it was deleted): the quick-pay state is read again. */
    public static void notifyQuickPayCardChanged() {
        QuickPayManager.refresh();
    }
}

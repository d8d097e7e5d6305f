package com.meizu.mznfcpay.smartcard;

/**
 * The smart card page: shown between a state "launched" (3 or 4) and a closing state; each
 * setState is kept in CardStateStore.
 */
public class PageController {
    private static volatile PageController instance;

    public static PageController getInstance() {
        if (instance == null) {
            synchronized (PageController.class) {
                if (instance == null) {
                    instance = new PageController();
                }
            }
        }
        return instance;
    }

    public void setState(String cardAid, int cardType, int cardState) {
        // The store takes all three values in one locked step.
        CardStateStore.getInstance().update(cardAid, cardType, cardState);
    }

    public boolean isShowing() {
        int state = CardStateStore.getInstance().getState();
        // Only 3 and 4 mean showing. Any other state, including the initial 0, does not.
        return state == 3 || state == 4;
    }
}

package com.meizu.mznfcpay.smartcard;

/**
 * Holds the smart card page state: the card it shows (AID and type) and the page state
 * (1 enabled, 3 smart card launched, 4 card launched, 6 disabled).
 */
public class CardStateStore {
    private static volatile CardStateStore instance;

    private String cardAid;
    /**
     * -1 means no card type yet. state starts at 0, which is none of the listed page states.
     */
    private int cardType = -1;
    private int state;

    public static CardStateStore getInstance() {
        if (instance == null) {
            synchronized (CardStateStore.class) {
                if (instance == null) {
                    instance = new CardStateStore();
                }
            }
        }
        return instance;
    }

    /**
     * All three fields change together under the lock, so a reader never sees one update's AID
     * with another's state.
     */
    synchronized void update(String cardAid, int cardType, int state) {
        this.cardAid = cardAid;
        this.cardType = cardType;
        this.state = state;
    }

    synchronized int getState() {
        return state;
    }
}

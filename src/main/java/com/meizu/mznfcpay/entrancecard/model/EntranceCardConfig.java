package com.meizu.mznfcpay.entrancecard.model;

import account.AccountManager;

/**
 * The two values that identify the user when a door card is opened: the account id (as card aid)
 * and the account ticket (as card key). Both are null when nobody is signed in.
 */
public class EntranceCardConfig {

    private static final EntranceCardConfig INSTANCE = new EntranceCardConfig();

    private EntranceCardConfig() {
    }

    public static EntranceCardConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Both values are read from AccountManager on each call and not cached, so a sign-in or
     * sign-out shows at once.
     */
    public String getCardAid() {
        return AccountManager.getInstance().getUserId();
    }

    public String getCardKey() {
        return AccountManager.getInstance().getTicket();
    }
}

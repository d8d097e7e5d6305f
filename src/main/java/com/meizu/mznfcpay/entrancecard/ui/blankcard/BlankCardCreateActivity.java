/*
 * Only supplies the values EntranceCardActivity reads, namely the first page, the card mode and
 * the page name; the parent runs the flow itself.
 */
package com.meizu.mznfcpay.entrancecard.ui.blankcard;

import com.meizu.mznfcpay.entrancecard.ui.EntranceCardActivity;

/**
 * Creates a blank door card: the blank-card notice (page 4), then the common agreement,
 * authentication and creation pages, in card mode 2.
 */
public class BlankCardCreateActivity extends EntranceCardActivity {

    @Override
    protected int getInitialPage() {
        return 4;
    }

    @Override
    protected int getCardMode() {
        return 2;
    }

    @Override
    public String getPageName() {
        return "ep_activity_blank_card";
    }
}

/*
 * Differs from the blank-card flow by starting on page 3 in card mode 1, and by listening on the
 * event bus for a read card, which moves the flow to page 2.
 */
package com.meizu.mznfcpay.entrancecard.ui.copycard;

import com.meizu.mznfcpay.entrancecard.eventbus.CardDetectedEvent;
import com.meizu.mznfcpay.entrancecard.ui.CardLog;
import com.meizu.mznfcpay.entrancecard.ui.EntranceCardActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Copies a physical door card: the copy agreement (page 3), then the tap-your-card page (1); once a
 * card is read, the copied card (2), then the common agreement, authentication and creation pages.
 */
public class CardCopyActivity extends EntranceCardActivity {
    private static final String TAG = "CardCopyActivity";

    @Override
    protected int getInitialPage() {
        return 3;
    }

    @Override
    protected int getCardMode() {
        return 1;
    }

    @Override
    public String getPageName() {
        return "ep_activity_copy_card";
    }

    /**
     * MAIN mode delivers the event on the UI thread, so the page can be switched here whatever
     * thread posted it. The card data goes both to the log and to page 2 as its argument.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardDetected(CardDetectedEvent event) {
        CardLog.log(TAG, new String[]{"onCardDetected " + event.data});
        showPageWithArg(2, event.data);
    }
}

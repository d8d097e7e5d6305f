/*
 * Shows the entrance-card user agreement as a web-card page of type 5, with its own title and
 * layout. On creation it records one of two stats events, chosen by mode.
 */
package com.meizu.mznfcpay.entrancecard.ui;

import android.os.Bundle;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.stats.StatsTracker;

public class UserAgreementFragment extends WebCardFragment {

    @Override
    public int getType() {
        return 5;
    }

    @Override
    public int getTitleRes() {
        return R.string.userAgreement;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A mode of 1 records the copy event; every other mode records the blank event.
        if (mode == 1) {
            StatsTracker.trackCustomEvent("ep_copy_agreement");
        } else {
            StatsTracker.trackCustomEvent("ep_blank_agreement");
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.entrance_card_agreement;
    }
}

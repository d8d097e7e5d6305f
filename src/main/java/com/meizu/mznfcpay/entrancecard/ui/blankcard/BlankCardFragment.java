package com.meizu.mznfcpay.entrancecard.ui.blankcard;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.entrancecard.ui.WebCardFragment;

/**
 * Page 4: the blank-card notice (a web page); its button leads to the user agreement.
 */
public class BlankCardFragment extends WebCardFragment {

    @Override
    public int getType() {
        // Must equal BlankCardCreateActivity.getInitialPage, which opens page 4.
        return 4;
    }

    @Override
    public int getTitleRes() {
        return R.string.entranceCard_new_title;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.entrance_card_web_notice;
    }
}

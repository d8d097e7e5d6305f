package com.meizu.mznfcpay.entrancecard.ui.copycard;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.entrancecard.ui.WebCardFragment;

/**
 * Page 3: the copy-card agreement (a web page); its button leads to the tap-your-card page.
 */
public class CopyCardWebFragment extends WebCardFragment {

    @Override
    public int getType() {
        // Must equal CardCopyActivity.getInitialPage, which opens page 3.
        return 3;
    }

    @Override
    public int getTitleRes() {
        return R.string.entranceCard_copy_title;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.entrance_card_web_notice;
    }
}

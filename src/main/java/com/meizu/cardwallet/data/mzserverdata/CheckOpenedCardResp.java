package com.meizu.cardwallet.data.mzserverdata;

import com.meizu.cardwallet.data.uptoken2.BaseResp;

/** Whether the account has already opened a card; value is the answer. */
public class CheckOpenedCardResp extends BaseResp {
    /**
     * Defaults to false, so a reply without value reads as not opened.
     */
    private boolean value;

    public final boolean getValue() {
        return value;
    }

    public final void setValue(boolean value) {
        this.value = value;
    }
}

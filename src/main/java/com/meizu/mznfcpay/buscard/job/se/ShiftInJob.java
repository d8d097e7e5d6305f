/*
 * Describes a move of the card applet into the secure element as an applet-management job of
 * category "shiftin", leaving the work itself to AbsAppletManageJob. The subclass supplies the
 * order number as the token and the account info as extra data.
 */
package com.meizu.mznfcpay.buscard.job.se;

import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.cardwallet.data.snbdata.SnbAccountInfo;
import com.meizu.cardwallet.data.snbdata.SnbToken;
import com.meizu.mznfcpay.job.ResponseCallback;

public class ShiftInJob extends AbsAppletManageJob {

    private static final String CATEGORY_SHIFT_IN = "shiftin";
    private SnbAccountInfo snbAccountInfo;
    public static final String TAG = "ShiftInJob";

    public ShiftInJob(String aid, String spOrderNumber, String appCode, SnbAccountInfo snbAccountInfo, ResponseCallback<SnbResultModel> callback) {
        super(aid, CATEGORY_SHIFT_IN, callback);
        this.appCode = appCode;
        this.spOrderNumber = spOrderNumber;
        this.snbAccountInfo = snbAccountInfo;
    }

    @Override
    public SnbToken getSnbToken() {
        return new SnbToken(spOrderNumber);
    }

    @Override
    public String getExtraInfo() {
        // snbAccountInfo must be non-null here, since its toString is called directly.
        return snbAccountInfo.toString();
    }

    @Override
    public String getTag() {
        return TAG;
    }
}

/*
 * Has the same shape as the shift-in job but uses category "shiftout". AbsAppletManageJob does the
 * work, and this class supplies the order-number token, the account info as extra data, and a
 * fixed tag.
 */
package com.meizu.mznfcpay.buscard.job.se;

import com.birbit.android.jobqueue.RetryConstraint;
import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.cardwallet.data.snbdata.SnbAccountInfo;
import com.meizu.cardwallet.data.snbdata.SnbToken;
import com.meizu.mznfcpay.job.ResponseCallback;

public class ShiftOutJob extends AbsAppletManageJob {

    private static final String CATEGORY_SHIFT_OUT = "shiftout";
    public static final String TAG = "ShiftOutJob";
    private SnbAccountInfo snbAccountInfo;

    public ShiftOutJob(String aid, String spOrderNumber, String appCode, SnbAccountInfo snbAccountInfo, ResponseCallback<SnbResultModel> callback) {
        super(aid, CATEGORY_SHIFT_OUT, callback);
        this.spOrderNumber = spOrderNumber;
        this.appCode = appCode;
        this.snbAccountInfo = snbAccountInfo;
    }

    @Override
    public SnbToken getSnbToken() {
        return new SnbToken(spOrderNumber);
    }

    @Override
    public String getExtraInfo() {
        return snbAccountInfo.toString();
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * RetryConstraint(false) tells the job queue not to run this job again after it throws, so a
     * failed shift-out is attempted only once.
     */
    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return new RetryConstraint(false);
    }
}

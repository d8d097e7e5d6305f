/*
 * Base for jobs that run one applet-management operation of a fixed category through the snowball
 * API proxy. Subclasses set spOrderNumber and appCode in their constructors and supply
 * getExtraInfo. doInBackground sends the category, aid, account id, order number, app code and
 * extra info, logs the reply, parses it into an SnbResultModel and delivers it. A throwable never
 * leads to a rerun.
 */
package com.meizu.mznfcpay.buscard.job.se;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.cardwallet.data.snbdata.SnbToken;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.job.JobPriority;
import com.meizu.mznfcpay.job.ResponseCallback;

public abstract class AbsAppletManageJob extends AbsSeAccessJob<SnbResultModel> {

    private static final String TAG = "AbsAppletManageJob";

    private String category;

    protected String aid;
    protected String spOrderNumber;
    protected String appCode;

    public AbsAppletManageJob(String aid, String category,
            ResponseCallback<SnbResultModel> callback) {
        // High priority by default. Unlike the second constructor, no network requirement is set
        // here.
        super(new Params(JobPriority.PRIORITY_HIGH), callback);
        this.aid = aid;
        this.category = category;
        // Stays null unless a subclass constructor assigns an order number after calling super.
        this.spOrderNumber = null;
    }

    public AbsAppletManageJob(String aid, String category, Params params,
            ResponseCallback<SnbResultModel> callback) {
        super(params, callback);
        this.aid = aid;
        this.category = category;
        this.spOrderNumber = null;
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Any throwable cancels the job, so a failed applet operation is not sent to the server
        // again.
        return RetryConstraint.CANCEL;
    }

    @Override
    public void doInBackground() throws Throwable {
        String response = mSnowballApiProxy.appletManage(category, aid, mAccountId, spOrderNumber, appCode, getExtraInfo());

        Logger.log("AppletManageJob finished, category = [" + category + "], tag = [" + getTag() + "], result = [" + response + "]");

        // If Gson yields null, result stays null and AbsSeAccessJob.deliverResponse leaves t as it
        // was.
        result = new Gson().fromJson(response, SnbResultModel.class);
        deliverResponse();
    }

    /** The signed-in account's token, read when the job began to run (null when signed out). */
    protected String getToken() {
        return mAccountId;
    }

    public abstract SnbToken getSnbToken();

    /**
     * Passed as the last argument of appletManage and may be null.
     */
    public abstract String getExtraInfo();

    /**
     * Builds {"mob_num": mobNum} when mobNum is non-empty and returns null otherwise. For example,
     * mobNum "123" gives {"mob_num":"123"}, and null or "" gives null.
     */
    String getExtraInfoCq(String appCode, String mobNum) {
        String extraInfo = null;
        if (mobNum != null && mobNum.length() > 0) {
            StringBuilder builder = new StringBuilder();

            JsonObject ob = new JsonObject();
            ob.addProperty("mob_num", mobNum);
            extraInfo = ob.toString();
        }

        return extraInfo;
    }

}

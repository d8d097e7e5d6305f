/*
 * Removes a list of door card applets from the secure element through the TSM "deletemifare"
 * operation, one aid at a time. Each successful delete also removes the card's local database row.
 * The run stops at the first failure and reports it through an OperationResult2 success flag;
 * cards wiped before it stay deleted, and later ones are not tried. A throw inside the run cancels
 * the job instead of retrying.
 */
package com.meizu.mznfcpay.entrancecard.job;

import android.text.TextUtils;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.google.gson.Gson;
import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.cardwallet.data.snbdata.SnbToken;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.buscard.job.se.AbsSeAccessJob;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.db.CardDaoImpl;
import com.meizu.mznfcpay.entrancecard.model.OperationResult2;
import com.meizu.mznfcpay.job.JobPriority;
import com.meizu.mznfcpay.job.ResponseCallback;

import java.util.List;

public class WipeSecurityCardsJob extends AbsSeAccessJob<OperationResult2> {
    private static final String TAG = "AbsAppletManageJob";
    private static final String CATEGORY = "deletemifare";
    List<String> mAids;

    protected String aid;
    protected String appCode;

    public WipeSecurityCardsJob(List<String> aids, ResponseCallback<OperationResult2> listener) {
        super(new Params(JobPriority.PRIORITY_HIGH), listener);
        this.mAids = aids;
    }

    public SnbToken getSnbToken() {
        return null;
    }

    public String getExtraInfo() {
        return null;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Returns true only when the TSM answer parses and reports success; the local row is deleted
     * in that case alone.
     */
    public boolean wipeCard(String aid) {
        String result = mSnowballApiProxy.appletManage(CATEGORY, aid,
                mAccountId, null, appCode, null);
        Logger.info("AppletManageJob finished, category = [" + CATEGORY + "], tag = [" + getTag() + "], result = [" + result + "]");

        SnbResultModel resultModel = new Gson().fromJson(result, SnbResultModel.class);
        if (resultModel != null && resultModel.isSuccess()) {
            new CardDaoImpl(MeizuPayApp.getAppContext()).deleteCard(aid);
            return true;
        }

        return false;
    }

    @Override
    public void doInBackground() throws Throwable {
        Logger.debug("AbsAppletManageJob, start wipe...");

        // Starts as success, so an empty list, or one holding only empty aids, reports success.
        OperationResult2 resultModel = new OperationResult2(true);
        for (String aid : mAids) {
            // Empty or null aids are skipped without counting as failures.
            if (!TextUtils.isEmpty(aid) && !wipeCard(aid)) {
                Logger.debug("AbsAppletManageJob --- wipe card failure ---");
                resultModel.setSuccess(false);
                break;
            }
        }

        this.result = resultModel;

        Logger.debug("AbsAppletManageJob, end!!!");
        deliverResponse();
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable error, int runCount, int maxRunCount) {
        // Any throwable cancels the job at once, whatever the run count.
        return RetryConstraint.CANCEL;
    }
}

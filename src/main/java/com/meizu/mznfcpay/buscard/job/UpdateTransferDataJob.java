/*
 * Reports a card-transfer operation for an AID and order to the account server, and delivers true
 * only when the server answers with a successful ResultModel. A transport exception becomes a
 * non-zero code, and a non-zero code or an empty reply counts as failure. For operations 0 and 3 a
 * failure is thrown as ServerException, so shouldReRunOnThrowable retries it with backoff until
 * the third run. Other operations deliver false at once. The params do not require network, so the
 * queue may start the job offline.
 */
package com.meizu.mznfcpay.buscard.job;

import android.text.TextUtils;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.google.gson.reflect.TypeToken;
import com.meizu.cardwallet.buscard.snbutils.JsonUtil;
import com.meizu.cardwallet.mzserver.MzServerUtils;
import com.meizu.mznfcpay.account.AuthTokenSource;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.job.AbsMeizuPayJob;
import com.meizu.mznfcpay.job.JobPriority;
import com.meizu.mznfcpay.job.ResponseCallback;
import com.meizu.mznfcpay.model.ResultModel;
import com.meizu.mznfcpay.network.ServerException;

public class UpdateTransferDataJob extends AbsMeizuPayJob<Boolean> {

    private static final String TAG = "UpdateTransferDataJob";
    private static final int MAX_RETRY_COUNT = 3;
    private String mAid;
    private String mOrderId;
    private int mOperation;
    private AuthTokenSource mTokenProvider;

    public UpdateTransferDataJob(AuthTokenSource tokenProvider, String aid, int operation,
                                 String orderId, ResponseCallback<Boolean> callback) {
        super(new Params(JobPriority.PRIORITY_NONE).setRequiresNetwork(false), callback);
        mTokenProvider = tokenProvider;
        mAid = aid;
        mOperation = operation;
        mOrderId = orderId;
    }

    @Override
    public void doInBackground() throws Throwable {
        String accessToken = mTokenProvider.getToken(false);
        int ret;
        // A one-element array serves as an out parameter: updateTransferData writes the reply body
        // into element 0.
        String[] messageOut = new String[1];
        try{
            ret = MzServerUtils.updateTransferData(mAid, mOperation, mOrderId, accessToken, messageOut);
        }catch (Exception e){
            Logger.forTag(TAG).warn("Fail update transfer data. Operation:" + mOperation + "/msg:" + e.getMessage());
            // A fixed non-zero code makes the failure branch below handle a thrown exception the
            // same way as a server error code.
            ret = -1500000;
        }
        if(ret != 0 || TextUtils.isEmpty(messageOut[0])){
            Logger.forTag(TAG).warn("Fail update transfer data. Operation:" + mOperation + "/msg:" + ret);
            // operations 0 and 3 are retried through shouldReRunOnThrowable
            if(mOperation == 0 || mOperation == 3){
                // Throwing skips delivery entirely; if the retries run out and the job is
                // cancelled, this method delivers no result.
                throw new ServerException("Server error, code:" + ret);
            }
            t = false;
            deliverResponseOnUiThread();
        }else{
            // The anonymous TypeToken subclass supplies the generic ResultModel<String> type to
            // the parser.
            ResultModel resultModel = JsonUtil.fromJson(messageOut[0], new TypeToken<ResultModel<String>>() {
            });
            if(resultModel != null && resultModel.isSuccess()){
                t = true;
            }else{
                t = false;
                if(resultModel != null){
                    Logger.forTag(TAG).warn("Fail update transfer data." + "Operation:" + mOperation + "/msg:" + resultModel.getMessage());
                }else{
                    Logger.forTag(TAG).warn("Fail update transfer data, parse fail.Operation:" + mOperation);
                }
            }
            deliverResponseOnUiThread();
        }
    }

    /**
     * runCount counts the runs made so far, so the first and second failures are retried with an
     * exponential delay built from a 1000 ms base, and the third cancels the job. Throwables other
     * than ServerException return null, which leaves the decision to the job queue.
     */
    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount,
                                                 int maxRunCount) {
        RetryConstraint ret = null;
        if (throwable instanceof ServerException) {
            if(runCount >= MAX_RETRY_COUNT){
                Logger.forTag(TAG).info("Fail update transfer data. Operation:" + mOperation + ", up to max count, cancel.");
                ret = RetryConstraint.CANCEL;
            }else{
                Logger.forTag(TAG).info("Fail update transfer data. Operation:" + mOperation + ", Retry.");
                ret = RetryConstraint.createExponentialBackoff(runCount, 1000L);
            }
        }
        return ret;
    }

    @Override
    public String getTag() {
        return TAG;
    }
}

/*
 * Fetches the list of cards available for transfer from the account server and delivers it on the
 * UI thread. The reply is parsed as a generic ResultModel, and t is left null when the body is
 * missing or reports failure, so the callback then receives null. If the user has already
 * cancelled the job, no request is made and nothing is delivered.
 */
package com.meizu.mznfcpay.buscard.job;

import com.birbit.android.jobqueue.Params;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.account.AuthTokenProvider;
import com.meizu.mznfcpay.buscard.model.ShiftCardInfo;
import com.meizu.mznfcpay.job.AbsMeizuPayJob;
import com.meizu.mznfcpay.job.JobPriority;
import com.meizu.mznfcpay.job.ResponseCallback;
import com.meizu.mznfcpay.model.ResultModel;
import com.meizu.mznfcpay.network.MzServerManager;

import java.lang.reflect.Type;
import java.util.List;

public class GetShiftCardListJob extends AbsMeizuPayJob<List<ShiftCardInfo>> {
    public static final String TAG = "GetShiftCardListJob";

    public GetShiftCardListJob(ResponseCallback<List<ShiftCardInfo>> callback) {
        super(new Params(JobPriority.PRIORITY_MEDIUM).groupBy(TAG).setRequiresNetwork(true), callback);
    }

    @Override
    public void doInBackground() throws Throwable {
        if (!isCanceledByUser()) {
            AuthTokenProvider authTokenProvider = new AuthTokenProvider(MeizuPayApp.getAppContext());
            String jsonTransferList = MzServerManager.getTransferData(authTokenProvider);
            Gson gson = new Gson();
            // The anonymous TypeToken keeps the nested generic type, which Gson needs to build
            // ShiftCardInfo objects instead of plain maps.
            Type type = new TypeToken<ResultModel<List<ShiftCardInfo>>>() {}.getType();
            ResultModel<List<ShiftCardInfo>> resultModel = gson.fromJson(jsonTransferList, type);
            if (resultModel != null && resultModel.isSuccess()) {
                t = resultModel.getValue();
            }
            deliverResponseOnUiThread();
        }
    }

    @Override
    public String getTag() {
        return TAG;
    }
}

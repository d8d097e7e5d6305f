/*
 * Runs as a network job that reports one user's union-pay state to a JobCallback through the
 * shared result field t. doInBackground first runs a local auth check, and a non-null result ends
 * the job with no network call. Otherwise it binds the wallet service to read the SEID. A
 * non-empty SEID moves the work to a new thread in queryUserStatus, which looks up the SEID on the
 * server and then asks for the user state. Service errors go to onUpTsmServiceInitFailed. Auth
 * errors from the SEID request replace t and cancel the job.
 */
package com.meizu.mznfcpay.bankcard.usermix.job;

import android.os.Bundle;
import android.text.TextUtils;

import com.birbit.android.jobqueue.Params;
import com.google.gson.Gson;
import com.meizu.cardwallet.ICardWalletCallback;
import com.meizu.cardwallet.ICardWalletService;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.account.AuthTokenException;
import com.meizu.mznfcpay.bankcard.usermix.model.UnionUserMixResultModel;
import com.meizu.mznfcpay.bankcard.usermix.model.UnionUserState;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.common.util.AppInstalledUtils;
import com.meizu.cloud.common.util.Machine;
import com.meizu.cardwallet.Constants;
import com.meizu.mznfcpay.job.AbsMeizuPayJob;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.mznfcpay.job.JobConfig;
import com.meizu.mznfcpay.network.AuthException;
import com.meizu.mznfcpay.network.NetRequest;
import com.meizu.mznfcpay.network.NetResponse;
import com.meizu.mznfcpay.util.ErrorMessageUtil;
import com.meizu.mznfcpay.util.RegionUtil;
import com.meizu.mznfcpay.util.ReaderStateUtil;
import com.meizu.cardwallet.utils.CplcReader;

import com.meizu.mznfcpay.network.AuthErrorCallback;
import d7.UserMixChecks;

import cardhelper.DefaultCardHelper;

import s8.ApiUrls;

import log.Logger2;

/**
 * Looks up the union-pay user state for one mpanId: checks local auth state, gets the SEID from
 * the secure service, then asks the server. Every path ends by delivering t.
 */
public class UnionUserStateQueryJob extends AbsMeizuPayJob<Result> {
    /**
     * Also the groupBy key in the job Params, so the job queue runs jobs of this class one at a
     * time.
     */
    public static final String TAG = "UnionUserStateQueryJob";

    /**
     * Sent as the mpanId request parameter and written to logs. It is not used anywhere else.
     */
    private String mpanId;
    /**
     * Passed to checkAuthState. It also becomes UnionUserState.needFaceVerify, which decides
     * whether a user in state 200 with no face check gets nextAction 2.
     */
    private boolean mAuthWithFace;

    public UnionUserStateQueryJob(String mpanId, boolean authWithFace, JobCallback<Result> response) {
        super(new Params(JobConfig.PRIORITY).groupBy(TAG).setRequiresNetwork(true), response);
        this.mpanId = mpanId;
        this.mAuthWithFace = authWithFace;
    }


    @Override
    public void deliverResponseOnUiThread() {
        // Logs the whole result as JSON before the base class hands it on.
        Logger2.info(getTag(), "result: " + new Gson().toJson(t));
        super.deliverResponseOnUiThread();
    }

    /**
     * Posts the result straight to the callback on the main looper, outside the base delivery
     * path, and then cancels the job. If there is no callback, it only cancels.
     */
    private void deliverResponseOnUiThreadAndCancel(final Result result) {
        final JobCallback<Result> response = (JobCallback<Result>) mResponse;
        if (response != null) {
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> response.onResponse(result));
        }
        cancel();
    }

    /**
     * Sends the card's CPLC to the server to look up the SEID. An auth error replaces t and
     * cancels the job, so the caller can get a failure even after the network call returns.
     */
    private NetResponse<String> getSEIDFromServer() {
        NetResponse<String> response = new NetRequest(ApiUrls.SEID_URL)
                .addParam("cplc", CplcReader.readCplc(getApplicationContext()))
                .setErrorCallback(new AuthErrorCallback() {
                    @Override
                    public void onAuthTokenError(AuthTokenException e) {
                        t = Result.newFailure().setSuccess(false).setMessage(e.getMessage());
                        deliverResponseOnUiThreadAndCancel(t);
                    }

                    @Override
                    public void onAuthError(AuthException e) {
                        t = Result.newFailure().setSuccess(false).setMessage(e.getMessage());
                        deliverResponseOnUiThreadAndCancel(t);
                    }
                })
                .execute(String.class);
        return response;
    }

    @Override
    public void doInBackground() throws Throwable {
        if (isCanceledByUser()) {
            return;
        }

        // A non-null result means a local precondition failed, and that result is delivered as it
        // is.
        t = UserMixChecks.checkAuthState(mAuthWithFace);
        if (t != null) {
            Logger2.info(TAG, "mpanId: " + mpanId + ", mAuthWithFace: " + mAuthWithFace);
            deliverResponseOnUiThread();
            return;
        }

        // Starts as a failure. Later steps change this object with setMessage, setSuccess and
        // setData. Only an auth error or a failed SEID lookup replaces it.
        t = Result.newFailure();

        // 拉起 银联安全服务 获取 SEID
        DefaultCardHelper.bindWalletService(new DefaultCardHelper.ServiceCallback() {
            @Override
            public void onServiceReady(ICardWalletService service) {
                if (service != null) {
                    service.getSEId(new ICardWalletCallback() {
                        @Override
                        public void onResult(Bundle result) {
                            // Only status 0 with a non-empty SEID continues. Any other status, or
                            // an empty SEID, falls through to the failure message below.
                            int status = result.getInt("callbackStatus");

                            if (status == 0) {
                                String seid = result.getString("seId");
                                Logger2.info(TAG, "getSeid form UPTsmService: " + seid);

                                if (!TextUtils.isEmpty(seid)) {
                                    // 调用服务端接口查询用户状态
                                    new Thread(){
                                        @Override
                                        public void run() {
                                            queryUserStatus();
                                        }
                                    }.start();
                                    return;
                                }
                            }
                            String message = "银联安全服务异常: SEID 为空";
                            t.setMessage(message);
                            deliverResponseOnUiThread();

                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            onUpTsmServiceInitFailed(errorCode, errorMessage);
                        }
                    }, Constants.UPAY_SPTSM_OWNER_ID);
                } else {
                    // Picks the mainland or global message text, then reports it with code -1003.
                    String tips = RegionUtil.isChinaRegion() ? MeizuPayApp.getStringRes(R.string.bind_card_up_tsm_service_init_failed) :
                            MeizuPayApp.getStringRes(R.string.bind_card_up_tsm_service_init_failed_global);
                    onUpTsmServiceInitFailed(-1003, tips);
                }
            }
        });
    }

    /**
     * Formats the message from the code and text, for example format("-1003", tips), and delivers
     * it. A separate thread still calls the SEID endpoint, and that response is ignored.
     */
    private void onUpTsmServiceInitFailed(int code, String msg) {
        //发生了异常时 通知服务端处理
        new Thread(new Runnable() {
            @Override
            public void run() {
                getSEIDFromServer();
            }
        }).start();
        t.setMessage(ErrorMessageUtil.format(code + "", msg));
        deliverResponseOnUiThread();
    }

    /**
     * Makes two requests in sequence. The SEID comes from the server lookup, not from the value
     * the wallet service returned.
     */
    private void queryUserStatus() {
        NetResponse<String> seidResponse = getSEIDFromServer();
        // With no response, t keeps its default failure and no message, unless the auth callback
        // has already replaced it.
        if (seidResponse == null) {
            deliverResponseOnUiThread();
            return;
        }

        Logger2.info(TAG, "getSeid from Server" + new Gson().toJson(seidResponse.getBody()));
        String seid = seidResponse.getData();

        // Needs both a successful response and non-empty data before it asks for the user state.
        if (seidResponse.isSuccess() && !TextUtils.isEmpty(seid)) {
            NetResponse<UnionUserMixResultModel> response = new NetRequest(ApiUrls.USER_STATE_URL)
                    .addParam("imei", Machine.getImei(MeizuPayApp.getAppContext()))
                    .addParam("mpanId", mpanId)
                    .addParam("appVersion", AppInstalledUtils.getVersionName(MeizuPayApp.getAppContext()))
                    .setErrorCallback(new AuthErrorCallback())
                    .execute(UnionUserMixResultModel.class);
            // A null response leaves t as a failure with no message. On a business failure,
            // the message is copied only when the server sent a non-empty one.
            if (response != null) {
                if (response.isSuccess()) {
                    t.setSuccess(response.isSuccess());
                    // Builds the state the callback receives. The real-name flag stored next is
                    // derived from the same object.
                    UnionUserState userState = new UnionUserState(response.getData(), mAuthWithFace);
                    ReaderStateUtil.setRealNameAuthed(userState.isAuthedRealName());
                    t.setData(userState);
                } else {
                    // UnionUserMixResultModel.getMessage returns null when the nested result is
                    // missing, successful or empty, so this keeps the default empty message.
                    if (response.getData() != null && !TextUtils.isEmpty(response.getData().getMessage())) {
                        t.setMessage(response.getData().getMessage());
                    }
                }
            }
            deliverResponseOnUiThread();
        } else {
            // Replaces t so the SEID server error code and message are reported instead.
            t = Result.newFailure().setMessage(ErrorMessageUtil.format(seidResponse.getCode() + "", seidResponse.getMessage()));
            deliverResponseOnUiThread();
        }
    }

    @Override
    public String getTag() {
        return TAG;
    }

}

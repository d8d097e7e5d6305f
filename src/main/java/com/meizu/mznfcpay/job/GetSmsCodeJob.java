/*
 * Asks the server to send an SMS verification code to a phone number and posts a Result with
 * success and message to the callback on the main thread.
 */
package com.meizu.mznfcpay.job;

import androidx.annotation.Keep;
import android.text.TextUtils;

import com.birbit.android.jobqueue.Params;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.account.AuthTokenException;
import com.meizu.mznfcpay.account.AuthTokenProvider;
import com.meizu.mznfcpay.network.MzServerManager;
import com.meizu.mznfcpay.network.ServerException;

/**
 * 获取短信验证码
 */
public class GetSmsCodeJob extends AbsMeizuPayJob<GetSmsCodeJob.Result> {

    public static final String TAG = "GetSmsCodeJob";

    private String phoneNumber;
    private int type;
    private String params;

    public GetSmsCodeJob(String number, int type, ResponseCallback<Result> response) {
        this(number, type, null, response);
    }

    public GetSmsCodeJob(String number,
                            int type,
                            String params, ResponseCallback<Result> response) {
        super(new Params(JobPriority.PRIORITY_MEDIUM).groupBy(TAG)
                .setRequiresNetwork(true), response);

        phoneNumber = number;
        this.type = type;
        this.params = params;
    }


    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void doInBackground() throws Throwable {
        // With an empty number the job sends nothing and never calls the callback.
        if (!TextUtils.isEmpty(phoneNumber)) {
            try {
                // Empty or null params choose the plain send; otherwise the params go along with
                // it.
                if (TextUtils.isEmpty(params)) {
                    MzServerManager.sendSms(type, phoneNumber, new AuthTokenProvider(MeizuPayApp.getAppContext()));
                } else {
                    MzServerManager.sendSmsWithParams(type, phoneNumber, params,
                            new AuthTokenProvider(MeizuPayApp.getAppContext()));
                }

                t = new Result(true, null);
            } catch (AuthTokenException | ServerException e) {
                e.printStackTrace();

                // A ServerException keeps its message for the user; an AuthTokenException gives an
                // empty message. Example: a server rejection with message "m" yields Result(false,
                // "m").
                String msg = e instanceof ServerException ? ((ServerException) e).getMessage() : "";

                t = new Result(false, msg);
            }

            deliverResponseOnUiThread();
        }
    }

    @Keep
    public final class Result {
        public boolean success;
        public String msg;

        private Result(boolean suc, String s) {
            success = suc;
            msg = s;
        }
    }
}

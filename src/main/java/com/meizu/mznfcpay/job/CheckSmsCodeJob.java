/*
 * Checks an SMS verification code with the server and posts the Boolean answer to the callback on
 * the main thread.
 */
package com.meizu.mznfcpay.job;

import com.birbit.android.jobqueue.Params;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.account.AuthTokenException;
import com.meizu.mznfcpay.account.AuthTokenProvider;
import com.meizu.mznfcpay.network.MzServerManager;
import com.meizu.mznfcpay.network.ServerException;

/**
 * 校验验证码是否正确
 */
public class CheckSmsCodeJob extends AbsMeizuPayJob<Boolean> {

    public static final String TAG = "CheckSmsCodeJob";

    private String code;
    private int type;
    private String phoneNumber;

    public CheckSmsCodeJob(int type, String number, String code,
            ResponseCallback<Boolean> response) {
        // Jobs sharing the TAG group run one at a time, and the job waits for a network
        // connection.
        super(new Params(JobPriority.PRIORITY_MEDIUM).groupBy(TAG)
                .setRequiresNetwork(true), response);

        this.code = code;
        this.type = type;
        this.phoneNumber = number;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void doInBackground() throws Throwable {
        try {
            t = MzServerManager.checkSms(this.type, this.phoneNumber,
                    this.code, new AuthTokenProvider(MeizuPayApp.getAppContext()));
        } catch (AuthTokenException | ServerException e) {
            e.printStackTrace();
            t = false;
        }

        deliverResponseOnUiThread();
    }
}

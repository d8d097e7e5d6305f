/*
 * Binds an Alipay account in three chained asynchronous steps: authorize for an auth code,
 * exchange the code for a token, then fetch user info with the token's access token. Each callback
 * cancels the timeout watchdog, then either starts the next step or records a failure reason and
 * shows an error dialog whose answer returns through onResult. Retrying resumes from the last
 * completed step, because authCode and authToken are kept. On success the account is saved and the
 * finish page opens, or the activity just finishes when re-authorizing. Failures and cancels are
 * recorded through finishWithFailure.
 */
package com.meizu.mznfcpay.alipaycode.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.alipaycode.AlipayConstants;
import com.meizu.mznfcpay.alipaycode.AlipayService;
import com.meizu.mznfcpay.alipaycode.db.PayAccountDao;
import com.meizu.mznfcpay.alipaycode.db.PayAccountInfo;
import com.meizu.mznfcpay.alipaycode.result.AuthResult;
import com.meizu.mznfcpay.alipaycode.result.Outcome;
import com.meizu.mznfcpay.alipaycode.result.TokenResult;
import com.meizu.mznfcpay.alipaycode.result.UserInfoResult;
import com.meizu.mznfcpay.alipaycode.ui.dialog.AddPayAccountErrorDialog;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.env.AlipayVersions;
import com.meizu.mznfcpay.event.EmptyEvent;
import com.meizu.mznfcpay.event.NewCardEvent;
import com.meizu.mznfcpay.stats.StatsTracker;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;
import com.meizu.mznfcpay.util.ActivityUtils2;
import com.meizu.mznfcpay.util.LoadingDialogHelper;
import com.meizu.mznfcpay.util.QuickPayManager;
import flyme.support.v7.app.ActionBar;

public class AddPayAccountActivity extends AbsMeizuPayActivity implements AddPayAccountErrorDialog.OnAddPayAccountErrorClickListener {

    @Override
    public String getPageName() {
        return "page_ali_apply";
    }

    private LoadingDialogHelper progressDialog;
    private AlipayService authHelper;
    private String authCode;
    private TokenResult authToken;
    private boolean reAuth = false;
    /**
     * -1 means no failure reason. finishWithFailure records a stat only for values above 0.
     */
    private int failReason = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils2.init(this);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.hide();
        }

        progressDialog = new LoadingDialogHelper(this);
        authHelper = new AlipayService(this, 1);
        progressDialog.show(R.string.processing);
        authHelper.authorize(authCallback);
        // Read after authorize has already started. It only affects stats and how a successful
        // flow ends.
        if(getIntent() != null && getIntent().hasExtra("re_auth")) {
            reAuth = getIntent().getBooleanExtra("re_auth", false);
        }
        if(!reAuth) {
            StatsTracker.getInstance().trackOpenCardStart();
        }
    }

    @Override
    protected void onDestroy() {
        authHelper.destroy();
        progressDialog.dismiss();
        timeoutWatchdog.cancel();
        super.onDestroy();
    }

    /**
     * Acts at most once. After finishWithFailure starts finishing, later calls, such as a late
     * watchdog expiry, do nothing.
     */
    private void onAuthCancelled() {
        if(isDestroyed() || isFinishing()) {

        } else {
            progressDialog.dismiss();
            this.failReason = AlipayConstants.Reason.Auth_CANCEL.value();
            finishWithFailure();

        }
    }

    /**
     * Field initializers run before onCreate, so the timer exists for onResume and onDestroy.
     * CALLBACK_TIMEOUT is a compile-time constant, so its later declaration is not a problem.
     */
    private AlipayCallbackWatchdog timeoutWatchdog = new AlipayCallbackWatchdog(CALLBACK_TIMEOUT);

    /**
     * Counts down 7000 ms, logging about once per second (roughly 7 ticks), and treats running out
     * as a user cancel.
     */
    private class AlipayCallbackWatchdog extends CountDownTimer {

        /**
         * Restarts from the full 7000 ms, but only when Alipay is installed. Without it, the timer
         * is not started at all.
         */
        void restartWatchdog() {
            if(AlipayVersions.isAlipayInstalled(getApplicationContext())) {
                this.cancel();
                this.start();
            }

        }

        public AlipayCallbackWatchdog(long millisInFuture) {
            super(millisInFuture, 1000);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            Logger.of("AlipayCallbackWatchdog").v("onTick, millis left = [" + millisUntilFinished + "]");
        }

        @Override
        public void onFinish() {
            Logger.of("AlipayCallbackWatchdog").e("I will kill AddPayAccountActivity and there is no going back");
            onAuthCancelled();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Together with the cancel in onPause, the countdown only covers time this activity is in
        // front, for example after returning from Alipay with no callback yet.
        timeoutWatchdog.restartWatchdog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        timeoutWatchdog.cancel();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that the service recognises are consumed first. Request code 2 belongs to the
        // finish page, so closing it also closes this activity.
        if(authHelper.handleActivityResult(requestCode, resultCode, data)) {

        } else if(requestCode == 2) {
            finish();
        }

    }

    /**
     * On retry, the loading dialog is shown again and the retry is posted to the UI thread.
     * Otherwise, the current failReason is recorded and the activity ends.
     */
    @Override
    public void onResult(boolean retry) {
        if(retry) {
            progressDialog.show(R.string.processing);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    retryAuthFlow();
                }

            });
        } else {
            finishWithFailure();
        }
    }

    private void retryAuthFlow() {
        // Clearing the old reason means a later cancel records nothing unless the retried step
        // fails again. Example: the token exchange failed, so authCode is set and authToken is
        // null, and the retry calls getAlipayToken again without a new authorization.
        failReason = -1;
        if(authToken != null) {
            authHelper.getUserInfo(userInfoCallback, authToken.getAccessToken());
        } else if(!TextUtils.isEmpty(authCode)) {
            authHelper.getAlipayToken(tokenCallback, authCode);
        } else {
            authHelper.authorize(authCallback);
        }
    }

    private AlipayService.AlipayCallback authCallback = new AlipayService.AlipayCallback() {

        @Override
        public void onResult(Outcome authResult) {
            timeoutWatchdog.cancel();
            if(authResult.isSuccess()) {
                Logger.of("AddPayAccountActivity").i("alipay auth success");
                AuthResult result = (AuthResult) authResult;
                authCode = result.getCode();
                authHelper.getAlipayToken(tokenCallback, authCode);
            } else {
                // A failure that is not an AuthResult gets Auth_FAIL and a retryable error dialog.
                // A cancelled AuthResult counts as a user cancel. Any other failed AuthResult
                // closes the activity with no reason recorded.
                if(authResult instanceof AuthResult) {
                    Logger.of("AddPayAccountActivity").d("do auth error:" + authResult);
                    if(authResult.isCancelled()) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                onAuthCancelled();
                            }


                        });
                    } else {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if(progressDialog != null) {
                                    progressDialog.dismiss();
                                }

                                finish();
                            }

                        });
                    }
                } else {
                    failReason = AlipayConstants.Reason.Auth_FAIL.value();
                    showErrorMessage(authResult.getMessage());
                }
            }
        }

    };

    private AlipayService.AlipayCallback tokenCallback = new AlipayService.AlipayCallback() {

        @Override
        public void onResult(Outcome authResult) {
            timeoutWatchdog.cancel();
            if(authResult.isSuccess()) {
                authToken = (TokenResult) authResult;
                authHelper.getUserInfo(userInfoCallback, authToken.getAccessToken());
            } else {
                failReason = AlipayConstants.Reason.GET_TOKEN_FAIL.value();
                showErrorMessage(authResult.getMessage());
            }
        }

    };

    private AlipayService.AlipayCallback userInfoCallback = new AlipayService.AlipayCallback() {

        @Override
        public void onResult(Outcome userInfoResult) {
            timeoutWatchdog.cancel();
            if(userInfoResult.isSuccess()) {
                saveAccountAndFinish((UserInfoResult) userInfoResult);
                StatsTracker.getInstance().trackOpenCardSuccess();
            } else {
                failReason = AlipayConstants.Reason.GET_USER_INFO_FAIL.value();
                showErrorMessage(userInfoResult.getMessage());
            }
        }

    };

    private void showErrorMessage(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showErrorDialog(msg);
            }
        });
    }

    private void showErrorDialog(String msg) {
        if(isDestroyed() || isFinishing()) {
            Logger.of("AddPayAccountActivity").e("show error msg while destroyed:" + msg);
        } else {
            try {
                progressDialog.dismiss();
                AddPayAccountErrorDialog.AlertDialogHelper.show(msg, getSupportFragmentManager());
            } catch(Exception e) {
                Logger.of("AddPayAccountActivity").e("show error msg  exception:" + e);
            }
        }

    }

    private void saveAccountAndFinish(final UserInfoResult userInfoResult) {
        final PayAccountDao dao = new PayAccountDao(this);
        // Relies on authToken from the token step. userInfoCallback only reaches this after that
        // step succeeded.
        final PayAccountInfo accountInfo = dao.buildAlipayAccount(authToken.getModel(), userInfoResult.getUserInfo());
        boolean saved = dao.saveAccount(accountInfo);
        if(saved) {
            QuickPayManager.refresh("AliAccount");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    EmptyEvent.post();
                    setResult(RESULT_OK);
                    if(reAuth) {
                        finish();
                    } else {
                        openFinishPage(accountInfo);
                    }
                }
            });
            // Posted from the calling thread right after the UI steps are queued, so it can run
            // before the finish page opens.
            NewCardEvent.post(3, "");
        } else {
            showErrorMessage(getString(R.string.err_msg_network_error));
        }
    }

    private void openFinishPage(PayAccountInfo accountInfo) {
        startActivityForResult(AddPayAccountFinishActivity.createIntent(this, accountInfo), 2);
    }

    private void finishWithFailure() {
        // Cancels are counted with 3, the same value NewCardEvent gets on success. Other positive
        // reasons count as failures.
        if(failReason > 0) {
            if(failReason == AlipayConstants.Reason.Auth_CANCEL.value()) {
                StatsTracker.getInstance().trackOpenCardCancel(3);
            } else {
                StatsTracker.getInstance().trackOpenCardFail(failReason);
            }

        }
        if(isFinishing() || isDestroyed()) {

        } else {
            finish();
        }
    }

    private static final int CALLBACK_TIMEOUT = 7000;
}

/*
 * Shows a payment code for a linked pay account once the user passes fingerprint or screen-lock
 * verification, and reacts to the payment result. An AlipayService instance does the asynchronous
 * work: preloading, creating codes, switching channels, scanning, checking the account and logging
 * out. A PaymentTracker reports new-code requests, results and auth errors back through the
 * listener methods. View updates triggered from service callbacks are posted to the main thread
 * through postToMain. startPayment must supply an AliCardItem before account data exists. The
 * flags needsReauth, channelUnavailable, codeGenerated and pwdVerifyEnabled carry state between
 * callbacks, the retry button, lifecycle methods and refreshPayState.
 */
package com.meizu.mznfcpay.alipaycode.ui.payaccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.core.app.ActivityOptionsCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.alipaycode.AlipayService;
import com.meizu.mznfcpay.alipaycode.PaymentTracker;
import com.meizu.mznfcpay.alipaycode.config.AlipayUpdateTime;
import com.meizu.mznfcpay.alipaycode.db.PayAccountDao;
import com.meizu.mznfcpay.alipaycode.db.PayAccountInfo;
import com.meizu.mznfcpay.alipaycode.model.AliCardItem;
import com.meizu.mznfcpay.alipaycode.model.AlipayUserInfoModel;
import com.meizu.mznfcpay.alipaycode.model.PayResultModel;
import com.meizu.mznfcpay.alipaycode.result.Outcome;
import com.meizu.mznfcpay.alipaycode.result.PayCodeResult;
import com.meizu.mznfcpay.alipaycode.result.UserInfoResult;
import com.meizu.mznfcpay.alipaycode.ui.activity.AddPayAccountActivity;
import com.meizu.mznfcpay.alipaycode.ui.activity.BarCodeViewActivity;
import com.meizu.mznfcpay.alipaycode.ui.activity.PayAccountDetailActivity;
import com.meizu.mznfcpay.alipaycode.ui.activity.QrCodeScanActivity;
import com.meizu.mznfcpay.alipaycode.ui.activity.QrCodeViewActivity;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.dialog.NetworkErrorDialog;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.stats.StatsTracker;
import com.meizu.mznfcpay.ui.base.PaymentFragment;
import com.meizu.mznfcpay.util.ActivityLauncher;
import com.meizu.mznfcpay.util.ActivityUtils;
import com.meizu.mznfcpay.util.DeviceUtils;
import com.meizu.mznfcpay.util.FeedbackUtils;
import com.meizu.mznfcpay.util.MapEncoder;
import com.meizu.mznfcpay.widget.FpVerifyView;
import com.meizu.mznfcpay.widget.PayAccountCodeView;
import com.meizu.mznfcpay.widget.PayAccountPayView;
import com.meizu.mznfcpay.widget.PayErrorView;

import org.greenrobot.eventbus.EventBus;

/**
 * Listens for clicks on the scan and card-detail views and for PaymentTracker events, on top of
 * the verification flow inherited from PaymentFragment.
 */
public class PayAccountPaymentFragment extends PaymentFragment implements
        View.OnClickListener, PaymentTracker.PaymentTrackerListener {

    /**
     * Request codes are matched in onActivityResult, but only after payController declines the
     * result.
     */
    private static final int REQUEST_CODE_PAY_DETAIL = 10;
    private static final int REQUEST_CODE_SCAN = 12;
    private static final int REQUEST_CODE_USER_AUTH = 13;
    /**
     * Passed to setFingerprintState to record whether verification finished by fingerprint or by
     * password.
     */
    private static final int VERIFY_STATE_FINISHED_FP = 1;
    private static final int VERIFY_STATE_FINISHED_PWD = 2;

    /**
     * Created in onCreate and released in onDestroy, so it lives as long as the fragment, not its
     * view.
     */
    private AlipayService payController;
    /**
     * Started in initPayState and after a successful re-auth, and stopped in stopPayment.
     */
    private PaymentTracker payPresenter;

    /**
     * Null until startPayment builds a new PayAccountInfo from the card item, so the user-info
     * refresh in onCreate and trade saving in endSuccess are skipped while it is null.
     */
    private PayAccountInfo payAccountInfo;

    private View scanCodeView;
    private View cardDetailView;
    private PayAccountPayView payAccountPayView;
    /**
     * Set by endAuthError or by a code failure reporting invalid auth; onRetry then reopens
     * account authorization instead of requesting another code.
     */
    private boolean needsReauth = false;
    /**
     * True only after a mismatched account was logged out successfully; it stops a later re-auth
     * result from restarting code generation.
     */
    private boolean accountLoggedOut = false;
    /**
     * Keeps showLoading and hideLoading from stacking or repeating the activity-level loading
     * indicator.
     */
    private boolean loadingShown = false;
    /**
     * Set by showPayUnavailable and cleared in the locked branch of initPayState; it keeps the
     * card-detail entry hidden in refreshPayState and is what getCurrentPayCode returns.
     */
    private boolean channelUnavailable = false;
    /**
     * True while a generated code is on screen, so onResume re-enables feedback mode A only in
     * that case.
     */
    private boolean codeGenerated = false;
    /**
     * Remembers the password-fallback state so refreshPayState can reapply it after lock-screen
     * changes; fingerprint failure, fingerprint error and the retry countdown turn it on.
     */
    private boolean pwdVerifyEnabled =false;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preload result is only logged; nothing waits on it.
        payController = new AlipayService(getActivity(), 11);
        payController.preload(new AlipayService.AlipayCallback() {
            @Override
            public void onResult(Outcome result) {
                Logger.withTag("PayAccountPayment").info("pre load result:"+result);
            }
        });
        payPresenter = new PaymentTracker(getContext(), this);
        // User info is refreshed only when the network is up, the stored update time has expired
        // and an account is known.
        if(DeviceUtils.isNetworkAvailable(getContext()) && AlipayUpdateTime.isUpdateExpired
                (getContext()) && payAccountInfo != null){
            payController.getUserInfo(new AlipayService.AlipayCallback() {
                @Override
                public void onResult(Outcome result) {
                    // A null context means the fragment is detached, so neither the timestamp nor
                    // the account is touched.
                    if(getContext() != null) {
                        // The timestamp is marked before the success check, so a failed refresh is
                        // not retried until the next expiry.
                        AlipayUpdateTime.markUpdated(getContext());
                        if (result.isSuccess()) {
                            AlipayUserInfoModel userInfo = ((UserInfoResult)result).getUserInfo();
                            // The account is written back only when updateUserInfo reports that
                            // something changed.
                            if(payAccountInfo.updateUserInfo(userInfo)){
                                PayAccountDao dao = new PayAccountDao(getContext());
                                dao.saveAccount(payAccountInfo);
                            }
                        } else {
                            Logger.withTag("PayAccountPayment").
                                    error("update alipay info failed:" + result);
                        }
                    } else {
                        Logger.withTag("PayAccountPayment").
                                error("update alipay info failed: fragment is not added yet");
                    }
                }
            }, payAccountInfo.getAccessToken());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated through a wrapped theme context rather than the inflater passed
        // in.
        Context myThemeContext = com.meizu.flyme.sdk.ContextHelper.wrap(getActivity(), true, true);
        LayoutInflater myInflater = LayoutInflater.from(myThemeContext);
        View root = myInflater.inflate(R.layout.fragment_pay_account_payment,
                container,false);
        scanCodeView = root.findViewById(R.id.tv_scan_code);
        // attemptVerify returns false, so the scan entry starts hidden, and initPayState hides it
        // again.
        scanCodeView.setVisibility(attemptVerify() ? View.VISIBLE : View.GONE);
        scanCodeView.setOnClickListener(this);

        cardDetailView = root.findViewById(R.id.card_detail_tv);
        // The detail view may be absent from the layout; setCardDetailEnabled also tolerates that.
        if (cardDetailView != null) {
            cardDetailView.setOnClickListener(this);
        }

        payAccountPayView = (PayAccountPayView) root.findViewById(R.id.pay_account_pay_view);
        payAccountPayView.setGlideRequestManager(Glide.with(this));
        payAccountPayView.setListeners(new FpVerifyView.PayViewListener() {
            @Override
            public void onPasswordClick() {
                startScreenLockVerify();
            }

            @Override
            public void onLockoutFinished() {
                // When the fingerprint lockout ends, the verify UI is restored and verification is
                // requested again.
                payAccountPayView.onVerifyFinished(isFingerprintAvailable());
                requestVerify();
            }
        }, new PayAccountCodeView.EventListener() {
            @Override
            public void onCodeClick(boolean isQrCode) {
                // Opens a full-screen view of the code the tracker currently holds; the QR view
                // uses a shared-element transition named "detail:qr_view", while the barcode view
                // opens without one.
                if(payAccountPayView != null) {
                    String currentPayCode = payPresenter.getCurrentPayCode();
                    if (isQrCode) {
                        ActivityOptionsCompat options =
                                ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                                        payAccountPayView.getQrCodeView(), "detail:qr_view");
                        ActivityLauncher.startActivityCompat(getActivity(),
                                QrCodeViewActivity.newIntent(getContext(), currentPayCode),
                                options.toBundle());
                    } else {
                        startActivity(BarCodeViewActivity.createIntent(getContext(), currentPayCode));
                    }
                    StatsTracker.getInstance().trackAliCodeClick(isQrCode);
                }
            }

            @Override
            public void onSwitchChannel() {
                switchChannel();
            }
        }, new PayErrorView.ErrorListener() {
            @Override
            public void onRetry() {
                // After an auth failure, retrying reopens account authorization with the re_auth
                // flag; any other failure just requests a new code without forcing.
                if(needsReauth){
                    startAddPayAccount();
                } else {
                    generatePayCode(false);
                }
            }
        });
        return root;
    }

    private boolean attemptVerify() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initPayState touches the views, so it runs only after onCreateView has assigned them.
        initPayState();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(codeGenerated){
            FeedbackUtils.enableModeA();
        }
    }

    /**
     * Runs a two-step asynchronous chain: check that the account matches, and on a mismatch log
     * out. Only a successful logout sets accountLoggedOut and shows the auth error through
     * endAuthError; a failed logout leaves the state unchanged.
     */
    private void startAccountCheck(){
        accountLoggedOut = false;
        Logger.debug("start checkAccountUniformity");
        payController.checkAccountUniformity(new AlipayService.AlipayCallback() {
            @Override public void onResult(final Outcome accountResult) {
                Logger.debug("end checkAccountUniformity, isAccountSame = ["
                        + accountResult.isSuccess() + "]");
                if (!accountResult.isSuccess()) {
                    Logger.debug("start logout");
                    payController.accountLogout(new AlipayService.AlipayCallback() {
                        @Override public void onResult(Outcome logoutResult) {
                            Logger.debug("end logout, "
                                    + "isSuccess = ["
                                    + logoutResult.isSuccess()
                                    + "]");
                            if (logoutResult.isSuccess()) {
                                accountLoggedOut = true;
                                endAuthError(logoutResult);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void refreshPayState() {
        super.refreshPayState();
        final boolean isScreenLocked = isKeyguardShown();
        // Password entry stays off on the lock screen unless the device supports password
        // verification there. For example, with pwdVerifyEnabled true and the keyguard shown, it
        // is enabled only if isPasswordVerifySupported is true.
        payAccountPayView.setPwdVerifyEnabled(pwdVerifyEnabled &&
                (!isScreenLocked || DeviceUtils.isPasswordVerifySupported()));
        // Switching channels is not offered while the keyguard is shown.
        payAccountPayView.setSwitchChannelEnabled(!isScreenLocked);
        setCardDetailEnabled(!isPaying() && !isScreenLocked && !channelUnavailable);

        // paymentStarted comes from the base class; fingerprint listening resumes only after a
        // payment has started.
        if (paymentStarted) {
            payAccountPayView.onFingerprintStart();
        }
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Fingerprint listening stops whenever the fragment pauses and is restarted by
        // refreshPayState.
        payAccountPayView.onFingerprintStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Tearing down the view ends the payment, so tracker, feedback and loading state never
        // outlive the views.
        stopPayment();
        payAccountPayView.resetPayViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        payController.destroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.card_detail_tv) {
            // The detail screen needs the account, so the click does nothing before startPayment.
            if(payAccountInfo !=null ) {
                // start pay detail
                resetVerify();
                startActivityForResult(PayAccountDetailActivity
                        .createIntent(getContext(),payAccountInfo), REQUEST_CODE_PAY_DETAIL);
            }

        } else if (id == R.id.tv_scan_code) {
            // Without a network connection, a dialog is shown instead of the scanner.
            if(DeviceUtils.isNetworkAvailable(getContext())) {
                // start scan
                resetVerify();
                startActivityForResult(new Intent(getContext(), QrCodeScanActivity.class),
                        REQUEST_CODE_SCAN);
                StatsTracker.getInstance().trackAliScanCodeClick();
            } else {
                NetworkErrorDialog.showFragment(getFragmentManager());
            }
        }
    }

    /**
     * FLAG_SECURE blocks screenshots and screen capture of the window; it is set while a code is
     * shown and cleared again by hideLoading.
     */
    private void setScreenshotAllowed(final boolean isAllowed) {
        if (getActivity() != null) {
            Window window = getActivity().getWindow();
            if (window != null) {
                if (!isAllowed) {
                    window.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                            WindowManager.LayoutParams.FLAG_SECURE);
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
            }
        }
    }

    /**
     * Resets the UI to its starting state, then branches on DeviceUtils.isScreenLocked. If that
     * returns false, the view shows loading and a code is requested at once through
     * showPayUnavailable. If it returns true, the verify UI is restored, the account check starts,
     * verification is requested and channelUnavailable is cleared.
     */
    private void initPayState() {
        payPresenter.start();
        setCardDetailEnabled(true);
        scanCodeView.setVisibility(attemptVerify() ? View.VISIBLE : View.GONE);
        payAccountPayView.setPwdVerifyEnabled(false);
        pwdVerifyEnabled = false;
        if (!DeviceUtils.isScreenLocked(getContext().getApplicationContext())) {
            payAccountPayView.showLoading();
            showPayUnavailable();
        } else {
            payAccountPayView.onVerifyFinished(isFingerprintAvailable());
            startAccountCheck();
            requestVerify();
            channelUnavailable = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The service gets first claim on every result, so its own request codes never reach the
        // switch below.
        if (payController.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_USER_AUTH:
                // Generation restarts only if authorization succeeded and the account was not
                // logged out in the meantime.
                if (resultCode == Activity.RESULT_OK && !accountLoggedOut) {
                    payPresenter.start();
                    generatePayCode(false);
                }
                break;

            case REQUEST_CODE_PAY_DETAIL: {
                payAccountPayView.onVerifyFinished(isFingerprintAvailable());
                requestVerify();
            }
                break;

            // Returning from the scanner restores verification and cancels the tracker timeout. A
            // successful scan passes the scanned string and its QR flag to the service, and the
            // stats record the outcome whether or not the scan succeeded.
            case REQUEST_CODE_SCAN:
                payAccountPayView.onVerifyFinished(isFingerprintAvailable());
                requestVerify();
                payPresenter.cancelTimeout();
                if (resultCode == Activity.RESULT_OK) {
                    String result = data.getStringExtra("code");
                    boolean isQrCode = data.getBooleanExtra("is_qr_code", false);
                    Logger.withTag("PayAccountPayment").error("On scan code result:"+result
                            +"/is qr code:"+isQrCode);
                    payController.scanCode(new AlipayService.AlipayCallback() {
                        @Override
                        public void onResult(final Outcome outcome) {
                            Logger.withTag("PayAccountPayment").error("scan code result:"+outcome);
                            // Failures are shown as a toast on the main thread, only while the
                            // fragment still has a context.
                            if(!outcome.isSuccess()) {
                                postToMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getContext() != null) {
                                            Toast.makeText(getContext(), outcome.getMessage(),
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                            }
                        }
                    }, result, isQrCode);
                }
                StatsTracker.getInstance().trackAliScanCodeResult(resultCode == Activity.RESULT_OK);
                break;

            default:
                break;
        }
    }

    /**
     * Requests a code, hides the card-detail entry and marks the channel unavailable, which keeps
     * the entry hidden in later refreshes.
     */
    private void showPayUnavailable() {
        generatePayCode(false);
        setCardDetailEnabled(false);
        channelUnavailable = true;
    }

    private void setCardDetailEnabled(boolean enabled) {
        if (cardDetailView != null) {
            // The non-short-circuit & still evaluates both sides. The entry is shown only when it
            // is requested, no payment is running and no keyguard is shown; INVISIBLE keeps its
            // layout space.
            enabled = (!isPaying() && !isKeyguardShown()) & enabled;
            cardDetailView.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
            cardDetailView.setEnabled(enabled);
        }
    }

    /**
     * Asks the service for a code, passing force through. Success and failure both update the UI
     * on the main thread, and both end any loading indicator.
     */
    private void generatePayCode(boolean force) {
        payController.createCode(new AlipayService.AlipayCallback() {
            @Override
            public void onResult(final Outcome outcome) {
                if (outcome.isSuccess()) {
                    Logger.withTag("PayAccountPayment").info("generate pay code success");
                    PayCodeResult payCodeOutcome = (PayCodeResult) outcome;
                    final String payCode = payCodeOutcome.getPayCode();
                    final String channelFullName = payCodeOutcome.getChannelFullName();
                    final String logoUrl = payCodeOutcome.getLogoUrl();
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            // hideLoading clears FLAG_SECURE, so screenshots must be blocked after
                            // it; reversing these two calls would leave the code capturable.
                            hideLoading();
                            setScreenshotAllowed(false);
                            payAccountPayView.showPayCode(payCode, channelFullName, logoUrl);
                            // The tracker learns of each code, and other listeners receive it
                            // through a PayCodeEvent on EventBus.
                            payPresenter.onNewPayCode(payCode);
                            if(isReady()){
                                FeedbackUtils.enableModeA();
                            }
                            codeGenerated = true;
                            EventBus.getDefault().post(new PayCodeEvent(payCode));
                        }
                    });
                } else {
                    Logger.withTag("PayAccountPayment").error("generate pay code error:" + outcome);
                    // needsReauth is set on the callback's own thread, before the UI update is
                    // posted.
                    needsReauth = outcome.isAuthInvalid();
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            codeGenerated = false;
                            FeedbackUtils.disableModeA();
                            hideLoading();
                            payAccountPayView.showPayError(outcome.getMessage(), outcome.isAuthInvalid());
                        }
                    });
                }
            }
        }, force);
    }

    /**
     * Only a successful switch requests a new code; a failed switch is ignored and the old code
     * stays on screen.
     */
    private void switchChannel() {
        payController.switchChannel(new AlipayService.AlipayCallback() {
            @Override
            public void onResult(Outcome outcome) {
                if (outcome.isSuccess()) {
                    Logger.withTag("PayAccountPayment").info("switch channel success");
                    generatePayCode(false);
                }
            }
        });
    }

    @Override
    public void endSuccess(final PayResultModel r) {
        // The trade and consume stats are recorded only when an account is known; the UI work is
        // posted to the main thread regardless.
        if(payAccountInfo != null) {
            PayAccountDao dao = new PayAccountDao(getContext());
            dao.saveTrade(payAccountInfo, r);
            StatsTracker.getInstance().trackConsume(r.realAmount, isPaying());
        }
        postToMain(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new PaySuccessEvent());
                // Success plays the payment sound, turns feedback mode A off and resets the
                // feedback state before the result is shown.
                FeedbackUtils.playPaymentSound(true);
                FeedbackUtils.disableModeA();
                FeedbackUtils.resetFeedbackState();
                hideLoading();
                payAccountPayView.showPayResult(r);
            }
        });

    }

    @Override
    public void onNewPayCode(String code) {
        generatePayCode(false);
    }

    @Override
    public void onTick(long countdown) {

    }

    @Override
    public void endAuthError(final Outcome outcome) {
        // Marks re-auth as needed, so the retry button opens account authorization; the error view
        // is shown in its auth-invalid form and verification is reset.
        needsReauth = true;
        postToMain(new Runnable() {
            @Override
            public void run() {
                FeedbackUtils.disableModeA();
                hideLoading();
                payAccountPayView.showPayError(outcome.getMessage(), true);
                resetVerify();
            }
        });
    }

    /**
     * Every view update from a service or tracker callback goes through this main-looper handler.
     */
    private void postToMain(Runnable action) {
        mainHandler.post(action);
    }

    @Override
    protected void endTimeout() {

    }

    @Override
    protected void scheduleRetry(long delay, long interval) {
        payAccountPayView.updateCountdown(delay, interval);
        payAccountPayView.setPwdVerifyEnabled(true);
        pwdVerifyEnabled =true;
    }

    @Override
    protected void onFingerprintCanceled() {
        payAccountPayView.showVerifyFailed();
        payAccountPayView.setPwdVerifyEnabled(true);
        pwdVerifyEnabled =true;
    }

    @Override
    protected void onFingerprintError() {
        payAccountPayView.showVerifying();
        payAccountPayView.setPwdVerifyEnabled(true);
        pwdVerifyEnabled =true;
    }

    @Override
    protected void onFingerprintSuccess() {
        showPayUnavailable();
        setFingerprintState(VERIFY_STATE_FINISHED_FP, isPaying());
    }

    @Override
    protected void onVerifySuccess() {
        // Same as fingerprint success, but records that verification finished by password.
        showPayUnavailable();
        setFingerprintState(VERIFY_STATE_FINISHED_PWD, isPaying());
    }

    @Override
    public void startPayment(BaseCardItem item) {
        super.startPayment(item);
        // Only AliCardItem is accepted; any other item throws. The account is wrapped in a new
        // PayAccountInfo, and if the fragment is hidden, initPayState runs later from
        // onActivityCreated.
        if (item instanceof AliCardItem) {
            payAccountInfo = new PayAccountInfo(((AliCardItem) item).getPayAccountInfo());
            if (isVisible()) {
                initPayState();
            }
        } else {
            throw new IllegalArgumentException("illegal card item:" + item);
        }
    }

    @Override
    public boolean getCurrentPayCode() {
        return channelUnavailable;
    }

    @Override
    public void stopPayment() {
        super.stopPayment();
        payAccountPayView.onFingerprintStop();
        resetVerify();
        payPresenter.stop();
        codeGenerated = false;
        FeedbackUtils.disableModeA();
        hideLoading();
    }

    private void startAddPayAccount() {
        Intent intent = new Intent(getContext(), AddPayAccountActivity.class);
        // The re_auth extra asks the account screen to authorize again; its result arrives as
        // REQUEST_CODE_USER_AUTH.
        intent.putExtra("re_auth", true);
        startActivityForResult(intent, REQUEST_CODE_USER_AUTH);
    }

    /**
     * Always re-allows screenshots, even when no loading indicator was showing.
     */
    private void hideLoading() {
        if (loadingShown) {
            loadingShown = false;
            ActivityUtils.hideLoading(getActivity());
        }
        setScreenshotAllowed(true);
    }

    /**
     * The 200 is passed through to ActivityUtils.showLoading unchanged.
     */
    private void showLoading() {
        if (!loadingShown) {
            loadingShown = true;
            ActivityUtils.showLoading(getActivity(), 200);
        }
    }

    /**
     * Posted on EventBus after a payment succeeds; it carries no data.
     */
    public static class PaySuccessEvent {
    }

    /**
     * Posted on EventBus each time a new code is shown, carrying that code.
     */
    public static class PayCodeEvent {
        private final String code;

        public PayCodeEvent(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    @Override
    public void setPaying(boolean paying) {
        // Acts only on a real change, so the card-detail entry is hidden while paying and shown
        // again when paying ends, subject to the keyguard check in setCardDetailEnabled.
        if(isPaying()!=paying) {
            super.setPaying(paying);
            setCardDetailEnabled(!paying);
        }
    }
}

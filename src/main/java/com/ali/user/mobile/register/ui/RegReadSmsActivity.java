/*
 * Runs a timed waiting screen during registration that tries to read the SMS verification code
 * automatically. onCreate starts a linear progress animation whose length comes from server config
 * and, only if that succeeds, starts the SMS reader; if either step fails, the user is sent to the
 * manual SMS page through the shared action center. A code read from an SMS is dispatched as a
 * verifySms request, after which the page finishes. The RPC outcome arrives in handleStateChange,
 * and a failed or empty result also falls back to the manual page. When the animation ends with no
 * code in flight, reading stops and the manual page opens.
 */
package com.ali.user.mobile.register.ui;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ali.user.mobile.base.BaseActivity;
import com.ali.user.mobile.log.AliUserLog;
import com.alipay.user.mobile.log.LogAgent;
import com.alipay.user.mobile.log.LoggerUtils;
import com.alipay.user.mobile.register.LogUtils;
import com.alipay.user.mobile.register.RegContext;
import com.ali.user.mobile.register.model.SimpleRequest;
import com.alipay.user.mobile.register.model.State;
import com.ali.user.mobile.register.router.IRouterHandler;
import com.ali.user.mobile.register.router.RouterPages;
import com.alipay.user.mobile.register.store.ActionCenter;
import com.ali.user.mobile.resolver.ConfigResolver;
import com.ali.user.mobile.security.ui.R;
import com.ali.user.mobile.ui.widget.AutoReadSmsCheckCode;
import com.ali.user.mobile.ui.widget.AutoReadSmsCheckCodeCallBack;

public class RegReadSmsActivity extends BaseActivity implements IRouterHandler, AutoReadSmsCheckCodeCallBack {

    // constance
    private static final String sTag = "Reg_AutoSms";

    /**
     * Used when the config value is missing or unparsable; a zero duration makes startCountDown
     * report failure, so the manual page opens right away.
     */
    private static final long sDefaultDuration = 0;          // ms
    /**
     * Serves as both the animator range and the bar maximum, so the bar fills exactly when the
     * animation ends.
     */
    private static final int sMaxProgress = 1000;           // for progress bar

    // for uptime retrieving
    private long mUpTime = 0;

    // 自动读取验证码
    private AutoReadSmsCheckCode mAutoReadSmsCheckCode;

    // 灵动计时相关变量
    ValueAnimator mCountDown;
    /**
     * Its maximum is set to sMaxProgress in initProgress, which runs before the animator starts.
     */
    ProgressBar mProgress;

    // restart后是否结束掉自己
    private boolean mNeedFinishOnRestart = false;

    // 上一次验证码还在验证中
    volatile boolean mIsVerifying = false;

//******************************* life cycle*****************************************************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityReadSms);
        initView();

        // Uptime at page creation, later handed to the manual SMS page.
        mUpTime = SystemClock.uptimeMillis();
        // Short-circuit order matters: if the countdown cannot start, SMS reading is never
        // started; if reading cannot start because permission is missing, the manual page is
        // opened even though the countdown is already running.
        if (startCountDown() && startRead()) {
            // normal branch
            LoggerUtils.writeLog("","RegReadSmsActivity","login","");
            LogUtils.openLog("UC-ZC-161225-04", "zcmessagego");

        } else {
            // fallback to manual sms stage
            goManualSms();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        RouterPages.attach(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        AliUserLog.c(sTag, "restart " + mNeedFinishOnRestart);
        if (mNeedFinishOnRestart) {
            finish();
        }
    }

    @Override
    protected void setAppId() {
        mAppId = "20000009";
    }

//******************************* activity transition *****************************************************************
    @Override
    public void onBackPressed() {
        // 冻结在本页面
    }

    @Override
    public void startActivity(Intent intent) {
        // 跳其他页面时记录此时activity状态，然后finish掉自己
        AliUserLog.c(sTag, "start activity override");
        // Any navigation away ends this page as well, so it is not left behind the page it opened.
        super.startActivity(intent);
        mNeedFinishOnRestart = true;
        finish();
    }

    @Override
    public void finish() {
        // Ending the animator fires onAnimationEnd, which is why OnAutoReadSms sets mIsVerifying
        // before it calls finish.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCountDown != null) {
                    mCountDown.end();
                    mCountDown = null;
                }
            }
        });
        if (mAutoReadSmsCheckCode != null) {
            // Resets the reader, the same step stopRead uses to end reading.
            mAutoReadSmsCheckCode.reset();
        }
        super.finish();
        mNeedFinishOnRestart = false;
    }

//******************************* toast view stage*****************************************************************
    /**
     * goto manual sms page
     */
    final void goManualSms() {
        // The action center is shared through the RegContext singleton; when it is absent the call
        // only logs and the page stays where it is.
        ActionCenter actionCenter = RegContext.getInstance().actionCenter;
        if (actionCenter == null) {
            AliUserLog.d(sTag, "animation end, null action center");
        } else {
            Bundle options = new Bundle();
            // Hands over the creation uptime under the key start.
            options.putLong("start", mUpTime);

            actionCenter.navigate("ms", options);
        }
    }

//******************************* auto sms stage*****************************************************************

    /**
     * 开始自动读取
     * @return 是否成功开始
     */
    protected boolean startRead() {

        // only start when permission granted
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS)
                != PackageManager.PERMISSION_GRANTED) {
            // Without READ_SMS granted this returns false so onCreate falls back to the manual
            // page; no permission is requested here.
            AliUserLog.d(sTag, "no permission");
            return false;
        }

        // A reader left from an earlier call is reset and reused instead of creating a second one.
        if (mAutoReadSmsCheckCode == null) {
            mAutoReadSmsCheckCode = new AutoReadSmsCheckCode(getApplicationContext(), RegReadSmsActivity.this);
        } else {
            mAutoReadSmsCheckCode.reset();
        }
        LogAgent.logBehaviorEvent("UC-ZC-161215-01", "start", null, null, null, null);
        // Starts reading with a pattern that captures 4 to 6 consecutive digits as the code,
        // together with the current wall-clock time.
        mAutoReadSmsCheckCode.startAutoRead("(\\d{4,6})",System.currentTimeMillis(),"","95188");

        return true;
    }

    /**
     * 结束自动读取
     */
    protected void stopRead() {
        if (mAutoReadSmsCheckCode != null) {
            mAutoReadSmsCheckCode.reset();
        }
    }

//******************************* progress stage*****************************************************************

    /**
     * 开始灵动等待
     *
     * @return 是否成功开始
     */
    private boolean startCountDown() {
        // The animator is created before the duration check, so mCountDown is non-null even when
        // this returns false.
        mCountDown = ValueAnimator.ofInt(0, sMaxProgress);
        long duration = sDefaultDuration;
        try {
            // A missing config service yields an empty string, on which Long.valueOf throws; the
            // Throwable is swallowed, duration stays 0 and the method returns false.
            duration = Long.valueOf(ConfigResolver.getConfig(getApplicationContext(), "read_sms_duration"));
            AliUserLog.c(sTag, "got loading duration " + duration);
        } catch (Throwable th) {

        }
        if (0 == duration) {
            return false;
        }
        // With 1000 steps over, for example, 15000 ms and a linear interpolator, the bar advances
        // about one step every 15 ms.
        mCountDown.setDuration(duration);
        mCountDown.setInterpolator(new LinearInterpolator());
        mCountDown.addUpdateListener(mUpdater);
        // The end listener decides between waiting for the RPC and opening the manual page.
        mCountDown.addListener(mEndListner);

        mCountDown.start();

        return true;
    }

    //******************************* view stage*****************************************************************
    // 初始化view
    private void initView() {
        initPhone();
        initProgress();
    }

    private void initProgress() {
        mProgress = (ProgressBar) findViewById(R.id.regReadProgress);
        mProgress.setMax(sMaxProgress);
    }

    private void initPhone() {
        final TextView textView = (TextView) findViewById(R.id.regReadPhone);

        final RegContext regContext = RegContext.getInstance();
        if (regContext.actionCenter != null) {
            State state = regContext.actionCenter.getState();
            // The phone shown comes from the current registration state; when there is none, the
            // field keeps its layout text and only a log line is written.
            if (state != null && state.getAccount() != null) {
                textView.setText(state.getAccount().accountForDisplay());
                return;
            }
        }
        AliUserLog.d(sTag, "no phone for display");
    }

    //******************************* listeners *****************************************************************
    private ValueAnimator.AnimatorUpdateListener mUpdater = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (mProgress == null) {
                AliUserLog.d(sTag, "update progress, null progress bar");
                return;
            }

            // Values are Integers from 0 to sMaxProgress because the animator was built with
            // ofInt.
            int now = (Integer) animation.getAnimatedValue();
            // Skips setProgress when the step has not changed, since consecutive frames can map to
            // the same value.
            if (now != mProgress.getProgress()) {
                mProgress.setProgress(now);
            }
        }
    };

    private Animator.AnimatorListener mEndListner = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            AliUserLog.c(sTag, "animation start");
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            AliUserLog.c(sTag, "animation end");
            // Reading stops first in both branches, so a late SMS cannot dispatch a request after
            // the countdown is over.
            stopRead();
            // mIsVerifying is set once a code has been dispatched; the RPC result in
            // handleStateChange then decides the next page instead.
            if (mIsVerifying) {
                // rpc is still verifying the former code, must wait for timeout or result
                AliUserLog.d(sTag, "animation ends with rpc on the way");
            } else {
                goManualSms();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    @Override
    public void OnAutoReadSms(String msg) {
        // Empty messages are reported as monitor exceptions and otherwise ignored, leaving the
        // countdown running.
        if (TextUtils.isEmpty(msg)) {
            AliUserLog.d(sTag, "auto read empty sms");
            LogAgent.logMonitorException(new RuntimeException("auto read empty sms"));
            return;
        }
        LogAgent.logBehaviorEvent("UC-ZC-161215-02", "success", null, null, null, null);
        // Got code from sms
        ActionCenter actionCenter = RegContext.getInstance().actionCenter;

        // With no action center the code is dropped and the countdown continues to its end.
        if (actionCenter != null) {
            // Verifies without a loading indicator and with a 3000 ms timeout, passing this page
            // as the handler for the result.
            SimpleRequest task = new SimpleRequest();
            task.showLoading = false;
            task.param = msg;
            task.timeout = 3000;
            task.action = "verifySms";
            actionCenter.dispatch(task, this);
            // for rpc result coming after counting down
            mIsVerifying = true;
            // mIsVerifying must already be true here: finish ends the animator, whose end callback
            // would otherwise open the manual page.
            finish();
        }
    }

    /**
     * Only states with status -2 are treated as the verify result; every other state returns false
     * untouched.
     */
    @Override
    public boolean handleStateChange(State state) {
        // 只处理rpc结果，其他变化交给manual page
        if (state != null && -2 == state.status) {
            // A result state without a response is treated as failure and reported as handled by
            // returning true.
            if (state.res == null) {
                goManualSms();
                return true;
            }

            // A missing resultStatus becomes -1 and lands in the default branch; for example 200
            // leaves the page as is and returns false, while 500 or null opens the manual page.
            final int ret = state.res.resultStatus != null ? state.res.resultStatus : -1;
            switch (ret) {
                case 200:
                    break;

                default:
                    // verification failed, fall back to manual input
                    goManualSms();
                    break;
            }
        }
        return false;
    }

    @Override
    public void afterDialog() {
    }

    public void handleVerifySuccess(String str) {
    }

    @Override
    public BaseActivity getActivity() {
        return this;
    }
}

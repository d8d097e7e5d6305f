/*
 * Adds fingerprint and screen-lock verification to a card payment page. requestVerify, possibly
 * deferred through a delayed message on handler2, leads to attemptVerify. That either starts
 * fingerprint authentication or, within 61 seconds of the last stored start, asks the subclass to
 * show a countdown. Results come back through FingerprintVerifyCallback, which drives the subclass
 * hooks and posts VerifyEvents. The flags paymentStarted, verifyPending, verifying, foreground and
 * keyguardShown together decide whether a start is allowed, and the resume, pause, stop and
 * destroy callbacks start, cancel and clear the pending handler work.
 */
package com.meizu.mznfcpay.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.lifecycle.Lifecycle;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.event.VerifyEvent;
import com.meizu.mznfcpay.fingerprint.FingerprintHelper;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.stats.StatsTracker;
import com.meizu.mznfcpay.ui.UnderGlassHelper;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;
import com.meizu.mznfcpay.util.ActivityUtils2;
import com.meizu.mznfcpay.util.AppPrefs;
import com.meizu.mznfcpay.util.DeviceUtils;
import com.meizu.mznfcpay.util.FeedbackUtils;
import com.mzpay.log.MzPayLog;

public abstract class PaymentFragment extends CardPaymentFragment {
    /**
     * Set in onCreate. The availability check and every start or cancel use it, so none of them
     * may run before onCreate.
     */
    private FingerprintHelper fingerprintManager;

    /**
     * Set by startPayment and cleared by stopPayment; refreshPayState only starts verification
     * while it is true.
     */
    protected boolean paymentStarted = false;
    /**
     * True from the moment a verify is asked for until it succeeds, is reset, or enters the
     * lockout countdown; tryStartFingerprint refuses to start without it.
     */
    private boolean verifyPending = false;
    /**
     * True from the authenticate call until stopVerify. It blocks a second start unless the retry
     * task passes ignoreSomeStates.
     */
    protected boolean verifying = false;
    FingerprintVerifyCallback fingerprintCallback;

    FingerprintRetryTask retryTask;

    /**
     * Message 1 is the deferred verify request posted by requestVerify. The resume task and the
     * retry tasks also run on this handler.
     */
    protected Handler handler2 = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    attemptVerify();
                    break;
            }
        }
    };

    /**
     * Posted 100 ms after each resume and removed in onPause, so onPostResume runs only if the
     * page stays resumed that long.
     */
    private Runnable resumeTask = new Runnable() {
        @Override
        public void run() {
            onPostResume();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fingerprintManager = FingerprintHelper.getInstance(getContext());
    }

    public boolean requestVerify() {
        // Drops an earlier deferred request so only the latest one fires.
        if (handler2.hasMessages(1)) {
            handler2.removeMessages(1);
        }

        // Defer verification until the activity has been created for at least 700ms
        AbsMeizuPayActivity activity = (AbsMeizuPayActivity) getActivity();
        // A detached page (null activity) skips the delay. A host of a type other than the one in
        // the cast makes the cast above throw ClassCastException.
        if (activity != null) {
            long sub = System.currentTimeMillis() - activity.getCreatedTime();
            // Example: an activity created 250 ms ago gives a 450 ms delay. A zero or negative
            // difference, or 700 ms or more, verifies at once. The method returns true either way,
            // even when fingerprint is unusable.
            if (0 < sub && sub < 700) {
                handler2.sendEmptyMessageDelayed(1, 700 - sub);
                return true;
            }
        }

        attemptVerify();
        return true;
    }

    private boolean attemptVerify() {
        // When fingerprint cannot be used nothing happens and false is returned.
        final boolean available = isFingerprintAvailable();

        if (available) {
            // Must be set before startFingerprintVerify, which refuses to start without it.
            verifyPending = true;

            final long lastStartTime = AppPrefs.getFingerprintStartTime(MeizuPayApp.getAppContext());
            // abs keeps a stored time that lies in the future from giving a negative gap.
            final long duration = Math.abs(System.currentTimeMillis() - lastStartTime);
            // After the window has passed, verification is started, the subclass timeout is ended
            // and a VerifyEvent with code 2 is posted, whether or not the start was accepted.
            if (duration >= 61000L) {
                startFingerprintVerify();

                endTimeout();
                VerifyEvent.post(new VerifyEvent(2));
            } else {
                //Fingers interval limited, notify count down
                verifyPending = false;
                // Example: the last start was 20000 ms ago, so scheduleRetry gets a wait of 41000
                // ms and a countdown of 40000 ms. The pending flag is cleared, so nothing restarts
                // by itself.
                scheduleRetry(61000L - duration, 60000L - duration);
            }
        }
        return available;
    }

    public void resetVerify() {
        // Clearing the flag first keeps a later resume or activity result from restarting
        // verification.
        verifyPending = false;
        stopVerify();
    }

    public void startScreenLockVerify() {
        Intent intent = ActivityUtils2.getConfirmCredentialIntent(getContext());
        if (intent != null) {
            intent.putExtra("com.android.settings.ConfirmCredentials.showWhenLocked", true);
            // Fingerprint listening is cancelled before the credential screen opens. Its result
            // comes back to onActivityResult under request code 3.
            stopVerify();
            startActivityForResult(intent, 3);
        } else {
            Logger.error("start verify screen lock password error!!!");
        }
    }

    private boolean startFingerprintVerify() {
        return tryStartFingerprint(false);
    }

    private boolean tryStartFingerprint(boolean ignoreSomeStates) {
        // All four must hold: the page is between onResume and onStop, fingerprint is usable, a
        // verify is pending, and none is running unless the retry task forces it.
        if (foreground && isFingerprintAvailable() && verifyPending && (!verifying || ignoreSomeStates)) {
            // One callback object is created on first use and reused for every start.
            if (fingerprintCallback == null) {
                fingerprintCallback = new FingerprintVerifyCallback();
            }

            fingerprintManager.authenticate(5, fingerprintCallback);

            verifying = true;
            return true;
        }

        return false;
    }

    private void stopVerify() {
        // Removes a deferred verify request so it cannot fire after the stop.
        if (handler2.hasMessages(1)) {
            handler2.removeMessages(1);
        }

        // When fingerprint is unusable nothing else is reset, the verifying flag included.
        if (isFingerprintAvailable()) {
            verifying = false;

            fingerprintManager.cancel();

            UnderGlassHelper.hide(getActivity());

            if (retryTask != null) {
                handler2.removeCallbacks(retryTask);
            }
        }
    }

    protected boolean isFingerprintAvailable() {
        return fingerprintManager.isHardwareDetected() &&
                fingerprintManager.hasEnrolledFingerprints() && FingerprintHelper.isFingerprintEnabled(getContext());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 3) {
            // Success ends the pending verify and posts a VerifyEvent with code 1. A cancel or
            // failure goes back to fingerprint, which starts only if a verify is still pending and
            // the page is in the foreground.
            if (resultCode == Activity.RESULT_OK) {
                verifyPending = false;
                onVerifySuccess();
                VerifyEvent.post(new VerifyEvent(1));
            } else {
                startFingerprintVerify();
            }
        }
    }

    protected abstract void onFingerprintCanceled();

    protected abstract void onFingerprintError();

    protected abstract void endTimeout();

    protected abstract void onFingerprintSuccess();

    protected abstract void scheduleRetry(long waitTime, long duration);

    protected abstract void onVerifySuccess();

    private boolean foreground = false;

    @Override
    public void onResume() {
        super.onResume();
        foreground = true;
        // Read now and read again in onPostResume, whose value is the one refreshPayState uses.
        keyguardShown = DeviceUtils.isScreenLocked(getContext().getApplicationContext());
        Logger.tag("PaymentFragment").info("On payment resume, is keyguard shown:" + keyguardShown);

        handler2.postDelayed(resumeTask, 100);
    }

    protected void onPostResume() {
        UnderGlassHelper.prepare(getActivity());
        keyguardShown = DeviceUtils.isScreenLocked(getContext().getApplicationContext());
        Logger.tag("PaymentFragment").info("On payment post resume, is keyguard shown:" + keyguardShown);
        refreshPayState();
    }

    // Brings the verify state up to date with the keyguard; subclasses refresh their views here
    protected void refreshPayState() {
        // With no payment started nothing happens. Both keyguard branches start verification. Only
        // on the keyguard, and only when the helper asks for a restart, a fresh retry task
        // replaces any old one and first runs 500 ms later.
        if (paymentStarted) {
            if (!keyguardShown) {
                startFingerprintVerify();
            } else {
                startFingerprintVerify();

                if (fingerprintManager.needsRestartOnKeyguard()) {
                    if (retryTask != null) {
                        handler2.removeCallbacks(retryTask);
                    }

                    retryTask = new FingerprintRetryTask();
                    handler2.postDelayed(retryTask, 500);
                }
            }
        }
    }

    private boolean keyguardShown = false;

    @Override
    public void onPause() {
        super.onPause();
        // Removing the resume task keeps onPostResume from starting verification after the page
        // has paused.
        if (resumeTask != null) {
            handler2.removeCallbacks(resumeTask);
        }
        stopVerify();
    }

    @Override
    public void onStop() {
        super.onStop();
        // foreground stays true through onPause and is cleared only here, so between pause and
        // stop this flag alone does not block a start.
        foreground = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every message and callback on handler2: the deferred verify, the
        // resume task and any retry task.
        handler2.removeCallbacksAndMessages(null);
    }

    @Override
    public void startPayment(BaseCardItem item) {
        paymentStarted = true;
    }

    @Override
    public void stopPayment() {
        MzPayLog.log(getClass().getSimpleName(), new String[]{});

        paymentStarted = false;
    }

    /**
     * True while the page is not started: before its first start, and from a stop until it starts
     * again.
     */
    protected boolean isStopped() {
        return !getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }

    protected boolean isKeyguardShown() {
        // Value captured at the last onResume or onPostResume, not a live reading.
        return keyguardShown;
    }

    protected void setFingerprintState(int value, boolean isLockScreen) {
        // Only forwards the value and the lock-screen flag to the stats tracker; nothing here
        // interprets the value.
        StatsTracker.getInstance().trackPayAuthenticate(value, isLockScreen);
    }

    class FingerprintVerifyCallback implements FingerprintHelper.FingerprintCallback {
        @Override
        public void onCancelled() {
            // A cancel also ends any retry chain, so the cancelled session is not started again by
            // it.
            UnderGlassHelper.layoutBackground(getActivity());

            if (retryTask != null) {
                handler2.removeCallbacks(retryTask);
                retryTask = null;
            }
        }

        @Override
        public void onDialogShown() {
            UnderGlassHelper.hide(getActivity());
        }

        @Override
        public void onDialogHidden() {
            UnderGlassHelper.show(getActivity());
        }

        @Override
        public void onAuthenticated() {
            // Clearing pending first keeps later resumes from restarting a finished verify.
            verifyPending = false;

            onFingerprintSuccess();
            FeedbackUtils.clearFeedbackState();
            VerifyEvent.post(new VerifyEvent(1));
        }

        @Override
        public void onAuthError(int errMsgId) {
            // verifyPending stays set here, so fingerprint can start again once stopVerify has
            // cleared the verifying flag.
            onFingerprintError();
            FeedbackUtils.releaseModeA();
            VerifyEvent.post(new VerifyEvent(1));
        }

        @Override
        public void onLockout() {
            stopVerify();

            //Keep new count down can be displayed after resume
            AppPrefs.setFingerprintStartTime(MeizuPayApp.getAppContext(), System.currentTimeMillis());

            // The stored time makes attemptVerify wait a full 61 s after the lockout, matching the
            // countdown scheduled here.
            verifyPending = false;
            // The full window: a 61000 ms wait and a 60000 ms countdown, the same pair
            // attemptVerify gives when the gap is zero.
            scheduleRetry(61000L, 60000L);
        }

        @Override
        public void onRetry() {
            // The helper's retry is reported to the subclass as a cancel.
            onFingerprintCanceled();
        }
    }

    class FingerprintRetryTask implements Runnable {

        /**
         * Counts reposts for this task only; each new task from refreshPayState starts again at
         * zero.
         */
        private int attempts = 0;

        @Override
        public void run() {
            Logger.tag("PaymentFragment").info("Authentication not start, restart fp verify:" + attempts);

            // Trace: runs with attempts 0 through 6 start and repost, so the eighth run, 500 + 7 ×
            // 200 = 1900 ms after first posting, makes the last start and clears retryTask. If a
            // start is refused, the chain stops and retryTask keeps its reference until it is
            // replaced or cancelled.
            if (tryStartFingerprint(true)) {
                if (attempts < 7) {
                    handler2.postDelayed(this, 200);
                    attempts++;
                } else {
                    Logger.tag("PaymentFragment").warn("Retry out of limit, abort.");
                    retryTask = null;
                }
            }
        }
    }
}

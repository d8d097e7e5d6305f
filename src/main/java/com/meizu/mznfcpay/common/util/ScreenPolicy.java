/*
 * Plays payment haptic feedback on a dedicated handler thread owned by a lazily created singleton.
 * Public methods post messages whose what code picks the effect: 1 for the repeating paying pulse,
 * 2 and 3 for success, and 4 for failure. handleMessage plays the effect and, for code 1, queues
 * the same message again 800 ms later. The paying pulse therefore repeats until stopVibratePaying
 * or destroy removes the pending messages for its token.
 */
package com.meizu.mznfcpay.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;

import org.joor.Reflect;
import org.joor.ReflectException;

public class ScreenPolicy implements Handler.Callback {

    /**
     * Effect ids passed by reflection to VibrationEffect.get; they are used only while
     * isFlymeSupported is true.
     */
    public static int payingEffectCode = 30200;
    public static int successEffectCode = 30900;
    public static int failureEffectCode = 31003;

    /**
     * Patterns alternate off and on durations in milliseconds. SUCCESS_PATTERN starts at once and
     * buzzes for 200 ms; PAYING_PATTERN waits 50, buzzes 30, pauses 800 and buzzes 80.
     */
    private static final long[] SUCCESS_PATTERN = new long[]{0, 200};
    private static final long[] PAYING_PATTERN = new long[]{50, 30, 800, 80};
    private static final long[] ERROR_PATTERN = new long[]{100, 30, 300};

    private static ScreenPolicy instance;
    private boolean isFlymeSupported;

    private Vibrator vibrator;
    private Looper looper = null;
    private Handler handler = null;

    /**
     * Zero-length arrays used only as identity tokens. Handler.removeMessages compares obj by
     * reference, so each token cancels its own repeating pulse without touching the other.
     */
    public static final byte[] pendingTokenPrimary = new byte[0];
    public static final byte[] pendingTokenSecondary = new byte[0];

    private ScreenPolicy(Context context) {
        try {
            // If the reflective lookup fails, the flag stays false and every effect uses the plain
            // vibrator calls.
            isFlymeSupported = (boolean) Reflect.on("flyme.config.FlymeFeature")
                    .field("SHELL_HAPTICFEEDBACK_MOTOR").get();
        } catch (ReflectException e) {
            Log.i("VibratorHelper", "init error: " + e.getMessage());
        }
        debugLog("VibratorHelper() mIsFlymeSupport: " + isFlymeSupported);
        vibrator = (Vibrator) context.getApplicationContext()
                .getSystemService(Context.VIBRATOR_SERVICE);
        initVibratorThread();
    }

    public static ScreenPolicy getInstance(Context context) {
        if (instance == null) {
            synchronized (ScreenPolicy.class) {
                if (instance == null) {
                    instance = new ScreenPolicy(context);
                }
            }
        }
        return instance;
    }

    public static void destroy() {

        debugLog("destroy(");

        synchronized (ScreenPolicy.class) {
            if (instance != null) {
                // Removes pending repeats for both known tokens before quitting the looper;
                // quitSafely still delivers messages that are already due.
                instance.destroyVibratorThread();
                instance.vibrator = null;
                instance = null;
            }
        }
    }

    private void initVibratorThread() {
        debugLog("initVibratorThread(");
        HandlerThread thread = new HandlerThread("Payment-thread");
        thread.start();
        looper = thread.getLooper();
        handler = new Handler(looper,this);
    }

    private void destroyVibratorThread() {
        debugLog("destroyVibratorThread(");
        if (handler != null) {
            handler.removeMessages(1, pendingTokenPrimary);
            handler.removeMessages(1, pendingTokenSecondary);
        }

        if (looper != null) {
            looper.quitSafely();
            looper = null;
        }

        handler = null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        synchronized (ScreenPolicy.class) {
            // vibrate runs for every code; the switch only adds the rescheduling step for code 1.
            vibrate(msg.what);
            switch (msg.what) {
                case 1:
                    vibrateContinuously(
                            (byte[]) msg.obj);
                    break;
            }
            return true;
        }
    }

    public void vibrateSuccess() {
        debugLog("vibrateSuccess(");
        handler.sendEmptyMessage(2);
    }

    public void vibrateSuccessSecondary() {
        debugLog("vibrateSuccess(");
        handler.sendEmptyMessage(3);
    }

    public void vibrateFailure() {
        debugLog("vibrateFailure(");
        handler.sendEmptyMessage(4);
    }

    public void vibrateContinuously(byte token[]) {
        debugLog("vibrateContinuously(");
        if (handler != null) {
            synchronized (ScreenPolicy.class) {
                // Removing any pending message for this token first keeps at most one queued
                // repeat per token, so repeated calls do not stack pulses.
                if (handler.hasMessages(1, token)) {
                    handler.removeMessages(1, token);
                }
                // The first pulse plays 800 ms after the call, and each pulse played in
                // handleMessage queues the next one the same way.
                handler.sendMessageDelayed(handler.obtainMessage(1, token), 800);
            }
        }
    }

    public static void stopVibratePaying(byte[] token) {
        synchronized (ScreenPolicy.class) {
            if (instance != null && instance.handler != null && instance.looper != null) {
                debugLog("stopVibratePaying(");
                instance.handler.removeMessages(1, token);
            }
        }
    }

    private static void debugLog(String s) {
        // Debug logging is disabled.
    }

    private void vibrate(int type) {
        if (vibrator != null) {
            debugLog("vibrate(" + type);
            switch (type) {
                case 1:
                    // Uses the plain pattern only when the flag is off or the reflective effect
                    // call throws.
                    if (isFlymeSupported && vibrateWithFlymeEffect(payingEffectCode)) {
                        break;
                    }
                    // Repeat index -1 plays the pattern once; the repetition comes from the
                    // message loop instead.
                    vibrator.vibrate(PAYING_PATTERN, -1);
                    break;
                case 2:
                case 3:
                    if (isFlymeSupported && vibrateWithFlymeEffect(successEffectCode)) {
                        break;
                    }
                    vibrator.vibrate(SUCCESS_PATTERN, -1);
                    break;
                case 4:
                    if (isFlymeSupported && vibrateWithFlymeEffect(failureEffectCode)) {
                        break;
                    }
                    vibrator.vibrate(500);
                    break;
            }
        } else {
            Log.i("VibratorHelper", "vibrate mVibrator is null");
        }
    }

    private boolean vibrateWithFlymeEffect(int code) {
        boolean isSuccess = true;
        try {
            Reflect.on(vibrator)
                    .call("vibrate", createVibrationEffect(code));
        } catch (Exception e) {
            isSuccess = false;
            Log.i("VibratorHelper", "vibrateFlyme excp: " + e.getMessage());
        }
        return isSuccess;
    }

    private Object createVibrationEffect(int code) throws ReflectException {
        return Reflect.on("android.os.VibrationEffect").call("get", code).get();
    }
}

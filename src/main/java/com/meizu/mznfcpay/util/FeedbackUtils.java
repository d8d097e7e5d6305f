/*
 * Plays the payment result sounds and drives vibration through the ScreenPolicy singleton.
 * resetFeedbackState, clearFeedbackState, restoreFeedbackState and playScanFeedback all trigger
 * the same success vibration. The enable and disable pairs start and stop continuous vibration
 * under two separate pending tokens.
 */
package com.meizu.mznfcpay.util;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.common.util.ScreenPolicy;

public class FeedbackUtils {
    public static void playPaymentSound(boolean bSuccess){
        Uri uri;
        // Picks the raw resource pay_success or pay_failed of this app through an android.resource
        // URI; when getRingtone returns null, nothing plays.
        if(bSuccess) {
            uri = Uri.parse("android.resource://" + MeizuPayApp.getInstance().getPackageName() + "/raw/pay_success");
        } else {
            uri = Uri.parse("android.resource://" + MeizuPayApp.getInstance().getPackageName() + "/raw/pay_failed");
        }
        if (uri != null) {
            Ringtone rt = RingtoneManager.getRingtone(MeizuPayApp.getInstance().getApplicationContext(), uri);
            if (rt != null) {
                rt.play();
            }
        }
    }
    public static void resetFeedbackState()
    {
        ScreenPolicy.getInstance(MeizuPayApp.getInstance()).vibrateSuccess();
    }
    public static void enableModeA(){
        // Continuous vibration under the primary token runs until disableModeA stops the same
        // token; the B methods use the secondary token independently.
        ScreenPolicy.getInstance(MeizuPayApp.getInstance()).vibrateContinuously(ScreenPolicy.pendingTokenPrimary);
    }

    public static void enableModeB(){
        ScreenPolicy.getInstance(MeizuPayApp.getInstance()).vibrateContinuously(ScreenPolicy.pendingTokenSecondary);
    }

    public static void disableModeA(){
        // Stopping goes through a static call, so it needs no ScreenPolicy instance.
        ScreenPolicy.stopVibratePaying(ScreenPolicy.pendingTokenPrimary);
    }

    public static void disableModeB(){
        ScreenPolicy.stopVibratePaying(ScreenPolicy.pendingTokenSecondary);
    }

    public static void clearFeedbackState(){
        ScreenPolicy.getInstance(MeizuPayApp.getInstance()).vibrateSuccess();
    }

    public static void releaseModeA() {
        // Plays the failure vibration; releaseModeB plays the secondary success vibration instead.
        ScreenPolicy.getInstance(MeizuPayApp.getInstance()).vibrateFailure();
    }

    public static void restoreFeedbackState() {
        ScreenPolicy.getInstance(MeizuPayApp.getInstance()).vibrateSuccess();
    }

    public static void releaseModeB() {
        ScreenPolicy.getInstance(MeizuPayApp.getInstance()).vibrateSuccessSecondary();
    }

    /**
     * A short success vibration when a code was scanned.
     */
    public static void playScanFeedback() {
        ScreenPolicy.getInstance(MeizuPayApp.getInstance()).vibrateSuccess();
    }
}

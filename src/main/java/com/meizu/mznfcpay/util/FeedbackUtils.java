package com.meizu.mznfcpay.util;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.common.util.ScreenPolicy;

/**
 * Plays payment sounds and forwards feedback-mode changes to ScreenPolicy.
 */
public class FeedbackUtils {
    /**
     * The sound comes from the app's own raw resources, played through Ringtone. If no ringtone
     * can be created, the call is silent.
     */
    public static void playPaymentSound(boolean bSuccess){
        Uri uri;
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
    /**
     * This, clearFeedbackState and restoreFeedbackState all perform the same reset.
     */
    public static void resetFeedbackState()
    {
        ScreenPolicy.getInstance(MeizuPayApp.getInstance()).reset();
    }
    public static void enableModeA(){
        ScreenPolicy.getInstance(MeizuPayApp.getInstance()).enableMode(ScreenPolicy.MODE_A);
    }

    public static void enableModeB(){
        ScreenPolicy.getInstance(MeizuPayApp.getInstance()).enableMode(ScreenPolicy.MODE_B);
    }

    /**
     * Disable goes through a static ScreenPolicy call, while enable and release go through the
     * instance.
     */
    public static void disableModeA(){
        ScreenPolicy.disableMode(ScreenPolicy.MODE_A);
    }

    public static void disableModeB(){
        ScreenPolicy.disableMode(ScreenPolicy.MODE_B);
    }

    public static void clearFeedbackState(){
        ScreenPolicy.getInstance(MeizuPayApp.getInstance()).reset();
    }

    public static void releaseModeA() {
        ScreenPolicy.getInstance(MeizuPayApp.getInstance()).releaseModeA();
    }

    public static void restoreFeedbackState() {
        ScreenPolicy.getInstance(MeizuPayApp.getInstance()).reset();
    }

    public static void releaseModeB() {
        ScreenPolicy.getInstance(MeizuPayApp.getInstance()).releaseModeB();
    }
}

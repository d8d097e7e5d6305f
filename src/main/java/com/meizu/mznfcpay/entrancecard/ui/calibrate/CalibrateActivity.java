package com.meizu.mznfcpay.entrancecard.ui.calibrate;

import android.app.Activity;
import android.os.Bundle;

/**
 * The door card calibration screen: while it is open the phone is being calibrated against a
 * door reader, and smart card selection must not switch cards.
 */
public class CalibrateActivity extends Activity {
    /**
     * volatile, so a reader on another thread sees the change made here on the main thread.
     */
    private static volatile boolean calibrating;

    public static boolean isCalibrating() {
        return calibrating;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        calibrating = true;
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy, so the flag drops as soon as the screen goes.
        calibrating = false;
        super.onDestroy();
    }
}

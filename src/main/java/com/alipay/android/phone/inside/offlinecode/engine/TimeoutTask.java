/*
 * A TimerTask that calls the supplied DPETask timeout listener's onTimeOut when its Timer fires
 * it.
 */
package com.alipay.android.phone.inside.offlinecode.engine;

import java.util.TimerTask;

class TimeoutTask extends TimerTask {

    final DPETask.TimeOutListener listener;

    public TimeoutTask(DPETask outer,
                       DPETask.TimeOutListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onTimeOut();

    }
}

/*
 * Stand-in for the Alipay "inside" SDK's offline-code script task com.alipay.android.phone.inside.offlinecode.engine.DPETask
 * (not served by any registry). The script engine that runs it is not in the tree; only the timeout callback
 * that TimeoutTask calls is here.
 */
package com.alipay.android.phone.inside.offlinecode.engine;

public class DPETask {

    /** Told when the task ran out of time. */
    public interface TimeOutListener {
        void onTimeOut();
    }
}

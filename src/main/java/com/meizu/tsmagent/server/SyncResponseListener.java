/*
 * Hands an asynchronous network callback's outcome to a thread waiting on the shared lock. On
 * success or failure, it writes the response or error text into result[0] and the code (zero on
 * success) into errorCode[0], then wakes one waiter.
 */
package com.meizu.tsmagent.server;

import android.util.Log;

import com.meizu.cardwallet.Constants;
import com.elterix.net.OnResponseListener;

class SyncResponseListener implements OnResponseListener {

    private Object lock;
    private String tag;
    private String[] result;
    private int[] errorCode;

    @Override
    public void onSuccess(Object response) {
        handleSuccess((String) response);
    }

    public SyncResponseListener(Object lock, String tag, String[] result, int[] errorCode) {
        this.lock = lock;
        this.tag = tag;
        this.result = result;
        this.errorCode = errorCode;
    }

    @Override
    public void onFailure(int paramInt, String paramString) {
        result[0] = "errCode: " + paramInt + ", errMsg: " + paramString;
        errorCode[0] = paramInt;
        Log.w("ResponseListener", "requestRemoteServer: " + tag + ": onFailure: " + result[0]);
        // Both slots are filled before notify, and notify must hold the lock's monitor or it
        // throws IllegalMonitorStateException.
        synchronized (lock) {
            lock.notify();
        }
    }

    public void handleSuccess(String response) {
        if (Constants.D) {
            Log.d("ResponseListener", "requestRemoteServer: " + tag + ": onSuccess: " + response);
        }
        result[0] = response;
        errorCode[0] = 0;
        synchronized (lock) {
            lock.notify();
        }
    }

}

/*
 * Carries the outcome of an asynchronous response back to the thread waiting in
 * requestRemoteServerGet: each callback writes into the shared single-element arrays and then
 * notifies the shared lock. The writes happen before the synchronized block, and the waiter reads
 * them only after reacquiring the same lock, so it sees the values written here.
 */
package com.meizu.cardwallet.mzserver;

import android.util.Log;

import com.meizu.cardwallet.Constants;
import com.meizu.cardwallet.error.ErrorCode;
import com.elterix.net.OnResponseListener;

class ResponseListener implements OnResponseListener<String> {

    private Object lock;
    private String[] results;
    private int[] codes;
    private String tag;

    public ResponseListener(Object lock, String tag, String[] results, int[] codes) {
        this.lock = lock;
        this.tag = tag;
        this.results = results;
        this.codes = codes;
    }

    @Override
    public void onFailure(int errCode, String errMsg) {
        // The failure code is passed through unchanged, so the caller returns exactly the code the
        // network layer reported.
        this.results[0] = "errCode: " + errCode + ", errMsg: " + errMsg;
        this.codes[0] = errCode;
        Log.w("ResponseListener", "requestRemoteServer: " + tag + ": onFailure: " + this.results[0]);
        synchronized (this.lock) {
            this.lock.notify();
        }
    }

    @Override
    public void onSuccess(String response) {
        if (Constants.D) {
            Log.d("ResponseListener", "requestRemoteServer: " + tag + ": onSuccess: " + response);
        }
        this.results[0] = response;
        this.codes[0] = ErrorCode.SUCCESS_STATUS;
        synchronized (this.lock) {
            this.lock.notify();
        }
    }

}

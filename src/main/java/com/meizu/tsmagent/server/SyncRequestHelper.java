/*
 * Turns the asynchronous RequestManager post into a blocking call: an AsyncTask posts on the
 * thread pool while the caller waits on a private lock object. Either SyncResponseListener or the
 * exception path fills result and errorCode and notifies the lock, which releases the caller. The
 * two one-element arrays are how background code hands values back to the waiting thread.
 */
package com.meizu.tsmagent.server;

import android.os.AsyncTask;

import com.meizu.cardwallet.error.ErrorCode;
import com.elterix.net.RequestManager;
import com.elterix.net.RequestParams;

class SyncRequestHelper {

    /**
     * Post remote server request and get response synchronously.
     *
     * @param tag          request name used in messages
     * @param requestParam request to post
     * @param result       [OUT] response or error message
     * @return error code, 0 on success
     */
    static final int requestRemoteServer(final String tag, final RequestParams requestParam, final String[] result) {

        // Arrays let the anonymous task and the listener write values that this method reads after
        // waking; errorCode[0] starts at 0, the success code.
        final int[] errorCode = new int[1];
        final Object lock = new Object();

        AsyncTask task = new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                // The Integer returned by postRequest becomes only the task's result, which
                // requestRemoteServer never reads; the outcome travels through the arrays.
                return postRequest((RequestParams[]) params);
            }

            protected Integer postRequest(RequestParams... params) {
                try {
                    // The listener receives the lock and both arrays so that it can report the
                    // reply and wake the waiting caller.
                    RequestManager.getInstance().post(params[0], new SyncResponseListener(lock, tag, result, errorCode));
                } catch (Exception e) {
                    e.printStackTrace();
                    result[0] = "requestRemoteServer: " + tag + ": "
                            + "Exception: " + e.toString();
                    errorCode[0] = ErrorCode.ERR_CODE_REQ_REMOTE_SERVER_EX;
                    // This notify needs the lock, which it gets only once the caller has entered
                    // wait and released it.
                    synchronized (lock) {
                        lock.notify();
                    }
                    return ErrorCode.ERR_CODE_REQ_REMOTE_SERVER_EX;
                }
                return 0;
            }

        };

        try {
            synchronized (lock) {
                // Started while the lock is held, so its notify cannot come before this wait.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new RequestParams[]{requestParam});
                lock.wait();
            }
        } catch (InterruptedException e) {
            // On interruption the caller stops waiting and returns at once with the interruption
            // code and message.
            e.printStackTrace();
            result[0] = "requestRemoteServer: " + tag + ": "
                    + "InterruptedException: " + e.toString();
            errorCode[0] = ErrorCode.ERR_CODE_REQ_REMOTE_SERVER_INTERRUPTED_EX;
        }
        return errorCode[0];
    }

}

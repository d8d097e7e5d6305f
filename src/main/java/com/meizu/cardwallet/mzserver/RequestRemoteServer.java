/*
 * Sends a request to the remote server and blocks the calling thread until the outcome is known,
 * returning an int error code and writing the response text into result[0]. requestRemoteServer
 * posts directly on the calling thread. requestRemoteServerGet runs the GET on an AsyncTask pool
 * thread and waits on a lock object, which ResponseListener or the task's exception path notifies.
 * Callers must pass a result array with at least one element.
 */
package com.meizu.cardwallet.mzserver;

import android.os.AsyncTask;
import android.util.Log;

import com.meizu.cardwallet.error.ErrorCode;
import com.elterix.net.RequestManager;
import com.elterix.net.RequestParams;
import com.squareup.okhttp.Response;

class RequestRemoteServer {
    private static final String TAG = "RequestRemoteServer";

    /**
     * Returns 0 for a successful response, the raw HTTP status (for example 404) for an
     * unsuccessful one, and ERR_CODE_REQ_REMOTE_SERVER_INTERRUPTED_EX for a null response or any
     * thrown exception; when something throws, result[0] keeps whatever it held before.
     */
    static final int requestRemoteServer(final String tag
            , final RequestParams params, final String[] result) {
        final int[] errCode = new int[1];
        final Object lock = new Object();

        Log.d(TAG, "Request Remote server, request:" + tag);
        try {
            RequestManager requestManager = RequestManager.getInstance();
            Response response = requestManager.post(params);

            if (response != null) {
                if (response.isSuccessful()) {
                    errCode[0] = 0;
                    result[0] = response.body().string();
                } else {
                    errCode[0] = response.code();
                    result[0] = response.body().string();
                }
            } else {
                errCode[0] = ErrorCode.ERR_CODE_REQ_REMOTE_SERVER_INTERRUPTED_EX;
                result[0] = "Request fail.";
            }
        } catch (Exception e) {
            Log.d(TAG, "request fail:" + e.getMessage());
            errCode[0] = ErrorCode.ERR_CODE_REQ_REMOTE_SERVER_INTERRUPTED_EX;
        }
        Log.d(TAG, "Request Remote server, response:"
                + errCode[0] + " body: " + result[0]);

        return errCode[0];
    }

    /**
     * Blocks until ResponseListener or the exception path below calls notify, then returns
     * whatever that side wrote into errCode[0]; if the wait is interrupted it returns
     * ERR_CODE_REQ_REMOTE_SERVER_INTERRUPTED_EX.
     */
    static final int requestRemoteServerGet(final String tag
            , final RequestParams params, final String[] result) {
        final int[] errCode = new int[1];
        final Object lock = new Object();

        AsyncTask<RequestParams, Integer, Integer> requestRemoteServerTask
            = new AsyncTask<RequestParams, Integer, Integer>() {
            @Override
            protected Integer doInBackground(RequestParams... params) {
                try {
                    RequestManager requestManager = RequestManager.getInstance();

                    // The listener gets the same lock and arrays, so its callback both fills
                    // result and errCode and wakes the waiting caller.
                    requestManager.get(params[0], new ResponseListener(lock, tag, result, errCode));
                } catch (Exception e) {
                    e.printStackTrace();
                    // On this path the listener never calls notify, so release the lock.wait below here.
                    result[0] = "requestRemoteServer: " + tag + ": Exception: " + e.toString();
                    errCode[0] = ErrorCode.ERR_CODE_REQ_REMOTE_SERVER_EX;
                    synchronized (lock) {
                        lock.notify();
                    }
                    return ErrorCode.ERR_CODE_REQ_REMOTE_SERVER_EX;
                }
                // Returning 0 only means the request was handed over; the real outcome arrives
                // through the listener and is not read from this task's result.
                return 0;
            }
        };

        try {
            synchronized (lock) {
                requestRemoteServerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                // There is no timeout and no loop around wait; the task is started while the lock
                // is held, so its notify cannot arrive before this wait starts.
                lock.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            result[0] = "requestRemoteServer: " + tag + ": InterruptedException: " + e.toString();
            errCode[0] = ErrorCode.ERR_CODE_REQ_REMOTE_SERVER_INTERRUPTED_EX;
        }

        return errCode[0];
    }

}

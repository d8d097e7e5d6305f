/*
 * Runs an Alipay payment for a pre-signed order string away from the main thread and reports the
 * outcome to a listener. The constructor stores the activity weakly and keeps the order string;
 * SetOnAlipayListener is chained before pay(). The background task sets the SDK environment, makes
 * the blocking payV2 call and turns the returned map into JSON. onPostExecute then runs on the
 * main thread and sends non-empty JSON to onSuccess and anything else to onFailed(0).
 */
package com.meizu.cardwallet.buscard.snbutils;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.meizu.cardwallet.buscard.BusConfig;

import java.lang.ref.WeakReference;
import java.util.Map;

public class AlipayTools {

    private OnAlipayListener mOnAlipayListener;

    /**
     * Held weakly so that a pending payment does not keep a finished activity alive; if the
     * activity has been collected, the payment is skipped.
     */
    private WeakReference<Activity> mActivityRef;

    private String mSignedData;

    private static final String TAG = "AlipayTools";

    public AlipayTools(Activity activity, String signedData) {
        mActivityRef = new WeakReference<Activity>(activity);
        mSignedData = signedData;
    }

    public AlipayTools SetOnAlipayListener(OnAlipayListener l) {
        mOnAlipayListener = l;
        return this;
    }

    /**
     * Uses the thread-pool executor so that this payment does not wait behind other AsyncTasks on
     * the default serial executor.
     */
    public void pay() {
        new PayAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    class PayAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            Activity activity = mActivityRef.get();
            if (activity != null) {

                PayTask alipay = new PayTask(activity);
                // The environment is set before payV2 so that the call goes to the configured
                // environment.
                EnvUtils.setEnv(BusConfig.ALIPAY_ENV);
                Log.d(TAG, "Alipay env:" + BusConfig.ALIPAY_ENV);
                Map<String, String> result = alipay.payV2(mSignedData, true);

                Gson gson = new Gson();
                // The empty string is the failure signal: a gone activity, a null result map and a
                // serialization error all lead to onFailed(0).
                String jsonResult = "";
                if (result != null) {
                    try {
                        jsonResult = gson.toJson(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return jsonResult;
            } else {
                Log.e(TAG, "Activity refs has been cleared!");
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // The listener is read when the task ends, so it must be set before then; if no
            // listener is set, the outcome is dropped.
            if (mOnAlipayListener != null) {
                if (!TextUtils.isEmpty(result)) {
                    mOnAlipayListener.onSuccess(result);
                } else {
                    mOnAlipayListener.onFailed(0);
                }
            }
        }
    }


    public interface OnAlipayListener {
        void onSuccess(String result);
        void onFailed(int errCode);
    }

}

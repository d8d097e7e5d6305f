/*
 * Runs a bound service whose binder handles the two IPrivateWalletService calls. Each call
 * forwards the string parameter, together with the SEConstants.isMeizuTsm() flag, to the SEManager
 * singleton and returns its string. Each call logs the request and the response. Any exception
 * from SEManager is turned into a BaseResult string, so callers get a reply rather than an error.
 */
package com.meizu.tsmagent.se;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.meizu.cardwallet.Constants;
import com.meizu.tsmagent.data.result.BaseResult;
import com.meizu.tsmagent.util.LogUtils2;

public class PrivateWalletService extends Service {

    private static final String TAG = "PrivateWalletService";

    /**
     * One binder is created per service object and handed to every client by onBind.
     */
    private IBinder mSEBinder = new IPrivateWalletService.Stub() {
        public String resetTsmData(String params)
                throws RemoteException {
            LogUtils2.log(TAG, String.format("resetTsmData: command = %s", params));
            try {
                String res = SEManager.getInstance(getApplicationContext(), null).resetTsmData(
                        SEConstants.isMeizuTsm(), params);
                LogUtils2.log(TAG, String.format("resetTsmData: response = %s", res));
                return res;
            } catch (Exception e) {
                e.printStackTrace();
                BaseResult result = new BaseResult();
                // Failure replies carry code -1500000 and the exception message, which can be
                // null, serialized with BaseResult.toString.
                result.setResult_code("-1500000");
                result.setResult_msg(e.getMessage());
                return result.toString();
            }
        }

        @Override
        public String getCmdList(String params) throws RemoteException {
            LogUtils2.log(TAG, String.format("getCmdList: command = %s", params));
            try {
                String res = SEManager.getInstance(getApplicationContext(), null).getCmdList(
                        SEConstants.isMeizuTsm(), params);
                LogUtils2.log(TAG, String.format("getCmdList: response = %s", res));
                return res;
            } catch (Exception e) {
                e.printStackTrace();
                BaseResult result = new BaseResult();
                result.setResult_code("-1500000");
                result.setResult_msg(e.getMessage());
                return result.toString();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        SEManager.getInstance(this, null); // 提前初始化SEManager单例
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The bind action is logged only when Constants.V is true.
        if (Constants.V) {
            Log.d(TAG, "onBind: action = " + intent.getAction());
        }
        return mSEBinder;
    }
}

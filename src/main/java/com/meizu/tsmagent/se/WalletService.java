/*
 * Exposes secure-element operations to other processes through one bound binder. Each remote call
 * fetches the SEManager instance, delegates to it, and returns the toString() of a result object
 * as the reply string. SE failures come back as result codes in that string, not as exceptions.
 * appletManage, setDefaultCard and getDefaultCard turn any exception into code "-1500000". getCplc
 * and getAvailableMemory instead classify the value SEManager returns.
 */
package com.meizu.tsmagent.se;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.meizu.business.bean.Cplc;
import com.meizu.cardwallet.Constants;
import com.meizu.tsmagent.buscard.BusConstants;
import com.meizu.tsmagent.data.result.BaseResult;
import com.meizu.tsmagent.data.result.CplcResult;
import com.meizu.tsmagent.data.result.DefaultCardResult;
import com.meizu.tsmagent.data.result.InstanceId;
import com.meizu.tsmagent.data.result.SEMemoryResult;
import com.meizu.tsmagent.util.LogUtils2;

public class WalletService extends Service {
    private static final String TAG = "SnowballAccessService";

    @Override
    public void onCreate() {
        super.onCreate();
        // Calls SEManager.getInstance with the service itself at creation and discards the result;
        // the binder methods later call it again with the application context.
        SEManager.getInstance(this, null);
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (Constants.V) Log.d(TAG, String.format("onBind: action = %s", intent.getAction()));
        // Every bind, whatever its action, gets the same binder instance, so all clients share it.
        return mSEBinder;
    }

    private IBinder mSEBinder = new IWalletService.Stub() {
        @Override
        public String getVersion() throws RemoteException {
            // "-1" stays the reply if the package lookup fails, since both catch blocks only print
            // the stack trace.
            String versionCode = "-1";
            try {
                String pkgName = getPackageName();
                PackageInfo packageInfo = getPackageManager().getPackageInfo(pkgName, 0);
                // The int versionCode becomes a decimal string, e.g. 123 gives "123".
                versionCode = ""+packageInfo.versionCode;
                if (Constants.D) {
                    Log.d(TAG, String.format("package: %s, versionCode: %d, versionName: %s", pkgName,
                            packageInfo.versionCode, packageInfo.versionName));
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return versionCode;
        }

        @Override
        public String appletManage(String inputParam) throws RemoteException {
            LogUtils2.log(TAG, String.format("appletManage: command = %s", inputParam));
            String outputParam = "";
            try {
                SEManager seManager = SEManager.getInstance(getApplicationContext(), null);
                // The reply is the string SEManager returns, passed through as is; only an
                // exception replaces it with a serialized BaseResult carrying "-1500000" and the
                // exception message.
                outputParam = seManager.appletManage(SEConstants.isMeizuTsm(), inputParam);
                LogUtils2.log(TAG, String.format("appletManage: response = %s", outputParam));
            } catch (Exception e) {
                e.printStackTrace();
                BaseResult baseResult = new BaseResult();
                baseResult.setResult_code("-1500000");
                baseResult.setResult_msg(e.getMessage());
                outputParam = baseResult.toString();
            }

            return outputParam;
        }

        @Override
        public String setDefaultCard(String cplc) throws RemoteException {
            LogUtils2.log(TAG, String.format("setDefaultCard: instance_id = %s", cplc));
            BaseResult baseResult = new BaseResult();
            try {
                SEManager seManager = SEManager.getInstance(getApplicationContext(), null);
                // The int from SEManager is used as the result code, with 0 meaning success; e.g.
                // 5 gives result_code "5" and a message naming the argument and the code.
                int ret = seManager.setDefaultCard(cplc);
                baseResult.setResult_code(ret+"");
                baseResult.setResult_msg(ret==0 ? "success" :
                        String.format("setDefaultCard failed, instance_id: %s, errorCode: %d", cplc, ret));
            } catch (Exception e) {
                e.printStackTrace();
                baseResult.setResult_code("-1500000");
                baseResult.setResult_msg(e.getMessage());
            }
            LogUtils2.log(TAG, String.format("setDefaultCard: response = %s",
                    baseResult.toString()));

            return baseResult.toString();
        }

        @Override
        public String getDefaultCard() throws RemoteException {
            LogUtils2.log(TAG, "getDefaultCard");
            // One-element array used as an out-parameter: on code 0 it holds the value stored as
            // the InstanceId's cplc, otherwise it is quoted in the failure message.
            String[] errMsg = new String[1];
            DefaultCardResult dcResult = new DefaultCardResult();
            try {
                SEManager seManager = SEManager.getInstance(getApplicationContext(), null);
                int errorCode = seManager.getDefaultCard(errMsg);
                dcResult.setResult_code(errorCode+"");
                InstanceId instanceId = new InstanceId();
                if (errorCode == 0) {
                    dcResult.setResult_msg("success");
                    instanceId.setCplc(errMsg[0]);
                    // The InstanceId is attached only on success, so failure replies carry none.
                    dcResult.setInstanceId(instanceId);
                } else {
                    dcResult.setResult_msg(String.format("getDefaultCard failed, errorCode: %d, errMsg: %s",
                            errorCode, errMsg[0]));
                }
            } catch (Exception e) {
                e.printStackTrace();
                dcResult.setResult_code("-1500000");
                dcResult.setResult_msg(e.getMessage());
            }
            LogUtils2.log(TAG, String.format("getDefaultCard: response = %s",
                    dcResult.toString()));

            return dcResult.toString();
        }

        @Override
        public String getCplc() throws RemoteException {
            LogUtils2.log(TAG, "getCplc");
            // This call sits outside any try block, so an exception thrown by SEManager here
            // reaches the binder caller rather than becoming a result code.
            String cplc = SEManager.getInstance(getApplicationContext(), null).getCplc();
            boolean isSuccess = true;
            String resultCode;
            // A null return gives "-1000002". A numeric string whose length is not 84 is taken as
            // an error code and echoed, e.g. "-2001" gives result_code "-2001". Exactly 84
            // characters counts as success with "0", and any other string gives "-1500000".
            if (cplc == null) {
                isSuccess = false;
                resultCode = "-1000002";
            } else if (cplc.length() != 84 && BusConstants.isNumeric(cplc)) { // cplc is errorCode
                isSuccess = false;
                resultCode = cplc;
            } else if (cplc.length() == 84) {
                resultCode = "0";// cplc
            } else {
                isSuccess = false;
                resultCode = "-1500000";
            }

            CplcResult cplcResult = new CplcResult();
            cplcResult.setResult_code(resultCode);
            // On failure the message is the raw string SEManager returned, including null.
            cplcResult.setResult_msg(isSuccess ? "success": cplc);
            if (isSuccess) {
                Cplc cplcObj = new Cplc();
                cplcObj.setCplc(cplc);
                cplcResult.setCplc(cplcObj);
            }

            LogUtils2.log(TAG, "getCplc: "+cplcResult.toString());
            return cplcResult.toString();
        }

        @Override
        public String getAvailableMemory() throws RemoteException {
            LogUtils2.log(TAG, "getAvailableMemory");
            SEManager seManager = SEManager.getInstance(getApplicationContext(), null);
            int availableMemory = seManager.getAvailableMemory();
            String resultCode;
            boolean isSuccess = true;
            // Zero counts as success; a negative value is an error code copied into the result,
            // e.g. -3 gives result_code "-3" and message "getAvailableMemory Error:-3".
            if (availableMemory >= 0) {
                isSuccess = true;
                resultCode = "0";//seMemory
            } else {
                isSuccess = false;
                resultCode = availableMemory+"";
            }

            SEMemoryResult seMemoryResult = new SEMemoryResult();
            seMemoryResult.setResult_code(resultCode);
            seMemoryResult.setResult_msg(isSuccess ? "success":"getAvailableMemory Error:"+resultCode);
            if (isSuccess) {
                // The memory figure is attached as a decimal string only on success, so failure
                // replies carry no memory field value.
                seMemoryResult.setSEMemory(availableMemory+"");
            }

            LogUtils2.log(TAG, "getAvailableMemory: "+seMemoryResult.toString());

            return seMemoryResult.toString();
        }
    };
}

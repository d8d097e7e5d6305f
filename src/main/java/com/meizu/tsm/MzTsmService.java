/*
 * Exposes secure-element operations to bound clients through an ITsmService binder. Each binder
 * method calls the shared SEManager and wraps its outcome in a result object, which it returns in
 * string form. onCreate must obtain the SEManager before any binder call, and the service
 * lifecycle ensures this because onBind follows onCreate. Most failures, including exceptions
 * thrown by SEManager, are turned into result codes and messages instead of being propagated to
 * the caller.
 */
package com.meizu.tsm;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.meizu.business.bean.Cplc;
import com.meizu.cardwallet.error.ErrorCode;
import com.meizu.tsmagent.buscard.BusConstants;
import com.meizu.tsmagent.data.result.BaseResult;
import com.meizu.tsmagent.data.result.CplcResult;
import com.meizu.tsmagent.data.result.DefaultCardResult;
import com.meizu.tsmagent.data.result.InstanceId;
import com.meizu.tsmagent.se.SEConstants;
import com.meizu.tsmagent.se.SEManager;

public class MzTsmService extends Service {
	/**
	 * Shared by every binder method; it stays null until onCreate assigns it.
	 */
	private SEManager seManager = null;
	
    @Override
    public void onCreate() {
    	super.onCreate();
    	seManager = SEManager.getInstance(this, null);
    }

	/**
	 * Returned from onBind; for remote callers its methods run on binder threads, not the main
	 * thread.
	 */
	IBinder binder = new ITsmService.Stub() {
		@Override
		public String getVersion() throws RemoteException {
			// "-1" is returned both when package info is absent and when the lookup throws, since
			// the catch leaves this default in place.
			String version = "-1";
			try {
				String packageName = getPackageName();
				PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, 0);
				if (packageInfo != null) {
					version = String.valueOf(packageInfo.versionCode);
				} else {
					version = "-1";
				}
				Log.d("MzTsmService", "Get version :" + version);
			} catch (Exception e) {
				Log.w("MzTsmService", "Get version code failed.");
				e.printStackTrace();
			}
			return version;
		}
		
		@Override
		public String getCplc() throws RemoteException {
			String cplc = seManager.getCplc();
			String result_code = null;
			String result_msg = null;
			boolean success = false;
			// Classifies the SEManager reply. A null reply gives the null-pointer code. A numeric
			// reply such as "10001" (five chars) is passed through as the code. Any 84-character
			// string counts as a cplc, even an all-digit one, because the numeric branch requires
			// a length other than 84. Anything else gets the fixed -1500000 code.
			if (cplc == null) {
				result_code = String.valueOf(ErrorCode.ERR_CODE_NULL_POINTER_EX);
			} else if (cplc.length() != 84 && BusConstants.isNumeric(cplc)) {
				// a numeric value other than a full cplc is an error code
				result_code = cplc;
			} else if (cplc.length() == 84) {
				result_code = String.valueOf(0);
				result_msg = "success";
				success = true;
			} else {
				result_code = String.valueOf(-1500000);
			}
			
			CplcResult cplcResult = new CplcResult();
			cplcResult.setResult_code(result_code);
			// On failure the raw reply becomes the message, so the caller sees the unexpected
			// text; for a null reply the message is null.
			cplcResult.setResult_msg(success ? result_msg : cplc);
			if (success) {
				Cplc cplcBean = new Cplc();
				cplcBean.setCplc(cplc);
				cplcResult.setCplc(cplcBean);
			}
			
			Log.d("MzTsmService", "Get cplc: " + cplcResult.toString());
			return cplcResult.toString();
		}
		
		@Override
		public String getDefaultCard() throws RemoteException {
			// One-element array acting as an out parameter: SEManager fills slot 0 with the cplc
			// on success, and on failure the message reads that same slot as errMsg.
			String[] cplcArray = new String[1];
			DefaultCardResult defaultCardResult = new DefaultCardResult();
			try {
				int errorCode = seManager.getDefaultCard(cplcArray);
				defaultCardResult.setResult_code(String.valueOf(errorCode));
				
				InstanceId instanceId = new InstanceId();
				if (errorCode == 0) {
					defaultCardResult.setResult_msg("success");
					instanceId.setCplc(cplcArray[0]);
					defaultCardResult.setInstanceId(instanceId);
				} else {
					defaultCardResult.setResult_msg(String.format("Get default card failed, errorCode: %d, errMsg: %s", errorCode, cplcArray[0]));
				}
				Log.d("MzTsmService", "Get default card:" + defaultCardResult.toString());
			} catch (Exception e) {
				Log.d("MzTsmService", "Get default card failed:" + e.getMessage());
				// Exceptions from SEManager are reported with the exception code and their message
				// instead of crossing the binder.
				defaultCardResult.setResult_code(String.valueOf(ErrorCode.ERR_CODE_EXCEPTION));
				defaultCardResult.setResult_msg(e.getMessage());
			}
			return defaultCardResult.toString();
		}
		
		@Override
		public String setDefaultCard(String instance_id) throws RemoteException {
			BaseResult baseResult = new BaseResult();
			try {
				// instance_id is handed to SEManager unchanged; 0 means success, and any other
				// code is echoed in the message together with the id.
				int errorCode = seManager.setDefaultCard(instance_id);
				baseResult.setResult_code(String.valueOf(errorCode));
				if (errorCode == 0) {
					baseResult.setResult_msg("success");
				} else {
					baseResult.setResult_msg(String.format("Set default card failed, instance_id: %s, errorCode: %d", instance_id, errorCode));
				}
				Log.d("MzTsmService", "Set default card:" + baseResult.toString());
			} catch (Exception e) {
				Log.d("MzTsmService", "Set default card failed:" + e.getMessage());
				baseResult.setResult_code(String.valueOf(ErrorCode.ERR_CODE_EXCEPTION));
				baseResult.setResult_msg(e.getMessage());
			}
			return baseResult.toString();
		}
		
		@Override
		public String appletManage(String params) throws RemoteException {
			String result = null;
			try {
				Log.d("MzTsmService", "try applet manage:" + SEConstants.isMeizuTsm() + "/input:" + params);
				// The TSM flag is read once for logging and again for the call. The SEManager
				// reply string is returned as is, not wrapped in a result object.
				result = seManager.appletManage(SEConstants.isMeizuTsm(), params);
				Log.d("MzTsmService", "Applet manage response:" + result);
			} catch (Exception e) {
				Log.d("MzTsmService", "Applet manage failed:" + e.getMessage());
				BaseResult baseResult = new BaseResult();
				baseResult.setResult_code(String.valueOf(ErrorCode.ERR_CODE_EXCEPTION));
				baseResult.setResult_msg(e.getMessage());
				result = baseResult.toString();
			}
			return result;
		}
		
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
}

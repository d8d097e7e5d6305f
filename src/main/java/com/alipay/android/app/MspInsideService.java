/*
 * Exposes the pay engine to other components over an Android binder. Only a bind with the
 * inside-pay action gets an AlixPayInsideServiceStub. That stub forwards pay requests to
 * PayEntrance and passes trade results back to the caller's remote callback. onCreate loads engine
 * properties and records the process CPU time, runs first-create setup when the static flag is
 * clear, then runs per-create setup. onDestroy tears that down and clears the flag, so the next
 * onCreate repeats first-create setup.
 */
package com.alipay.android.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.alipay.android.app.base.pay.PayEntrance;
import com.alipay.android.app.base.trade.TradeManager;
import com.alipay.android.app.plugin.manager.PhonecashierMspEngine;
import com.alipay.android.app.sys.GlobalContext;
import com.alipay.android.app.util.LogUtils;

public class MspInsideService extends Service {
	/**
	 * Static, so it is shared by all instances; set in onCreate and cleared in onDestroy.
	 */
	private static boolean mFirst = false;
	private static final String ACTION_ALIINSIDEPAY = "com.alipay.android.app.insidePay";

	public class AlixPayInsideServiceStub extends IAlixPayInside.Stub {

		@Override
		public final String pay(String paramBookingRequestString)
				throws RemoteException {
			return PayEntrance.pay(paramBookingRequestString, "", true);
		}

		@Override
		public final void registerListener(final IRemoteTradeCallback cb)
				throws RemoteException {
			if (cb != null) {
				// Wraps the remote callback so each trade result reaches it as onTradeResult, with
				// null as the last argument.
				ITradeCallback tradeCallback = new ITradeCallback() {
					
					@Override
					public final void onCallback(String orderInfo, String status,
							int resultCode)
							throws RemoteException {
						cb.onTradeResult(orderInfo, status, resultCode,null);
					}
				};
				
				TradeManager.getInstance().registerTradeCallback(tradeCallback);
				MspInitAssistService mspMS = MspInitAssistService.getMspInstance();
				// When no assist-service instance exists, only TradeManager holds the callback.
				if (mspMS != null) {
					mspMS.registerCallback(tradeCallback);
				}

			}
			}

		@Override
		public final void unregisterListener()
					throws RemoteException {
			// Takes no callback argument, so whatever callback the manager and assist service hold
			// is cleared.
			TradeManager.getInstance().unregisterTradeCallback();
			MspInitAssistService mspMS = MspInitAssistService.getMspInstance();
			if (mspMS != null) {
				mspMS.unregisterCallback();
			}

		}


	}

	@Override
	public IBinder onBind(Intent paramIntent) {
		String action = null;
		if (paramIntent != null)
			action = paramIntent.getAction();
		LogUtils.record(4, "phonecashiermsp#MspService",
				"MspService.onBind", "mspservice onbind" + action);
		// A null intent leaves action null, which never equals the action constant, so the bind is
		// refused with null.
		if (TextUtils.equals(ACTION_ALIINSIDEPAY, action)) {
			return new AlixPayInsideServiceStub();
		} else {
			return null;
		}
	}

	public void onCreate() {
		LogUtils.record(1, "phonecashiermsp#MspService",
				"MspService.onCreate", "start");
		PhonecashierMspEngine.getInstance().performanceBuilder("mspservice_oncreated_start");
		super.onCreate();
		long p_time = android.os.Process.getElapsedCpuTime();
		LogUtils.record(4, "phonecashiermsp#MspService",
				"MspService.onCreate", "process run" + p_time);
		GlobalContext.getInstance().setCpuTime(p_time);
		PhonecashierMspEngine.getInstance().loadProperties(this);
		// Runs first-create setup once until onDestroy clears the flag; repeated creates in
		// between only run initServiceCreate.
		if (!mFirst) {
			mFirst = true;
			MspInitAssistService.initFirstCreate(this);
		}
		MspInitAssistService.initServiceCreate();
		LogUtils.record(1, "phonecashiermsp#MspService",
				"MspService.onCreate",
				"LauncherApplication startup : MspService onCreate end");
		PhonecashierMspEngine.getInstance().performanceBuilder("mspservice_oncreated_end");
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// The system will not recreate the service on its own if it is killed.
		return START_NOT_STICKY;
	}

	public void onDestroy() {
		MspInitAssistService.stopServiceDestory();
		mFirst = false;
		LogUtils.record(4, "phonecashiermsp#MspService",
				"MspService.onDestroy", "has been executed");
		super.onDestroy();
	}

}

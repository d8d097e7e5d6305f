/*
 * Bound Android service that hosts the statistics SDK in its own process and exposes it to clients
 * through the ISDKInstanceInterfaces binder. The first bind builds one SdkInstanceStub from the
 * intent's pkgType, pkgKey and initconfig extras, and every later bind returns that same stub's
 * binder. The stub creates the PluginSdkInstance and its SdkInstanceReflector on a one-thread
 * executor, then queues each incoming void call on that same executor, so calls run one at a time
 * in arrival order after initialisation. Getters skip the executor and answer directly on the
 * binder thread.
 */
package com.meizu.statsapp.v3;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.meizu.statsapp.v3.lib.plugin.sdk.PluginSdkInstance;
import com.meizu.statsapp.v3.utils.log.Logger;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class USPMultiProcessService extends Service {
	private String tag = USPMultiProcessService.class.getSimpleName();
	/**
	 * Created lazily in onBind, then kept and shared by all clients for the service's lifetime.
	 */
	private IInterface sdkInstance;

	@Override
	public IBinder onBind(Intent intent) {
		Logger.i(tag, "onBind intent: " + intent);
		// The class lock makes concurrent first binds create only one stub; the extras of any
		// later bind are ignored, even a different pkgKey or config.
		synchronized (USPMultiProcessService.class) {
			if (sdkInstance == null) {
				// A missing pkgType extra falls back to 0.
				int pkgType = intent.getIntExtra("pkgType", 0);
				String pkgKey = intent.getStringExtra("pkgKey");
				InitConfig initConfig = intent.getParcelableExtra("initconfig");
				sdkInstance = new SdkInstanceStub(pkgType, pkgKey, initConfig);
			}
		}

		IBinder binder = sdkInstance.asBinder();
		Logger.i(tag, "onBind return binder: " + binder);
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.i(tag, "onCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.i(tag, "onStartCommand intent: " + intent);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.i(tag, "onDestroy");
	}

	/**
	 * Binder-side implementation whose reflector stays null until the init task finishes; each
	 * forwarding method treats null as "drop the call".
	 */
	class SdkInstanceStub extends ISDKInstanceInterfaces.Stub {
		private int pkgType;
		private String pkgKey;
		private InitConfig initConfig;
		private SdkInstanceReflector reflector;
		/**
		 * One worker thread, so the init task and all queued calls execute strictly one after
		 * another in submission order.
		 */
		private ScheduledExecutorService executor;

		SdkInstanceStub(int pkgType, String pkgKey, InitConfig initConfig) {
			this.pkgType = pkgType;
			this.pkgKey = pkgKey;
			this.initConfig = initConfig;
			this.executor = Executors.newScheduledThreadPool(1);
			// Submitted first, so any call queued after the constructor returns runs only once the
			// plugin is built; if construction throws, reflector stays null and all later queued
			// calls are silently skipped.
			executor.execute(new Runnable() {
				public void run() {
					long start = System.currentTimeMillis();
					Logger.i(tag, "##### sdkInstanceImpl 1, " + (System.currentTimeMillis() - start));
					PluginSdkInstance sdkInstanceImpl = new PluginSdkInstance(USPMultiProcessService.this, pkgType, pkgKey, initConfig);
					reflector = new SdkInstanceReflector(sdkInstanceImpl);
					Logger.i(tag, "##### sdkInstanceImpl 2, " + (System.currentTimeMillis() - start));
				}
			});
		}

		@Override
		public void onEvent(final String category, final String name, final Map attributes) throws RemoteException {
			// Queuing returns to the binder caller at once, and the null check runs later on the
			// worker, where reflector is already set unless initialisation failed; every void
			// forwarding method below follows this pattern.
			executor.execute(new Runnable() {
				public void run() {
					if (reflector != null) {
						reflector.onEvent(category, name, attributes);
					}
				}
			});
		}

		@Override
		public void onEventRealtime(final String category, final String name, final Map attributes) throws RemoteException {
			executor.execute(new Runnable() {
				public void run() {
					if (reflector != null) {
						reflector.onEventRealtime(category, name, attributes);
					}
				}
			});
		}

		@Override
		public void onEventNeartime(final String category, final String name, final Map attributes) throws RemoteException {
			executor.execute(new Runnable() {
				public void run() {
					if (reflector != null) {
						reflector.onEventNeartime(category, name, attributes);
					}
				}
			});
		}

		@Override
		public void onEventLib(final String category, final String name, final Map attributes, final String libName) throws RemoteException {
			executor.execute(new Runnable() {
				public void run() {
					if (reflector != null) {
						reflector.onEventLib(category, name, attributes, libName);
					}
				}
			});
		}

		@Override
		public void onEventRealtimeLib(final String category, final String name, final Map attributes, final String libName) throws RemoteException {
			executor.execute(new Runnable() {
				public void run() {
					if (reflector != null) {
						reflector.onEventRealtimeLib(category, name, attributes, libName);
					}
				}
			});
		}

		@Override
		public void onLog(final String name, final Map attributes) throws RemoteException {
			executor.execute(new Runnable() {
				public void run() {
					if (reflector != null) {
						reflector.onLog(name, attributes);
					}
				}
			});
		}

		@Override
		public void onLogRealtime(final String name, final Map attributes) throws RemoteException {
			executor.execute(new Runnable() {
				public void run() {
					if (reflector != null) {
						reflector.onLogRealtime(name, attributes);
					}
				}
			});
		}

		@Override
		public void onBackgroundUse(final long startTime, final long endTime, final long duration) throws RemoteException {
			executor.execute(new Runnable() {
				public void run() {
					if (reflector != null) {
						reflector.onBackgroundUse(startTime, endTime, duration);
					}
				}
			});
		}

		@Override
		public void onPageStart(final String pageKey) throws RemoteException {
			executor.execute(new Runnable() {
				public void run() {
					if (reflector != null) {
						reflector.onPageStart(pageKey);
					}
				}
			});
		}

		@Override
		public void onPageStop(final String pageKey) throws RemoteException {
			executor.execute(new Runnable() {
				public void run() {
					if (reflector != null) {
						reflector.onPageStop(pageKey);
					}
				}
			});
		}

		@Override
		public void setSource(final String source) throws RemoteException {
			executor.execute(new Runnable() {
				public void run() {
					if (reflector != null) {
						reflector.setSource(source);
					}
				}
			});
		}

		@Override
		public String getSource() throws RemoteException {
			// Runs on the calling binder thread, not the executor, so it returns null while the
			// init task is pending, and a setSource queued just before may not have run yet.
			return reflector != null ? reflector.getSource() : null;
		}

		@Override
		public void setAttributes(final Map attributes) throws RemoteException {
			executor.execute(new Runnable() {
				public void run() {
					if (reflector != null) {
						reflector.setAttributes(attributes);
					}
				}
			});
		}

		@Override
		public String getSessionId() throws RemoteException {
			// Same direct, unqueued read as getSource: null until initialisation completes.
			return reflector != null ? reflector.getSessionId() : null;
		}

		@Override
		public String getUMID() throws RemoteException {
			// Like the other getters, this gives null rather than waiting when the plugin is not
			// ready.
			return reflector != null ? reflector.getUMID() : null;
		}

		@Override
		public String getFlymeUID() throws RemoteException {
			return reflector != null ? reflector.getFlymeUID() : null;
		}

		@Override
		public void onForeground() throws RemoteException {
			executor.execute(new Runnable() {
				public void run() {
					if (reflector != null) {
						reflector.onForeground();
					}
				}
			});
		}

		@Override
		public void onBackground() throws RemoteException {
			executor.execute(new Runnable() {
				public void run() {
					if (reflector != null) {
						reflector.onBackground();
					}
				}
			});
		}

		@Override
		public String getSdkVersion() throws RemoteException {
			// Reports the version built into this service's SDK, without consulting the plugin.
			return SdkInfo.version;
		}

		/**
		 * Accepted but does nothing.
		 */
		@Override
		public void checkPluginUpdate() throws RemoteException {
		}

		/**
		 * Deprecated members are kept as no-ops; isActive and isDebug below return fixed true and
		 * false whatever setActive or setDebug received.
		 */
		@Override
		@Deprecated
		public void setActive(boolean flag) throws RemoteException {
		}

		@Override
		@Deprecated
		public void setDebug(boolean flag) throws RemoteException {
		}

		@Override
		@Deprecated
		public boolean isActive() throws RemoteException {
			return true;
		}

		@Override
		@Deprecated
		public boolean isDebug() throws RemoteException {
			return false;
		}

		@Override
		@Deprecated
		public void setBulkLimit(int size) throws RemoteException {
		}
	}


}

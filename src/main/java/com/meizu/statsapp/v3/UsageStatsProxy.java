/*
 * Process-wide entry point for the statistics SDK in the host app. init creates one singleton. In
 * the app's main process it checks the arguments, builds the PluginSdkInstance wrapped in an
 * SdkInstanceReflector (on the calling thread or via TaskExecutor, per initConfig.syncInit) and
 * registers an activity-lifecycle tracker; any other process gets an empty instance with neither.
 * Public event and page calls, plus the tracker's foreground and background signals, are handed to
 * TaskExecutor and check the reflector only when they run, logging a warning and dropping the call
 * while it is null. The tracker turns each run of resumed activities into one "_onceuse_" event.
 */
package com.meizu.statsapp.v3;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.meizu.statsapp.v3.lib.plugin.sdk.PluginSdkInstance;
import com.meizu.statsapp.v3.utils.log.FileLogAppender;
import com.meizu.statsapp.v3.utils.log.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UsageStatsProxy {
	private static String TAG = UsageStatsProxy.class.getSimpleName();
	private static final Object LOCK = new Object();
	/**
	 * Set once by init under LOCK and never replaced afterwards.
	 */
	private static UsageStatsProxy instance;
	private Application application;
	private Context context;
	private String pkgKey;
	private SdkInstanceReflector reflector;
	private ActivityLifecycleTracker lifecycleTracker;
	private InitConfig initConfig;
	private int pkgType;

	private UsageStatsProxy(Application application, int pkgType, String pkgKey, InitConfig initConfig) {
		if (application == null) {
			throw new IllegalArgumentException("The context is null!");
		}

		if (TextUtils.isEmpty(pkgKey)) {
			throw new IllegalArgumentException("pkgKey is null!");
		}

		if (initConfig == null) {
			throw new IllegalArgumentException("initConfig is null!");
		}

		// API level 15 (ICE_CREAM_SANDWICH_MR1) and below are rejected.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			throw new IllegalArgumentException("android OS version too low!");
		}

		this.application = application;
		this.context = this.application.getBaseContext();
		this.pkgKey = pkgKey;
		this.pkgType = pkgType;
		this.initConfig = initConfig;
		// A file appender is added only when file logging is enabled and getExternalFilesDir
		// returns a directory; it returns null when external storage is unavailable.
		if (Logger.fileLogEnabled) {
			File logDir = context.getExternalFilesDir(null);
			if (logDir != null) {
				FileLogAppender fileLogAppender = new FileLogAppender(logDir.getAbsolutePath());
				Logger.addAppender(fileLogAppender);
			}
		}

		long start = System.currentTimeMillis();
		Logger.i(TAG, "##### UsageStatsProxy3 init");
		// With syncInit the plugin is ready when the constructor returns; otherwise calls made
		// early may run before initInner sets reflector and are then dropped with a warning.
		if (initConfig.syncInit) {
			initInner();
		} else {
			TaskExecutor.execute(new Runnable() {
				public void run() {
					initInner();
				}
			});
		}
		// Registered in either init mode, so the first resume can arrive before the reflector
		// exists.
		registerLifecycleTracker();
		Logger.i(TAG, "##### UsageStatsProxy3 init complete, " + (System.currentTimeMillis() - start));
	}

	private void initInner() {
		long start = System.currentTimeMillis();
		Logger.i(TAG, "##### UsageStatsProxy3 inner init 1, " + (System.currentTimeMillis() - start));
		PluginSdkInstance sdkInstanceImpl = new PluginSdkInstance(context, pkgType, pkgKey, initConfig);
		// Assigned before the cleanup below, so a cleanup failure cannot leave the proxy without a
		// reflector.
		reflector = new SdkInstanceReflector(sdkInstanceImpl);
		// clear old files
		try {
			// getDir creates a directory if it is absent, so each one exists at this point and is
			// then removed.
			deleteRecursively(context.getDir("mz_statsapp_v3_base", Context.MODE_PRIVATE));
			deleteRecursively(context.getDir("mz_statsapp_v3_dex", Context.MODE_PRIVATE));
			deleteRecursively(context.getDir("mz_statsapp_v3_patch", Context.MODE_PRIVATE));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger.i(TAG, "##### UsageStatsProxy3 inner init 2, " + (System.currentTimeMillis() - start));
	}

	/**
	 * Depth-first: children are emptied before their parent is deleted. Child failures are ignored
	 * and only the top-level delete result is returned, which is false for a path that does not
	 * exist.
	 */
	private static boolean deleteRecursively(File fileOrDirectory) {
		if (fileOrDirectory.exists()) {
			File[] childFile = fileOrDirectory.listFiles();
			if (childFile != null) {
				for (int i = 0; i < childFile.length; i++) {
					if (childFile[i].isDirectory()) {
						deleteRecursively(childFile[i]);
					} else {
						childFile[i].delete();
					}
				}
			}
		}
		return fileOrDirectory.delete();
	}

	/**
	 * Used outside the main process: no pkgKey, plugin or tracker, so every public call ends in a
	 * reflector-null warning.
	 */
	private UsageStatsProxy(Application application) {
		if (application == null) {
			throw new IllegalArgumentException("The context is null!");
		}

		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			throw new IllegalArgumentException("android OS version too low!");
		}

		this.application = application;
		Logger.w(TAG, "##### UsageStatsProxy3 empty init, DO NOT use it in non-main process");
	}

	/**
	 * Double-checked under LOCK: only the first call creates the instance, and later calls return
	 * without effect even if their arguments differ.
	 */
	public static void init(Application application, PkgType pkgType, String pkgKey, InitConfig initConfig) {
		if (instance == null) {
			synchronized (LOCK) {
				if (instance == null) {
					if (isMainProcess(application)) {
						instance = new UsageStatsProxy(application, pkgType.value(), pkgKey, initConfig);
					} else {
						instance = new UsageStatsProxy(application);
					}
				}
			}
		}
	}

	/**
	 * Looks up the current pid among running processes and compares that process name with the
	 * package name; a process named "com.example:remote" in package "com.example" is not main. If
	 * the list is null or the pid is absent, the name stays empty and the result is false.
	 */
	private static boolean isMainProcess(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningAppProcs = manager.getRunningAppProcesses();
		String mainProcName = "";
		if (runningAppProcs != null) {
			Iterator<ActivityManager.RunningAppProcessInfo> iterator = runningAppProcs.iterator();
			while (iterator.hasNext()) {
				ActivityManager.RunningAppProcessInfo procInfo = iterator.next();
				if (procInfo.pid == pid) {
					mainProcName = procInfo.processName;
					break;
				}
			}
		}
		return !TextUtils.isEmpty(mainProcName) && mainProcName.equals(context.getPackageName());
	}

	/**
	 * Throws only before init; afterwards it returns the instance, which in a non-main process is
	 * the empty one.
	 */
	public static UsageStatsProxy getInstance() {
		if (instance == null) {
			throw new IllegalStateException("UsageStatsProxy3 is not initialised - invoke at least once with parameterised init");
		}
		return instance;
	}

	public void onEvent(final String category, final String eventName, final Map<String, String> attributes) {
		// A null category drops the event silently; eventName and attributes may be null, since
		// reportOnceUse passes a null name.
		if (category == null) {
			return;
		}
		final UsageStatsProxy finalInstance = this;
		TaskExecutor.execute(new Runnable() {
			public void run() {
				// Checked when the task runs, not when it is handed over.
				if (finalInstance.reflector == null) {
					Logger.w(TAG, "onEvent, sdkInstanceReflector is NULL!");
				} else {
					finalInstance.reflector.onEvent(category, eventName, attributes);
				}
			}
		});
	}

	public void onLog(final String log, final Map<String, String> attributes) {
		if (log == null) {
			return;
		}
		final UsageStatsProxy finalInstance = this;
		TaskExecutor.execute(new Runnable() {
			public void run() {
				if (finalInstance.reflector == null) {
					Logger.w(TAG, "onLog, sdkInstanceReflector is NULL!");
				} else {
					finalInstance.reflector.onLog(log, attributes);
				}
			}
		});
	}

	public void onPageStart(final String pageKey) {
		if (pageKey == null) {
			return;
		}
		final UsageStatsProxy finalInstance = this;
		TaskExecutor.execute(new Runnable() {
			public void run() {
				if (finalInstance.reflector == null) {
					Logger.w(TAG, "onPageStart, sdkInstanceReflector is NULL!");
				} else {
					finalInstance.reflector.onPageStart(pageKey);
				}
			}
		});
	}

	public void onPageStop(final String pageKey) {
		if (pageKey == null) {
			return;
		}
		final UsageStatsProxy finalInstance = this;
		TaskExecutor.execute(new Runnable() {
			public void run() {
				if (finalInstance.reflector == null) {
					Logger.w(TAG, "onPageStop, sdkInstanceReflector is NULL!");
				} else {
					finalInstance.reflector.onPageStop(pageKey);
				}
			}
		});
	}

	/**
	 * Private: only the lifecycle tracker signals foreground and background.
	 */
	private void onForeground() {
		final UsageStatsProxy finalInstance = this;
		TaskExecutor.execute(new Runnable() {
			public void run() {
				if (finalInstance.reflector == null) {
					Logger.w(TAG, "onForeground, sdkInstanceReflector is NULL!");
				} else {
					finalInstance.reflector.onForeground();
				}
			}
		});
	}

	private void onBackground() {
		final UsageStatsProxy finalInstance = this;
		TaskExecutor.execute(new Runnable() {
			public void run() {
				if (finalInstance.reflector == null) {
					Logger.w(TAG, "onBackground, sdkInstanceReflector is NULL!");
				} else {
					finalInstance.reflector.onBackground();
				}
			}
		});
	}

	private void registerLifecycleTracker() {
		if (application != null) {
			// Any previous tracker is unregistered first, so callbacks are never delivered twice.
			if (lifecycleTracker != null) {
				application.unregisterActivityLifecycleCallbacks(lifecycleTracker);
				lifecycleTracker = null;
			}
			lifecycleTracker = new UsageStatsProxy.ActivityLifecycleTracker();
			application.registerActivityLifecycleCallbacks(lifecycleTracker);
		}
	}

	/**
	 * Treats consecutive resumed activities as one use: the first resume marks the start, each
	 * pause marks a possible end, and the use ends only if no activity resumes within 1000 ms of
	 * the last pause.
	 */
	private class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
		/**
		 * Message code for the delayed end-of-use check, and the only code the handler acts on.
		 */
		private final int mode = 1;
		/**
		 * A zero in these four times means no use is in progress.
		 */
		private long pausedRealtime = 0L;
		private long resumedRealtime = 0L;
		private long pausedWallTime = 0L;
		private long resumedWallTime = 0L;
		/**
		 * Tracker creation time, used as the start when a use ends with no recorded resume.
		 */
		private long createdRealtime;
		private long createdWallTime;
		private Handler handler;

		private ActivityLifecycleTracker() {
			this.createdWallTime = System.currentTimeMillis();
			this.createdRealtime = SystemClock.elapsedRealtime();
			// Bound to the main looper, so the end-of-use check runs on the main thread, the
			// thread that also delivers lifecycle callbacks, and the time fields need no locking.
			this.handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case mode:
							Logger.i(TAG, "msg.what: ONCE_USE");
							// A pause with no recorded resume (an activity resumed before the
							// tracker was registered) still gets a foreground signal and a start
							// backdated to tracker creation.
							if (resumedWallTime == 0L) {
								onForeground();
								resumedWallTime = createdWallTime;
								resumedRealtime = createdRealtime;
							}
							onBackground();
							reportOnceUse();
							// Resetting to zero makes the next resume start a new use.
							resumedWallTime = pausedWallTime = resumedRealtime = pausedRealtime = 0L;
						default:
							break;
					}
				}
			};
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

		}

		@Override
		public void onActivityDestroyed(Activity activity) {

		}

		@Override
		public void onActivityResumed(Activity activity) {
			Logger.i(TAG, "onActivityResumed, process:" + android.os.Process.myPid());
			// Only the first resume of a use fires onForeground and records the start; switching
			// from activity A to B within a second keeps A's start time.
			if (resumedWallTime == 0L) {
				onForeground();
				resumedWallTime = System.currentTimeMillis();
				resumedRealtime = SystemClock.elapsedRealtime();
			}
			// Cancels any pending end-of-use check, keeping the current use open.
			handler.removeMessages(mode);
		}

		@Override
		public void onActivityPaused(Activity activity) {
			Logger.i(TAG, "onActivityPaused, process:" + android.os.Process.myPid());
			// Each pause overwrites the end time, so the reported end is the last pause.
			pausedWallTime = System.currentTimeMillis();
			pausedRealtime = SystemClock.elapsedRealtime();
			// the use ends unless another activity resumes within a second
			handler.removeMessages(mode);
			// Only one check is ever pending, timed from this latest pause, because the previous
			// one was removed just before.
			handler.sendEmptyMessageDelayed(mode, 1000L);
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

		}

		@Override
		public void onActivityStarted(Activity activity) {

		}

		@Override
		public void onActivityStopped(Activity activity) {

		}

		private void reportOnceUse() {
			// Wall-clock span: resumed at 10000 and paused at 25000 gives 15000.
			long duration = pausedWallTime - resumedWallTime;
			// Same span measured with elapsedRealtime, which wall-clock changes do not affect.
			long duration2 = pausedRealtime - resumedRealtime;
			Logger.i(TAG, "onceUse, startTime:" + resumedWallTime + ", endTime:"
					+ pausedWallTime + ", duration:" + duration);
			// Skipped when either time is unset or the wall duration is zero or negative, for
			// example after the clock is set backwards.
			if (resumedWallTime > 0L && pausedWallTime > 0L && duration > 0L) {
				Map<String, String> attributes = new HashMap<>();
				attributes.put("startTime", String.valueOf(resumedWallTime));
				attributes.put("endTime", String.valueOf(pausedWallTime));
				attributes.put("duration", String.valueOf(duration));
				attributes.put("duration2", String.valueOf(duration2));
				// Sent through the proxy's own onEvent with category "_onceuse_" and no event
				// name, so it takes the same queued, null-checked path as app events.
				onEvent("_onceuse_", null, attributes);
			}
		}
	}
}

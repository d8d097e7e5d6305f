/*
 * Runs a host-supplied location lookup inside an IntentService and fans its result out to waiting
 * listeners. startService launches the subclass with an invoke key, and onHandleIntent drops a
 * request whose key is already active; otherwise a thread calls the subclass's onGetLocationAsync
 * with a ReleaseKeyListener. When the subclass reports, that listener converts the fix to BD09LL
 * off the main thread, frees the key, stores the coordinates in ConfigStore and hands the result
 * to the listeners registered through addListener, clearing the list. The key set and listener
 * list are static, so all instances and requests share them.
 */
package com.ixlelor.lbs;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import com.ixlelor.base.ConfigStore;
import com.ixlelor.base.SdkLogger;
import com.ixlelor.core.FqlPaySDK;
import com.ixlelor.tools.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 使用者需要先实现一个继承于{@link FqlLbsService}的子类.<br>
 * 注意是直接使用super{@link android.app.IntentService} 绝对不是{@link android.app.Service} <br>
 */
public abstract class FqlLbsService extends IntentService {


    public FqlLbsService() {
        super("FqlLbsService");
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        int r = super.onStartCommand(intent, flags, startId);
        SdkLogger.info("FqlPaySDK-LBS", simpleName + " onStartCommand:" + r);
        return r;
    }

    /**
     * Returns true once the start request is handed to the system, and false if any throwable
     * escapes, after logging it and showing its message as a toast; true does not mean that a
     * location was produced.
     */
    public static boolean startService(Context context, final String invokeKey, Class<? extends FqlLbsService> serviceClass) {
        boolean rz = false;
        try {
            Intent intent = new Intent(context, serviceClass);
            intent.putExtra(INVOKE_KEY_EXTRA, invokeKey);
            context.startService(intent);
            SdkLogger.info("FqlPaySDK-LBS", "startService success:" + serviceClass.getSimpleName());
            rz = true;
        } catch (Throwable e) {
            SdkLogger.errorWithThrowable("FqlPaySDK-LBS", "startService", e);
            FqlPaySDK.showToast(e.getMessage(), 0);
        }
        return rz;
    }


    /**
     * Runs on the IntentService worker thread, one intent at a time; invoking drops back to false
     * when dispatchIntent returns, which is after the 500 ms wait, not after the location arrives.
     */
    @Override
    protected final void onHandleIntent(Intent intent) {
        if (getClass() == FqlLbsService.class) {
            SdkLogger.error("FqlPaySDK-LBS", "can't direct use FqlLbsService, please extend it!");
        } else {
            SdkLogger.info("FqlPaySDK-LBS", simpleName + " onHandleIntent");
            invoking = true;
            invokeKey = null;
            dispatchIntent(intent);
            invoking = false;
        }
    }

    private void dispatchIntent(Intent intent) {
        if (intent != null) {
            // A null intent or an empty key skips duplicate detection, so such requests go
            // straight on to a fetch.
            invokeKey = intent.getStringExtra(INVOKE_KEY_EXTRA);

            if (!TextUtils.isEmpty(invokeKey)) {
                SdkLogger.info("FqlPaySDK-LBS", "InvokeKey=" + invokeKey);
                synchronized (activeInvokeKeys) {
                    // A duplicate key returns without fetching; listeners added for it stay
                    // registered and are served by the run already in progress.
                    if (activeInvokeKeys.contains(invokeKey)) {
                        //已经触发,不再执行
                        SdkLogger.warn("FqlPaySDK-LBS", "one key invoke more than once, key=" + invokeKey);
                        return;
                    } else {
                        //添加关系
                        activeInvokeKeys.add(invokeKey);
                    }
                }
            }
        }

        //执行实际的操作
        fetchLocationAsync(new WeakReference<>(this), invokeKey);
    }

    /**
     * The thread holds the service only weakly, so a collected service is logged and skipped
     * rather than kept alive; the key travels separately because the listener needs it afterwards.
     */
    private static void fetchLocationAsync(final WeakReference<FqlLbsService> serviceRef, final String invokeKey) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                FqlLbsService own = serviceRef.get();
                if (own != null) {
                    SdkLogger.info("FqlPaySDK-LBS", "onGetLocationAsync");
                    own.onGetLocationAsync(new ReleaseKeyListener(invokeKey));
                } else {
                    SdkLogger.error("FqlPaySDK-LBS", "WeakReference<FqlLbsService> is recycled");
                }
            }
        }, "Thread-FqlGetLocation"
        ).start();

        // This sleep blocks the worker thread, so onHandleIntent, and the IntentService's
        // automatic stop after its last intent, come no sooner than 500 ms after the location
        // thread starts.
        try {
            Thread.sleep(500);
            SdkLogger.info("FqlPaySDK-LBS", Thread.currentThread().getName() + " sleep 500 millis success");
        } catch (Throwable e) {
            SdkLogger.errorWithThrowable("FqlPaySDK-LBS", Thread.currentThread().getName() + " sleep", e);
        }

    }

    /**
     * Callback handed to the subclass; it carries the invoke key, so the key is released on
     * success and on failure alike before the result goes to the static listeners.
     */
    protected static class ReleaseKeyListener implements FqlLbsListener {
        protected static final String THREAD_NAME = "Thread-FqlGetLocation";
        private final String invokeKey;

        private ReleaseKeyListener(String invkKey) {
            invokeKey = invkKey;
        }

        @Override
        public final void onReceiveLocation(final boolean isSuccess, final FqlLocation fqlLocation) {
            SdkLogger.info("FqlPaySDK-LBS", "onReceiveLocation");
            // Conversion makes a blocking server request for coordinates that are neither BD09LL
            // nor GCJ02, so it must not run on the main thread.
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    FqlLocation latestLocation = null;
                    if (isSuccess && fqlLocation != null && fqlLocation.isValid()) {
                        SdkLogger.info("FqlPaySDK-LBS", "convertToBd09ll");
                        latestLocation = fqlLocation.convertToBd09llFromServerOrLocal();
                    }
                    //移除锁定关系
                    releaseInvokeKey(invokeKey);

                    if (latestLocation != null && latestLocation.isValid()) {
                        SdkLogger.info("FqlPaySDK-LBS", "update local lbs");
                        ConfigStore config = ConfigStore.getInstance();
                        config.setCityLongitude(StringUtil.formatDecimal(latestLocation.getLongitude(), 6));
                        config.setCityLatitude(StringUtil.formatDecimal(latestLocation.getLatitude(), 6));
                        config.setChooseCityName(latestLocation.getCity());
                        config.setLbsUpdateTime(System.currentTimeMillis());
                    }
                    // Success is reported whenever conversion produced an object; ConfigStore is
                    // updated only when that object also passes isValid.
                    notifyResult(latestLocation != null, latestLocation);
                }
            };
            boolean isInSelf = false;
            String currentName = Thread.currentThread().getName();
            // Runs inline only on a background thread named Thread-FqlGetLocation, the name
            // fetchLocationAsync gives its thread; a callback from the main thread or any other
            // thread gets a fresh thread.
            if (!(Looper.getMainLooper() == Looper.myLooper()) && THREAD_NAME.equals(currentName)) {
                isInSelf = true;
            }
            if (isInSelf) {
                SdkLogger.info("FqlPaySDK-LBS", "callback in own " + THREAD_NAME);
                r.run();
            } else {
                SdkLogger.info("FqlPaySDK-LBS", "callback in other " + currentName);
                new Thread(r).start();
            }
        }
    }

    // 异步执行，子类必须重写
    public abstract void onGetLocationAsync(final FqlLbsListener listener);

    private String invokeKey = null; //用来做Service的请求码
    private final String simpleName = getClass().getSimpleName();
    private static volatile boolean invoking = false;

    private static final String INVOKE_KEY_EXTRA = "invoke_key";

    /**
     * Keys currently being fetched, guarded by synchronizing on the set; dispatchIntent adds a key
     * and releaseInvokeKey removes it.
     */
    private static final Set<String> activeInvokeKeys = new HashSet<>(2);

    /**
     * Listeners waiting for the next result, guarded by synchronizing on the list; addListener
     * ignores duplicates, so each object is stored at most once.
     */
    private static final List<FqlLbsListener> pendingListeners = new ArrayList<>(2);

    /**
     * The list is cleared, then all listeners get a single result, so each listener fires at most
     * once per registration.
     */
    private static void notifyResult(boolean isSuccess, FqlLocation fqlLocation) {
        SdkLogger.info("FqlPaySDK-LBS", "notifyResult("
                + pendingListeners.size() + ") isSuccess=" + String.valueOf(isSuccess));
        if (pendingListeners.size() > 0) {
            synchronized (pendingListeners) {
                // Listeners run while the lock is held; because Java locks are reentrant, a
                // listener may call addListener on this thread, and since the list was already
                // cleared, that listener waits for the next result.
                List<FqlLbsListener> snapshot = new ArrayList<>(pendingListeners);
                pendingListeners.clear();
                for (FqlLbsListener listener : snapshot) {
                    if (listener != null) {
                        listener.onReceiveLocation(isSuccess, fqlLocation);
                    }
                }
            }
        }
    }

    public static boolean isInvoking() {
        return invoking;
    }

    public static void releaseInvokeKey(String invokeKey) {
        if (!TextUtils.isEmpty(invokeKey)) {
            synchronized (activeInvokeKeys) {
                activeInvokeKeys.remove(invokeKey);
            }
        }
    }

    public static void addListener(FqlLbsListener listener) {
        if (listener != null) {
            synchronized (pendingListeners) {
                if (!pendingListeners.contains(listener)) {
                    pendingListeners.add(listener);
                }
            }
        }
    }

    public static void removeListener(FqlLbsListener listener) {
        if (listener != null) {
            synchronized (pendingListeners) {
                pendingListeners.remove(listener);
            }
        }
    }
}

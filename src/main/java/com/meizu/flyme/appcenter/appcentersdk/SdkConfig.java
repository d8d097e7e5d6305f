/*
 * Owns the single binding to the store's remote AIDL service and the path every SDK request takes
 * to reach it. bind checks that the store package is installed at minVersionCode or above,
 * resolves an explicit service intent and binds. doAction sends directly when a binder is held;
 * otherwise it queues the message in requestCache, binding first if needed, or replies with code
 * -1 when the store cannot serve it. onServiceConnected stores the binder, flushes the queue, then
 * notifies the ConnectionCallbacks, and onServiceDisconnected drops the binder and notifies them
 * too. bind, doAction, addConnectionCallback and both connection callbacks run under lock.
 */
package com.meizu.flyme.appcenter.appcentersdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.meizu.flyme.appcenter.aidl.BaseAidlMsg;
import com.meizu.flyme.appcenter.aidl.IAidlCommonService;
import com.meizu.flyme.appcenter.aidl.ICommonCallback;

import java.util.ArrayList;
import java.util.List;

public class SdkConfig {
    private static volatile SdkConfig instance;
    private final String tag = "AppCenterAidlClient";
    private final Object lock = new Object();
    /**
     * AppCenter service meta
     */
    private String servicePackage = "com.meizu.mstore";
    /**
     * Compared against the store package's installed versionCode. A package that is not installed
     * reads as 0 and is treated as unsupported.
     */
    private int minVersionCode = 6009000;
    // state
    private volatile boolean connected = false;
    /**
     * bind sets this from the version check and clears it when no matching service is found.
     * doAction answers with the error while it is false.
     */
    private boolean supported = true;
    /**
     * all method binder & callback relative
     */
    private Context context;
    /**
     * Filled once from the application context and stamped on every outgoing message as sourceApk.
     */
    private String packageName = "";
    private String sourceApkInfo = "";
    private IAidlCommonService aidlService;
    /**
     * Messages waiting for the binder. flushRequestCache sends them in insertion order and then
     * clears the list.
     */
    private final List<Pair<BaseAidlMsg, ICommonCallback>> requestCache = new ArrayList<>();
    /**
     * Class for interacting with the main interface of the service.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            synchronized (lock) {
                Log.i(tag, "onServiceConnected: ComponentName=" + className);
                setConnected(false);

                // 获得代表服务的操作代理
                aidlService = IAidlCommonService.Stub.asInterface(service);
                // The queue is flushed before the ConnectionCallbacks run, so requests queued
                // while disconnected go out before AppCenterSdk resends its cached registrations.
                flushRequestCache();
                for (ConnectionCallback connectionCallback : connectionCallbacks) {
                    connectionCallback.onConnected();
                }
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            synchronized (lock) {
                Log.i(tag, "onServiceDisconnected: ComponentName=" + className);
                setConnected(false);
                // With no binder, later doAction calls take the queueing path.
                if (aidlService != null) {
                    aidlService = null;
                }
                for (ConnectionCallback connectionCallback : connectionCallbacks) {
                    connectionCallback.onDisconnected();
                }
            }
        }
    };
    private final List<ConnectionCallback> connectionCallbacks = new ArrayList<>();

    private SdkConfig() {
    }

    public static SdkConfig getInstance() {
        if (instance == null) {
            synchronized (SdkConfig.class) {
                if (instance == null) {
                    instance = new SdkConfig();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化并绑定应用商店的 Service
     *
     * @param context context
     */
    public boolean bind(Context context) {
        // Returns true when already bound with the same context, when a bind is already in flight,
        // or when bindService succeeds. Returns false when the store is too old, no service is
        // found, or bindService fails.
        boolean flag = true;
        synchronized (lock) {
            if (context == null) {
                throw new IllegalArgumentException("context can not be null!");
            }
            // An existing binder for the same application context skips the version check
            // entirely.
            if (aidlService != null && context.getApplicationContext().equals(this.context)) {
                return flag;
            }

            this.context = context.getApplicationContext();

            if (TextUtils.isEmpty(packageName)) {
                packageName = this.context.getPackageName();
                Log.d(tag, "init: packageName = " + packageName);
            }
            int versionCode = AppUtils.getVersionCode(this.context, servicePackage);
            // Example: a store at versionCode 6008999 fails this check, while 6009000 passes.
            setSupported(versionCode >= minVersionCode);
            if (!isSupported()) {
                Log.e(tag, "mstore is not support sdk function | mstore's versionCode = " + versionCode);
                flag = false;
            } else if (aidlService == null && !isConnected()) {
                Intent intent = buildServiceIntent(context);
                if (intent != null) {
                    // If bindService fails, connected stays false, so the next doAction tries
                    // binding again.
                    flag = this.context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                    setConnected(flag);
                } else {
                    // When no matching service exists, the store is marked unsupported, so
                    // doAction answers with the error instead of binding.
                    flag = false;
                    setSupported(flag);
                }
            }
        }
        return flag;
    }

    /**
     * 解除服务绑定并清空回调和缓存的请求
     */
    public void unbind() {
        // This is the only path that unbinds, and only when a binder is held. Clearing
        // connectionCallbacks means AppCenterSdk.init must add its callback again afterwards.
        if (aidlService != null) {
            context.unbindService(serviceConnection);
            aidlService = null;
        }
        connectionCallbacks.clear();
        requestCache.clear();
    }

    /**
     * 查找应用商店提供的 Service 并构造指定了组件的 Intent 对象
     *
     * @return 指定了 Service 组件的 Intent 对象，找不到时返回 null
     */
    public Intent buildServiceIntent(Context context) {
        // Only the action is resolved. Exactly one matching service must exist and it must belong
        // to servicePackage; otherwise the method returns null. Setting the component makes the
        // intent explicit, which Android requires for bindService.
        Intent intent = new Intent();
        intent.setAction("com.meizu.flyme.appcenter.AidlCommonService");
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentServices(intent, 0);

        if (resolveInfoList != null && resolveInfoList.size() == 1) {
            for (ResolveInfo resolveInfo : resolveInfoList) {
                String packageName = resolveInfo.serviceInfo.packageName;
                String className = resolveInfo.serviceInfo.name;
                if (servicePackage.equals(packageName)) { // 只接受应用商店包名下的 service
                    ComponentName component = new ComponentName(packageName, className);
                    Intent explicitIntent = new Intent(intent);
                    explicitIntent.setComponent(component);
                    return explicitIntent;
                }
            }
        }
        return null;
    }

    /**
     * 向服务发送请求；服务未连接时尝试重新绑定并缓存请求
     *
     * @param baseAidlMsg 请求消息
     * @param callback    结果回调，可为 null
     */
    public void doAction(BaseAidlMsg baseAidlMsg, ICommonCallback callback) {

        synchronized (lock) {
            // The message is stamped before it is sent or queued, so a queued message keeps the
            // values that were current when it was queued.
            baseAidlMsg.sourceApk = packageName;
            baseAidlMsg.sourceApkInfo = sourceApkInfo;
            if (aidlService != null) {
                try {
                    // A RemoteException is only logged; the callback is not called.
                    aidlService.doAction(baseAidlMsg, callback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                Log.i(tag, "doAction: aidl service is not connected and try reconnect and cached current msg ");
                // With no binder, the checks run in this order: unsupported gives an error reply;
                // not bound means bind, then queue or give an error reply; a bind already in
                // flight means queue.
                if (!isSupported()) {
                    notifyUnsupported(callback);
                } else {
                    if (!isConnected()) {
                        // bind takes lock again while doAction already holds it. Java monitors are
                        // reentrant, so this does not block.
                        if (!bind(context)) {
                            notifyUnsupported(callback);
                        } else {
                            Log.i(tag, "doAction: add msg to mRequestCache");
                            requestCache.add(Pair.create(baseAidlMsg, callback));
                        }
                    } else {
                        Log.i(tag, "doAction: add msg to mRequestCache");
                        requestCache.add(Pair.create(baseAidlMsg, callback));
                    }
                }
            }
        }
    }

    /**
     * Builds a reply with code -1 and a fixed message and delivers it on the calling thread. A
     * null callback receives nothing.
     */
    private void notifyUnsupported(ICommonCallback callback) {
        if (callback != null) {
            BaseAidlMsg errMsg = new BaseAidlMsg();
            errMsg.code = -1;
            errMsg.data = "appcenter's version is too lower,so it can not support this function";
            try {
                callback.onCallback(errMsg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs only from onServiceConnected, with lock held and aidlService just set. Each request is
     * tried once, failures are logged, and the whole queue is cleared regardless of failures.
     */
    private void flushRequestCache() {
        Log.i(tag, "doCachedRequest: mRequestCache'size = " + requestCache.size());
        for (Pair<BaseAidlMsg, ICommonCallback> request : requestCache) {
            try {
                aidlService.doAction(request.first, request.second);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        requestCache.clear();
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isSupported() {
        return supported;
    }

    public void setSupported(boolean supported) {
        this.supported = supported;
    }

    /**
     * Null callbacks are ignored. Duplicates are kept, and each copy is called.
     */
    public void addConnectionCallback(ConnectionCallback connectionCallback) {
        synchronized (lock) {
            if (connectionCallback != null) {
                connectionCallbacks.add(connectionCallback);
            }
        }
    }

    public String getSourceApkInfo() {
        return sourceApkInfo;
    }

    public void setSourceApkInfo(String sourceApkInfo) {
        // A null or empty value keeps the previous one, so sourceApkInfo cannot be reset to empty
        // here.
        if (!TextUtils.isEmpty(sourceApkInfo)) {
            this.sourceApkInfo = sourceApkInfo;
        }
    }

    public interface ConnectionCallback {
        void onConnected();

        void onDisconnected();
    }
}

/*
 * Client facade that turns download, listener, recommendation, exposure and statistics requests
 * into BaseAidlMsg objects, each holding an integer action and a JSON data string, and hands them
 * to the SdkConfig singleton, which forwards them to the bound remote service or queues them.
 * Listener-based calls wrap each Listener in one DownloadCallback kept in listenerCallbacks. The
 * first time a listener is seen, a register message is also recorded in mNeedReSendAction, so the
 * registration can be sent again after the service drops and reconnects. init must run first: it
 * stores the application context, binds, and installs a connection callback. That callback sets
 * the disconnected flag and listens for the launch broadcast while the service is down, and stops
 * listening on reconnect. onDestory unbinds, drops the receiver and clears both caches so init can
 * run again.
 */
package com.meizu.flyme.appcenter.appcentersdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meizu.flyme.appcenter.aidl.BaseAidlMsg;
import com.meizu.flyme.appcenter.aidl.ICommonCallback;
import com.meizu.flyme.appcenter.appcentersdk.data.SdkAppItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class AppCenterSdk {
    public static final String ACTION_MEIZU_APPCENTER_LAUNCH = "com.meizu.mstore.launch";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile AppCenterSdk instance;
    private final String tag = "AppCenterSdk";
    /**
     * One DownloadCallback per Listener, keyed by the listener's own equals and hashCode. Reusing
     * the same wrapper means unregister passes the very object that was registered, and
     * removeCachedAction can match cached entries through DownloadCallback.equals.
     */
    private final HashMap<Listener, DownloadCallback> listenerCallbacks = new HashMap<>();
    private BroadcastReceiver launchReceiver;
    private Context context;
    /**
     * Set only by the SdkConfig connection callbacks. hasPendingResend requires it to be true, so
     * cached registrations are resent only after a disconnect has been seen.
     */
    private boolean disconnected = false;
    /**
     * Stops init from running twice with the same application context; onDestory clears it.
     */
    private boolean initialized = false;
    /**
     * 存储服务断开后需要重新发送的注册监听请求
     */
    public final List<Pair<BaseAidlMsg, DownloadCallback>> mNeedReSendAction = new ArrayList<>();
    /**
     * Copied into every download payload by buildDownloadData and buildDownloadDataByAppId. Cached
     * messages already hold their data as a finished string, so a later setInstallType does not
     * change them.
     */
    private int installType = 1;
    /**
     * Keeps registration and unregistration of launchReceiver to one each. Android's
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     */
    private boolean receiverRegistered = false;

    private AppCenterSdk() {
        // The receiver only rebinds. The actual resend happens later, in the onConnected callback
        // installed by init, once the connection comes up.
        launchReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Rebinding is tried only when the action matches and cached registrations are
                // waiting after a disconnect; with an empty cache the launch is ignored.
                if (ACTION_MEIZU_APPCENTER_LAUNCH.equals(intent.getAction()) && hasPendingResend()) {
                    Log.d(tag, "onReceive: action = " + ACTION_MEIZU_APPCENTER_LAUNCH);
                    if (hasPendingResend()) {
                        Log.d(tag, "onReceive: start rebind aidl service");
                        // Uses the stored application context, not the receiver's context
                        // argument, so init must have set this.context.
                        SdkConfig.getInstance().bind(AppCenterSdk.this.context);
                    }
                }
            }
        };
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists yet, and the null
     * test is repeated inside it so that only one thread creates the instance.
     */
    public static AppCenterSdk getInstance() {
        if (instance == null) {
            synchronized (AppCenterSdk.class) {
                if (instance == null) {
                    instance = new AppCenterSdk();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context can not be null!");
        }
        // this.context always holds an application context, so the comparison is made against the
        // argument's application context. A different context falls through, binds again and adds
        // a second connection callback, and both callbacks then fire.
        if (initialized && context.getApplicationContext().equals(this.context)) {
            return;
        } else {
            initialized = true;
        }
        this.context = context.getApplicationContext();
        SdkConfig.getInstance().bind(this.context);
        SdkConfig.getInstance().addConnectionCallback(new SdkConfig.ConnectionCallback() {
            @Override
            public void onConnected() {
                Log.d(tag, "onConnected: ");
                // The resend must come before disconnected is cleared. hasPendingResend is true
                // only while disconnected is still set, so swapping these lines would skip the
                // resend.
                if (hasPendingResend()) {
                    resendCachedActions();
                }
                disconnected = false;
                // The receiver was registered in onDisconnected and is not needed once the service
                // is connected again.
                unregisterLaunchReceiver();
            }

            @Override
            public void onDisconnected() {
                Log.d(tag, "onDisConnected: ");
                disconnected = true;
                registerLaunchReceiver();
            }
        });
    }

    /**
     * Order matters here: unregisterLaunchReceiver dereferences context, so it runs before context
     * is set to null. After listenerCallbacks is cleared, a listener registered again gets a fresh
     * DownloadCallback wrapper.
     */
    public void onDestory() {
        SdkConfig.getInstance().unbind();
        unregisterLaunchReceiver();
        listenerCallbacks.clear();
        mNeedReSendAction.clear();
        initialized = false;
        context = null;
    }

    // region 下载管理

    public void performDownloadClick(String packageName, int versionCode, Listener listener) {
        // A null requestId is dropped from the payload by buildDownloadData.
        performDownloadClick(packageName, versionCode, null, listener);
    }

    /**
     * The first time a listener is seen, it is wrapped and a second message is cached for resend.
     * That message carries action 3, the value registerListener sends, and the same payload. The
     * download message itself is never cached.
     */
    public void performDownloadClick(String packageName, int versionCode, String requestId, Listener listener) {
        BaseAidlMsg baseAidlMsg = new BaseAidlMsg();
        baseAidlMsg.action = 1;
        baseAidlMsg.data = buildDownloadData(packageName, versionCode, requestId);
        if (listener != null && !listenerCallbacks.containsKey(listener)) {
            listenerCallbacks.put(listener, new DownloadCallback(listener));
            // 缓存当前操作
            BaseAidlMsg registerMsg = new BaseAidlMsg();
            registerMsg.action = 3;
            registerMsg.data = buildDownloadData(packageName, versionCode, requestId);
            cacheAction(registerMsg, listenerCallbacks.get(listener));
        }
        // With a null listener, the HashMap has no null key, so get returns null and the request
        // is sent without a reply callback.
        SdkConfig.getInstance().doAction(baseAidlMsg, listenerCallbacks.get(listener));
    }

    /**
     * Same flow as performDownloadClick, but keyed by app id and using its own pair of action
     * values. DownloadCallback drops successful replies whose action is above 9000, such as 9001.
     */
    public void performDownloadClickByAppId(long appId, Listener listener) {
        BaseAidlMsg baseAidlMsg = new BaseAidlMsg();
        baseAidlMsg.action = 8002;
        baseAidlMsg.data = buildDownloadDataByAppId(appId);
        if (listener != null && !listenerCallbacks.containsKey(listener)) {
            listenerCallbacks.put(listener, new DownloadCallback(listener));
            // 缓存当前操作
            BaseAidlMsg registerMsg = new BaseAidlMsg();
            registerMsg.action = 9001;
            registerMsg.data = buildDownloadDataByAppId(appId);
            cacheAction(registerMsg, listenerCallbacks.get(listener));
        }
        SdkConfig.getInstance().doAction(baseAidlMsg, listenerCallbacks.get(listener));
    }

    // endregion

    // region 推荐相关

    /**
     * 从应用商店获取推荐列表
     *
     * @param isFromMeizuPhone 随请求传给应用商店
     * @param oldImei          随请求传给应用商店
     * @param oldSn            随请求传给应用商店
     * @param max              每次请求返回应用个数
     * @param timeout          请求超时时间
     * @param callback         请求回调
     */
    public void getRecommendApps(boolean isFromMeizuPhone, String oldImei, String oldSn, int max, long timeout, final RecommendCallback callback) {
        BaseAidlMsg baseAidlMsg = new BaseAidlMsg();
        baseAidlMsg.action = 1002;

        JSONObject jo = new JSONObject();
        jo.put("isFromMeizuPhone", isFromMeizuPhone);
        jo.put("oldImei", oldImei);
        jo.put("max", max);
        jo.put("timeout", timeout);
        jo.put("oldSn", oldSn);
        baseAidlMsg.data = jo.toString();

        // The reply is parsed with fastjson into SdkAppItem objects only when code is 0. Any other
        // code passes the raw data string to onFailure. A null callback means the reply is
        // ignored.
        SdkConfig.getInstance().doAction(baseAidlMsg, new ICommonCallback.Stub() {
            @Override
            public void onCallback(BaseAidlMsg baseAidlMsg) throws RemoteException {
                if (callback != null) {
                    if (baseAidlMsg.code == 0) {
                        List<SdkAppItem> list = JSON.parseArray(baseAidlMsg.data, SdkAppItem.class);
                        callback.onSuccess(list);
                    } else {
                        callback.onFailure(baseAidlMsg.code, baseAidlMsg.data);
                    }
                }
            }
        });
    }

    public void onRecommendAppExposure(String pageName, List<SdkAppItem> exposeApps) {
        // A null list sends nothing, but an empty list is still sent. The list is serialized to a
        // JSON string and stored as a string value under apps, not as a nested array. No reply
        // callback is passed.
        if (exposeApps != null) {
            BaseAidlMsg baseAidlMsg = new BaseAidlMsg();
            baseAidlMsg.action = 1003;
            JSONObject jo = new JSONObject();
            jo.put("pageName", pageName);
            jo.put("apps", JSON.toJSONString(exposeApps));
            baseAidlMsg.data = jo.toString();
            SdkConfig.getInstance().doAction(baseAidlMsg, null);
        }
    }

    public void batchInstallApps(String pageName, List<SdkAppItem> exposeApps) {
        // Same payload shape as onRecommendAppExposure, sent with a different action value; the
        // app list is again embedded as a string.
        if (exposeApps != null) {
            BaseAidlMsg baseAidlMsg = new BaseAidlMsg();
            baseAidlMsg.action = 1004;
            JSONObject jo = new JSONObject();
            jo.put("pageName", pageName);
            jo.put("apps", JSON.toJSONString(exposeApps));
            baseAidlMsg.data = jo.toString();
            SdkConfig.getInstance().doAction(baseAidlMsg, null);
        }
    }

    public void onMovedAppReceived(boolean isFromMeizuPhone, List<Pair<String, Integer>> packageNameAndVersionCodes) {
        // Null or empty lists send nothing. The Pair list is put into the payload as is and
        // serialized together with it by JSON.toJSONString.
        if (packageNameAndVersionCodes != null && packageNameAndVersionCodes.size() != 0) {
            BaseAidlMsg baseAidlMsg = new BaseAidlMsg();
            baseAidlMsg.action = 1005;

            JSONObject jo = new JSONObject();
            jo.put("isFromMeizuPhone", isFromMeizuPhone);
            jo.put("packageInfos", packageNameAndVersionCodes);
            baseAidlMsg.data = JSON.toJSONString(jo);

            SdkConfig.getInstance().doAction(baseAidlMsg, null);
        }
    }

    // endregion

    public void statistics(String actionName, String pageName, JSONObject jo) {
        // properties is first rewritten so that every value is a string, then serialized to a
        // string and nested under properties. A null jo passes through stringifyProperties
        // unchanged.
        BaseAidlMsg baseAidlMsg = new BaseAidlMsg();
        baseAidlMsg.action = 7;
        JSONObject data = new JSONObject();
        data.put("actionName", actionName);
        data.put("pageName", pageName);
        data.put("properties", JSON.toJSONString(stringifyProperties(jo)));
        baseAidlMsg.data = JSON.toJSONString(data);
        SdkConfig.getInstance().doAction(baseAidlMsg, null);
    }

    public void deleteDownloadTask(List<String> packageNames) {
        // Null or empty lists send nothing. The names go out as a JSON array under packageNames,
        // with no reply callback.
        if (packageNames != null && packageNames.size() != 0) {
            BaseAidlMsg baseAidlMsg = new BaseAidlMsg();
            baseAidlMsg.action = 8;

            JSONObject jo = new JSONObject();
            jo.put("packageNames", packageNames);
            baseAidlMsg.data = jo.toString();

            SdkConfig.getInstance().doAction(baseAidlMsg, null);
        }
    }

    /**
     * Mutates and returns the caller's own JSONObject. Every value that is not already a String,
     * null included, is replaced by String.valueOf, so 5 becomes "5" and null becomes "null". Only
     * existing keys are overwritten, so the key set keeps the same entries while the loop walks
     * it.
     */
    private JSONObject stringifyProperties(JSONObject properties) {
        if (properties != null) {
            Set<String> keySet = properties.keySet();
            if (keySet != null) {
                for (String key : keySet) {
                    Object value = properties.get(key);
                    if (!(value instanceof String)) {
                        properties.put(key, String.valueOf(value));
                    }
                }
            }
        }
        return properties;
    }

    /**
     * Example: ("a.b", 12, null) with installType 1 gives an object with packageName a.b,
     * versionCode 12 and installType 1. A null or empty requestId is left out entirely.
     */
    private String buildDownloadData(String packageName, int versionCode, String requestId) {
        JSONObject jo = new JSONObject();
        jo.put("packageName", packageName);
        jo.put("versionCode", versionCode);
        if (!TextUtils.isEmpty(requestId)) {
            jo.put("requestId", requestId);
        }
        jo.put("installType", installType);
        return jo.toString();
    }

    private String buildDownloadDataByAppId(long appId) {
        JSONObject jo = new JSONObject();
        jo.put("appId", appId);
        jo.put("installType", installType);
        return jo.toString();
    }

    /**
     * A null listener is ignored. A new listener gets a wrapper and its message is cached. A known
     * listener reuses its wrapper, and the message is sent again but not cached again. One
     * DownloadCallback serves every package the listener is registered for.
     */
    public void registerListener(String packageName, int versionCode, Listener listener) {
        if (listener != null) {
            BaseAidlMsg baseAidlMsg = new BaseAidlMsg();
            baseAidlMsg.action = 3;
            baseAidlMsg.data = buildDownloadData(packageName, versionCode, null);
            if (!listenerCallbacks.containsKey(listener)) {
                listenerCallbacks.put(listener, new DownloadCallback(listener));
                cacheAction(baseAidlMsg, listenerCallbacks.get(listener));
            }
            SdkConfig.getInstance().doAction(baseAidlMsg, listenerCallbacks.get(listener));
        }
    }

    /**
     * Does nothing unless the listener is known. It sends with the registered wrapper, then
     * removes one matching cached entry, then forgets the wrapper. After that the listener has no
     * wrapper for any package it was registered for.
     */
    public void unRegisterListener(String packageName, int versionCode, Listener listener) {
        if (listener != null) {
            BaseAidlMsg baseAidlMsg = new BaseAidlMsg();
            baseAidlMsg.action = 4;
            baseAidlMsg.data = buildDownloadData(packageName, versionCode, null);
            if (listenerCallbacks.containsKey(listener)) {
                SdkConfig.getInstance().doAction(baseAidlMsg, listenerCallbacks.get(listener));
                removeCachedAction(baseAidlMsg, listenerCallbacks.get(listener));
                listenerCallbacks.remove(listener);
            }
        }
    }

    /**
     * The global registration carries no data payload. Like registerListener, it caches the
     * message only for a new listener.
     */
    public void registerGlobalListener(Listener listener) {
        if (listener != null) {
            BaseAidlMsg baseAidlMsg = new BaseAidlMsg();
            baseAidlMsg.action = 5;
            if (!listenerCallbacks.containsKey(listener)) {
                listenerCallbacks.put(listener, new DownloadCallback(listener));
                cacheAction(baseAidlMsg, listenerCallbacks.get(listener));
            }
            SdkConfig.getInstance().doAction(baseAidlMsg, listenerCallbacks.get(listener));
        }
    }

    public void unRegisterGlobalListener(Listener listener) {
        if (listener != null) {
            BaseAidlMsg baseAidlMsg = new BaseAidlMsg();
            baseAidlMsg.action = 6;
            if (listenerCallbacks.containsKey(listener)) {
                SdkConfig.getInstance().doAction(baseAidlMsg, listenerCallbacks.get(listener));
                removeCachedAction(baseAidlMsg, listenerCallbacks.get(listener));
                listenerCallbacks.remove(listener);
            }
        }
    }

    /**
     * Checked both by the launch receiver and by onConnected. It needs a reported disconnect and
     * at least one cached registration.
     */
    private boolean hasPendingResend() {
        synchronized (mNeedReSendAction) {
            return disconnected && mNeedReSendAction != null && mNeedReSendAction.size() > 0;
        }
    }

    /**
     * Locks on the list itself, the same monitor used by hasPendingResend, removeCachedAction and
     * resendCachedActions.
     */
    private void cacheAction(BaseAidlMsg baseAidlMsg, DownloadCallback callback) {
        synchronized (mNeedReSendAction) {
            mNeedReSendAction.add(new Pair<>(baseAidlMsg, callback));
        }
    }

    /**
     * Scans from the end and removes at most one entry whose message and callback both compare
     * equal; the break stops after the first match. If nothing matches, the cache is unchanged.
     */
    private void removeCachedAction(BaseAidlMsg baseAidlMsg, DownloadCallback callback) {
        synchronized (mNeedReSendAction) {
            for (int i = mNeedReSendAction.size() - 1; i > -1; i--) {
                Pair<BaseAidlMsg, DownloadCallback> temp = mNeedReSendAction.get(i);
                if (temp.first.equals(baseAidlMsg) && temp.second.equals(callback)) {
                    mNeedReSendAction.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Entries are sent again but not removed, so the same registrations are still available for
     * the next reconnect.
     */
    private void resendCachedActions() {
        synchronized (mNeedReSendAction) {
            for (Pair<BaseAidlMsg, DownloadCallback> temp : mNeedReSendAction) {
                Log.d(tag, "sendNeedReSendAction: msg : " + temp.first);
                SdkConfig.getInstance().doAction(temp.first, temp.second);
            }
        }
    }

    public int getInstallType() {
        return installType;
    }

    public void setInstallType(int installType) {
        this.installType = installType;
    }

    /**
     * 服务断开后监听应用商店的启动广播，以便重新绑定服务。
     */
    private void registerLaunchReceiver() {
        // The flag prevents a second registration when onDisconnected fires more than once. It
        // needs a non-null context, which init provides.
        if (!receiverRegistered) {
            receiverRegistered = true;
            IntentFilter filter = new IntentFilter(ACTION_MEIZU_APPCENTER_LAUNCH);
            context.registerReceiver(launchReceiver, filter);
            Log.d(tag, "registerAppCenterLaunchReciever: ");
        }
    }

    private void unregisterLaunchReceiver() {
        // Skipped when the receiver was never registered; see the note on receiverRegistered.
        if (receiverRegistered) {
            receiverRegistered = false;
            context.unregisterReceiver(launchReceiver);
            Log.d(tag, "unregisterAppCenterLauncherReciever: ");
        }
    }

    /**
     * Binder stub that turns service replies into Listener calls. Equality and hash come from the
     * wrapped listener, so two wrappers of one listener match when cached entries are compared.
     */
    public static class DownloadCallback extends ICommonCallback.Stub {
        public Listener listener;

        public DownloadCallback(Listener listener) {
            this.listener = listener;
        }

        @Override
        public void onCallback(BaseAidlMsg baseAidlMsg) throws RemoteException {
            // Example: a reply with code 0 and action 9001 is dropped, while one with code 0 and
            // action 1 is unpacked below.
            if (baseAidlMsg.code == 0 && baseAidlMsg.action > 9000) {
                // 成功且 action 大于 9000 的回复不通知监听者
            } else if (baseAidlMsg.code == 0) {
                // On success, data must be a JSON object. Its integer code is lifted out
                // (getIntValue gives 0 when it is absent), and code and mstore_data are removed.
                // Example: {"code":2,"progress":50,"mstore_data":{}} reaches the listener as code
                // 2 with data {"progress":50}.
                JSONObject jo = JSON.parseObject(baseAidlMsg.data);
                int code = jo.getIntValue("code");
                jo.remove("code");
                if (jo.containsKey("mstore_data")) {
                    jo.remove("mstore_data");
                }
                if (listener != null) {
                    listener.onCallback(code, jo.toString());
                }
            } else {
                // Failures pass the reply's own code and raw data string unchanged.
                if (listener != null) {
                    listener.onCallback(baseAidlMsg.code, baseAidlMsg.data);
                }
            }
        }

        /**
         * Wrappers are equal when their listeners are equal or both null, which is consistent with
         * hashCode below.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            DownloadCallback callback = (DownloadCallback) o;

            if (listener != null) {
                return listener.equals(callback.listener);
            } else {
                if (callback.listener == null) {
                    return true;
                } else {
                    return false;
                }
            }
        }

        @Override
        public int hashCode() {
            return listener != null ? listener.hashCode() : 0;
        }

    }

    public interface Listener {
        void onCallback(int code, String data);
    }

    /**
     * onSuccess receives the parsed list. onFailure receives the reply code, which is non-zero,
     * and the raw data string.
     */
    public interface RecommendCallback {
        void onSuccess(List<SdkAppItem> list);

        void onFailure(int reason, String message);
    }
}

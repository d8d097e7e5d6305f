/*
 * Connects the wallet to the car key service inside each car maker's app, with one proxy per brand
 * id. Requests are maps keyed by "requestAction". Background actions run as synchronous binder
 * calls on a per-brand work thread. Interactive actions are sent as activity Intents to the
 * service package. While no service is bound, requests wait in a static queue shared by all
 * brands, and binding starts; onServiceBound drains the queue. Replies come either as a call's
 * return value or through the service callback, and both go to parseResult. parseResult picks a
 * handler by action, and the handlers update stored card items, helpers and listeners. useCarKey
 * arms a timeout and shares the fields remoting, useInProgress, vehicleStatusChanged, detailAction
 * and resultCallback with the vehicle status handling.
 */
package com.meizu.mznfcpay.carkey.utils;

import android.app.Activity;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meizu.cardwallet.data.mzserverdata.DKVehicleOem;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.carkey.eventbus.CarKeyConsumeEvent;
import com.meizu.mznfcpay.carkey.model.CarKey;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.model.CarKeyResultModel;
import com.meizu.mznfcpay.carkey.model.VehicleStatus;
import com.meizu.mznfcpay.carkey.sp.bean.UspVehicleStatus;
import com.meizu.mznfcpay.carkey.ui.CarKeyRootActivity;
import com.meizu.mznfcpay.common.AppContextHolder;
import com.meizu.mznfcpay.common.ResultCallback;
import com.meizu.mznfcpay.common.constant.CarKeyConstants;
import com.meizu.mznfcpay.common.util.ActivityUtil;
import com.meizu.mznfcpay.common.util.AppInstalledUtils;
import com.meizu.mznfcpay.common.util.CollectionUtils;
import com.meizu.mznfcpay.common.util.DebugFlags;
import com.meizu.mznfcpay.common.util.JsonUtil;
import com.meizu.mznfcpay.util.NetworkUtils;
import com.meizu.mznfcpay.common.util.NumberUtils;
import com.meizu.mznfcpay.common.util.RequestParamsBuilder;
import com.meizu.mznfcpay.common.util.ThreadUtils;
import com.meizu.mznfcpay.db.CardStore;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.service.ICarKeyService;
import com.meizu.mznfcpay.service.ICarKeyServiceCallback;
import com.meizu.mznfcpay.util.ActionDispatcher;
import com.meizu.mznfcpay.account.AccountUtils;
import com.elterix.net.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import analytics.AnalyticsBuilder;


import eventbus.EventBusHelper;

import cartype.CarKeyTypeUtils;

import log.Logger2;

import selection.CardSelection;

import statussync.VehicleStatusSync;

import unbind.CarKeyUnbindApi;

public final class CarKeyServiceProxy {

    /**
     * Set by bindCarKeyService just before each bind attempt. It is the target package of
     * foreground Intents, and checkServicePackageChanged compares it with the package currently
     * mapped to this brand.
     */
    public String servicePackage;

    /**
     * One-shot receiver for a car control attempt, set by useCarKeyWithCallback. While it is
     * non-null, a status reply is compared and delivered after a delay. When it is null, the reply
     * is only written to the card item. It is cleared after delivery or an immediate use failure.
     */
    public VehicleStatusCallback resultCallback;
    /**
     * Remote interface, null until onServiceBound runs and again after onServiceDied or
     * unbindCarKeyService. Null routes every new request into pendingRequests and starts a bind.
     */
    public ICarKeyService service;
    public Handler mainHandler;
    /**
     * Runs on a HandlerThread named after the brand. It carries the binder requests, the delayed
     * status delivery and useTimeoutTask, so those never run on the main thread.
     */
    public ProxyHandler workHandler;
    public Looper workLooper;
    /**
     * Static, so the queue is shared across every brand's proxy; each request records its brand
     * and a proxy drains only its own brand's requests when it binds.
     */
    public static final LinkedList<CarKeyRequest> pendingRequests = new LinkedList<>();
    /**
     * Copy-on-write, so parseResult can iterate it on a binder or work thread while pages add or
     * remove themselves.
     */
    public Set<CarKeyPageContract> listeners = new CopyOnWriteArraySet<>();

    /**
     * Status in the USP form for brands whose items support 3C, computed in
     * handleVehicleStatusResult and written to the item by deliverVehicleStatus one second later.
     */
    public String vehicleStatusJson;
    /**
     * Becomes true when a use result arrives while a callback waits. Together with
     * vehicleStatusChanged and a bound service, it stops useTimeoutTask from reporting a timeout.
     */
    public boolean useInProgress;
    public boolean vehicleStatusChanged;
    public int brandId;
    /**
     * True while a use request with a detailAction other than 32 is outstanding. Status replies
     * that arrive meanwhile are dropped. A use result or the timeout clears it.
     */
    public boolean remoting;
    /**
     * Cleared when bindCarKey is dispatched and set only when the delayed retry launches the
     * maker's app for a "bindCarKey" request.
     */
    public boolean bindingInApp;

    /**
     * Control code taken from useCarKey extras and echoed into the delivered status model.
     * deliverVehicleStatus resets it to 0.
     */
    public int detailAction;

    public String detailStatus;

    /**
     * Within this class only sendForegroundRequest writes it, always setting it true; the setter
     * is the only way it goes back to false.
     */
    public boolean foregroundRequest;

    /**
     * Created on the first requestVin. One getVin reply with data calls and removes every waiting
     * callback, so concurrent callers share one answer.
     */
    public List<VinCallback> vinCallbacks;

    public CarKeyServiceProxy(int brandId) {
        this.brandId = brandId;
    }

    /**
     * Holds one proxy per brand, created on first use. Proxies are never removed, so each keeps
     * its handlers and binding for the life of the process.
     */
    public static final SparseArray<CarKeyServiceProxy> instances = new SparseArray<>();

    /**
     * 通过加锁同步获取不同厂商下的proxy实例
     *
     * @param brandId brandId
     */
    public static synchronized CarKeyServiceProxy getInstance(int brandId) {
        // The class lock makes lookup and insert atomic, so two threads asking for the same new
        // brand get the same proxy.
        CarKeyServiceProxy carKeyServiceProxy = instances.get(brandId);
        if (carKeyServiceProxy == null) {
            carKeyServiceProxy = new CarKeyServiceProxy(brandId);
            instances.put(brandId, carKeyServiceProxy);
        }
        return carKeyServiceProxy;
    }

    public static synchronized SparseArray<CarKeyServiceProxy> getInstances() {
        // Returns the live array, so callers see proxies created later and must not modify it.
        return instances;
    }

    public void requestCarKeyInfo(CarKeyItem item) {
        // Sent as a background binder call. The reply goes through parseResult to
        // handleCarKeyInfoResult.
        sendRequest("getCarKeyInfo", item);
    }

    public void requestCarKeyInfoById(String carKeyId, String userId) {
        // If nothing stored matches but both ids are non-empty, findCarKeyItem builds a transient
        // item for this brand. With an empty userId and no match the item is null, and the request
        // carries only its action.
        CarKeyItem item = findCarKeyItem(userId, carKeyId, "");
        requestCarKeyInfo(item);
    }

    /**
     * @param carKeyId   car key id
     * @param userId     user id
     * @param carVin     vehicle vin
     * @return carKeyItem
     */
    public final CarKeyItem findCarKeyItem(String userId, String carKeyId, String carVin) {
        // Reads every stored card of type 53 and casts each to CarKeyItem, so all cards of that
        // type must be CarKeyItems. The first pass takes the first card with the same user and
        // either the same key id or the same vin.
        List<BaseCardItem> baselist = CardStore.getCardsByTypes(53);
        CarKeyItem carKeyItem = null;
        if (!CollectionUtils.isEmpty(baselist)) {
            for (BaseCardItem baseItem : baselist) {
                CarKeyItem item = (CarKeyItem) baseItem;
                if (TextUtils.equals(item.getUserId(), userId) && (TextUtils.equals(item.getCarKeyId(), carKeyId) || TextUtils.equals(item.getVehicleIdentifier(), carVin))) {
                    carKeyItem = item;
                    logInfo("getCarKeyItem brandId: " + carKeyItem.getBrandId() + " userId: " + userId + " kid： " + carKeyId + " vin: " + carVin + " carKeyType: " + carKeyItem.getCarKeyType());
                    break;
                }
            }
        }
        // Fallback for a known user and key id: an unsaved item of this proxy's brand carrying
        // just those two ids.
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(carKeyId) && carKeyItem == null) {
            carKeyItem = new CarKeyItem(brandId);
            carKeyItem.setCarKeyId(carKeyId);
            carKeyItem.setUserId(userId);
        }
        // With only a key id given, this pass matches on key id alone across every brand and
        // overrides any earlier result. handleCarKeyUnbind relies on this lookup form.
        if (TextUtils.isEmpty(userId) && TextUtils.isEmpty(carVin) && !TextUtils.isEmpty(carKeyId)) {
            for (BaseCardItem baseItem : baselist) {
                CarKeyItem filterCarKeyItem = (CarKeyItem) baseItem;
                if (TextUtils.equals(filterCarKeyItem.getCarKeyId(), carKeyId)) {
                    carKeyItem = filterCarKeyItem;
                    break;
                }
            }
        }

        return carKeyItem;
    }


    public synchronized void requestCarKeyList() {
        logInfo(" --getCarKeyList-- ");
        // The successful reply marks the list as fetched for types 1 and 64 and hands it to the
        // brand's helper.
        sendRequest("getCarKeyList", null);
    }

    public void requestVin(String dkId, String dkVid, VinCallback callback) {
        if (vinCallbacks == null) {
            // The callback is added before sending, so a reply arriving on another thread already
            // finds it.
            vinCallbacks = new ArrayList<>();
        }
        vinCallbacks.add(callback);
        sendBackgroundRequest(new RequestParamsBuilder<String, Object>().put("requestAction", "getVin").put("dkId", dkId).put("dkVid", dkVid).build());
    }

    public int getBrandId() {
        return brandId;
    }

    /**
     * The package of the car maker's app whose car key service this proxy talks to, when that app
     * is installed in a version that has the service; null otherwise.
     */
    public String getService(Context ctx) {
        String pkg = CarKeyUtils.getServicePackage(ctx, brandId);
        // Returns the mapped package only when its installed version passes the brand's check,
        // otherwise null.
        return CarKeyUtils.isAppVersionOk(ctx, pkg, brandId) ? pkg : null;
    }

    public boolean isBindingInApp() {
        return bindingInApp;
    }

    public void setForegroundRequest(boolean foregroundRequest) {
        this.foregroundRequest = foregroundRequest;
    }

    public boolean isForegroundRequest() {
        return foregroundRequest;
    }


    public synchronized void switchCar(CarKeyItem item) {
        // switchCar, openApp, bindCarKey and toLogin are exactly the actions isForegroundAction
        // accepts. When they are queued while unbound, onServiceBound therefore sends them as
        // Intents as well.
        dispatchRequest(buildRequestMap("switchCar", item));
    }

    public synchronized void openApp(CarKeyItem item) {
        dispatchRequest(buildRequestMap("openApp", item));
    }


    public void addListener(CarKeyPageContract listener) {
        listeners.add(listener);

    }

    public synchronized void bindCarKey(CarKeyItem item, DKVehicleOem.Brand.Model capability) {
        // Reset before each bind so only a retry that launches the maker's app for this bind sets
        // it again.
        bindingInApp = false;
        dispatchRequest(buildRequestMap("bindCarKey", item, capability));
    }

    public synchronized void toLogin(CarKeyItem item) {
        dispatchRequest(buildRequestMap("toLogin", item));
    }


    public synchronized void requestBindCarKey(CarKeyItem item) {
        // Builds its own map instead of using buildRequestMap. The id defaults to the key id and
        // is replaced by the vin for USP brands. The capabilities are a fixed one-element list
        // holding the string "64", which sendForegroundRequest turns into a string list extra.
        RequestParamsBuilder<String, Object> builder = new RequestParamsBuilder<String, Object>().put("requestAction", "bindCarKey");
        if (item != null) {
            builder.put("dkId", item.getCarKeyId()).put("dkVid", item.getVehicleId()).put("userId", item.getUserId()).put("id", item.getCarKeyId()).put("vin", item.getVehicleIdentifier()).put("btMac", item.getBleIdentifier());
            if (CarKeyUtils.isUspBrand(item.getBrandId())) {
                builder.put("id", item.getVehicleIdentifier());
            }
        }
        ArrayList<String> capabilities = new ArrayList<>();
        capabilities.add(String.valueOf(64));
        builder.put("deviceCapabilities", capabilities);

        dispatchRequest(builder.build());
    }

    public final synchronized void sendRequest(String action, CarKeyItem item, Object... extras) {
        // Serialises the map build on the proxy lock before handing it to the background path.
        sendBackgroundRequest(buildRequestMap(action, item, extras));
    }

    public final void sendBackgroundRequest(Map<String, Object> req) {
        // Handlers are created first so workHandler exists. checkServicePackageChanged may unbind
        // a service from a stale package, which sends this request into the queue.
        ensureHandlers();

        logInfo("sendBackgroundRequest.." + req + " mService: " + service);
        checkServicePackageChanged();

        if (service == null) {
            CarKeyRequest carKeyRequest = new CarKeyRequest(req);
            carKeyRequest.brandId = brandId;
            // CarKeyRequest equality ignores params. If an unbound proxy queues getCarKeyInfo
            // twice, only the first copy stays and the second one's params are lost.
            if (!pendingRequests.contains(carKeyRequest)) {
                pendingRequests.add(carKeyRequest);
            }
            bindCarKeyService();
        } else {
            // The request and its reply parsing both run on the work thread, because
            // requestInternal rejects any other thread.
            workHandler.post(() -> handleRequestResult(req));
        }
    }

    /***
     * 在工作线程执行，禁止在主线程执行
     * @param request 包含参数的map
     */
    public final void handleRequestResult(Map request) {
        // Blocks on the binder call and then parses the reply on the same thread.
        parseResult(requestInternal(request));
    }

    public final String requestInternal(Map request) {
        // Throws when called off a worker thread, since the binder call is synchronous and may
        // take as long as the maker's service does.
        ThreadUtils.checkWorkerThread();
        try {
            String res = service.request(request);
            logInfo("requestInternal, ret: " + res);
            return res;
        } catch (Exception e) {
            logError("requestInternal err: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 严格用于交互场景。如果服务已绑定，直接发送前台请求；
     * 否则添加到pendingRequests队列，并绑定服务
     *
     * @param req request map
     */
    public final synchronized void dispatchRequest(Map<String, Object> req) {
        // Same queueing as sendBackgroundRequest, but a bound service receives the request as an
        // activity Intent on the caller's thread instead of a binder call.
        ensureHandlers();

        checkServicePackageChanged();

        if (service == null) {
            CarKeyRequest carKeyRequest = new CarKeyRequest(req);
            carKeyRequest.brandId = brandId;
            if (!pendingRequests.contains(carKeyRequest)) {
                pendingRequests.add(carKeyRequest);
            }
            bindCarKeyService();
        } else {
            sendForegroundRequest(req);
        }
    }

    /**
     * 通过Intent将请求发送给车厂app
     *
     * @param request
     */
    public final synchronized void sendForegroundRequest(Map<String, Object> request) {
        // Prefers the current activity so the Intent starts from an activity context. ActivityUtil
        // handles the application context fallback.
        Context ctx = MeizuPayApp.getInstance().getCurrentActivity();
        if (ctx == null) {
            ctx = MeizuPayApp.getAppContext();
        }
        logInfo("sendForegroundRequest[" + request + "] from " + ctx);
        // Brands flagged by usesOemRequestAction get their own request action outside demo mode;
        // every other case uses the wallet's generic action. setPackage limits delivery to the
        // bound maker's package.
        String action = CarKeyUtils.usesOemRequestAction(brandId) && !DebugFlags.DEMO_MODE ? "com.xiaopeng.car.digital.key.REQUEST" : "com.meizu.mznfcpay.action.CAR_KEY_REQUEST";
        Intent intent = new Intent(action).setPackage(servicePackage);
        intent.putExtra("walletPackage", "com.meizu.mznfcpay");
        // Copies each non-null entry into an extra. A String[] stays an array, and a Parcelable
        // stays parcelable. Anything else is stringified, so Integer 64 arrives as the string
        // "64".
        for (Object entWrapper : request.entrySet()) {
            Map.Entry ent = (Map.Entry) entWrapper;
            String key = (String) ent.getKey();
            Object value = ent.getValue();
            if (value != null) {
                if (value instanceof String[]) {
                    intent.putExtra(key, (String[]) value);
                } else if (value instanceof ArrayList) {
                    List list = (List) value;
                    // Empty lists are skipped. A non-empty list's element type is judged from its
                    // first element only, and lists whose first element is none of Integer, String
                    // or Parcelable are dropped.
                    if (list.isEmpty()) {
                        continue;
                    }
                    Object item = list.get(0);
                    if (item instanceof Integer) {
                        intent.putIntegerArrayListExtra(key, (ArrayList) value);
                    } else if (item instanceof String) {
                        intent.putStringArrayListExtra(key, (ArrayList) value);
                    } else if (item instanceof Parcelable) {
                        intent.putParcelableArrayListExtra(key, (ArrayList) value);
                    }
                } else {// String, Integer, Double ...
                    if (value instanceof Parcelable) {
                        intent.putExtra(key, (Parcelable) value);
                    } else {
                        intent.putExtra(key, String.valueOf(value));
                    }
                }
            }
        }

        Context finalCtx = ctx;
        // Marked before launching, so code reading isForegroundRequest during the launch already
        // sees true.
        setForegroundRequest(true);
        ActivityUtil.startActivity(finalCtx, intent);

        // Schedules one check 800 ms later on the main thread. It applies only when the brand
        // wants a retry, is not present locally, the action is a foreground action and demo mode
        // is off; if the maker's app is not in front by then, it is launched directly.
        if (CarKeyUtils.shouldRetryForeground(brandId) && !CarKeyUtils.isPresentLocal(brandId) && isForegroundAction(String.valueOf(request.get("requestAction"))) && !DebugFlags.DEMO_MODE) {
            if(null == mainHandler){
                return;
            }
            mainHandler.postDelayed(() -> retryForegroundRequest(request, finalCtx, intent), 800);
        }
    }

    public void removeListener(CarKeyPageContract listener) {
        listeners.remove(listener);
    }

    /**
     * Synchronized so concurrent first requests create only one HandlerThread per proxy. Nothing
     * in this class quits the thread.
     */
    public synchronized void ensureHandlers() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        if (workHandler == null) {
            HandlerThread workThread = new HandlerThread("CarKeyServiceProxy-" + brandId);
            workThread.start();
            workLooper = workThread.getLooper();
            workHandler = new ProxyHandler(workLooper);
        }
    }

    public final void rebindIfBleCarKey() {
        // Rebinds after a service death only if this brand's BLE key is in use. That is the case
        // when the selected card is such a key, or when the open details screen shows one.
        // Otherwise the proxy stays unbound until the next request.
        BaseCardItem carkeyCardItem = CardSelection.getSelectedCard();
        if (carkeyCardItem != null && carkeyCardItem instanceof CarKeyItem && ((CarKeyItem) carkeyCardItem).isBleCarKey() && ((CarKeyItem) carkeyCardItem).getBrandId() == brandId) {
            bindCarKeyService();
        } else {
            Activity ctx = MeizuPayApp.getInstance().getCurrentActivity();
            if (ctx != null && "com.meizu.mznfcpay.carkey.ui.CarKeyDetailsActivity".equals(ctx.getClass().getName())) {
                // The class name check guarantees the activity is the details screen, and the cast
                // also assumes its card item is a CarKeyItem.
                CarKeyItem scanCarKeyItem = (CarKeyItem) ((com.meizu.mznfcpay.carddetail.BaseCardDetailActivity) ctx).getCardItem();
                if (scanCarKeyItem != null && scanCarKeyItem.isBleCarKey() && scanCarKeyItem.getBrandId() == brandId) {
                    bindCarKeyService();
                }
            }
        }
    }

    public final void onServiceBound(IBinder service) {
        logInfo("onServiceBinded --service：" + service);
        if (DebugFlags.DEBUG_TOAST) {
            ActionDispatcher.showToast("--Service已连接---");
        }
        // The callback is registered so asynchronous replies reach parseResult. The death link
        // makes a crashed maker process run onServiceDied. Failures here are only printed, and the
        // proxy still counts as bound.
        this.service = ICarKeyService.Stub.asInterface(service);
        try {
            this.service.setCallback(serviceCallback);
            this.service.asBinder().linkToDeath(deathRecipient, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        logInfo("onServiceBinded, mReqList: " + pendingRequests);
        // Drains this brand's requests from the shared queue in insertion order: foreground
        // actions go out as an activity Intent at once, and the rest are posted to the work thread
        // because requestInternal refuses to run on the main thread.
        Iterator<CarKeyRequest> pending = pendingRequests.iterator();
        while (pending.hasNext()) {
            CarKeyRequest req = pending.next();
            // Requests of other brands are skipped and stay queued for their own proxy. Null
            // entries are removed without being sent.
            if (req != null && req.brandId != brandId) {
                continue;
            }
            // Removed before dispatch, so a request that fails is not resent on a later bind.
            pending.remove();
            if (req != null) {
                if (isForegroundAction(req.getRequestAction())) {
                    sendForegroundRequest(req.params);
                } else {
                    Map params = req.params;
                    workHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            final String result = requestInternal(params);
                            parseResult(result);
                        }
                    });
                }
            }
        }
    }

    public final void onServiceDied() {
        // Reached from both the death recipient and onServiceDisconnected. The null check ensures
        // the unlink runs at most once, but the callback report and the rebind attempt run on
        // every call.
        logInfo("onServiceDied " + servicePackage);
        if (DebugFlags.DEBUG_TOAST) {
            ActionDispatcher.showToast("--Service已断开---");
        }
        if (this.service != null) {
            try {
                this.service.asBinder().unlinkToDeath(deathRecipient, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.service = null;
        }
        if (resultCallback != null) {
            // A waiting control callback receives a generic failure here but is not cleared, so
            // later results can still reach it.
            resultCallback.onResult(CarKeyResultModel.newFailedInstance(MeizuPayApp.getAppContext().getString(com.meizu.mznfcpay.R.string.error_vehicle_normal)));
        }
        rebindIfBleCarKey();
    }

    public interface VehicleStatusCallback {
        void onResult(CarKeyResultModel<VehicleStatus> resultModel);
    }

    public void queryCarKeyListFromPay(String userId, String vin, final int carKeyType) {
        // Keeps this brand's stored keys where an empty userId or vin acts as a wildcard. The type
        // filter is a bit mask: with carKeyType 64, a key of type 65 passes because 65 & 64 is 64,
        // while a key of type 1 does not. A carKeyType of 0 or less accepts all types.
        List<BaseCardItem> carkeyCards = CardStore.getCardsByTypes(53);
        final List<CarKey> carkeyList = new ArrayList<>();
        if (carkeyCards != null) {
            for (BaseCardItem item : carkeyCards) {
                if (item instanceof CarKeyItem) {
                    final CarKeyItem carkeyCardItem = (CarKeyItem) item;
                    if (carkeyCardItem.getBrandId() == brandId) {
                        if (((TextUtils.isEmpty(userId) || TextUtils.equals(userId, carkeyCardItem.getUserId())) && (TextUtils.isEmpty(vin) || TextUtils.equals(vin, carkeyCardItem.getVehicleIdentifier())) && (carKeyType <= 0 || (carkeyCardItem.getCarKeyType() & carKeyType) != 0))) {
                            carkeyList.add(new CarKey(carkeyCardItem));
                        }
                    }
                }
            }
        }
        final RequestParamsBuilder<String, Object> request = new RequestParamsBuilder<String, Object>().put("requestAction", "queryCkListFromPay");
        if (!TextUtils.isEmpty(userId)) {
            request.put("userId", userId);
        }
        if (!TextUtils.isEmpty(vin)) {
            request.put("vin", vin);
        }
        request.put("carkeyType", carKeyType);
        // The filtered keys travel as one Gson JSON string, so the service receives them as a
        // single text value.
        request.put("carkeyList", new Gson().toJson(carkeyList));
        sendBackgroundRequest(request.build());
    }

    public void requestVehicleStatus(CarKeyItem item) {
        // A known item that is neither a BT card nor of a BT type is only logged. A null item
        // still sends the request, carrying only its action.
        if (item != null && (!item.isBTCard() && !CarKeyTypeUtils.isBtType(item.getCarKeyType()))) {
            logInfo("getVehicleStatus not BT card CarKeyType=" + item.getCarKeyType());
        } else {
            sendRequest("getVehicleStatus", item);
        }
    }

    public void requestVehicleStatusByVin(String userId, String vin) {
        // Looks up by vin with an empty key id, so only the first and third lookup passes can
        // match.
        CarKeyItem carKeyItem = findCarKeyItem(userId, "", vin);
        requestVehicleStatus(carKeyItem);
    }

    public void clearResultCallback() {
        if (resultCallback != null) {
            resultCallback = null;
        }
    }

    /*******************跨进程交互***************/
    public ICarKeyServiceCallback serviceCallback = new ICarKeyServiceCallback.Stub() {
        // Runs on a binder thread, so parseResult and its handlers can run there as well as on the
        // work thread.
        @Override
        public void onCallback(String result) {
            logInfo("onCallback: " + result);
            parseResult(result);
        }
    };

    public IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {

        @Override
        public void binderDied() {
            onServiceDied();
        }
    };

    /**
     * 获取Service需要bind的跳转路径. 不同车厂app对car key service组件定义，bind方式可能存在差异.
     */
    public Intent buildServiceIntent(Context ctx) {
        // Tries the first known service class and, if the package manager cannot resolve it, the
        // second. It returns null when neither exists in the brand's package.
        Intent i = new Intent();
        String pkg = CarKeyUtils.getServicePackage(ctx, brandId);
        i.setClassName(pkg, "com.meizu.mznfcpay.service.CardKeyService");
        if (ctx.getPackageManager().resolveService(i, PackageManager.GET_META_DATA) == null) {
            i.setClassName(pkg, "com.meizu.mznfcpay.carkey.service.CarKeyService");
        }
        if (ctx.getPackageManager().resolveService(i, PackageManager.GET_META_DATA) == null) {
            return null;
        } else {
            return i;
        }
    }

    public final void bindCarKeyService() {
        // Does nothing while bound. A bind that is still pending does not set service, so repeated
        // calls issue bindService again with the same connection.
        if (service == null) {
            final Context ctx = MeizuPayApp.getAppContext();
            // Recorded before binding so checkServicePackageChanged and the foreground Intents use
            // the package actually bound.
            this.servicePackage = CarKeyUtils.getServicePackage(ctx, brandId);
            final Intent i = buildServiceIntent(ctx);
            if (i != null) {
                logInfo("bindService " + i.getComponent());
                // BIND_AUTO_CREATE starts the maker's service if needed. The return value of
                // bindService is not checked, so a refused bind only shows up as no
                // onServiceConnected call.
                MeizuPayApp.getAppContext().bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                logInfo("bindService intent==null, pkg: " + servicePackage);
            }
        }
    }

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            logInfo("onServiceConnected " + componentName);
            onServiceBound(iBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            logInfo("onServiceDisconnected " + componentName);
            onServiceDied();
        }
    };

    public synchronized void unbindCarKey(CarKeyItem item) {
        // Background request; its reply only triggers a full card state refresh in parseResult.
        sendRequest("unbindCarKey", item);
    }

    public void sendCreateDkResponse(String dkId, String resultCode) {
        sendBackgroundRequest(new RequestParamsBuilder<String, Object>().put("requestAction", "createDKResp").put("dkId", dkId).put("resultCode", resultCode).build());
    }

    public void handleCarKeyUnbind(final String carKeyId, final int carKeyType, CarKey... carKeys) {
        logInfo("onCarKeyUnbind " + carKeyId);
        // Lookup by key id alone, across all brands, so a key removed in the maker's app is found
        // without knowing its user.
        final CarKeyItem carKeyItem = findCarKeyItem("", carKeyId, "");
        if (carKeyItem != null) {
            logInfo("onCarKeyUnbind carKeyItem = " + carKeyItem);
            // The server-side unbind uses this proxy's brand; the local item is only marked
            // removed after the server confirms success.
            CarKeyUnbindApi.unbind(brandId, carKeyType, CarKeyUtils.getUnbindParam(brandId, carKeyId), "app", new ResultCallback() {
                @Override
                public void onSuccess() {
                    ActionDispatcher.showToast(MeizuPayApp.getAppContext().getString(com.meizu.mznfcpay.R.string.carkey_remove_toast));
                    CarKeyStateUtils.refreshRemoved(carKeyItem);
                }

                @Override
                public void onFailure(String s) {
                    ActionDispatcher.showToast("卡片解绑失败");
                }
            });
        }
    }

    public final void handleCarKeyInfoResult(CarKeyResultModel<CarKey> modelRes) {
        // On a successful bind, the returned user id is saved for this brand. The bind flag is set
        // for every key type except UWB. Every successful result with data then goes to the
        // brand's helper together with its action.
        if (modelRes.isSuccess()) {
            CarKey carKey = modelRes.getData();
            logInfo("onGetCarKeyInfo >> " + carKey);

            if (carKey != null) {
                if ("bindCarKey".equals(modelRes.getRequestAction())) {
                    if (!TextUtils.isEmpty(carKey.getUserId())) {
                        CarKeyActionHelper.getHelper(brandId).saveUserId(carKey.getUserId());
                    }
                    if (carKey.getCarKeyType() != CarKeyTypeUtils.TYPE_UWB) {
                        CarKeyUtils.setCarKeyBindFlag(true);
                    }
                }
                CarKeyActionHelper.getHelper(brandId).onCarKeyInfo(modelRes.getRequestAction(), carKey, modelRes.getResultMsg());
            }
        } else {
            if ("bindCarKey".equals(modelRes.getRequestAction())) {
                AnalyticsBuilder.forBrand(brandId).setResult(false, modelRes.getResultMsg()).send();
            }
            int resultCode = modelRes.getResultCode();
            // A not-logged-in code sends the helper to its login flow, and a no-card code
            // refetches the key list. Other failure codes only reach analytics, and only for
            // binds.
            if (CarKeyConstants.ResultStatus.CODE_ERROR_NOT_LOGIN.eq(resultCode)) {
                CarKeyActionHelper.getHelper(brandId).onNotLogin();
            } else if (CarKeyConstants.ResultStatus.CODE_ERROR_NO_CARD.eq(resultCode)) {
                requestCarKeyList();
            }
        }
        // Runs for every result, successful or not, so card pages always redraw.
        CarKeyStateUtils.refreshAll();
    }

    public final void handleCarKeyListResult(CarKeyResultModel<CarKey[]> modelRes) {
        logInfo("onGetCarKeyList >> " + modelRes.isSuccess());
        if (modelRes.isSuccess()) {
            // Both type flags are set on any successful list reply, whatever key types it
            // contains.
            CarKeyUtils.setCarKeyListFetched(brandId, 1, true);
            CarKeyUtils.setCarKeyListFetched(brandId, 64, true);
            CarKeyActionHelper.getHelper(brandId).onCarKeyList(modelRes.getUserId(), modelRes.getData());
        } else {
            int resultCode = modelRes.getResultCode();
            if (CarKeyConstants.ResultStatus.CODE_ERROR_NOT_LOGIN.eq(resultCode)) {
                CarKeyActionHelper.getHelper(brandId).onNotLogin();
            }
        }
    }

    public final void handleVehicleStatusResult(CarKeyResultModel<VehicleStatus> modelRes) {
        // Replies are ignored while a control command is outstanding, so a status reported before
        // the command takes effect cannot overwrite the item. VehicleStatusSync is still told the
        // response was handled.
        if (modelRes == null || remoting) {
            VehicleStatusSync.onResponseHandled();
            logInfo("onGetVehicleStatusResponse invalid mIsRemoting = " + remoting);
            return;
        }

        if (DebugFlags.DEBUG_TOAST) {
            ActionDispatcher.showToast("收到车辆状态更新Response");
        }
        logInfo("onGetVehicleStatusResponse " + new Gson().toJson(modelRes.getData()));

        VehicleStatus vehicleStatus = modelRes.getData();
        if (vehicleStatus == null) {
            VehicleStatusSync.onResponseHandled();
            return;
        }
        String userId = vehicleStatus.getUserId();
        String vin = vehicleStatus.getVin();
        // Finds the stored key by the user and vin inside the status. Replies for unknown keys or
        // non-BT keys are dropped.
        CarKeyItem carKeyItem = findCarKeyItem(userId, "", vin);
        if (carKeyItem == null || (!carKeyItem.isBTCard() && !CarKeyTypeUtils.isBtType(carKeyItem.getCarKeyType()))) {
            VehicleStatusSync.onResponseHandled();
            return;
        }
        // USP brands are reported as BLE connected and get their location address built before
        // comparison.
        if (CarKeyUtils.isUspBrand(carKeyItem.getBrandId())) {
            vehicleStatus.setBleConnected(true);
            vehicleStatus.buildLocationAddress();
        }
        if (DebugFlags.DEMO_MODE) {
            mergeLocalVehicleStatus(vehicleStatus, carKeyItem);
        }
        VehicleStatus carVehicleStatus = new VehicleStatus();
        VehicleStatus originVehicleStatus = new VehicleStatus();
        UspVehicleStatus originUspVehicleStatus = new UspVehicleStatus();
        // Builds two comparable models. For most keys, the stored JSON is parsed as the old status
        // and the received one is used as the new status. For USP keys with 3C, the stored JSON is
        // read in USP form, and the received status is converted into USP form and back.
        if (!CarKeyUtils.isUspBrand(carKeyItem.getBrandId()) || !carKeyItem.supports3C()) {
            originVehicleStatus = new Gson().fromJson(carKeyItem.getVehicleStatus(), VehicleStatus.class);
            carVehicleStatus = vehicleStatus;
        } else {
            if (!TextUtils.isEmpty(carKeyItem.getVehicleStatus())) {
                originUspVehicleStatus = new Gson().fromJson(carKeyItem.getVehicleStatus(), UspVehicleStatus.class);
            }
            carVehicleStatus.transUspToRemoteBean(originUspVehicleStatus.transRemoteToUspBean(vehicleStatus, carKeyItem.getCarKeyId()));
        }
        if (resultCallback != null) {
            logInfo("onGetVehicleStatusResponse mDetailAction : " + detailAction);
            // Compares the two as formatted JSON text. Actions 128, 2 and 4 force delivery even if
            // the text is equal.
            if (!TextUtils.equals(JsonUtil.toJsonWithFormat(originVehicleStatus, false), JsonUtil.toJsonWithFormat(carVehicleStatus, false)) || isDetailActionNeedsRefresh()) {
                logInfo("onGetVehicleStatusResponse originCarKeyItem : " + JsonUtil.toJsonWithFormat(originVehicleStatus, false));
                logInfo("onGetVehicleStatusResponse receiveCarKeyItem : " + JsonUtil.toJsonWithFormat(carVehicleStatus, false));
                // For action 32, an unchanged window state is not treated as the result. The
                // method returns before anything is delivered, and the callback stays armed so the
                // timeout or a later reply settles it.
                if (detailAction == 32 && originVehicleStatus != null
                        && TextUtils.equals(originVehicleStatus.getWindowOpenStatus(), carVehicleStatus.getWindowOpenStatus())) {
                    return;
                }
                vehicleStatusChanged = true;
                vehicleStatus.setUpdateTime("" + System.currentTimeMillis());
                modelRes.setDetailAction(detailAction);
                modelRes.setDetailStatus(detailStatus);
                if (CarKeyUtils.isUspBrand(carKeyItem.getBrandId()) && carKeyItem.supports3C()) {
                    // The converted USP form is kept in the field because deliverVehicleStatus
                    // writes it to the item one second later.
                    vehicleStatusJson = JsonUtil.toJsonWithFormat(originUspVehicleStatus.transRemoteToUspBean(vehicleStatus, carKeyItem.getCarKeyId()), false);
                }
                // Delivery waits 1000 ms on the work thread. Removing useTimeoutTask right after
                // means a timeout cannot follow a status that was already accepted.
                workHandler.postDelayed(() -> deliverVehicleStatus(modelRes, carKeyItem, vehicleStatus), 1000);
                workHandler.removeCallbacks(useTimeoutTask);
            }
        } else {
            if (CarKeyUtils.isUspBrand(carKeyItem.getBrandId()) && carKeyItem.supports3C()) {
                // Without a waiting callback, the reply is written straight into the item,
                // persisted in USP form for USP 3C keys, and the item is refreshed.
                carKeyItem.setVehicleStatus(JsonUtil.toJsonWithFormat(originUspVehicleStatus.transRemoteToUspBean(vehicleStatus, carKeyItem.getCarKeyId()), false));
                VehicleStatusSync.saveUspStatus(carKeyItem.getVehicleStatus());
            } else {
                carKeyItem.setVehicleStatus(JsonUtil.toJsonWithFormat(vehicleStatus, false));
            }
            logInfo("onGetVehicleStatusResponse mResCallback is null" + JsonUtil.toJsonWithFormat(vehicleStatus, false));
            CarKeyStateUtils.refreshItem(carKeyItem);
        }
        VehicleStatusSync.onResponseHandled();
    }

    public final boolean isDetailActionNeedsRefresh() {
        // The actions for which delivery is forced; 32 is handled separately above.
        return detailAction == 128 || detailAction == 2 || detailAction == 4;
    }


    public final void deliverVehicleStatus(CarKeyResultModel<VehicleStatus> model, CarKeyItem carKeyItem, VehicleStatus vehicleStatus) {
        // Delivers first, then resets the detail fields and drops the callback, so each control
        // attempt is answered once.
        if (resultCallback != null) {
            resultCallback.onResult(model);
        }
        detailAction = 0;
        detailStatus = "0";
        clearResultCallback();
        // The displayed temperature is derived from the status before the item is redrawn.
        carKeyItem.setAcDisplayTempByVehicleStatus();
        if (CarKeyUtils.isUspBrand(carKeyItem.getBrandId()) && carKeyItem.supports3C()) {
            carKeyItem.setVehicleStatus(vehicleStatusJson);
            VehicleStatusSync.saveUspStatus(carKeyItem.getVehicleStatus());
        } else {
            carKeyItem.setVehicleStatus(JsonUtil.toJsonWithFormat(vehicleStatus, false));
        }
        logInfo("onGetVehicleStatusResponse mResCallback != null = " + JsonUtil.toJsonWithFormat(vehicleStatus, false));
        CarKeyStateUtils.refreshItem(carKeyItem);
    }

    public final void handleUseCarKeyResult(CarKeyResultModel<CarKey> modelRes) {
        // Clears remoting first so status replies are accepted again. Analytics always record the
        // outcome.
        remoting = false;
        AnalyticsBuilder.forBrand(brandId).setConsumeResult(modelRes.isSuccess(), modelRes.getResultMsg(), 3, MeizuPayApp.getCurrentAccount()).send();
        // A registered consume event listener gets the result. Otherwise a system notification is
        // shown unless the brand opts out, with detail status "2" passed as its flag.
        if (EventBusHelper.getInstance().isRegistered(CarKeyConsumeEvent.class)) {
            logInfo("CarKeyConsumeEvent.postResult");
            CarKeyConsumeEvent.postResult(modelRes);
        } else {
            logInfo("notifyCarKeyUsed");
            if (!CarKeyUtils.shouldSkipUsedNotify(brandId)) {
                ActionDispatcher.notifyCarKeyUsed(modelRes.isSuccess(), "2".equals(modelRes.getDetailStatus()));
            }
        }
        if (DebugFlags.DEBUG_TOAST) {
            ActionDispatcher.showToast("收到使用车钥匙Response： " + modelRes.isSuccess());
        }
        if (!modelRes.isSuccess()) {
            int resultCode = modelRes.getResultCode();
            if (CarKeyConstants.ResultStatus.CODE_ERROR_NOT_LOGIN.eq(resultCode)) {
                CarKeyActionHelper.getHelper(brandId).onNotLogin();
            } else if (CarKeyConstants.ResultStatus.CODE_ERROR_NO_CARD.eq(resultCode)) {
                requestCarKeyList();
            }
        }
        // With a waiting callback, a success for action 128 requests a fresh status for the key
        // named by keyId, and the callback is answered by the status reply. A failure answers the
        // callback at once and cancels the timeout. Any other success leaves the callback waiting
        // for a status reply or the timeout.
        if (resultCallback != null) {
            useInProgress = true;
            logInfo(" onUseCarKeyResponse  isSuccess: " + modelRes.isSuccess());
            if (modelRes.isSuccess() && modelRes.getDetailAction() == 128) {
                requestVehicleStatus(findCarKeyItem(modelRes.getUserId(), modelRes.getKeyId(), ""));
            } else if (!modelRes.isSuccess()) {
                resultCallback.onResult(CarKeyResultModel.newFailedInstance(modelRes.getResultCode(), modelRes.getResultMsg()));
                if (workHandler != null) {
                    workHandler.removeCallbacks(useTimeoutTask);
                    clearResultCallback();
                }
            }
        }
    }

    public final void parseResult(String jsonStr) {
        // Every reply is discarded while no account is signed in.
        if (!AccountUtils.isLoggedIn()) {
            logInfo("Flyme not login");
            return;
        }
        logInfo("parseResult: " + jsonStr);
        // a reply that parses as a plain number is not a result model
        if (!TextUtils.isEmpty(jsonStr) && -2 == NumberUtils.toInt(jsonStr, -2)) {
            // This first, untyped parse only reads the action. Each branch below parses again with
            // a TypeToken for its own data type.
            CarKeyResultModel modelRes = CarKeyResultModel.from(jsonStr);
            logInfo("parseResult, get: " + (modelRes == null ? "null" : modelRes));
            if (modelRes == null) {
                return;
            }

            String action = modelRes.getRequestAction();
            if (action == null) {
                logInfo("parseResult, requestAction is null");
            } else {
                logInfo("parseResult, requestAction： " + action);

                switch (action) {
                    case "activateCarKey":
                    case "getCarKeyInfo":
                    case "bindCarKey":
                    case "toLogin":
                    case "switchCar": {
                        handleCarKeyInfoResult(CarKeyResultModel.from(jsonStr, new TypeToken<CarKeyResultModel<CarKey>>() {
                        }.getType()));
                        break;
                    }
                    case "useCarKey": {
                        CarKeyResultModel model = CarKeyResultModel.from(jsonStr, new TypeToken<CarKeyResultModel<CarKey>>() {
                        }.getType());
                        // The top-level "id" is read separately with fastjson and stored as keyId.
                        // handleUseCarKeyResult uses it to find the item whose status is
                        // requested.
                        model.setKeyId((String) ((JSONObject) JSON.parse(jsonStr)).get("id"));
                        handleUseCarKeyResult(model);
                        break;
                    }
                    case "getVehicleStatus": {
                        handleVehicleStatusResult(CarKeyResultModel.from(jsonStr, new TypeToken<CarKeyResultModel<VehicleStatus>>() {
                        }.getType()));
                        break;
                    }

                    case "getCarKeyList":
                        handleCarKeyListResult(CarKeyResultModel.from(jsonStr, new TypeToken<CarKeyResultModel<CarKey[]>>() {
                        }.getType()));
                        break;
                    case "getPairingUrl":
                        // Every registered page receives the pairing URL result, including
                        // failures with null data.
                        if (!CollectionUtils.isEmpty(listeners)) {
                            for (CarKeyPageContract listener : listeners) {
                                listener.onPairingUrlResponse(modelRes.getResultCode(), modelRes.getMessage(null), (String) modelRes.getData());
                            }
                        }
                        CarKeyStateUtils.refreshAll();
                        break;
                    case "getVin":
                        // A reply with null data leaves the callbacks waiting for a later getVin
                        // reply. A non-null but empty vin is passed on as "".
                        if (modelRes.getData() != null) {
                            String vin = (String) modelRes.getData();
                            Iterator<VinCallback> iterator = vinCallbacks.iterator();
                            while (iterator.hasNext()) {
                                iterator.next().onVin(TextUtils.isEmpty(vin) ? "" : vin);
                                iterator.remove();
                            }
                        }
                        break;
                    case "unbindCarKey":
                        CarKeyStateUtils.refreshAll();
                        break;
                    default:
                        logError("parseResult from service, ERROR: unknown requestAction: " + action);
                        break;
                }
            }
        }
    }

    /**
     * Fires 20 s after a use request, or 30 s for network keys. It reports a timeout unless the
     * service is bound and both a use result and a changed status have arrived. It does not clear
     * the callback.
     */
    public Runnable useTimeoutTask = new Runnable() {
        @Override
        public void run() {
            remoting = false;
            if(resultCallback != null){
                if (service == null || !useInProgress || !vehicleStatusChanged) {
                    if (DebugFlags.DEBUG_TOAST) {
                        ActionDispatcher.showToast("车控发送失败，已超时");
                    }
                    resultCallback.onResult(CarKeyResultModel.newFailedInstance(CarKeyConstants.ResultStatus.ERROR_TIMEOUT.getCode(), CarKeyConstants.ResultStatus.ERROR_TIMEOUT.getDesp()));
                    useInProgress = false;
                    vehicleStatusChanged = false;
                }
            }

        }
    };

    /**
     * The flags are reset for this attempt. The checks run in order: app installed, app version,
     * Bluetooth for BLE keys, network for network keys. The first failure is reported and nothing
     * is sent.
     */
    public synchronized void useCarKey(CarKeyItem item, Map<String, Object> extras) {
        useInProgress = false;
        vehicleStatusChanged = false;
        int resultStatus = -1;
        String appName = null;
        Context appCtx = MeizuPayApp.getAppContext();
        final String servicePkg = CarKeyUtils.getServicePackage(appCtx, brandId);
        if (!AppInstalledUtils.isInstalled(appCtx, servicePkg)) {
            resultStatus = CarKeyConstants.ResultStatus.CODE_ERROR_APP_NOT_EXIST.getCode();
            appName = CarKeyUtils.getAppName(appCtx, brandId);
            // The message is filled with the brand's app name, and its non-null value marks the
            // failure for the branch below.
            appName = String.format(appCtx.getString(com.meizu.mznfcpay.R.string.error_exception_app_not_exist), appName);
        } else if (!CarKeyUtils.isAppVersionOk(appCtx, servicePkg, brandId)) {
            resultStatus = CarKeyConstants.ResultStatus.CODE_ERROR_APP_NEED_UPGRADE.getCode();
            appName = CarKeyUtils.getUpgradeMessage(appCtx, brandId);
        }
        if (appName != null) {
            AnalyticsBuilder.forBrand(brandId).setConsumeResult(false, appName, 3, MeizuPayApp.getCurrentAccount()).send();
            CarKeyConsumeEvent.postResult(CarKeyResultModel.newFailedInstance(resultStatus, appName));
            if (resultCallback != null) {
                resultCallback.onResult(CarKeyResultModel.newFailedInstance(resultStatus, appName));
            }
            return;
        } else if (!isBluetoothEnabled(appCtx) && item != null && item.isBleCarKey()) {
            // The analytics message is null here, because the app checks passed.
            AnalyticsBuilder.forBrand(brandId).setConsumeResult(false, appName, 3, MeizuPayApp.getCurrentAccount()).send();
            CarKeyConsumeEvent.postResult(CarKeyResultModel.newFailedInstance(-1, appCtx.getString(com.meizu.mznfcpay.R.string.carkey_must_open_bluetooth)));
            if (resultCallback != null) {
                resultCallback.onResult(CarKeyResultModel.newFailedInstance(-1, appCtx.getString(com.meizu.mznfcpay.R.string.carkey_must_open_bluetooth)));
            }
            return;
        } else {
            if (item != null && item.isNet()) {//远程车控
                if (!NetworkUtils.isNetworkAvailable(AppContextHolder.getContext())) {
                    if (resultCallback != null) {
                        // A network failure goes to the callback only, not to the consume event.
                        resultCallback.onResult(CarKeyResultModel.newFailedInstance(CarKeyConstants.ResultStatus.ERROR_NETWORK_UNAVAILABLE.getCode(), appCtx.getString(R.string.mz_wif_setting_dialog_message)));
                    }
                    return;
                }
            }
        }
        ensureHandlers();
        logInfo("useCarKey..." + item);
        if (extras != null) {
            try {
                // Expects an Integer detailAction and a String detailStatus. A missing or mistyped
                // value throws and is caught, so no request is sent; the timeout below is armed
                // either way.
                detailAction = (int) extras.get("detailAction");
                detailStatus = (String) extras.get("detailStatus");
                // Action 32 does not set remoting, so status replies keep flowing during it.
                if (detailAction != 32) {
                    remoting = true;
                }
                // The two values become varargs, which buildRequestMap writes as strings under
                // "detailAction" and "detailStatus".
                sendRequest("useCarKey", item, detailAction, detailStatus);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            sendRequest("useCarKey", item);
        }
        if (workHandler != null) {
            // Removing any earlier timeout first keeps at most one pending per proxy, measured
            // from the latest attempt.
            int timeout = (item != null && item.isNet()) ? 30 * 1000 : 20 * 1000;
            workHandler.removeCallbacks(useTimeoutTask);
            workHandler.postDelayed(useTimeoutTask, timeout);
        }

    }

    public synchronized void useCarKeyWithCallback(CarKeyItem item, Map<String, Object> extras, VehicleStatusCallback callback) {
        // Set before useCarKey so its precondition failures already reach this callback.
        this.resultCallback = callback;
        useCarKey(item, extras);
    }

    public synchronized void cancelUseCarKey() {
        // Removes queued use requests of every brand, since the queue is shared and the brand is
        // not checked.
        Iterator<CarKeyRequest> iterator = pendingRequests.iterator();
        while (iterator.hasNext()) {
            CarKeyRequest req = iterator.next();
            if (req != null) {
                if ("useCarKey".equals(req.getRequestAction())) {
                    logInfo("cancelCarKeyUse");
                    iterator.remove();
                }
            }
        }
    }

    public synchronized void notifyCloseToCar(CarKeyItem item, ScanResult scanResult) {
        // The ScanResult goes into the map as "bleScanResult" and through the background binder
        // call, so it must be parcelable across processes.
        sendRequest("closeToCar", item, scanResult);
        if (DebugFlags.DEBUG_TOAST) {
            ActionDispatcher.showToast("已扫描到车载蓝牙，并触发无感回调");
        }
    }

    public interface VinCallback {
        void onVin(String vin);
    }

    /**
     * The id sent is the BT key id for a 3C key with a BLE id, the vin for USP brands, and the key
     * id otherwise. useCarKey needs at least two extras. bindCarKey uses its first extra as the
     * brand model, or the brand's default capabilities when there is none. The unchecked cast lets
     * callers assign the result to any map type.
     */
    @SuppressWarnings("unchecked")
    public final <T> T buildRequestMap(String action, CarKeyItem item, Object... extras) {
        RequestParamsBuilder<String, Object> builder = new RequestParamsBuilder<String, Object>().put("requestAction", action);
        if (item != null) {
            builder.put("userId", item.getUserId()).put("vin", item.getVehicleIdentifier()).put("btMac", item.getBleIdentifier());
            if (item.is3C() && !TextUtils.isEmpty(item.getBleIdentifier())) {
                builder.put("id", item.getBtKeyId());
            } else if (CarKeyUtils.isUspBrand(item.getBrandId())) {
                builder.put("id", item.getVehicleIdentifier());
            } else {
                builder.put("id", item.getCarKeyId());
            }
        }
        if (TextUtils.equals(action, "useCarKey")) {
            if (extras != null && extras.length > 1) {
                builder.put("detailAction", extras[0].toString());
                builder.put("detailStatus", extras[1].toString());
            }
        } else if (TextUtils.equals(action, "bindCarKey")) {
            DKVehicleOem.Brand.Model capability = extras.length >= 1 ? (DKVehicleOem.Brand.Model) extras[0] : null;
            // A model's protocolType is parsed as an int with 0 as fallback. Example: "2" gives 2,
            // and a non-number gives 0.
            builder.put("deviceCapabilities", capability != null ? CarKeyUtils.getDeviceCapabilities(NumberUtils.toInt(capability.protocolType, 0)) : CarKeyUtils.getDefaultCapabilities(brandId));
        } else if (action.equals("closeToCar")) {
            if (extras != null && extras.length > 0 && extras[0] instanceof ScanResult) {
                builder.put("bleScanResult", extras[0]);
            }
        }
        return (T) builder.build();
    }

    public final void mergeLocalVehicleStatus(VehicleStatus netStatus, CarKeyItem localItem) {
        // Used only in demo mode. Fields the received status leaves empty or zero are filled from
        // the stored status, and the steering heat field is filled whenever it is not 1. Nothing
        // changes when nothing is stored.
        VehicleStatus localStatus = JsonUtil.fromJsonClass(localItem.getVehicleStatus(), VehicleStatus.class);
        if (localStatus != null) {
            if (TextUtils.isEmpty(netStatus.getDoorsLockStatus())) {
                netStatus.setDoorsLockStatus(localStatus.getDoorsLockStatus());
            }
            if (TextUtils.isEmpty(netStatus.getWindowOpenStatus())) {
                netStatus.setWindowOpenStatus(localStatus.getWindowOpenStatus());
            }
            if (TextUtils.isEmpty(netStatus.getTrunkOpenStatus())) {
                netStatus.setTrunkOpenStatus(localStatus.getTrunkOpenStatus());
            }
            if (netStatus.getSteerWhlHeatgAvlSts() != 1) {
                netStatus.setSteerWhlHeatgAvlSts(localStatus.getSteerWhlHeatgAvlSts());
            }
            if (netStatus.getPreClimateActive() == 0) {
                netStatus.setPreClimateActive(localStatus.getPreClimateActive());
            }
            if (netStatus.getDrvHeatSts() == 0) {
                netStatus.setDrvHeatSts(localStatus.getDrvHeatSts());
            }
            if (netStatus.getPassHeatingSts() == 0) {
                netStatus.setPassHeatingSts(localStatus.getPassHeatingSts());
            }
            // Local-only keys always count as connected. Others count only if Bluetooth is on and
            // the stored status said connected.
            netStatus.setBleConnected(CarKeyUtils.isLocalOnly(localItem) || (isBluetoothEnabled(MeizuPayApp.getAppContext()) && localStatus.isBleConnected()));
        }
    }

    public static boolean isBluetoothEnabled(Context context) {
        // A device without an adapter counts as Bluetooth off.
        BluetoothManager btm = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return btm.getAdapter() != null && btm.getAdapter().isEnabled();
    }

    public final void checkServicePackageChanged() {
        // If the brand's service package changed while bound, the old binding is dropped, so the
        // caller queues its request and binds the new package.
        String servicePkg = CarKeyUtils.getServicePackage(MeizuPayApp.getAppContext(), brandId);
        if (service != null && !TextUtils.equals(servicePackage, servicePkg)) {
            logInfo("checkServicePkgChange " + servicePackage + " > " + servicePkg);
            unbindCarKeyService();
        }
    }

    public final void unbindCarKeyService() {
        if (this.service != null) {
            try {
                // Unlinking first stops the death recipient from firing. An explicit unbindService
                // does not deliver onServiceDisconnected, so no rebind starts from here.
                this.service.asBinder().unlinkToDeath(deathRecipient, 0);
                MeizuPayApp.getAppContext().unbindService(serviceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.service = null;
        }
    }

    @Deprecated
    public void sendCheckSupport(int whichCard) {
        Map<String, Object> request = new HashMap<>();
        request.put("requestAction", "checkSupportResult");
        CarKeyConstants.ResultStatus status;
        // Answers the service's support question through the background path, with the result code
        // and text taken from the constants.
        if (CarKeyUtils.isSupportFeature(brandId, whichCard)) {
            status = CarKeyConstants.ResultStatus.SUCCESS;
        } else {
            status = CarKeyConstants.ResultStatus.CODE_NOT_SUPPORT;
        }
        request.put("resultCode", status.codeStr());
        request.put("resultMsg", status.getDesp());
        sendBackgroundRequest(request);
    }

    /***
     * 检测车厂app是否已在前台
     *
     * @return
     */

    public final boolean isVehicleOemAppOnForeground() {
        // Returns false only when the wallet is in front, its top activity is a CarKeyRootActivity
        // and that activity reports itself in the foreground. Every other case counts as the
        // maker's app being in front.
        if (MeizuPayApp.getInstance().isAppForeground()) {//app到前台
            Activity activity = MeizuPayApp.getInstance().getCurrentActivity();
            if (activity != null && activity instanceof CarKeyRootActivity) {
                return !((CarKeyRootActivity) activity).isForeground();
            }
            return true;
        }
        return true;
    }

    public final boolean isForegroundAction(String action) {
        // Null means no Intent is used. Note that CarKeyRequest turns a missing action into the
        // string "null", which also maps to false.
        if (action == null) {
            return false;
        }
        switch (action) {
            case "openApp":
            case "bindCarKey":
            case "switchCar":
            case "toLogin":
                return true;
            default:
                return false;
        }
    }

    /**
     * A plain Handler subclass bound to the work looper.
     */
    public static class ProxyHandler extends Handler {
        public ProxyHandler(Looper looper) {
            super(looper);
        }
    }

    /**
     * Callers set brandId after construction. That field and the action define equality, which
     * drives queue deduplication and draining.
     */
    public static class CarKeyRequest {
        public Map params;
        public int brandId;

        public CarKeyRequest(Map params) {
            this.params = params;
        }

        public String getRequestAction() {
            // String.valueOf turns a missing action into the text "null", while null params give
            // "".
            return params != null ? String.valueOf(params.get("requestAction")) : "";
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;

            CarKeyRequest that = (CarKeyRequest) obj;

            // Equality looks only at brand and requestAction, so the pending queue holds at most
            // one request per brand and action, and a later request with the same action but
            // different params is dropped while the service is unbound.
            return brandId == that.brandId && TextUtils.equals(getRequestAction(), that.getRequestAction());
        }

        @Override
        public String toString() {
            // The brand is left out, so log lines show only the params.
            return "CarKeyReq{" + "params='" + params + "'" + '}';
        }
    }

    public final void logInfo(String msg) {
        // The tag carries the brand in hex, for example brand 26 logs as "CarKeyServiceProxy#1a".
        Logger2.info("CarKeyServiceProxy#" + Integer.toHexString(brandId), msg);
    }

    public final void logError(String msg) {
        Logger2.error("CarKeyServiceProxy#" + Integer.toHexString(brandId), msg);
    }

    public final void retryForegroundRequest(Map request, Context finalCtx, Intent intent) {
        // Runs 800 ms after a foreground send on the main thread, and relaunches only when
        // isVehicleOemAppOnForeground says the maker's app is not in front.
        if (!isVehicleOemAppOnForeground()) {
            logInfo("sendForegroundRequestInternal is NOT VehicleOemAppOnForeground");
            launchVehicleOemApp(request, finalCtx, intent);
        } else {
            logInfo("sendForegroundRequestInternal is VehicleOemAppOnForeground");
        }
    }

    public final void launchVehicleOemApp(Map<String, Object> request, Context finalCtx, Intent intent) {
        if ("bindCarKey".equals(request.get("requestAction"))) {
            // Marks that the bind continues inside the maker's app, which the flag's getter
            // exposes.
            bindingInApp = true;
        }
        // Points the same Intent, with every request extra, at a fixed entrance activity. NEW_TASK
        // lets it start from a non-activity context.
        intent.setComponent(new ComponentName("com.lynkco.customer", "com.geely.lynkco.main.activity.LynkCoEntranceActivity"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityUtil.startActivity(finalCtx, intent);
    }
}

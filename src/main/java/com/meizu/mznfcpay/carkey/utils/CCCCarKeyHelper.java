/*
 * A static entry point to a lazily created DigitalKeyFramework client. Each query wraps one
 * asynchronous framework call in a TimedAsyncWait that its callback completes. Command calls pass
 * a DigitalKeyCallback straight through and turn its result into ResultCallback calls. Shared
 * static state holds the pairing listeners, cached sharing sessions and session event listeners,
 * in concurrent collections that reset and clearSession empty. Key card rows are kept in step
 * through CarKeyUtils and BaseCardItemStore. createCarKeyItem, addDigitalKey and updateFromDkf
 * query the framework and so block for up to WAIT_MILLIS each.
 */
package com.meizu.mznfcpay.carkey.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.carkey.CarOperateType;
import com.meizu.mznfcpay.carkey.model.CarKeyCtrlBean;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.model.DigitalKeyInfo;
import com.meizu.mznfcpay.common.AppConfig;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.common.ResultCallback;
import com.meizu.mznfcpay.common.util.TimedAsyncWait;
import com.meizu.mznfcpay.db.BaseCardItemStore;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.nfcpay.cardaid.CardAids;
import com.velnevio.digitalkey.DigitalKeyCallback;
import com.velnevio.digitalkey.DigitalKeyData;
import com.velnevio.digitalkey.DigitalKeyFramework;
import com.velnevio.digitalkey.DigitalKeySharingSession;
import com.velnevio.digitalkey.KeyConfigurationData;
import com.velnevio.digitalkey.SharingEventCallback;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import cartype.CarKeyTypeUtils;
import log.Logger2;

/**
 * The app's side of the CCC digital car keys: every call goes to the digital key framework (the
 * system's digital key service, through {@link DigitalKeyFramework}); the blocking forms wait for
 * its answer a limited time ({@link TimedAsyncWait}) and give a default when it does not come.
 * The keys themselves are card rows (type 53, the digital key applet's AID) kept in step here.
 */
public class CCCCarKeyHelper {
    private static final String TAG = "CCCCarKeyHelper";
    /**
     * SharedPreferences file that holds the pairing_done, key_created and ble_unlock flags.
     */
    private static final String PREFS = "ccc_car_key";
    /** How long a blocking call waits for the framework. */
    private static final long WAIT_MILLIS = 10_000L;

    /**
     * Created eagerly. mPairing and mSessionStopped are its only per-instance state; everything
     * else is static.
     */
    private static final CCCCarKeyHelper INSTANCE = new CCCCarKeyHelper();
    /**
     * Created on first use by framework() and dropped by reset, both under the class lock.
     */
    private static DigitalKeyFramework sFramework;
    /** Listeners of a key being created (the pairing screens). */
    private static final List<ResultCallback> sCreateKeyCallbacks = new CopyOnWriteArrayList<>();
    /** Sharing sessions the app knows, by session id. */
    private static final Map<String, DigitalKeySharingSession> sSessions = new ConcurrentHashMap<>();
    /** Sharing sessions whose events a screen listens to. */
    private static final Map<String, ResultCallback> sSessionListeners = new ConcurrentHashMap<>();
    /**
     * Volatile makes a write on one thread visible to reads on others. No locking is used for
     * these fields.
     */
    private static volatile int sAddKeyType;
    /**
     * -1 means no owner pairing session. startSession stores the type so that resumeSession can
     * start it again.
     */
    private static volatile int sSessionType = -1;
    private static volatile boolean sDebugRkeConnected;

    private volatile boolean mPairing;
    /**
     * Set by stopSession and cleared by startSession. resumeSession restarts only while it is set.
     */
    private volatile boolean mSessionStopped;

    public static CCCCarKeyHelper getInstance() {
        return INSTANCE;
    }

    private static synchronized DigitalKeyFramework framework() {
        // synchronized makes the lazy creation happen once, even when two threads call at the same
        // time.
        if (sFramework == null) {
            sFramework = new DigitalKeyFramework();
        }
        return sFramework;
    }

    /** Forgets the framework client, so the next call looks the service up again (tests). */
    public static synchronized void reset() {
        sFramework = null;
        sCreateKeyCallbacks.clear();
        sSessions.clear();
        sSessionListeners.clear();
        // sSessionType, sAddKeyType and the debug RKE flag are left as they are.
        INSTANCE.mPairing = false;
    }

    private static SharedPreferences prefs() {
        return MeizuPayApp.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // ------------------------------------------------------------------ pairing (owner key)

    public boolean isPairing() {
        return mPairing;
    }

    public void setPairingState(boolean pairing) {
        mPairing = pairing;
    }

    /** Starts an owner pairing session: 1 the phone's first try, 0 a retry after too many tries. */
    public static void startSession(int sessionType) {
        sSessionType = sessionType;
        INSTANCE.mSessionStopped = false;
        // Starting a session only starts the framework's BLE scan here.
        framework().startBleScan();
    }

    public void stopSession() {
        mSessionStopped = true;
        framework().exitOwnerPairing();
    }

    public void resumeSession() {
        // For example, startSession(1), then stopSession(), then resumeSession() starts session
        // type 1 again. After clearSession the type is -1 and nothing restarts.
        if (mSessionStopped && sSessionType >= 0) {
            startSession(sSessionType);
        }
    }

    /** Ends the owner pairing session and forgets its listeners. */
    public static void clearSession() {
        sSessionType = -1;
        sCreateKeyCallbacks.clear();
        framework().exitOwnerPairing();
    }

    /**
     * Pairs with the car that the pairing link names: the framework creates the key (the link's
     * key id and the car's name as the nonce); the callback hears of the card or of the failure.
     */
    public static void pair(String pairingUrl, String name, ResultCallback callback) {
        // The same callback object is added only once, so pairing twice from one screen does not
        // list it twice.
        if (callback != null && !sCreateKeyCallbacks.contains(callback)) {
            sCreateKeyCallbacks.add(callback);
        }
        // For an empty link, or one without a keyId query parameter, the whole link is used as the
        // key id. A link ending in ?keyId=abc gives abc.
        String keyId = pairingUrl;
        if (!TextUtils.isEmpty(pairingUrl)) {
            Uri uri = Uri.parse(pairingUrl);
            String id = uri.getQueryParameter("keyId");
            if (!TextUtils.isEmpty(id)) keyId = id;
        }
        framework().createDigitalKey(keyId, name, new CreateKeyCallback());
    }

    public static List<ResultCallback> getCreateKeyCallbackList() {
        // Returns the live list itself, not a copy.
        return sCreateKeyCallbacks;
    }

    public static void unregisterCallback(ResultCallback callback) {
        sCreateKeyCallbacks.remove(callback);
    }

    public static void setAddKeyType(int type) {
        sAddKeyType = type;
    }

    public static int getAddKeyType() {
        return sAddKeyType;
    }

    public static void setPairingDone(Context context, boolean done) {
        // apply writes the flag in the background without blocking. The context parameter is not
        // needed for it.
        prefs().edit().putBoolean("pairing_done", done).apply();
    }

    public static void setKeyCreated(Context context, boolean created) {
        prefs().edit().putBoolean("key_created", created).apply();
    }

    public static boolean isKeyCreated() {
        return prefs().getBoolean("key_created", false);
    }

    // ------------------------------------------------------------------ keys on the framework

    /** The ids of the keys the framework holds; null when it does not answer. */
    public static List<String> getDigitalKeyIds() {
        TimedAsyncWait<List<String>> wait = new TimedAsyncWait<>("getDkfKeyIds", WAIT_MILLIS);
        wait.execute(() -> framework().listDigitalKeyIds(new DkfKeyIdsCallback(wait)));
        // Without an answer in time the result is null, the same as when the framework has no keys
        // to report.
        return wait.await(null);
    }

    public static List<String> listKeyIds() {
        return getDigitalKeyIds();
    }

    public static List<String> getCardIds() {
        return getDigitalKeyIds();
    }

    public static List<String> getCarKeyList() {
        return getDigitalKeyIds();
    }

    /** The framework's data of one key; null when it has none (a key it no longer knows is dropped). */
    public static DigitalKeyData getDigitalKeyData(String digitalKeyId) {
        TimedAsyncWait<DigitalKeyData> wait = new TimedAsyncWait<>("getDkfKeyInfo", WAIT_MILLIS);
        wait.execute(() -> framework().getDigitalKey(digitalKeyId, new DkfKeyInfoCallback(wait, digitalKeyId)));
        return wait.await(null);
    }

    /** Deletes a key on the framework (terminates it); the callback hears onSuccess or onFailure. */
    public static void deleteDigitalKey(String digitalKeyId, ResultCallback callback) {
        framework().terminateDigitalKey(digitalKeyId, new DigitalKeyCallback<Object>() {
            @Override
            public void onResult(Object value) {
                Logger2.info(TAG, "terminateDigitalKey ok: " + digitalKeyId);
                if (callback != null) callback.onSuccess();
            }

            @Override
            public void onError(Throwable throwable) {
                // A null throwable is reported as a null message.
                Logger2.warn(TAG, "terminateDigitalKey failed: " + (throwable != null ? throwable.getMessage() : null));
                if (callback != null) callback.onFailure(throwable != null ? throwable.getMessage() : null);
            }
        });
    }

    public static void deleteCarKey(String digitalKeyId, ResultCallback callback) {
        deleteDigitalKey(digitalKeyId, callback);
    }

    /** Deletes the key and, once the framework has done it, its card row. */
    public static void removeCard(String cardId, ResultCallback callback) {
        deleteDigitalKey(cardId, new ResultCallback() {
            @Override
            public void onSuccess() {
                // The row is looked up only after the framework succeeded, so a failed terminate
                // keeps it. A key with no row still reports success.
                CarKeyItem item = findByCarKeyId(cardId);
                if (item != null) {
                    // Deleted by its virtual card ref id, which createCarKeyItem sets equal to the
                    // key id.
                    new BaseCardItemStore(MeizuPayApp.getInstance()).deleteCard(item.getVirtualCardRefId());
                    CarKeyStatusRefresher.refresh();
                }
                if (callback != null) callback.onSuccess();
            }

            @Override
            public void onFailure(String message) {
                if (callback != null) callback.onFailed(message);
            }
        });
    }

    /** A friend's key that the owner shared: its session is cancelled on the car's side. */
    public static void deleteFriendKey(String cn, String friendKeyId, ResultCallback callback) {
        framework().cancelRemoteSharingSession(cn, friendKeyId, new DigitalKeyCallback<Object>() {
            @Override
            public void onResult(Object value) {
                if (callback != null) callback.onSuccess();
            }

            @Override
            public void onError(Throwable throwable) {
                if (callback != null) callback.onFailure(throwable != null ? throwable.getMessage() : null);
            }
        });
    }

    /**
     * Stores a key the server knows but the phone has no card for (a sync): a card row built from
     * the server's key info, on the digital key applet.
     */
    public static void addDigitalKey(String digitalKeyId, DigitalKeyInfo info) {
        // Does nothing for an empty id or when a row with this key id already exists, so repeated
        // syncs add no duplicate.
        if (TextUtils.isEmpty(digitalKeyId) || findByCarKeyId(digitalKeyId) != null) return;
        int brandId = info == null ? 0 : info.getBrandId();
        // With no info the row gets brand 0 and no model, and counts as an owner key. Info that
        // marks a non-owner makes it a friend's key.
        CarKeyItem item = createCarKeyItem(info == null ? null : info.getVehicleOemId(), brandId,
                info == null ? null : info.getCarModel(), 1, info != null && !info.isOwner(), false,
                digitalKeyId, CarKeyTypeUtils.TYPE_3C, false);
        if (info != null) {
            item.setVin(info.getVin());
            item.setVehicleColor(info.getVehicleColor());
            // A non-empty nickname replaces the car model on the row.
            if (!TextUtils.isEmpty(info.getNickname())) item.setCarModel(info.getNickname());
            item.setFunctionArea(info.getFunctionArea());
        }
        DigitalKeyData data = getDigitalKeyData(digitalKeyId);
        // When the framework answers, its data is kept on the row as Gson JSON.
        if (data != null) item.setDigitalKeyData(new Gson().toJson(data));
        CarKeyUtils.saveCarKey(item);
    }

    /** Takes the framework's current data of the key into its card; false when it has none. */
    public static boolean updateFromDkf(CarKeyItem item) {
        // Returns false for a null item or an empty key id without asking the framework.
        if (item == null || TextUtils.isEmpty(item.getCarKeyId())) return false;
        DigitalKeyData data = getDigitalKeyData(item.getCarKeyId());
        if (data == null) return false;
        item.setDigitalKeyData(new Gson().toJson(data));
        CarKeyUtils.updateCarKeyItem(item);
        return true;
    }

    /** The key that a redeemed session gave (its accepted key id) becomes the card's key. */
    public static void updateFromSession(CarKeyItem item, String sessionId) {
        DigitalKeySharingSession session = getSharingSession(sessionId);
        if (item == null || session == null) return;
        // An empty accepted id keeps the card's current key id.
        if (!TextUtils.isEmpty(session.getAcceptedDigitalKeyId())) {
            item.setCarKeyId(session.getAcceptedDigitalKeyId());
        }
        item.setSessionId(sessionId);
        updateFromDkf(item);
        // Saved again so the session id is stored even when updateFromDkf found no data and saved
        // nothing.
        CarKeyUtils.updateCarKeyItem(item);
    }

    /**
     * A new key's card row, on the digital key applet, keyed by its key id; its cn is the car's
     * vehicle id where the framework gives one for the key, else the key id.
     */
    public static CarKeyItem createCarKeyItem(String vehicleOemId, int brandId, String carModel, int carKeyStatus,
                                              boolean friendKey, boolean current, String carKeyId, int carKeyType,
                                              boolean bleUnlock) {
        CarKeyItem item = new CarKeyItem(brandId);
        item.setCardAid(CardAids.DK_AID);
        item.setVirtualCardRefId(carKeyId);
        item.setCarKeyId(carKeyId);
        DigitalKeyData data = getDigitalKeyData(carKeyId);
        // Blocks on the framework. Key k1 whose data names vehicle v9 gets cn v9; with no data or
        // an empty vehicle id it gets cn k1.
        item.setCn(data != null && !TextUtils.isEmpty(data.getVehicleId()) ? data.getVehicleId() : carKeyId);
        item.setCarModel(carModel);
        item.setCarKeyStatus(carKeyStatus);
        item.setCarKeyType(carKeyType);
        item.setCurrSelectCarKey(current);
        item.setBlePassiveUnlockEnabled(bleUnlock);
        // A friend's key waits for the car's confirmation (card status 22), an owner's is open (1).
        item.setCardStatus(friendKey ? 22 : 1);
        return item;
    }

    public static CarKeyItem buildCarKeyItem(String vehicleOemId, int brandId, String carModel, int carKeyStatus,
                                             boolean friendKey, boolean current, String carKeyId, int carKeyType,
                                             boolean bleUnlock) {
        return createCarKeyItem(vehicleOemId, brandId, carModel, carKeyStatus, friendKey, current, carKeyId, carKeyType, bleUnlock);
    }

    /**
     * A new key's record: the card row of the key id, replacing an older row of the same car
     * (same vehicle id) and brand.
     */
    public static void updateCarKeyRecord(String carKeyId, String vehicleId, int brandId, CarKeyItem item,
                                          BaseCardItemStore store) {
        if (!TextUtils.isEmpty(vehicleId)) {
            // For example, a new key k2 for vehicle v1 deletes an existing row k1 of the same
            // brand and vehicle, but never its own row. An empty vehicleId deletes nothing.
            for (CarKeyItem old : CarKeyUtils.getCarKeyItems(brandId, false)) {
                if (!TextUtils.equals(old.getCarKeyId(), carKeyId) && TextUtils.equals(vehicleId, old.getVehicleId())) {
                    store.deleteCard(old.getVirtualCardRefId());
                }
            }
        }
        // The new row is saved after the older rows are gone.
        CarKeyUtils.saveCarKey(item);
    }

    /** Keeps the car's color (and its key's name) for the key with this cn. */
    public static void saveVehicleInfo(String cn, String vehicleColor) {
        updateVehicleColor(cn, vehicleColor);
    }

    public static void updateVehicleColor(String cn, String vehicleColor) {
        for (CarKeyItem item : CarKeyUtils.getCarKeyItems()) {
            // Every row with this cn is updated, not just the first one.
            if (TextUtils.equals(cn, item.getCn())) {
                item.setVehicleColor(vehicleColor);
                CarKeyUtils.updateCarKeyItem(item);
            }
        }
    }

    private static CarKeyItem findByCarKeyId(String carKeyId) {
        if (TextUtils.isEmpty(carKeyId)) return null;
        // A linear scan over all car key rows; the first match wins.
        for (CarKeyItem item : CarKeyUtils.getCarKeyItems()) {
            if (TextUtils.equals(carKeyId, item.getCarKeyId())) return item;
        }
        return null;
    }

    /** Tells the app's screens and widgets that the car keys changed. */
    public static void notifyCarKeyChanged(Context context, boolean changed) {
        // The refresh always runs. The broadcast, limited to this app by setPackage, goes out only
        // when changed is true.
        CarKeyStatusRefresher.refresh();
        if (changed) {
            context.sendBroadcast(new Intent("com.meizu.mznfcpay.action.CAR_KEY_CHANGED").setPackage(context.getPackageName()));
        }
    }

    /** The maker's account accepted the key: its authorisation is taken and the screens told. */
    public static void onOemAuthSuccess(CarKeyItem item) {
        notifyAuthSuccess(item);
    }

    public static void notifyAuthSuccess(CarKeyItem item) {
        if (item == null) return;
        CarKeyUtils.updateCarKeyItem(item);
    }

    /** The owner's maker app must be there for a key of a maker-app brand. */
    public boolean checkOwnerAppStatus(Context context, CarKeyItem item) {
        if (item == null) return false;
        // True only for a non-null item whose brand's app CarKeyUtils does not report as
        // unavailable for this key type.
        return !CarKeyUtils.checkAppUnavailable(context, item.getBrandId(), item.getCarKeyType());
    }

    /** Opens the framework's page where the key's outside authorisations are managed. */
    public void launchAuthManage(Context context, CarKeyItem item) {
        Intent intent = new Intent("com.meizu.mznfcpay.action.CCC_EXTERNAL_AUTH_MANAGE");
        intent.setPackage(context.getPackageName());
        if (item != null) intent.putExtra("vid", item.getVehicleId());
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // ------------------------------------------------------------------ Bluetooth, RKE, UWB

    public static boolean isUwbEnabled() {
        return AppConfig.isUwbEnabled();
    }

    public static boolean isBleUnlockEnabled() {
        return prefs().getBoolean("ble_unlock", false);
    }

    public static void setBleUnlockEnabled(Context context, boolean enabled) {
        prefs().edit().putBoolean("ble_unlock", enabled).apply();
    }

    public static boolean isDebugRkeConnected() {
        return sDebugRkeConnected;
    }

    public static void setDebugRkeConnected(boolean connected) {
        sDebugRkeConnected = connected;
    }

    /** Whether the key (its key id) has an RKE session with the car; false when none answers. */
    public static boolean isRkeConnected(String keyInfo) {
        if (TextUtils.isEmpty(keyInfo)) return false;
        TimedAsyncWait<Boolean> wait = new TimedAsyncWait<>("isRkeConnect", WAIT_MILLIS);
        wait.execute(() -> framework().rkeConnectionCheck(keyInfo, new RkeConnectCallback(wait)));
        // A timeout gives FALSE, and the null check also covers a callback that completes with
        // null.
        Boolean connected = wait.await(Boolean.FALSE);
        return connected != null && connected;
    }

    public static boolean isRkeAvailable(String keyInfo) {
        return isRkeConnected(keyInfo);
    }

    public static boolean isKeyConnected(String keyInfo) {
        return isRkeConnected(keyInfo);
    }

    /**
     * The status of one car function (100 locks, 200 windows, 500 trunk) over the RKE session:
     * success with 1002 (open) or 1003 (closed), a failure when the car does not answer.
     */
    public static Result getRkeStatus(String keyInfo, int operateId) {
        TimedAsyncWait<HashMap<Integer, Integer>> wait = new TimedAsyncWait<>("getAllFunctionStatus", WAIT_MILLIS);
        wait.execute(() -> framework().getAllFunctionStatus(keyInfo, new FunctionStatusCallback(wait)));
        HashMap<Integer, Integer> status = wait.await(null);
        // For example, operateId 100 with status {100=1002} succeeds with data 1002. A timeout, or
        // a map without key 100, gives the failure.
        Integer value = status == null ? null : status.get(operateId);
        if (value == null) {
            Result result = Result.newFailure();
            Result.setMessage(result, "no RKE status for function " + operateId);
            return result;
        }
        return Result.newSuccess().setData(value);
    }

    /**
     * Sends a car command (a button of the key) over RKE: lock/unlock, windows, trunk, find the
     * car; then reads the car's status again; the callback gets the key's new control bean or the
     * failure text.
     */
    public static void sendCarCommand(CarKeyCtrlBean bean, int operId, boolean byWidget, ResultCallback callback) {
        CarKeyItem item = bean.getCarKeyItem();
        // command[0] is the RKE function and command[1] the action for this button id.
        String[] command = rkeCommand(operId);
        TimedAsyncWait<Result> wait = new TimedAsyncWait<>("doCarControl", WAIT_MILLIS);
        ResultCallback outer = new RkeWidgetCallback(byWidget, item, callback);
        // The wait blocks, so it runs on a new thread. The callback is therefore called on that
        // thread, not on the caller's.
        new Thread(() -> {
            wait.execute(() -> framework().rkeRq(item.getCarKeyId(), command[0], command[1],
                    new CarControlCallback(command[0], command[1], wait)));
            // If the car gives no answer within WAIT_MILLIS, the result is a failure with the
            // message RKE_ACTION_TIME_OUT.
            Result result = wait.await(Result.newFailure().setMessage("RKE_ACTION_TIME_OUT"));
            outer.onResult(result);
        }, "sendCarCommand").start();
    }

    /** The RKE function and action of a button id. */
    private static String[] rkeCommand(int operId) {
        switch (operId) {
            case 100:
                return new String[]{DigitalKeyFramework.CENTRAL_LOCKING, DigitalKeyFramework.UNLOCK};
            case 101:
                return new String[]{DigitalKeyFramework.CENTRAL_LOCKING, DigitalKeyFramework.LOCK};
            case 500:
                return new String[]{DigitalKeyFramework.MANUAL_TRUNK_CONTROLS, DigitalKeyFramework.OPEN};
            case 900:
                return new String[]{DigitalKeyFramework.PANIC_ALARM, DigitalKeyFramework.TRIGGER_PANIC_ALARM};
            default:
                // Any other id takes its function from CarOperateType with the OPEN action; for
                // example, 200 becomes getCmdId(200) with OPEN.
                return new String[]{CarOperateType.OperateBean.getCmdId(operId), DigitalKeyFramework.OPEN};
        }
    }

    /** Reads the car's function status over RKE into the key's stored vehicle status. */
    public static void refreshKeyStatus(CarKeyItem item, ResultCallback callback) {
        new Thread(() -> {
            refreshCarStatus(item);
            // onComplete runs even when the refresh got no status.
            if (callback != null) callback.onComplete();
        }, "refreshKeyStatus").start();
    }

    public static void refreshCarStatus(CarKeyItem item) {
        if (item == null) return;
        TimedAsyncWait<HashMap<Integer, Integer>> wait = new TimedAsyncWait<>("getAllFunctionStatus", WAIT_MILLIS);
        wait.execute(() -> framework().getAllFunctionStatus(item.getCarKeyId(), new FunctionStatusCallback(wait)));
        HashMap<Integer, Integer> status = wait.await(null);
        // On timeout the stored vehicle status is left unchanged.
        if (status == null) return;
        // The whole function map is stored as JSON, so {100=1002} becomes {"100":1002}.
        item.setVehicleStatus(new Gson().toJson(status));
        CarKeyUtils.updateCarKeyItem(item);
    }

    // ------------------------------------------------------------------ sharing

    /** The session, asked of the framework (blocking); null when it does not know it. */
    public static DigitalKeySharingSession getShareSession(String sessionId) {
        if (TextUtils.isEmpty(sessionId)) return null;
        TimedAsyncWait<DigitalKeySharingSession> wait = new TimedAsyncWait<>("getShareSession", WAIT_MILLIS);
        wait.execute(() -> framework().getSharingSession(sessionId, new ShareSessionCallback(wait)));
        DigitalKeySharingSession session = wait.await(null);
        // Found sessions are cached, so getSharingSession answers later lookups without the
        // framework.
        if (session != null) sSessions.put(sessionId, session);
        return session;
    }

    public static DigitalKeySharingSession getSharingSession(String sessionId) {
        DigitalKeySharingSession known = sessionId == null ? null : sSessions.get(sessionId);
        // Checks the cache first; only a miss goes to the framework and blocks.
        return known != null ? known : getShareSession(sessionId);
    }

    public static DigitalKeySharingSession findSession(String sessionId) {
        return getSharingSession(sessionId);
    }

    /** The framework's sharing sessions of the car (its vehicle id, the key's cn). */
    public static HashMap<String, DigitalKeySharingSession> getSharingSessions(String vehicleId) {
        HashMap<String, DigitalKeySharingSession> sessions = new HashMap<>();
        // An empty vehicle id gives an empty map without calling the framework.
        if (TextUtils.isEmpty(vehicleId)) return sessions;
        TimedAsyncWait<HashMap<String, DigitalKeySharingSession>> wait = new TimedAsyncWait<>("getShareSessionIds", WAIT_MILLIS);
        wait.execute(() -> framework().listSharingSessionIds(new ShareSessionIdsCallback(vehicleId, sessions, wait)));
        // The callback fills the same map that serves as the fallback, so a timeout returns
        // whatever had been added by then.
        return wait.await(sessions);
    }

    /** Cancels a sharing session (type 1: the friend's side); the callback hears the outcome. */
    public static void cancelShareSession(String sessionId, int type, ResultCallback callback) {
        framework().cancelSharingSession(sessionId, type, new DigitalKeyCallback<Object>() {
            @Override
            public void onResult(Object value) {
                // Only a successful cancel drops the session from the cache.
                sSessions.remove(sessionId);
                if (callback != null) callback.onSuccess();
            }

            @Override
            public void onError(Throwable throwable) {
                if (callback != null) callback.onFailure(throwable != null ? throwable.getMessage() : null);
            }
        });
    }

    /** Forgets the session and stops listening to it. */
    public static void releaseSession(String sessionId) {
        if (TextUtils.isEmpty(sessionId)) return;
        sSessions.remove(sessionId);
        stopSessionListener(sessionId);
    }

    /**
     * Asks the framework to open a sharing session for the owner's key (default key configuration:
     * valid from now, no end); the callback's onResult gets the session, onFailure the error.
     */
    public static void requestSharing(String ownerKeyId, ResultCallback callback) {
        framework().requestDigitalKeySharing(ownerKeyId, new KeyConfigurationData(), ownerKeyId,
                new DigitalKeyCallback<DigitalKeySharingSession>() {
                    @Override
                    public void onResult(DigitalKeySharingSession session) {
                        if (session == null) {
                            // A null session is reported as the failure session==null instead of
                            // being passed on.
                            callback.onFailure("session==null");
                            return;
                        }
                        // Cached by its id, so getSharingSession and redeemWithSession find it
                        // without the framework.
                        sSessions.put(session.getSessionId(), session);
                        callback.onResult(session);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        callback.onFailure(throwable != null ? throwable.getMessage() : null);
                    }
                });
    }

    /** Redeems a friend's share link with its code; the callback gets the session or the failure. */
    public static void redeemByShareUrl(String shareUrl, String code, ResultCallback callback) {
        // URI.create throws IllegalArgumentException for a malformed link, and nothing catches it
        // here.
        framework().redeemSharingSession(URI.create(shareUrl), code, new RedeemSharingSessionCallback(callback));
    }

    /** Redeems a known session again (a new code after a wrong one). */
    public static void redeemWithSession(String sessionId, String code, ResultCallback callback) {
        DigitalKeySharingSession session = getSharingSession(sessionId);
        // The session's sharing URL is required. Without it the callback, if any, hears the
        // failure and nothing is sent.
        if (session == null || session.getSharingURL() == null) {
            if (callback != null) callback.onFailure("no session " + sessionId);
            return;
        }
        // A null callback is replaced by an empty ResultCallback, so the redeem callback always
        // has one to call.
        framework().redeemSharingSession(session.getSharingURL(), code,
                new RedeemSharingSessionCallback(callback != null ? callback : new ResultCallback() {
                }));
    }

    /** The friend entered the device PIN again for the session. */
    public static void notifyReentered(String sessionId, String event, String pin) {
        framework().reEnteredDevicePin(sessionId, pin, new ReEnterPinCodeCallback());
    }

    /** Listens to the session's status events; each status text goes to the callback's onResult. */
    public static void listenRedeemStatus(Context context, String sessionId, ResultCallback callback) {
        startSessionListener(sessionId, callback);
    }

    public static void startSessionListeners(Context context, Collection<String> sessionIds, ResultCallback callback) {
        if (sessionIds == null) return;
        for (String id : sessionIds) {
            startSessionListener(id, callback);
        }
    }

    private static void startSessionListener(String sessionId, ResultCallback callback) {
        if (TextUtils.isEmpty(sessionId)) return;
        // A later call for the same session replaces the map entry. Because onStatusChanged looks
        // the listener up on each event, events go to the current listener.
        sSessionListeners.put(sessionId, callback);
        framework().registerSharingEventCallback(sessionId, new SharingEventCallback() {
            @Override
            public void onStatusChanged(String status) {
                ResultCallback listener = sSessionListeners.get(sessionId);
                // After stopSessionListener has removed the entry, a late event finds no listener
                // and is dropped.
                if (listener != null) listener.onResult(status);
            }
        });
    }

    public static void stopSessionListeners(Collection<String> sessionIds) {
        if (sessionIds == null) return;
        // Iterates a copy, so the collection passed in may be one that stopSessionListener removes
        // entries from.
        for (String id : new ArrayList<>(sessionIds)) {
            stopSessionListener(id);
        }
    }

    public static void stopSessionListener(String sessionId) {
        // Unregisters with the framework only when a listener was stored here; an unknown id does
        // nothing.
        if (TextUtils.isEmpty(sessionId) || sSessionListeners.remove(sessionId) == null) return;
        framework().unregisterSharingEventCallback(sessionId);
    }

    /**
     * A friend's key that waits for the car (no session known here): its state is read from the
     * framework and the card updated once the key is there.
     */
    public static void watchUnActiveCard(Context context, BaseCardItem card) {
        if (!(card instanceof CarKeyItem)) return;
        CarKeyItem item = (CarKeyItem) card;
        new Thread(() -> {
            // updateFromDkf returns false when the framework has no data, and the card is then
            // left as it is.
            if (updateFromDkf(item)) {
                DigitalKeyData data = getDigitalKeyData(item.getCarKeyId());
                // A second framework read checks the friend verification. Only the text success,
                // in any letter case, opens the card with status 1.
                if (data != null && "success".equalsIgnoreCase(data.getFriendVerifiedStatus())) {
                    item.setCardStatus(1);
                    CarKeyUtils.updateCarKeyItem(item);
                }
            }
        }, "watchUnActiveCard").start();
    }
}

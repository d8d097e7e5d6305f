// Stand-in for the phone's digital key framework service (the system service "digitalkey" that
// com.velnevio.digitalkey.DigitalKeyFramework binds through ServiceManager), which is part of the
// maker's system image and cannot be had. A test registers it as that system service.
package com.velnevio.digitalkey;

import android.os.RemoteException;

import com.google.gson.Gson;
import com.velnevio.digitalkey.exception.NotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An in-process digital key framework: it keeps the digital keys it created (id, vehicle, owner
 * flag) and the sharing sessions, answers each request at once through its callback (a value or
 * an error), and tells registered sharing listeners of a session's status changes. The RKE link
 * to a car is up only for keys a test connects ({@link #connectRke}); its car functions are then
 * all closed (locked, windows up, trunk shut), and a command opens the function it names.
 */
public class DigitalKeyServiceStandIn extends IDigitalKeyFramework.Stub {
    public static final String SERVICE_NAME = "digitalkey";

    // State is kept in synchronized maps and no lock is held while a callback runs: a callback
    // may call the framework again (as the app's callbacks do).
    private final Map<String, Map<String, Object>> keys = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, JSONObject> sessions = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, ISharingEventCallback> sharingListeners = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, Map<String, Byte>> functions = Collections.synchronizedMap(new HashMap<>());
    private final AtomicInteger ids = new AtomicInteger();
    /** What the last createDigitalKey was asked (key id, nonce). */
    public volatile String lastCreateRequest;

    private static void ok(IDigitalKeyCallback callback, Object value) throws RemoteException {
        if (callback != null) callback.onResult(new Result<>(value));
    }

    private static void fail(IDigitalKeyCallback callback, Throwable error) throws RemoteException {
        if (callback != null) callback.onError(new Result<>(error));
    }

    private DigitalKeyData data(Map<String, Object> key) {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(key), DigitalKeyData.class);
    }

    /** Opens the RKE link of the key (the car is in Bluetooth range). */
    public void connectRke(String digitalKeyId) {
        Map<String, Byte> status = new LinkedHashMap<>();
        status.put("0001", (byte) 0);   // central locking: locked
        status.put("0140", (byte) 0);   // power windows: closed
        status.put("0110", (byte) 0);   // manual trunk: closed
        functions.put(digitalKeyId, status);
    }

    public boolean hasKey(String digitalKeyId) {
        return keys.containsKey(digitalKeyId);
    }

    /** A key the framework holds without the app having made it (a key added on another path). */
    public void addKey(String digitalKeyId, String vehicleId, boolean owner) {
        Map<String, Object> key = new LinkedHashMap<>();
        key.put("digitalKeyId", digitalKeyId);
        key.put("vehicleId", vehicleId);
        key.put("ownerDigitalKey", owner);
        keys.put(digitalKeyId, key);
    }

    /** A session a friend redeems, with its status, for the vehicle. */
    public void addSession(String sessionId, String vehicleId, String status, String acceptedKeyId) {
        try {
            JSONObject json = new JSONObject();
            json.put("SessionId", sessionId);
            json.put("VehicleId", vehicleId);
            json.put("SharingStatus", status);
            // a share link names the session's mailbox as its fourth path segment
            json.put("SharingURI", "https://share.example/dk/v1/share/" + sessionId);
            json.put("AcceptedDigitalKeyId", acceptedKeyId == null ? "" : acceptedKeyId);
            sessions.put(sessionId, json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void createDigitalKey(String digitalKeyId, String nonce, IDigitalKeyCallback callback) throws RemoteException {
        lastCreateRequest = digitalKeyId + "/" + nonce;
        String id = digitalKeyId == null || digitalKeyId.isEmpty() ? "dk-" + ids.incrementAndGet() : digitalKeyId;
        addKey(id, nonce, true);
        ok(callback, data(keys.get(id)));
    }

    @Override
    public void listDigitalKeyIds(IDigitalKeyCallback callback) throws RemoteException {
        List<String> ids;
        synchronized (keys) {
            ids = new ArrayList<>(keys.keySet());
        }
        ok(callback, ids);
    }

    @Override
    public void getDigitalKey(String digitalKeyId, IDigitalKeyCallback callback) throws RemoteException {
        Map<String, Object> key = keys.get(digitalKeyId);
        if (key == null) {
            fail(callback, new NotFoundException("no digital key " + digitalKeyId));
        } else {
            ok(callback, data(key));
        }
    }

    @Override
    public void terminateDigitalKey(String digitalKeyId, IDigitalKeyCallback callback) throws RemoteException {
        if (keys.remove(digitalKeyId) == null) {
            fail(callback, new NotFoundException("no digital key " + digitalKeyId));
        } else {
            functions.remove(digitalKeyId);
            ok(callback, null);
        }
    }

    @Override
    public void rkeConnectionCheck(String key, IDigitalKeyCallback callback) throws RemoteException {
        ok(callback, functions.containsKey(key));
    }

    @Override
    public void getAllFunctionStatus(String digitalKeyId, IDigitalKeyCallback callback) throws RemoteException {
        Map<String, Byte> status = functions.get(digitalKeyId);
        if (status == null) {
            fail(callback, new IllegalStateException(DigitalKeyFramework.RKE_ACTION_BLE_NOT_CONNECTED));
        } else {
            ok(callback, new HashMap<>(status));
        }
    }

    @Override
    public void rkeRq(String keyId, String functionId, String action, IDigitalKeyCallback callback) throws RemoteException {
        Map<String, Byte> status = functions.get(keyId);
        if (status == null) {
            fail(callback, new IllegalStateException(DigitalKeyFramework.RKE_ACTION_BLE_NOT_CONNECTED));
            return;
        }
        String fn = DigitalKeyFramework.CENTRAL_LOCKING.equals(functionId) ? "0001"
                : DigitalKeyFramework.MANUAL_TRUNK_CONTROLS.equals(functionId) ? "0110" : null;
        if (fn == null) {
            fail(callback, new IllegalStateException(DigitalKeyFramework.RKE_ACTION_INVALID_FUNCTION));
            return;
        }
        byte value = DigitalKeyFramework.LOCK.equals(action) || DigitalKeyFramework.CLOSE.equals(action) ? (byte) 0 : (byte) 1;
        status.put(fn, value);
        ok(callback, (int) value);
    }

    @Override
    public void getSharingSession(String sharingSessionId, IDigitalKeyCallback callback) throws RemoteException {
        JSONObject json = sessions.get(sharingSessionId);
        if (json == null) {
            fail(callback, new NotFoundException("no session " + sharingSessionId));
        } else {
            ok(callback, new DigitalKeySharingSession(json));
        }
    }

    @Override
    public void listSharingSessionIds(IDigitalKeyCallback callback) throws RemoteException {
        List<String> ids;
        synchronized (sessions) {
            ids = new ArrayList<>(sessions.keySet());
        }
        ok(callback, ids);
    }

    @Override
    public void cancelSharingSession(String sessionId, int keyType, IDigitalKeyCallback callback) throws RemoteException {
        JSONObject json = sessions.get(sessionId);
        if (json == null) {
            fail(callback, new NotFoundException("no session " + sessionId));
            return;
        }
        try {
            json.put("SharingStatus", DigitalKeySharingSession.STATUS_SHARING_SESSION_CANCELLED);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        ISharingEventCallback listener = sharingListeners.get(sessionId);
        if (listener != null) listener.onStatusChanged(DigitalKeySharingSession.STATUS_SHARING_SESSION_CANCELLED);
        ok(callback, null);
    }

    @Override
    public void cancelRemoteSharingSession(String digitalKeyId, String sharingSessionId, IDigitalKeyCallback callback) throws RemoteException {
        ok(callback, null);
    }

    @Override
    public void redeemSharingSession(String url, String payload, IDigitalKeyCallback callback) throws RemoteException {
        JSONObject found = null;
        synchronized (sessions) {
            for (JSONObject json : sessions.values()) {
                if (url != null && url.equals(json.optString("SharingURI"))) {
                    found = json;
                    break;
                }
            }
        }
        if (found != null) {
            ok(callback, new DigitalKeySharingSession(found));
            // the friend's phone imports the shared key: the session reports it to its listener
            String sessionId = found.optString("SessionId");
            String keyId = found.optString("AcceptedDigitalKeyId");
            if (keyId.isEmpty()) {
                keyId = "dk-friend-" + sessionId;
            }
            try {
                found.put("AcceptedDigitalKeyId", keyId);
                found.put("SharingStatus", DigitalKeySharingSession.STATUS_SHARING_SESSION_IMPORT);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            addKey(keyId, found.optString("VehicleId"), false);
            ISharingEventCallback listener = sharingListeners.get(sessionId);
            if (listener != null) listener.onStatusChanged(DigitalKeySharingSession.STATUS_SHARING_SESSION_IMPORT);
            return;
        }
        fail(callback, new NotFoundException("no session for " + url));
    }

    @Override
    public void registerSharingEventCallback(String sessionId, ISharingEventCallback callback) {
        sharingListeners.put(sessionId, callback);
    }

    @Override
    public void unregisterSharingEventCallback(String sessionId) {
        sharingListeners.remove(sessionId);
    }

    @Override
    public void requestDigitalKeySharing(String digitalKeyId, KeyConfigurationData config, String listenerType, IDigitalKeyCallback callback) throws RemoteException {
        // the owner's key opens a sharing session: a mailbox and a sharing link of its own
        Map<String, Object> key = keys.get(digitalKeyId);
        if (key == null) {
            fail(callback, new NotFoundException("no digital key " + digitalKeyId));
            return;
        }
        String sessionId = "share-" + ids.incrementAndGet();
        // the key the friend will hold is named when the session opens
        addSession(sessionId, String.valueOf(key.get("vehicleId")), DigitalKeySharingSession.STATUS_SHARING_SESSION_INIT,
                "dk-friend-" + sessionId);
        JSONObject json = sessions.get(sessionId);
        try {
            json.put("OwnerKeyId", digitalKeyId);
            json.put("MailboxId", "mailbox-" + sessionId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        ok(callback, new DigitalKeySharingSession(json));
    }

    @Override
    public void activateBluetoothLE(String digitalKeyId, IDigitalKeyCallback callback) throws RemoteException {
        ok(callback, null);
    }

    @Override
    public void checkBleTransactionStatus(String digitalKeyId, IDigitalKeyCallback callback) throws RemoteException {
        ok(callback, Boolean.FALSE);
    }

    @Override
    public void confirmDigitalKeySharing(String digitalKeyId, IDigitalKeyCallback callback) throws RemoteException {
        ok(callback, null);
    }

    @Override
    public void getSignature(String digitalKeyId, byte[] digest, IDigitalKeyCallback callback) throws RemoteException {
        fail(callback, new UnsupportedOperationException("no signing key"));
    }

    @Override
    public void getVehicleProprietaryData(String bleAddress, IDigitalKeyCallback callback) throws RemoteException {
        ok(callback, null);
    }

    @Override
    public void performUserAuthentication(String digitalKeyId, IDigitalKeyCallback callback) throws RemoteException {
        ok(callback, Boolean.TRUE);
    }

    @Override
    public void reEnteredDevicePin(String digitalKeyId, String pin, IDigitalKeyCallback callback) throws RemoteException {
        ok(callback, null);
    }

    @Override
    public void setUserAuthenticationPolicy(String digitalKeyId, String certificate, IDigitalKeyCallback callback) throws RemoteException {
        ok(callback, null);
    }

    @Override
    public void startBleScan() {
    }

    @Override
    public void registerDigitalKeyEventCallback(String keyType, IDigitalKeyEventCallback callback) {
    }

    @Override
    public void unregisterDigitalKeyEventCallback(String callerPackage) {
    }

    @Override
    public void launchDkManagePage(String channelType, IDigitalKeyCallback callback) throws RemoteException {
        ok(callback, null);
    }

    @Override
    public void launchDkSharePage(String channelType, IDigitalKeyCallback callback) throws RemoteException {
        ok(callback, null);
    }

    @Override
    public void launchDkFunctionPage(String channelType, IDigitalKeyCallback callback) throws RemoteException {
        ok(callback, null);
    }

    @Override
    public void queryDeviceCapability(IDigitalKeyCallback callback) throws RemoteException {
        ok(callback, DigitalKeyFramework.DK_CCC_NFC_SUPPORT);
    }

    @Override
    public void exitOwnerPairing() {
    }

    @Override
    public void rkeRqGetStatus(String keyId, String requestId, IDigitalKeyCallback callback) throws RemoteException {
        ok(callback, null);
    }

    @Override
    public void rkeRqStopEnduring(String keyId, String functionId, String action, IDigitalKeyCallback callback) throws RemoteException {
        ok(callback, null);
    }

    @Override
    public void rkeRqSubscribe(String signature, String key, String timeout, IDigitalKeyCallback callback) throws RemoteException {
        ok(callback, null);
    }
}

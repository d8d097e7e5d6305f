package com.ralvelor.uwb.oemService;

import android.content.Context;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.os.RemoteException;
import android.util.Log;
import android.uwb.RangingReport;
import android.uwb.UwbManager;

import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Bridges the platform UwbManager OEM extension and vendor UCI callbacks to one client vendor
 * callback plus per-session callbacks keyed by session id, and clears that state when the client's
 * binder dies.
 */
public class NxpUwbOemService extends INxpUwbOemService.Stub implements IBinder.DeathRecipient {
    private static final String TAG = " NxpUwbOemService";
    /**
     * Static, so every instance shares the manager set by the most recently constructed one; if
     * the context is null it stays unset and later calls fail.
     */
    private static UwbManager mUwbManager;
    private static INxpUwbVendorCallback mNxpUwbVendorCallback;
    /**
     * Concurrent map, because entries are read on the callback executors while binder calls add
     * and remove them.
     */
    private ConcurrentHashMap<Integer, INxpUwbOemSessionCallback> mNxpUwbOemCbSessionMap =
            new ConcurrentHashMap<Integer, INxpUwbOemSessionCallback>();

    public NxpUwbOemService(Context context) {
        if (context == null) {
            Log.e(TAG, "NxpUwbOemService context is NULL");
            return;
        }
        mUwbManager = context.getSystemService(UwbManager.class);
    }
    /**
     * Method used to notify NxpUwbOemService.
     */
    @Override
    public void binderDied() {
        // Drops all session callbacks before dropping the vendor callback, so no notification is
        // routed to a dead client.
        Log.i(TAG, "binderDied : clearup things");
        mNxpUwbOemCbSessionMap.clear();
        unlinkVendorCallback();
        mNxpUwbVendorCallback = null;
    }

    private void unlinkVendorCallback() {
        if (mNxpUwbVendorCallback == null) {
            return;
        }
        try {
            // Throws NoSuchElementException if the death link was never made, for example when
            // linkToDeath failed during registration.
            mNxpUwbVendorCallback.asBinder().unlinkToDeath(this, 0);
        } catch (NoSuchElementException e) {
            Log.e(TAG, "unlinkToDeath failed");
        }
    }

    /**
     * Method used to find whether UWB is enabled or not.
     */
    @Override
    public boolean isUwbEnabled(){
         // Throws if the constructor got a null context, since the manager is never assigned then.
         return mUwbManager.isUwbEnabled();
    }

    /**
     * Method used to register the client callbacks.
     * @param callback
     */
    @Override
    public void registerCallback(INxpUwbVendorCallback callback) {
        if (callback == null) {
            Log.e(TAG, "registerCallback callback is NULL");
            return;
        }
        // Each registration creates a new single-thread executor, so each callback type is
        // delivered in order on its own thread.
        mUwbManager.registerUwbOemExtensionCallback(
                Executors.newSingleThreadExecutor(), mUwbOemExtensionCallback);
        mUwbManager.registerUwbVendorUciCallback(
                Executors.newSingleThreadExecutor(), mUwbVendorUciCallback);
        // Only one client callback is held, so registering again replaces the previous client.
        unlinkVendorCallback();
        mNxpUwbVendorCallback = callback;
         try {
             // If linking fails, binderDied is never called for this client and its state remains
             // until unregisterCallback.
             mNxpUwbVendorCallback.asBinder().linkToDeath(this,0);
        } catch (RemoteException e) {
             Log.e(TAG, "cannot call linkToDeath");
        }
    }

    /**
     * Method used to register the client session specific callbacks.
     * @param callback
     * @param sessionId
     */
    @Override
    public void registerSessionCallback(int sessionId, INxpUwbOemSessionCallback callback) {
        if (callback == null) {
            Log.e(TAG, "registerSessionCallback callback is NULL");
            return;
        }
        // The first callback registered for a session id is kept, and later ones are ignored until
        // that id is unregistered.
        if (!mNxpUwbOemCbSessionMap.containsKey(sessionId)) {
            mNxpUwbOemCbSessionMap.put(sessionId, callback);
        }
    }

    /**
     * Method used to send the GID, OID and payload to the device.
     * @param gid
     * @param oid
     * @param payload
     */
    @Override
    public void sendVendorUciMessage(int gid, int oid, byte[] payload) {
        mUwbManager.sendVendorUciMessage(gid, oid, payload);
    }

    /**
     * Method used to un-register the client callbacks.
     */
    @Override
    public void unregisterCallback() {
        //remove all the session map
        mNxpUwbOemCbSessionMap.clear();
        // The death recipient is unlinked, so binderDied does not run later for the former client.
        mUwbManager.unregisterUwbOemExtensionCallback(mUwbOemExtensionCallback);
        mUwbManager.unregisterUwbVendorUciCallback(mUwbVendorUciCallback);
        unlinkVendorCallback();
        mNxpUwbVendorCallback = null;
    }

    /**
     * Method used to un-register the client session specific callbacks.
     * @param sessionId
     */
    @Override
    public void unregisterSessionCallback(int sessionId) {
        mNxpUwbOemCbSessionMap.remove(sessionId);
    }

    private UwbManager.UwbOemExtensionCallback mUwbOemExtensionCallback =
            new UwbManager.UwbOemExtensionCallback() {
        /**
        * notification of device status changes.
        * @param deviceState bundle holding the device state.
        */
        @Override
        public void onDeviceStatusNotificationReceived(PersistableBundle deviceState) {
            int status;
            // States 0 and -1 are treated as a reset: every session callback is dropped and the
            // state is forwarded to the client; all other states are neither forwarded nor acted
            // on.
            status = deviceState.getInt("device_state");
            if (status == 0 || -1 == status) {
                mNxpUwbOemCbSessionMap.clear();
                if (mNxpUwbVendorCallback != null) {
                    try {
                        mNxpUwbVendorCallback.onDeviceStatusNotificationReceived(deviceState);
                    } catch (RemoteException e) {
                        Log.e(TAG, "Failed to send onVendorUciNotification", e);
                    }
                }
            }
        }

        /**
        * notification of session status changes.
        * @param deviceState.
        */
        @Override
        public void onSessionStatusNotificationReceived(PersistableBundle deviceState) {
            // The session id arrives as a long and is narrowed to int to match the map key; if no
            // callback is registered for it, the resulting NullPointerException is caught and
            // logged.
            int sessionId = (int) deviceState
                    .getLong("session_id");
            try {
                mNxpUwbOemCbSessionMap.get(sessionId)
                        .onSessionStatusNotificationReceived(deviceState);
            } catch (RemoteException|NullPointerException e) {
                Log.e(TAG, "Failed to send onSessionStatusNotificationReceived  notification", e);
            }
        }

        /**
        * To configure for ranging session.
        * @param deviceState.
        */
        @Override
        public int onSessionConfigurationComplete(PersistableBundle deviceState) {
            // Always reports 0 and does no configuration of its own.
            return 0;
        }

        /**
        * Check device can be ranged.
        * @param deviceState.
        */
        @Override
        public boolean onCheckPointedTarget(PersistableBundle deviceState) {
            // Always accepts the target.
            return true;
        }

        /**
        * onRangingReportReceived.
        * @param rangingReportData of report and vendor informations.
        */
        @Override
        public RangingReport onRangingReportReceived(RangingReport rangingReportData) {
            // Session id comes from the report metadata; the report goes only to that session's
            // callback.
            int sessionId = (int) rangingReportData.getRangingReportMetadata()
                    .getLong("session_id");
            try {
                mNxpUwbOemCbSessionMap.get(sessionId).onRangingReportReceived(rangingReportData);
            }catch (RemoteException|NullPointerException e) {
                Log.e(TAG, "Failed to send onRangingReportReceived  notification", e);
            }
            // Returns null instead of a modified report.
            return null;
        }
    };

    private UwbManager.UwbVendorUciCallback mUwbVendorUciCallback =
            new UwbManager.UwbVendorUciCallback() {
        /**
        * Callback invoked when the vendor response UCI response arrive.
        * @param gid
        * @param oid
        * @param vendorData.
        */
        @Override
        public void onVendorUciResponse(int gid, int oid, byte[] vendorData) {
            // Responses arriving after unregisterCallback or binder death are dropped silently.
            if (mNxpUwbVendorCallback != null) {
                try {
                    mNxpUwbVendorCallback.onVendorUciResponse(gid, oid, vendorData);
                } catch (RemoteException e) {
                    Log.e(TAG, "Failed to send onVendorUciResponse", e);
                }
            }
        }

        /**
        * Callback invoked when the vendor notification UCI response arrive.
        * @param gid
        * @param oid
        * @param vendorData.
        */
        @Override
        public void onVendorUciNotification(int gid, int oid, byte[] vendorData) {
            if (mNxpUwbVendorCallback != null) {
                try {
                    mNxpUwbVendorCallback.onVendorUciNotification(gid, oid, vendorData);
                } catch (RemoteException e) {
                    Log.e(TAG, "Failed to send onVendorUciNotification", e);
                }
            }
        }
    };
}

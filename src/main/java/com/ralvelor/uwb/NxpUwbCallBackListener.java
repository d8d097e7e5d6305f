package com.ralvelor.uwb;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 *@hide
 *<p>
 * This class provides NxpUwbCallBackListener and their callbacks.
 */
public class NxpUwbCallBackListener {

    /**
     * Tag used for this listener's log messages.
     */
    private static final String TAG = "NxpSessionCallBackListener";
    private NxpUwbNotificationHandler mNxpUwbNotificationHandler;
    private boolean mIsRegistered = false;
    /**
     * Records the callbacks passed on to the handler; access is guarded by this object's monitor.
     */
    private final Map<NxpUwbDeviceResultCallBack.DeviceResultCallBack, Executor>
                                                       mDeviceResultCallbackMap = new HashMap<>();

    public NxpUwbCallBackListener(NxpUwbNotificationHandler  nxpUwbNotificationHandler){
        // With a null handler the field stays null, and a later register call would throw.
        if(nxpUwbNotificationHandler == null ){
            Log.e(TAG,"NxpUwbCallBackListener: nxpUwbNotificationHandler is null");
            return;
        }
        mNxpUwbNotificationHandler = nxpUwbNotificationHandler;
    }

     /**
     * Registers the device result callback for the application.
     *
     * @param executor executor of the callback; must not be null
     * @param callback device result callback; must not be null
     *
     */
    public void registerDeviceResultCallback
                                          (Executor executor,
                                          NxpUwbDeviceResultCallBack.DeviceResultCallBack callback) {

        if((executor == null) || (callback == null)){
            Log.e(TAG,"registerDeviceResultCallback: executor or callback is null");
            return;
        }
        // The check, the map update and the flag must change together, so they are done under one
        // lock.
        synchronized (this) {
            // Registering the same callback twice does nothing.
            if (mDeviceResultCallbackMap.containsKey(callback)) {
                return;
            }

            // Only one callback is forwarded at a time; any other callback is logged and not
            // stored.
            if(!mIsRegistered){
                mDeviceResultCallbackMap.put(callback, executor);
                mNxpUwbNotificationHandler.registerDeviceResultCallback(executor, callback);
                mIsRegistered = true;
            } else {
                Log.i(TAG,"Application already registered for device callback");
            }
        }
    }

     /**
     * Unregisters the device result callback for the application.
     *
     * @param callback device result callback; must not be null
     *
     */
    public void unregisterDeviceResultCallback(NxpUwbDeviceResultCallBack.DeviceResultCallBack callback) {
        if(callback == null) {
            Log.e(TAG,"unregisterDeviceResultCallback: callback is null");
            return;
        }
        synchronized (this) {
            // Callbacks that were never stored, including rejected ones, are ignored here.
            if (!mDeviceResultCallbackMap.containsKey(callback))
                return;

            if(mIsRegistered){
                 mDeviceResultCallbackMap.remove(callback);
                 mNxpUwbNotificationHandler.unregisterDeviceResultCallback(callback);
                 // Clearing the flag lets a different callback register afterwards.
                 mIsRegistered = false;
            }
       }
    }
}

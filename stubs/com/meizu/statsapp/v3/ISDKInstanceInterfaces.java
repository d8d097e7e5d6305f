/*
 * Stand-in for the maker's usage-stats SDK binder interface com.meizu.statsapp.v3.ISDKInstanceInterfaces
 * (an AIDL interface, not served by any registry): the calls another process of the app makes on the
 * shared stats SDK instance. Its Stub is a local Binder: callers in the same process reach it through
 * queryLocalInterface.
 */
package com.meizu.statsapp.v3;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

public interface ISDKInstanceInterfaces extends IInterface {
    String DESCRIPTOR = "com.meizu.statsapp.v3.ISDKInstanceInterfaces";

    void onEvent(String category, String name, Map attributes) throws RemoteException;

    void onEventRealtime(String category, String name, Map attributes) throws RemoteException;

    void onEventNeartime(String category, String name, Map attributes) throws RemoteException;

    void onEventLib(String category, String name, Map attributes, String libName) throws RemoteException;

    void onEventRealtimeLib(String category, String name, Map attributes, String libName) throws RemoteException;

    void onLog(String name, Map attributes) throws RemoteException;

    void onLogRealtime(String name, Map attributes) throws RemoteException;

    void onBackgroundUse(long startTime, long endTime, long duration) throws RemoteException;

    void onPageStart(String pageKey) throws RemoteException;

    void onPageStop(String pageKey) throws RemoteException;

    void setSource(String source) throws RemoteException;

    String getSource() throws RemoteException;

    void setAttributes(Map attributes) throws RemoteException;

    String getSessionId() throws RemoteException;

    String getUMID() throws RemoteException;

    String getFlymeUID() throws RemoteException;

    void onForeground() throws RemoteException;

    void onBackground() throws RemoteException;

    String getSdkVersion() throws RemoteException;

    void checkPluginUpdate() throws RemoteException;

    void setActive(boolean flag) throws RemoteException;

    void setDebug(boolean flag) throws RemoteException;

    boolean isActive() throws RemoteException;

    boolean isDebug() throws RemoteException;

    void setBulkLimit(int size) throws RemoteException;

    abstract class Stub extends Binder implements ISDKInstanceInterfaces {

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISDKInstanceInterfaces asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ISDKInstanceInterfaces ? (ISDKInstanceInterfaces) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

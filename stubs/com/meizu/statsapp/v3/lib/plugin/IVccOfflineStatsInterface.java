/*
 * Stand-in for the usage-stats app's offline AIDL interface com.meizu.statsapp.v3.lib.plugin.IVccOfflineStatsInterface
 * (the maker's SDK, not served by any registry; the .aidl is not in the tree): the calls a package makes on the
 * offline stats service. Stub is the service side, a local Binder (no transaction codes are known, so it is
 * reached in-process only).
 */
package com.meizu.statsapp.v3.lib.plugin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.meizu.statsapp.v3.lib.plugin.emitter.EmitterConfig;
import com.meizu.statsapp.v3.lib.plugin.net.NetResponse;
import com.meizu.statsapp.v3.lib.plugin.payload.TrackerPayload;

import java.util.List;
import java.util.Map;

public interface IVccOfflineStatsInterface extends IInterface {
    void emitterInit(String packageName, EmitterConfig config) throws RemoteException;

    void emitterAddEvent(String packageName, long timestamp, TrackerPayload trackerPayload) throws RemoteException;

    void emitterAddEventRealtime(String packageName, long timestamp, TrackerPayload trackerPayload) throws RemoteException;

    void emitterBulkAddEvents(String packageName, List ids, List events) throws RemoteException;

    void emitterFlush(String packageName) throws RemoteException;

    void emitterUpdateConfig(String packageName, EmitterConfig config) throws RemoteException;

    String emitterGetUmid(String packageName) throws RemoteException;

    void emitterUpdateEventSource(String packageName, String eventFrom) throws RemoteException;

    NetResponse netRequest(String url, Map headers, String content) throws RemoteException;

    void setCallback(String packageName, IVccOfflineStatsCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IVccOfflineStatsInterface {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

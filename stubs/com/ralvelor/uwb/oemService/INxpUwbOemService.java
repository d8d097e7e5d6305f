// Stand-in for the NXP UWB vendor service's AIDL interface com.ralvelor.uwb.oemService.INxpUwbOemService
// (its .aidl is not in the first commit; the methods are the ones the UWB code calls). Stub is
// an in-process Binder: asInterface hands back the local object, so the service and its clients
// meet in one process (a test registers the service under "VendorUwbOemService").
package com.ralvelor.uwb.oemService;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.PersistableBundle;
import android.os.RemoteException;
import android.uwb.RangingReport;

public interface INxpUwbOemService extends IInterface {
    boolean isUwbEnabled() throws RemoteException;

    void registerCallback(INxpUwbVendorCallback callback) throws RemoteException;

    void unregisterCallback() throws RemoteException;

    void registerSessionCallback(int sessionId, INxpUwbOemSessionCallback callback) throws RemoteException;

    void unregisterSessionCallback(int sessionId) throws RemoteException;

    void sendVendorUciMessage(int gid, int oid, byte[] payload) throws RemoteException;

    abstract class Stub extends Binder implements INxpUwbOemService {
        private static final String DESCRIPTOR = "com.ralvelor.uwb.oemService.INxpUwbOemService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static INxpUwbOemService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // A remote binder gives null here; AIDL-generated code wraps it in a proxy instead.
            return local instanceof INxpUwbOemService ? (INxpUwbOemService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

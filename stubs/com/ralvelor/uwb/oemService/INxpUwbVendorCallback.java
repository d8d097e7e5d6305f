// Stand-in for the NXP UWB vendor service's AIDL interface com.ralvelor.uwb.oemService.INxpUwbVendorCallback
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

public interface INxpUwbVendorCallback extends IInterface {
    void onDeviceStatusNotificationReceived(PersistableBundle bundle) throws RemoteException;

    void onVendorUciNotification(int gid, int oid, byte[] data) throws RemoteException;

    void onVendorUciResponse(int gid, int oid, byte[] data) throws RemoteException;

    abstract class Stub extends Binder implements INxpUwbVendorCallback {
        private static final String DESCRIPTOR = "com.ralvelor.uwb.oemService.INxpUwbVendorCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static INxpUwbVendorCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // A remote binder gives null here; AIDL-generated code wraps it in a proxy instead.
            return local instanceof INxpUwbVendorCallback ? (INxpUwbVendorCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

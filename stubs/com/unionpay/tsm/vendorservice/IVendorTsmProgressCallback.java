// Stand-in for the card network's vendor-service progress callback (AIDL
// com.unionpay.tsm.vendorservice.IVendorTsmProgressCallback of the UnionPay TSM app, not served by
// any registry): progress of a long TSM request. asInterface returns the callback object behind a
// binder of the same process.
package com.unionpay.tsm.vendorservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IVendorTsmProgressCallback extends IInterface {
    String DESCRIPTOR = "com.unionpay.tsm.vendorservice.IVendorTsmProgressCallback";

    void onProgress(int progress) throws RemoteException;

    abstract class Stub extends Binder implements IVendorTsmProgressCallback {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVendorTsmProgressCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IVendorTsmProgressCallback ? (IVendorTsmProgressCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

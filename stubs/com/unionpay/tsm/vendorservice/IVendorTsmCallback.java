// Stand-in for the card network's vendor-service callback interface (AIDL
// com.unionpay.tsm.vendorservice.IVendorTsmCallback of the UnionPay TSM app, not served by any
// registry): the wallet answers a TSM request through it with a result bundle or an error code and
// message. asInterface returns the callback object behind a binder of the same process.
package com.unionpay.tsm.vendorservice;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IVendorTsmCallback extends IInterface {
    String DESCRIPTOR = "com.unionpay.tsm.vendorservice.IVendorTsmCallback";

    void onResult(Bundle result) throws RemoteException;

    void onError(String errorCode, String errorDesc) throws RemoteException;

    abstract class Stub extends Binder implements IVendorTsmCallback {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVendorTsmCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IVendorTsmCallback ? (IVendorTsmCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

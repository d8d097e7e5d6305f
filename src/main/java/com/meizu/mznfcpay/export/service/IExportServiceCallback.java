/*
 * Delivers one result Bundle across a Binder. A holder of a remote callback goes through Proxy,
 * which writes the interface token, a 1/0 presence flag and the bundle, then waits for the reply.
 * The Stub side checks the token, rebuilds the bundle (or null) and calls its own onResult.
 * asInterface uses the object directly when the binder is in the same process, and otherwise wraps
 * it in a Proxy. Both sides must agree on DESCRIPTOR and the transaction code.
 */
package com.meizu.mznfcpay.export.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The callback a calling app hands to the wallet's export services with a request (the AIDL
 * interface com.meizu.mznfcpay.export.service.IExportServiceCallback, written out as the AIDL tool
 * would): the wallet answers a request that finishes later (a password check, the factory-reset
 * card wipe, a car-key operation) with the result bundle.
 */
public interface IExportServiceCallback extends IInterface {

    void onResult(Bundle result) throws RemoteException;

    abstract class Stub extends Binder implements IExportServiceCallback {
        static final String DESCRIPTOR = "com.meizu.mznfcpay.export.service.IExportServiceCallback";
        /**
         * This is the only call code; a peer that uses another number for onResult reaches the
         * super.onTransact fallback instead.
         */
        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            // Registering this object lets queryLocalInterface find it in-process, so asInterface
            // returns it without a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IExportServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A non-null hit means the binder lives in this process, and calls then go straight to
            // the Java object.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IExportServiceCallback) {
                return (IExportServiceCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onResult: {
                    // enforceInterface throws SecurityException when the parcel's token differs
                    // from DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    // The int flag mirrors the proxy: 0 means a null result, any other value means
                    // a bundle follows.
                    Bundle _arg0 = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    this.onResult(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IExportServiceCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onResult(Bundle result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The flag lets null cross the Binder; the Stub reads it back as null.
                    if (result != null) {
                        _data.writeInt(1);
                        result.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 make the call synchronous: the caller blocks until the other side's
                    // onResult returns.
                    mRemote.transact(TRANSACTION_onResult, _data, _reply, 0);
                    // readException rethrows an exception that the other side reported in the
                    // reply.
                    _reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}

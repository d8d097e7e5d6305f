/*
 * Binder interface for a single oneway call that carries a result string. Stub is the receiving
 * side that a callback implementation extends. asInterface turns a received binder into a usable
 * callback. Proxy writes the interface token and the string into a Parcel, which Stub.onTransact
 * checks and reads on the other side.
 */
package com.meizu.mznfcpay.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The callback a car key service (the wallet's export service, or a car maker's app's service)
 * answers through: each answer is one JSON text. AIDL form: oneway onCallback(String result).
 */
public interface ICarKeyServiceCallback extends IInterface {
    String DESCRIPTOR = "com.meizu.mznfcpay.service.ICarKeyServiceCallback";

    void onCallback(String result) throws RemoteException;

    abstract class Stub extends Binder implements ICarKeyServiceCallback {
        static final int TRANSACTION_onCallback = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * In the same process, queryLocalInterface returns the Stub itself, so calls skip
         * parcelling. A binder from another process gets a Proxy, and a null binder gives null.
         */
        public static ICarKeyServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ICarKeyServiceCallback) {
                return (ICarKeyServiceCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION asks which interface this binder implements, so it is answered
            // with the descriptor.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_onCallback) {
                // Throws SecurityException when the token Proxy wrote does not match DESCRIPTOR,
                // so a parcel meant for another interface is rejected before its string is read.
                data.enforceInterface(DESCRIPTOR);
                onCallback(data.readString());
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ICarKeyServiceCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onCallback(String result) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(result);
                    // FLAG_ONEWAY makes transact return without waiting for the receiver, so no
                    // reply parcel is passed and nothing comes back.
                    remote.transact(TRANSACTION_onCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycled in finally so the pooled Parcel goes back to the pool even when
                    // transact throws.
                    data.recycle();
                }
            }
        }
    }
}

/*
 * Binder interface with the same shape as the export service, but it takes a Map instead of a
 * Bundle. A caller sends a Map request, receives a String, and can register an
 * ICarKeyServiceCallback. Proxy writes the interface token, then either the map via
 * Parcel.writeMap as transaction 1 or the callback binder as transaction 2. Stub.onTransact checks
 * the token, reads the same fields in the same order, and writes an exception header before any
 * result. Stub.asInterface picks the local object when the binder is in this process, and a Proxy
 * otherwise.
 */
package com.meizu.mznfcpay.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface ICarKeyService extends IInterface {
    /**
     * Proxy writes this as the token and Stub enforces it, so both processes must agree on it
     * exactly.
     */
    public static final String DESCRIPTOR = "com.meizu.mznfcpay.service.ICarKeyService";

    String request(Map map) throws RemoteException;

    void setCallback(ICarKeyServiceCallback iCarKeyServiceCallback) throws RemoteException;

    public static abstract class Stub extends Binder implements ICarKeyService {
        /**
         * These codes match the literals in Proxy and onTransact. Both sides must change together.
         */
        static final int TRANSACTION_request = 1;
        static final int TRANSACTION_setCallback = 2;

        public Stub() {
            attachInterface(this, ICarKeyService.DESCRIPTOR);
        }

        /**
         * Null gives null, a same-process binder gives the local object without parceling, and
         * anything else is wrapped in a Proxy.
         */
        public static ICarKeyService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(ICarKeyService.DESCRIPTOR);
            if (iin != null && (iin instanceof ICarKeyService)) {
                return (ICarKeyService) iin;
            }
            return new Proxy(obj);
        }

        public static class Proxy implements ICarKeyService {
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return ICarKeyService.DESCRIPTOR;
            }

            @Override // com.meizu.mznfcpay.service.ICarKeyService
            public String request(Map params) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ICarKeyService.DESCRIPTOR);
                    // The map goes straight into the parcel with no separate presence flag. Its
                    // values must be types that writeMap can write, or the call fails here.
                    _data.writeMap(params);
                    // Flags of 0 make this a blocking two-way call.
                    this.mRemote.transact(1, _data, _reply, 0);
                    // A remote exception is rethrown here before the String is read.
                    _reply.readException();
                    String _result = _reply.readString();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.meizu.mznfcpay.service.ICarKeyService
            public void setCallback(ICarKeyServiceCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ICarKeyService.DESCRIPTOR);
                    // Passes the callback as a binder so the service can reach it across
                    // processes.
                    _data.writeStrongInterface(callback);
                    this.mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes in this range must start with the interface token, or enforceInterface throws.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(ICarKeyService.DESCRIPTOR);
            }
            // The descriptor query is answered directly, without a token check.
            if (code == 1598968902) {
                reply.writeString(ICarKeyService.DESCRIPTOR);
                return true;
            } else if (code == 1) {
                // The receiver always gets a HashMap, whatever Map type the caller sent. The
                // Stub's class loader is used to rebuild values that need a class lookup.
                Map _arg0 = data.readHashMap(getClass().getClassLoader());
                String _result2 = request(_arg0);
                // The header is written before the result to match Proxy's readException then
                // readString.
                reply.writeNoException();
                reply.writeString(_result2);
                return true;
            } else if (code == 2) {
                // The incoming binder is turned back into a callback interface before setCallback
                // sees it.
                setCallback(ICarKeyServiceCallback.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            } else {
                // Codes this stub does not know are passed to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * No-op implementation: request returns null, setCallback ignores its argument and asBinder
     * returns null.
     */
    public static class Default implements ICarKeyService {
        @Override // com.meizu.mznfcpay.service.ICarKeyService
        public String request(Map params) throws RemoteException {
            return null;
        }

        @Override // com.meizu.mznfcpay.service.ICarKeyService
        public void setCallback(ICarKeyServiceCallback callback) throws RemoteException {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}

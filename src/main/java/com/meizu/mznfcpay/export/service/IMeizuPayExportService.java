/*
 * Binder interface through which another process sends a request Bundle and gets a filled reply
 * Bundle back, with an IExportServiceCallback binder as an option. Stub is the service side: it
 * unpacks each transaction and calls handleRequest or handleRequestWithCallback, which the service
 * implements. Proxy is the caller side and writes the parcel layout that onTransact reads back in
 * the same order. asInterface chooses between the local object and a Proxy, so callers use one
 * type either way.
 */
package com.meizu.mznfcpay.export.service;

import android.os.Bundle;
import android.os.IInterface;

public interface IMeizuPayExportService extends IInterface {
    public abstract static class Stub extends android.os.Binder implements IMeizuPayExportService {

        /**
         * Proxy writes this string as the interface token and enforceInterface in onTransact
         * checks it, so both sides must use the same value.
         */
        private static final String DESCRIPTOR = "com.meizu.mznfcpay.export.service.IMeizuPayExportService";
        /**
         * The codes are offsets from FIRST_CALL_TRANSACTION; Proxy and onTransact must agree on
         * them, or a call lands on the wrong method.
         */
        static final int TRANSACTION_handleRequest = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_handleRequestWithCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object to callers in
            // the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IMeizuPayExportService asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process the stub itself is returned and calls are plain method calls;
            // otherwise a Proxy wraps the remote binder.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IMeizuPayExportService) {
                return (IMeizuPayExportService) iin;
            }
            return new Proxy(obj);
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Answers the framework's descriptor query without calling any method.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_handleRequest: {
                    data.enforceInterface(DESCRIPTOR);
                    android.os.Bundle _arg0;
                    // A leading 0 means the caller sent a null request, so implementations receive
                    // null for in.
                    if ((0 != data.readInt())) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // out always starts as a fresh empty Bundle here, and whatever the
                    // implementation puts in it travels back in the reply.
                    android.os.Bundle _arg1 = new android.os.Bundle();
                    this.handleRequest(_arg0, _arg1);
                    reply.writeNoException();
                    if ((_arg1 != null)) {
                        reply.writeInt(1);
                        _arg1.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_handleRequestWithCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    android.os.Bundle _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    android.os.Bundle _arg1 = new android.os.Bundle();
                    // The callback binder is read last, because Proxy.handle writes it after the
                    // request Bundle.
                    IExportServiceCallback _arg2 = IExportServiceCallback.Stub.asInterface(data.readStrongBinder());
                    this.handleRequestWithCallback(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(1);
                    _arg1.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /** The caller's side: each call is a transaction; the out bundle is filled from the reply. */
        private static class Proxy implements IMeizuPayExportService {
            private final android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void handleRequest(Bundle in, Bundle out) throws android.os.RemoteException {
                handle(TRANSACTION_handleRequest, in, out, null, false);
            }

            @Override
            public void handleRequestWithCallback(Bundle in, Bundle out, IExportServiceCallback callback) throws android.os.RemoteException {
                handle(TRANSACTION_handleRequestWithCallback, in, out, callback, true);
            }

            /**
             * Shared by both methods; withCallback decides whether a binder slot is written,
             * because only the second code's branch in onTransact reads one.
             */
            private void handle(int code, Bundle in, Bundle out, IExportServiceCallback callback, boolean withCallback) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (in != null) {
                        _data.writeInt(1);
                        in.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (withCallback) {
                        _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    }
                    // Flags 0 make this a blocking two-way call, so the reply is complete when
                    // transact returns.
                    mRemote.transact(code, _data, _reply, 0);
                    // Rethrows an exception reported by the service side before any reply data is
                    // read.
                    _reply.readException();
                    // If the caller passed null for out, the returned Bundle is left unread and is
                    // dropped.
                    if (0 != _reply.readInt() && out != null) {
                        out.readFromParcel(_reply);
                    }
                } finally {
                    // Parcels come from a pool, so both are recycled even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

    }

    public void handleRequest(Bundle in, Bundle out) throws android.os.RemoteException;

    public void handleRequestWithCallback(Bundle in, Bundle out, IExportServiceCallback callback) throws android.os.RemoteException;
}

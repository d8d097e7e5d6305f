/*
 * Binder callback that carries a single sharing-status string from one process to another. A Proxy
 * from Stub.asInterface sends the string as a one-way transaction, so the sender does not wait and
 * no reply or exception comes back. The Stub subclass receives it in onTransact and runs
 * onStatusChanged. A default implementation, settable once per process, takes calls the remote
 * side does not handle.
 */
package com.velnevio.digitalkey;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISharingEventCallback extends IInterface {
    public void onStatusChanged(String status) throws RemoteException;

    abstract class Stub extends Binder implements ISharingEventCallback {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISharingEventCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Same-process callers get the local object directly. Anything else, including a local
            // object that does not implement this interface, is wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof ISharingEventCallback)) {
                return new Stub.Proxy(obj);
            }
            return (ISharingEventCallback) iin;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static final String DESCRIPTOR = "com.velnevio.digitalkey.ISharingEventCallback";
        static final int TRANSACTION_onStatusChanged = 1;

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onStatusChanged:
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    // No reply is written because the call arrives one-way, leaving nothing for
                    // the sender to read.
                    onStatusChanged(_arg0);
                    return true;
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements ISharingEventCallback {
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onStatusChanged(String status) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(status);
                    // FLAG_ONEWAY returns without waiting for the receiver. That is why no reply
                    // Parcel is obtained and no exception can be read back.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onStatusChanged, data, null, IBinder.FLAG_ONEWAY);
                    // A false result means the code was not handled; the status then goes to the
                    // default implementation, if one is set.
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onStatusChanged(status);
                    }
                } finally {
                    data.recycle();
                }
            }

            public static ISharingEventCallback sDefaultImpl;
        }

        /**
         * Throws if a default is already set. A null argument leaves the default unset and returns
         * false.
         */
        public static boolean setDefaultImpl(ISharingEventCallback impl) {
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static ISharingEventCallback getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }

    class Default implements ISharingEventCallback {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onStatusChanged(String status) throws RemoteException {
        }
    }
}

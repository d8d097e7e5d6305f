/*
 * Defines a Binder callback that carries two flags to a registered listener: whether an update
 * exists and whether it is required. The Proxy encodes each boolean as an int and sends a blocking
 * transaction. Stub.onTransact checks the descriptor token, decodes the ints and calls
 * onUpdateChange on the local implementation, and Default ignores the call.
 */
package com.alnovia.opaupdate.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUpdateChangeListener extends IInterface {
    String DESCRIPTOR = "com.alnovia.opaupdate.service.IUpdateChangeListener";

    void onUpdateChange(boolean hasUpdate, boolean mustUpdate) throws RemoteException;

    public static abstract class Stub extends Binder implements IUpdateChangeListener {
        static final int TRANSACTION_onUpdateChange = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, and a local implementation found in this process is returned
         * directly. Any other binder is wrapped in a Proxy.
         */
        public static IUpdateChangeListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IUpdateChangeListener)) {
                return new Proxy(obj);
            }
            return (IUpdateChangeListener) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Code 1 reads two ints in the order Proxy wrote them, hasUpdate then mustUpdate, and any
         * nonzero value counts as true. For example, ints 0 and 7 call onUpdateChange(false,
         * true). Codes 1 through 16777215 must carry the descriptor token before anything is read.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean _arg0;
            boolean _arg1 = false;
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == 1598968902) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else if (code != 1) {
                return super.onTransact(code, data, reply, flags);
            } else {
                if (data.readInt() != 0) {
                    _arg0 = true;
                } else {
                    _arg0 = false;
                }
                if (data.readInt() != 0) {
                    _arg1 = true;
                }
                onUpdateChange(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
        }

        public static class Proxy implements IUpdateChangeListener {
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            /**
             * Each boolean travels as an int, 1 or 0. Flags 0 makes the call wait for the listener
             * to return, and readException then rethrows whatever the listener side reported.
             */
            public void onUpdateChange(boolean hasUpdate, boolean mustUpdate) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(hasUpdate ? 1 : 0);
                    _data.writeInt(mustUpdate ? 1 : 0);
                    this.mRemote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Does nothing and has no binder of its own, so asBinder returns null and it cannot be sent
     * across processes.
     */
    public static class Default implements IUpdateChangeListener {
        @Override // com.alnovia.opaupdate.service.IUpdateChangeListener
        public void onUpdateChange(boolean hasUpdate, boolean mustUpdate) throws RemoteException {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}

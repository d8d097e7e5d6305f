/*
 * Defines a Binder contract for adding and removing an IUpdateChangeListener on a service.
 * Stub.asInterface turns an IBinder into this interface. A Proxy packs each call with the
 * descriptor token and the listener's binder. The service-side Stub.onTransact checks the token,
 * rebuilds the listener and calls the matching method, and Default does nothing.
 */
package com.alnovia.opaupdate.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IQueryUpdateService extends IInterface {
    /**
     * Written first in every request and checked by enforceInterface on receipt, so both sides
     * must use the same string or the call is rejected.
     */
    String DESCRIPTOR = "com.alnovia.opaupdate.service.IQueryUpdateService";

    void registerListener(IUpdateChangeListener iUpdateChangeListener) throws RemoteException;

    void unrRegisterListener(IUpdateChangeListener iUpdateChangeListener) throws RemoteException;

    public static abstract class Stub extends Binder implements IQueryUpdateService {
        /**
         * onTransact and Proxy use the literals 1 and 2 rather than these constants, so
         * renumbering means changing all three places together.
         */
        static final int TRANSACTION_registerListener = 1;
        static final int TRANSACTION_unrRegisterListener = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, and the local object when queryLocalInterface finds one
         * in this process. Otherwise it wraps the binder in a Proxy that forwards calls across
         * processes.
         */
        public static IQueryUpdateService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IQueryUpdateService)) {
                return new Proxy(obj);
            }
            return (IQueryUpdateService) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Codes 1 through 16777215 must carry the descriptor token first. 1598968902 is answered
         * by writing DESCRIPTOR, and 1 and 2 read the listener binder and dispatch to the matching
         * method. Any other code falls to Binder's default handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == 1598968902) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else if (code == 1) {
                // A null binder in the parcel yields a null listener, because asInterface returns
                // null for it.
                registerListener(IUpdateChangeListener.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            } else if (code != 2) {
                return super.onTransact(code, data, reply, flags);
            } else {
                unrRegisterListener(IUpdateChangeListener.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            }
        }

        public static class Proxy implements IQueryUpdateService {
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
             * Writes the token, then the listener binder, in the order onTransact reads them.
             * readException rethrows any error the service reported, and the finally block
             * recycles both parcels even when transact throws.
             */
            public void registerListener(IUpdateChangeListener l) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeStrongInterface(l);
                    this.mRemote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void unrRegisterListener(IUpdateChangeListener l) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeStrongInterface(l);
                    this.mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    public static class Default implements IQueryUpdateService {
        @Override // com.alnovia.opaupdate.service.IQueryUpdateService
        public void registerListener(IUpdateChangeListener l) throws RemoteException {
        }

        @Override // com.alnovia.opaupdate.service.IQueryUpdateService
        public void unrRegisterListener(IUpdateChangeListener l) throws RemoteException {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}

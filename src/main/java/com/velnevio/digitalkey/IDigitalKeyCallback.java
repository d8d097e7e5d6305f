/*
 * Binder callback with two calls, onResult and onError, each carrying an optional Result. A
 * receiving process extends Stub, and its onTransact unpacks each incoming transaction and calls
 * the matching method. A sending process wraps the remote IBinder with asInterface and gets a
 * Proxy that packs the argument into a Parcel and transacts. Proxy and Stub must agree on the
 * descriptor, on codes 1 and 2, and on the leading int that marks a null Result.
 */
package com.velnevio.digitalkey;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDigitalKeyCallback extends IInterface {
    void onError(Result result) throws RemoteException;

    void onResult(Result result) throws RemoteException;

    public static abstract class Stub extends Binder implements IDigitalKeyCallback {
        private static final String DESCRIPTOR = "com.velnevio.digitalkey.IDigitalKeyCallback";
        static final int TRANSACTION_onError = 2;
        static final int TRANSACTION_onResult = 1;

        public static class Proxy implements IDigitalKeyCallback {
            /**
             * Process-wide fallback shared by all proxies; it is used only when transact returns
             * false, and it is set once through Stub.setDefaultImpl.
             */
            public static IDigitalKeyCallback sDefaultImpl;
            private IBinder mRemote;

            public Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override // com.velnevio.digitalkey.IDigitalKeyCallback
            public void onError(Result result) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    // A leading 1 followed by the Result's own parcel form, or a lone 0 for null,
                    // lets onTransact rebuild a null argument.
                    if (result != null) {
                        obtain.writeInt(1);
                        result.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    // No reply parcel is passed, so no remote exception is read back here; the
                    // matching onError branch of onTransact writes no reply either.
                    boolean transact = this.mRemote.transact(2, obtain, null, 1);
                    if (transact || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().onError(result);
                } finally {
                    obtain.recycle();
                }
            }

            @Override // com.velnevio.digitalkey.IDigitalKeyCallback
            public void onResult(Result result) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (result != null) {
                        obtain.writeInt(1);
                        result.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    // Unlike onError, this passes a reply parcel. readException rethrows any
                    // exception the remote side reported, and it runs when transact succeeds or
                    // when no fallback is set.
                    boolean transact = this.mRemote.transact(1, obtain, obtain2, 0);
                    if (transact || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                    } else {
                        Stub.getDefaultImpl().onResult(result);
                    }
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * In the same process, the object registered by the Stub constructor is returned directly.
         * Otherwise, including when the local object is of another type, a new Proxy wraps the
         * binder.
         */
        public static IDigitalKeyCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            return (queryLocalInterface == null || !(queryLocalInterface instanceof IDigitalKeyCallback)) ? new Proxy(iBinder) : (IDigitalKeyCallback) queryLocalInterface;
        }

        public static IDigitalKeyCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Allows only one assignment per process: any call after a value is set throws, and a null
         * argument returns false without setting anything.
         */
        public static boolean setDefaultImpl(IDigitalKeyCallback iDigitalKeyCallback) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (iDigitalKeyCallback == null) {
                return false;
            }
            Proxy.sDefaultImpl = iDigitalKeyCallback;
            return true;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            if (i == 1) {
                parcel.enforceInterface(DESCRIPTOR);
                onResult(parcel.readInt() != 0 ? Result.CREATOR.createFromParcel(parcel) : null);
                parcel2.writeNoException();
                return true;
            } else if (i == 2) {
                parcel.enforceInterface(DESCRIPTOR);
                onError(parcel.readInt() != 0 ? Result.CREATOR.createFromParcel(parcel) : null);
                return true;
            } else if (i != 1598968902) {
                return super.onTransact(i, parcel, parcel2, i2);
            } else {
                parcel2.writeString(DESCRIPTOR);
                return true;
            }
        }
    }

    /**
     * No-op implementation whose asBinder returns null; it can be passed to setDefaultImpl.
     */
    public class Default implements IDigitalKeyCallback {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.velnevio.digitalkey.IDigitalKeyCallback
        public void onError(Result result) throws RemoteException {
        }

        @Override // com.velnevio.digitalkey.IDigitalKeyCallback
        public void onResult(Result result) throws RemoteException {
        }
    }
}

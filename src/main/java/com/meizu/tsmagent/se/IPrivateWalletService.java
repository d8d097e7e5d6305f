/*
 * Defines a Binder interface of two calls, each sending one string and returning one string, with
 * a Stub for the service side and a Proxy for callers. A client passes its bound IBinder to
 * asInterface. Across processes, the Proxy writes the descriptor token and the argument, transacts
 * by code, then reads an exception header and the result. The Stub checks the token, runs the
 * matching abstract method, and writes the header and result in that order, so codes and write
 * order must agree on both sides.
 */
package com.meizu.tsmagent.se;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPrivateWalletService extends IInterface {
    String getCmdList(String params) throws RemoteException;

    String resetTsmData(String params) throws RemoteException;

    public abstract static class Stub extends Binder implements IPrivateWalletService {

        private static final String DESCRIPTOR = "com.meizu.tsmagent.se.IPrivateWalletService";

        /**
         * Wire codes: 1 runs resetTsmData and 2 runs getCmdList on the service side, so a peer
         * built with other numbers would reach the wrong method.
         */
        static final int TRANSACTION_getCmdList = 2;

        static final int TRANSACTION_resetTsmData = 1;

        private static class Proxy implements IPrivateWalletService {

            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                mRemote = iBinder;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getCmdList(String params) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.meizu.tsmagent.se.IPrivateWalletService");
                    parcel.writeString(params);
                    // Flag 0 makes this a blocking two-way call; readException rethrows what the
                    // service side reported, so readString runs only on success.
                    mRemote.transact(2, parcel, parcel1, 0);
                    parcel1.readException();
                    return parcel1.readString();
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return "com.meizu.tsmagent.se.IPrivateWalletService";
            }

            public String resetTsmData(String params) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.meizu.tsmagent.se.IPrivateWalletService");
                    parcel.writeString(params);
                    mRemote.transact(1, parcel, parcel1, 0);
                    parcel1.readException();
                    params = parcel1.readString();
                    return params;
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, "com.meizu.tsmagent.se.IPrivateWalletService");
        }

        /**
         * A null binder gives null; a binder from this process returns its own Stub so calls run
         * directly, and any other binder is wrapped in a new Proxy.
         */
        public static IPrivateWalletService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface("com.meizu.tsmagent.se.IPrivateWalletService");
            if (iInterface != null && (iInterface instanceof IPrivateWalletService)) {
                return (IPrivateWalletService) iInterface;
            } else {
                return new Proxy(iBinder);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j) throws RemoteException {
            switch (i) {
                default:
                    return super.onTransact(i, parcel, parcel1, j);

                // This code is answered with the bare descriptor, without a token check or
                // exception header.
                case 1598968902:
                    parcel1.writeString("com.meizu.tsmagent.se.IPrivateWalletService");
                    return true;

                case 1:
                    // enforceInterface rejects a parcel whose token is not this descriptor before
                    // its argument is read.
                    parcel.enforceInterface("com.meizu.tsmagent.se.IPrivateWalletService");
                    String s = resetTsmData(parcel.readString());
                    parcel1.writeNoException();
                    parcel1.writeString(s);
                    return true;

                case 2:
                    parcel.enforceInterface("com.meizu.tsmagent.se.IPrivateWalletService");
                    String cmdList = getCmdList(parcel.readString());
                    parcel1.writeNoException();
                    parcel1.writeString(cmdList);
                    return true;
            }
        }
    }
}

package com.meizu.mznfcpay.common;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A one-call answer that can cross to another component or process: the asker passes a Stub (a
 * binder, e.g. in an intent's extras) and the answering side calls onCallback with the result.
 */
public interface IpcCallback extends IInterface {

    void onCallback(Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements IpcCallback {
        private static final String DESCRIPTOR = "com.meizu.mznfcpay.common.IpcCallback";

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * The callback behind a binder received from the asker (null when none came); a binder from
         * another process is answered through a transaction that the asker's Stub runs.
         */
        public static IpcCallback asInterface(final IBinder binder) {
            if (binder == null || binder instanceof IpcCallback) {
                return (IpcCallback) binder;
            }
            return new IpcCallback() {
                @Override
                public void onCallback(Bundle bundle) throws RemoteException {
                    Parcel data = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        data.writeBundle(bundle);
                        binder.transact(FIRST_CALL_TRANSACTION, data, null, FLAG_ONEWAY);
                    } finally {
                        data.recycle();
                    }
                }

                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != FIRST_CALL_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            onCallback(data.readBundle(getClass().getClassLoader()));
            return true;
        }
    }
}

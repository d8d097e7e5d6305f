// Stand-in for the cashier SDK's AIDL interface com.alipay.android.app.IAlixPayInside (the inside-pay
// binder that MspInsideService returns): pay an order string, and register or drop one remote
// trade-result listener. Stub and proxy marshal the three calls like aidl-generated code.
package com.alipay.android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAlixPayInside extends IInterface {

    String pay(String bookingRequest) throws RemoteException;

    void registerListener(IRemoteTradeCallback cb) throws RemoteException;

    void unregisterListener() throws RemoteException;

    abstract class Stub extends Binder implements IAlixPayInside {
        static final String DESCRIPTOR = "com.alipay.android.app.IAlixPayInside";
        static final int TRANSACTION_pay = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_registerListener = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_unregisterListener = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAlixPayInside asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IAlixPayInside) {
                return (IAlixPayInside) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_pay:
                    data.enforceInterface(DESCRIPTOR);
                    String result = pay(data.readString());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                case TRANSACTION_registerListener:
                    data.enforceInterface(DESCRIPTOR);
                    registerListener(IRemoteTradeCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterListener:
                    data.enforceInterface(DESCRIPTOR);
                    unregisterListener();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IAlixPayInside {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String pay(String bookingRequest) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(bookingRequest);
                    remote.transact(TRANSACTION_pay, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerListener(IRemoteTradeCallback cb) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    remote.transact(TRANSACTION_registerListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterListener() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_unregisterListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}

// Stand-in for the cashier SDK's AIDL callback com.alipay.android.app.IRemoteTradeCallback, through
// which the calling app hears a trade's result (order, status, result code, extra).
package com.alipay.android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteTradeCallback extends IInterface {

    void onTradeResult(String orderInfo, String status, int resultCode, String extra) throws RemoteException;

    abstract class Stub extends Binder implements IRemoteTradeCallback {
        static final String DESCRIPTOR = "com.alipay.android.app.IRemoteTradeCallback";
        static final int TRANSACTION_onTradeResult = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteTradeCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IRemoteTradeCallback) {
                return (IRemoteTradeCallback) local;
            }
            final IBinder remote = obj;
            return new IRemoteTradeCallback() {
                @Override
                public IBinder asBinder() {
                    return remote;
                }

                @Override
                public void onTradeResult(String orderInfo, String status, int resultCode, String extra)
                        throws RemoteException {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        data.writeString(orderInfo);
                        data.writeString(status);
                        data.writeInt(resultCode);
                        data.writeString(extra);
                        remote.transact(TRANSACTION_onTradeResult, data, reply, 0);
                        reply.readException();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                }
            };
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onTradeResult) {
                data.enforceInterface(DESCRIPTOR);
                onTradeResult(data.readString(), data.readString(), data.readInt(), data.readString());
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}

/*
 * Binder callback through which a service hands a BaseAidlMsg back to a client. Stub is the
 * receiving side: it checks the interface token, unpacks the message using a presence flag and
 * calls onCallback. Proxy is the sending side and writes the token, the flag and the message's
 * fields before transacting. asInterface returns the local Stub for binders in the same process
 * and a Proxy for any other binder.
 */
package com.meizu.flyme.appcenter.aidl;

import android.os.Binder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ICommonCallback extends IInterface {
    void onCallback(BaseAidlMsg data) throws RemoteException;

    public static abstract class Stub extends Binder implements ICommonCallback {
        private static final java.lang.String DESCRIPTOR = "com.meizu.flyme.appcenter.aidl.ICommonCallback";
        /**
         * This is the only transaction code; the proxy and stub must agree on it.
         */
        static final int TRANSACTION_onCallback = (Binder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ICommonCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ICommonCallback))) {
                return ((ICommonCallback) iin);
            }
            return new Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    BaseAidlMsg _arg0;
                    // A flag of 0 means the sender passed null, so onCallback receives null.
                    if ((0 != data.readInt())) {
                        _arg0 = BaseAidlMsg.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // For remote senders this runs on a Binder thread, and writeNoException is
                    // written only after it returns.
                    this.onCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements ICommonCallback {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onCallback(BaseAidlMsg data) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((data != null)) {
                        _data.writeInt(1);
                        data.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Synchronous: the sender waits until onCallback has returned in the receiving
                    // process, and readException then rethrows any exception reported in the
                    // reply.
                    mRemote.transact(Stub.TRANSACTION_onCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Recycled in finally so the pooled parcels go back even when the transaction
                    // fails.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

}

/*
 * Defines a Binder interface with two calls, doAction with no result and getData returning a
 * BaseAidlMsg, each taking a message and a callback. Stub is the service side: onTransact checks
 * the interface token, unpacks the message and callback from the incoming parcel, runs the
 * matching method and writes the reply. Proxy is the client side and writes the same layout in the
 * same order: token, presence flag, message fields, callback binder. asInterface chooses between
 * the local Stub and a Proxy, so callers need not know which process holds the service.
 */
package com.meizu.flyme.appcenter.aidl;

import android.os.Binder;
import android.os.IInterface;

public interface IAidlCommonService extends IInterface {

    public static abstract class Stub extends Binder implements com.meizu.flyme.appcenter.aidl.IAidlCommonService {
        /**
         * The proxy writes this as the interface token and the stub checks it with
         * enforceInterface; both sides must use the same string or the call fails.
         */
        private static final java.lang.String DESCRIPTOR = "com.meizu.flyme.appcenter.aidl.IAidlCommonService";
        /**
         * Transaction codes are offsets from FIRST_CALL_TRANSACTION, with doAction first and
         * getData second; changing an offset on only one side routes calls to the wrong method.
         */
        static final int TRANSACTION_doAction = (Binder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getData = (Binder.FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface on it returns the
            // object itself to same-process callers.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the Stub itself when the binder lives in this process
         * (calls then skip parceling), and otherwise a Proxy that marshals every call.
         */
        public static com.meizu.flyme.appcenter.aidl.IAidlCommonService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.meizu.flyme.appcenter.aidl.IAidlCommonService))) {
                return ((com.meizu.flyme.appcenter.aidl.IAidlCommonService) iin);
            }
            return new com.meizu.flyme.appcenter.aidl.IAidlCommonService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Answers the standard descriptor query with DESCRIPTOR.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_doAction: {
                    data.enforceInterface(DESCRIPTOR);
                    com.meizu.flyme.appcenter.aidl.BaseAidlMsg _arg0;
                    // A leading int of 0 means the proxy sent a null message; any other value is
                    // followed by the message's fields.
                    if ((0 != data.readInt())) {
                        _arg0 = com.meizu.flyme.appcenter.aidl.BaseAidlMsg.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    com.meizu.flyme.appcenter.aidl.ICommonCallback _arg1;
                    // Wraps the callback binder so the implementation can call back into the
                    // client; a null binder gives a null callback.
                    _arg1 = com.meizu.flyme.appcenter.aidl.ICommonCallback.Stub.asInterface(data.readStrongBinder());
                    this.doAction(_arg0, _arg1);
                    // Marks the reply as free of exceptions; the proxy's readException expects
                    // this header before any result.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getData: {
                    data.enforceInterface(DESCRIPTOR);
                    com.meizu.flyme.appcenter.aidl.BaseAidlMsg _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = com.meizu.flyme.appcenter.aidl.BaseAidlMsg.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    com.meizu.flyme.appcenter.aidl.ICommonCallback _arg1;
                    _arg1 = com.meizu.flyme.appcenter.aidl.ICommonCallback.Stub.asInterface(data.readStrongBinder());
                    com.meizu.flyme.appcenter.aidl.BaseAidlMsg _result = this.getData(_arg0, _arg1);
                    reply.writeNoException();
                    // The result uses the same presence-flag convention: 1 followed by the fields,
                    // or 0 for null.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                default: {
                    // Unknown codes fall back to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Client-side implementation that forwards each call through the remote binder.
         */
        private static class Proxy implements com.meizu.flyme.appcenter.aidl.IAidlCommonService {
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
            public void doAction(com.meizu.flyme.appcenter.aidl.BaseAidlMsg _info, com.meizu.flyme.appcenter.aidl.ICommonCallback _cb) throws android.os.RemoteException {
                // Both parcels come from the pool and are recycled in finally, even if transact or
                // readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((_info != null)) {
                        _data.writeInt(1);
                        _info.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Sends the callback's binder, or null, so the service can invoke it later.
                    _data.writeStrongBinder((((_cb != null)) ? (_cb.asBinder()) : (null)));
                    // Flags 0 make this a synchronous call that blocks until the service has
                    // replied.
                    mRemote.transact(Stub.TRANSACTION_doAction, _data, _reply, 0);
                    // Rethrows on this side an exception that the service reported in the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public com.meizu.flyme.appcenter.aidl.BaseAidlMsg getData(com.meizu.flyme.appcenter.aidl.BaseAidlMsg _info, com.meizu.flyme.appcenter.aidl.ICommonCallback _cb) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                com.meizu.flyme.appcenter.aidl.BaseAidlMsg _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((_info != null)) {
                        _data.writeInt(1);
                        _info.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder((((_cb != null)) ? (_cb.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_getData, _data, _reply, 0);
                    _reply.readException();
                    // Reads the reply in the order the stub wrote it: presence flag, then the
                    // message fields.
                    if ((0 != _reply.readInt())) {
                        _result = com.meizu.flyme.appcenter.aidl.BaseAidlMsg.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    void doAction(com.meizu.flyme.appcenter.aidl.BaseAidlMsg _info, com.meizu.flyme.appcenter.aidl.ICommonCallback _cb) throws android.os.RemoteException;

    com.meizu.flyme.appcenter.aidl.BaseAidlMsg getData(com.meizu.flyme.appcenter.aidl.BaseAidlMsg _info, com.meizu.flyme.appcenter.aidl.ICommonCallback _cb) throws android.os.RemoteException;

}

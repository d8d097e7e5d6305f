/*
 * Defines a Binder callback that carries digital key events across process boundaries: status
 * text, policy text, a proprietary-data signal and vehicle notification bytes. A sender gets a
 * Proxy from Stub.asInterface. The Proxy packs each call into a Parcel under a numeric transaction
 * code, and the receiving Stub.onTransact unpacks it by the same code and calls the matching
 * method on its subclass. All four calls block until the reply arrives. A process-wide default
 * implementation, settable at most once, takes calls the remote side does not handle, and Default
 * is a no-op implementation.
 */
package com.velnevio.digitalkey;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDigitalKeyEventCallback extends IInterface {
    void onPropriteryDataChanged() throws RemoteException;

    void onStatusChanged(String status) throws RemoteException;

    void onUserAuthenticationPolicyChanged(String status) throws RemoteException;

    void onVehicleNotificationReceieved(byte[] data) throws RemoteException;

    /**
     * Receiver side: subclasses implement the four callbacks and hand this object out as the
     * Binder. The constructor registers it under DESCRIPTOR so that queryLocalInterface can find
     * it within the same process.
     */
    abstract class Stub extends Binder implements IDigitalKeyEventCallback {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the object itself when the Binder lives in this process and already implements
         * this interface, so calls skip parceling entirely. Otherwise the Binder is wrapped in a
         * Proxy. A null Binder gives null.
         */
        public static IDigitalKeyEventCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IDigitalKeyEventCallback)) {
                return new Proxy(obj);
            }
            return (IDigitalKeyEventCallback) iin;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static final String DESCRIPTOR = "com.velnevio.digitalkey.IDigitalKeyEventCallback";
        /**
         * These codes are the wire contract: Proxy sends them and onTransact matches these exact
         * values, so renumbering one side alone routes calls to the wrong method. Their order
         * differs from the interface's declaration order.
         */
        static final int TRANSACTION_onStatusChanged = 1;
        static final int TRANSACTION_onPropriteryDataChanged = 2;
        static final int TRANSACTION_onUserAuthenticationPolicyChanged = 3;
        static final int TRANSACTION_onVehicleNotificationReceieved = 4;

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onStatusChanged:
                    // Rejects a Parcel whose leading token is not DESCRIPTOR; Proxy writes that
                    // token first in every call.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    onStatusChanged(_arg0);
                    // Writes the no-error header that the Proxy's readException consumes before
                    // returning.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onPropriteryDataChanged:
                    data.enforceInterface(DESCRIPTOR);
                    onPropriteryDataChanged();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onUserAuthenticationPolicyChanged:
                    data.enforceInterface(DESCRIPTOR);
                    String _arg1 = data.readString();
                    onUserAuthenticationPolicyChanged(_arg1);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onVehicleNotificationReceieved:
                    data.enforceInterface(DESCRIPTOR);
                    // The array is an out parameter: only its length arrives, with -1 meaning
                    // null. A length of 4, for example, yields a zeroed 4-byte array for the
                    // implementation to fill.
                    int _argSize = data.readInt();
                    byte[] _argByteArray = null;
                    if (_argSize < 0) {
                        _argByteArray = null;
                    } else {
                        _argByteArray = new byte[_argSize];
                    }
                    onVehicleNotificationReceieved(_argByteArray);
                    reply.writeNoException();
                    // Written after the no-error header so the Proxy can copy the filled bytes
                    // back into the caller's array.
                    reply.writeByteArray(_argByteArray);
                    return true;
                // Answers the framework's descriptor query with this interface's name.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Sender side: holds the remote Binder and turns each call into a transaction on it.
         */
        public static class Proxy implements IDigitalKeyEventCallback {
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
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(status);
                    // Flag 0 makes the call block until the receiver returns.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onStatusChanged, data, reply, 0);
                    // transact returns false when the receiver does not handle the code. The call
                    // then goes to the default implementation, if one is set, and returns without
                    // reading a reply.
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onStatusChanged(status);
                        return;
                    }
                    // Rethrows any exception the receiver reported in the reply; otherwise it just
                    // consumes the no-error header.
                    reply.readException();
                } finally {
                    // Both Parcels go back to the pool on every path, including when an exception
                    // is thrown.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onPropriteryDataChanged() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onPropriteryDataChanged, data, reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onPropriteryDataChanged();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onUserAuthenticationPolicyChanged(String status) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(status);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onUserAuthenticationPolicyChanged, data, reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onUserAuthenticationPolicyChanged(status);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onVehicleNotificationReceieved(byte[] data1) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the length is sent, not the contents, which matches the Stub's
                    // out-parameter handling.
                    if (data1 == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(data1.length);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onVehicleNotificationReceieved, data, reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onVehicleNotificationReceieved(data1);
                        return;
                    }
                    reply.readException();
                    // Overwrites the caller's array in place with the bytes the receiver filled
                    // in.
                    reply.readByteArray(data1);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Process-wide fallback shared by every Proxy of this interface; it is set through
             * Stub.setDefaultImpl.
             */
            public static IDigitalKeyEventCallback sDefaultImpl;
        }

        /**
         * Can succeed only once per process: a call after a successful one throws
         * IllegalStateException. A null argument changes nothing and returns false.
         */
        public static boolean setDefaultImpl(IDigitalKeyEventCallback impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IDigitalKeyEventCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * No-op implementation whose asBinder returns null, usable as a default that ignores every
     * event.
     */
    class Default implements IDigitalKeyEventCallback {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onPropriteryDataChanged() throws RemoteException {
        }

        @Override
        public void onStatusChanged(String status) throws RemoteException {
        }

        @Override
        public void onUserAuthenticationPolicyChanged(String status) throws RemoteException {
        }

        @Override
        public void onVehicleNotificationReceieved(byte[] data) throws RemoteException {
        }
    }
}

/*
 * Binder interface for one secure element. Stub runs on the side that owns the element and turns
 * each incoming transaction back into a call of the matching method. Proxy runs on the calling
 * side and writes each call into a Parcel. Both sides must agree on the descriptor and on the
 * transaction numbers, which follow method order. A Proxy call blocks until the other side
 * replies, and readException rethrows an exception the remote method reported.
 */
package com.elterix.access;

/**
 * One secure element of the SE access service: its name, its CPLC, issuing a transit card on it
 * and opening a channel to an applet. Implemented by this app's ISeDevicePhoneImpl (the phone's
 * embedded SE).
 */
public interface ISeDevice extends android.os.IInterface {
    /**
     * Returns nothing; the boolean travels as an int, 1 or 0.
     */
    void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString)
            throws android.os.RemoteException;

    String getName() throws android.os.RemoteException;

    /**
     * The map is sent with Parcel.writeMap, so its keys and values must be types a Parcel can
     * write.
     */
    String issueCard(java.util.Map parameters) throws android.os.RemoteException;

    String getCplc() throws android.os.RemoteException;

    com.elterix.access.IChannel openChannel(byte[] aid) throws android.os.RemoteException;

    public abstract static class Stub extends android.os.Binder implements com.elterix.access.ISeDevice {
        /**
         * Codes count up from FIRST_CALL_TRANSACTION in method order. Both sides must number
         * alike, so reordering breaks a peer built with other numbers.
         */
        static final int TRANSACTION_basicTypes = android.os.IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getName = android.os.IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_issueCard = android.os.IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getCplc = android.os.IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_openChannel = android.os.IBinder.FIRST_CALL_TRANSACTION + 4;
        /**
         * Every Proxy call writes this as the interface token, and onTransact checks it with
         * enforceInterface.
         */
        private static final java.lang.String DESCRIPTOR = "com.elterix.access.ISeDevice";

        public Stub() {
            // Registers this object under the descriptor so that queryLocalInterface finds it
            // within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder from this process gives the object itself, so calls
         * skip parceling. Any other binder gets a Proxy.
         */
        public static com.elterix.access.ISeDevice asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.elterix.access.ISeDevice))) {
                return ((com.elterix.access.ISeDevice) iin);
            }
            return new com.elterix.access.ISeDevice.Stub.Proxy(obj);
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Answers the descriptor when asked which interface this binder is.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_basicTypes: {
                    // Rejects data whose interface token is not this descriptor.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    long _arg1 = data.readLong();
                    // Any non-zero int reads as true.
                    boolean _arg2 = (0 != data.readInt());
                    float _arg3 = data.readFloat();
                    double _arg4 = data.readDouble();
                    java.lang.String _arg5 = data.readString();
                    this.basicTypes(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
                    // writeNoException comes before any result, so the Proxy's readException finds
                    // no error and then reads the result.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getName: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _result = this.getName();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_issueCard: {
                    data.enforceInterface(DESCRIPTOR);
                    // Map values are read with this class's loader, so Parcelable values must be
                    // loadable by it.
                    java.lang.ClassLoader cl = this.getClass().getClassLoader();
                    java.util.Map _arg0 = data.readHashMap(cl);
                    java.lang.String _result = this.issueCard(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getCplc: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _result = this.getCplc();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_openChannel: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg0 = data.createByteArray();
                    com.elterix.access.IChannel _result = this.openChannel(_arg0);
                    reply.writeNoException();
                    // The channel goes back as its binder, or null when openChannel returned none.
                    reply.writeStrongBinder((((_result != null)) ? (_result.asBinder()) : (null)));
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.elterix.access.ISeDevice {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, java.lang.String aString) throws android.os.RemoteException {
                // Parcels come from the shared pool and are recycled in finally, even when
                // transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(anInt);
                    _data.writeLong(aLong);
                    _data.writeInt(((aBoolean) ? (1) : (0)));
                    _data.writeFloat(aFloat);
                    _data.writeDouble(aDouble);
                    _data.writeString(aString);
                    mRemote.transact(TRANSACTION_basicTypes, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public java.lang.String getName() throws android.os.RemoteException {
                return callForString(TRANSACTION_getName);
            }

            public java.lang.String issueCard(java.util.Map parameters) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeMap(parameters);
                    mRemote.transact(TRANSACTION_issueCard, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public java.lang.String getCplc() throws android.os.RemoteException {
                return callForString(TRANSACTION_getCplc);
            }

            public com.elterix.access.IChannel openChannel(byte[] aid) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                com.elterix.access.IChannel _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(aid);
                    mRemote.transact(TRANSACTION_openChannel, _data, _reply, 0);
                    _reply.readException();
                    _result = com.elterix.access.IChannel.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Shared by getName and getCplc: both send only the token and read one string back.
             */
            private java.lang.String callForString(int code) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}

/*
 * Binder plumbing for the SE access contract, in two halves that must mirror each other. Proxy
 * runs in the calling process: each method writes the interface token and its arguments into a
 * Parcel, makes a blocking transact with the method's code, then reads the service's exception
 * header and the result. Stub runs in the service: onTransact maps the code to a method, checks
 * the token, reads the arguments in the same order, calls the implementation and writes the header
 * and result back. Changing an argument's order, type or code on one side only breaks every call
 * between the two processes.
 */
package com.elterix.access;

/**
 * The SE access service that transit-card apps bind: it names the secure elements of the phone
 * (getDevices) and hands out one of them by name (getDevice). Implemented by this app's
 * SnowballAccessService.
 */
public interface ISeService extends android.os.IInterface {
    /**
     * Takes one value of each basic type plus a string and returns nothing; the boolean crosses as
     * an int, 1 for true and 0 for false.
     */
    void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString)
            throws android.os.RemoteException;

    String getVersion() throws android.os.RemoteException;

    String[] getDevices() throws android.os.RemoteException;

    /**
     * The device crosses as a binder, so the caller gets a live object rather than a copy; a null
     * device reaches the caller as null.
     */
    com.elterix.access.ISeDevice getDevice(String deviceName) throws android.os.RemoteException;

    public abstract static class Stub extends android.os.Binder implements com.elterix.access.ISeService {
        /**
         * Codes are FIRST_CALL_TRANSACTION plus the declaration order 0 to 3; the Proxy in the
         * client and the Stub in the service must use the same numbers.
         */
        static final int TRANSACTION_basicTypes = android.os.IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getVersion = android.os.IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getDevices = android.os.IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getDevice = android.os.IBinder.FIRST_CALL_TRANSACTION + 3;
        /**
         * Each Proxy call sends this token first and enforceInterface checks it, so a peer using
         * another descriptor has its calls rejected; queryLocalInterface also looks the object up
         * by it.
         */
        private static final java.lang.String DESCRIPTOR = "com.elterix.access.ISeService";

        public Stub() {
            // Registers this object under the descriptor, so asInterface in the same process
            // returns it directly instead of a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a binder in the same process is the implementation itself and
         * is called directly without parcels; any other binder is wrapped in a Proxy.
         */
        public static com.elterix.access.ISeService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.elterix.access.ISeService))) {
                return ((com.elterix.access.ISeService) iin);
            }
            return new com.elterix.access.ISeService.Stub.Proxy(obj);
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Answers the platform's descriptor query; this case reads no arguments and checks
                // no token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_basicTypes: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    long _arg1 = data.readLong();
                    // Any non-zero int reads as true, matching the 1 or 0 the Proxy writes.
                    boolean _arg2 = (0 != data.readInt());
                    float _arg3 = data.readFloat();
                    double _arg4 = data.readDouble();
                    java.lang.String _arg5 = data.readString();
                    this.basicTypes(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
                    // The no-exception header must come before the result, because the Proxy calls
                    // readException before it reads the value.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _result = this.getVersion();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getDevices: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String[] _result = this.getDevices();
                    reply.writeNoException();
                    reply.writeStringArray(_result);
                    return true;
                }
                case TRANSACTION_getDevice: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0 = data.readString();
                    com.elterix.access.ISeDevice _result = this.getDevice(_arg0);
                    reply.writeNoException();
                    // A null device is written as a null binder; otherwise its binder is sent and
                    // the client wraps it with ISeDevice.Stub.asInterface.
                    reply.writeStrongBinder((((_result != null)) ? (_result.asBinder()) : (null)));
                    return true;
                }
            }
            // Codes not handled above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.elterix.access.ISeService {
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
                    // Flags 0 make this a two-way call, so it waits until the service has written
                    // the reply.
                    mRemote.transact(TRANSACTION_basicTypes, _data, _reply, 0);
                    // Rethrows on this side any exception the service wrote into the reply in
                    // place of the no-exception header.
                    _reply.readException();
                } finally {
                    // Both parcels come from a shared pool, so they go back in finally, even when
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public java.lang.String getVersion() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getVersion, _data, _reply, 0);
                    _reply.readException();
                    // Read only after readException, so when an exception comes back no result is
                    // read.
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public java.lang.String[] getDevices() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getDevices, _data, _reply, 0);
                    _reply.readException();
                    // Reads back the array written by writeStringArray on the service side, in the
                    // same order.
                    _result = _reply.createStringArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public com.elterix.access.ISeDevice getDevice(java.lang.String deviceName) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                com.elterix.access.ISeDevice _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(deviceName);
                    mRemote.transact(TRANSACTION_getDevice, _data, _reply, 0);
                    _reply.readException();
                    // asInterface turns the binder back into an ISeDevice: null stays null, a
                    // binder in the same process is used directly, and any other becomes a Proxy.
                    _result = com.elterix.access.ISeDevice.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}

/*
 * Defines the binder contract for the eID engine and both of its ends. The Stub subclass that a
 * service implements unpacks each incoming transaction, calls the matching method and packs its
 * RespParams; Proxy does the reverse for a caller in another process. Both ends stay in step only
 * by sharing DESCRIPTOR, the six transaction codes and the order in which arguments and results go
 * into a Parcel. A caller turns the binder it bound into an IeIDEngine with asInterface and then
 * calls the methods as if they were local. A change to any method must be made the same way in the
 * interface, in onTransact and in Proxy.
 */
package cn.telvotec.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The eID engine interface that other apps bind (the AIDL interface cn.telvotec.service.IeIDEngine,
 * written out as the AIDL tool would): eID availability, the app request code, creating the eID,
 * the eID applet's information, the engine version and APDU transmission to the eID applet. Each
 * call answers a RespParams (a 0/1 presence flag before it on the wire).
 */
public interface IeIDEngine extends IInterface {

    RespParams eIDAvailable(String from) throws RemoteException;

    RespParams geteIDAppReqCode() throws RemoteException;

    RespParams createeID() throws RemoteException;

    RespParams geteIDInfo() throws RemoteException;

    RespParams getVersion() throws RemoteException;

    RespParams transmit(String apdu, int svc) throws RemoteException;

    abstract class Stub extends Binder implements IeIDEngine {
        /**
         * The interface token written at the head of every call and checked by enforceInterface; a
         * caller that sends a different token has its call rejected before any argument is read.
         */
        static final String DESCRIPTOR = "cn.telvotec.service.IeIDEngine";
        /**
         * Each code is FIRST_CALL_TRANSACTION plus the method's position, so inserting or
         * reordering a method shifts every later code, and caller and service must use the same
         * numbering.
         */
        static final int TRANSACTION_eIDAvailable = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_geteIDAppReqCode = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_createeID = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_geteIDInfo = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getVersion = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_transmit = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            // Registers this object as the local interface for DESCRIPTOR, so queryLocalInterface
            // in asInterface finds it when caller and service share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Gives null for a null binder, and the object itself when the binder lives in this
         * process, so its calls run directly without parcels. Any other binder gets a new Proxy
         * that marshals each call.
         */
        public static IeIDEngine asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IeIDEngine) {
                return (IeIDEngine) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Writes a presence flag first: 1 followed by the RespParams fields, or a lone 0 for a
         * null result, so the reader knows whether anything follows.
         */
        static void writeResult(Parcel reply, RespParams result) {
            if (result != null) {
                reply.writeInt(1);
                result.writeToParcel(reply, 0);
            } else {
                reply.writeInt(0);
            }
        }

        /**
         * Mirrors writeResult: a nonzero flag means a RespParams follows and is rebuilt through
         * its CREATOR, and zero yields null.
         */
        static RespParams readResult(Parcel reply) {
            return reply.readInt() != 0 ? RespParams.CREATOR.createFromParcel(reply) : null;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query without running any engine method.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_eIDAvailable: {
                    // Checks the token the proxy wrote with writeInterfaceToken; it must come
                    // before reading arguments, because the token sits ahead of them in the
                    // parcel.
                    data.enforceInterface(DESCRIPTOR);
                    String _from = data.readString();
                    RespParams _result = this.eIDAvailable(_from);
                    // The status goes before the result because Proxy calls readException first
                    // and readResult after it; writing them the other way round would misread the
                    // reply.
                    reply.writeNoException();
                    writeResult(reply, _result);
                    return true;
                }
                case TRANSACTION_geteIDAppReqCode: {
                    data.enforceInterface(DESCRIPTOR);
                    RespParams _result = this.geteIDAppReqCode();
                    reply.writeNoException();
                    writeResult(reply, _result);
                    return true;
                }
                case TRANSACTION_createeID: {
                    data.enforceInterface(DESCRIPTOR);
                    RespParams _result = this.createeID();
                    reply.writeNoException();
                    writeResult(reply, _result);
                    return true;
                }
                case TRANSACTION_geteIDInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    RespParams _result = this.geteIDInfo();
                    reply.writeNoException();
                    writeResult(reply, _result);
                    return true;
                }
                case TRANSACTION_getVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    RespParams _result = this.getVersion();
                    reply.writeNoException();
                    writeResult(reply, _result);
                    return true;
                }
                case TRANSACTION_transmit: {
                    data.enforceInterface(DESCRIPTOR);
                    // The arguments are read in the order Proxy.transmit writes them, apdu then
                    // svc; swapping either side would misread the parcel.
                    String _apdu = data.readString();
                    int _svc = data.readInt();
                    RespParams _result = this.transmit(_apdu, _svc);
                    reply.writeNoException();
                    writeResult(reply, _result);
                    return true;
                }
                // Codes this interface does not define go to Binder, which returns false for any
                // code it does not know.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IeIDEngine {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public RespParams eIDAvailable(String from) throws RemoteException {
                // Every Proxy method has the same shape. It writes the token and then the
                // arguments, and calls transact with flags 0, so the call waits for the reply.
                // readException then rethrows any exception the service reported, and only after
                // that is the result decoded.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(from);
                    mRemote.transact(TRANSACTION_eIDAvailable, _data, _reply, 0);
                    _reply.readException();
                    return readResult(_reply);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public RespParams geteIDAppReqCode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_geteIDAppReqCode, _data, _reply, 0);
                    _reply.readException();
                    return readResult(_reply);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public RespParams createeID() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_createeID, _data, _reply, 0);
                    _reply.readException();
                    return readResult(_reply);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public RespParams geteIDInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_geteIDInfo, _data, _reply, 0);
                    _reply.readException();
                    return readResult(_reply);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public RespParams getVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getVersion, _data, _reply, 0);
                    _reply.readException();
                    return readResult(_reply);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public RespParams transmit(String apdu, int svc) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(apdu);
                    _data.writeInt(svc);
                    mRemote.transact(TRANSACTION_transmit, _data, _reply, 0);
                    _reply.readException();
                    return readResult(_reply);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}

/*
 * Gives operators' apps eight calls over one Binder, each under its own transaction code. On the
 * calling side, Proxy writes the interface token and then the arguments into a parcel, sends it
 * synchronously, and reads back an exception header and one string. On the wallet side,
 * Stub.onTransact checks the token, reads the arguments in the same order, calls the wallet's
 * implementation, and writes a no-exception marker followed by the string. asInterface returns the
 * local object when the binder is in-process, so such calls skip parceling. The argument order and
 * the transaction numbers form the contract between both sides; changing either on one side only
 * breaks the other.
 */
package com.meizu.mznfcpay.export.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * The transit-card interface that transit operators' apps bind (the AIDL interface
 * com.meizu.mznfcpay.export.service.ITransportCardOpenService, written out as the AIDL tool would):
 * each call takes the operator's request map (or card id) and answers the result as JSON text.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public interface ITransportCardOpenService extends IInterface {

    // The map crosses processes through Parcel.writeMap, so every key and value must be a type a
    // Parcel can write; the wallet side receives it as a HashMap.
    String checkIssueConditions(Map params) throws RemoteException;

    String checkServiceStatus(Map params) throws RemoteException;

    String preIssueCard(Map params) throws RemoteException;

    String issueCard(Map params) throws RemoteException;

    String recharge(Map params) throws RemoteException;

    String deleteCard(Map params) throws RemoteException;

    // instanceId may be null, since writeString and readString both carry null.
    String queryTrafficCardInfo(String instanceId, int cardInfoType) throws RemoteException;

    // Takes no arguments; only the interface token is sent.
    String queryCplc() throws RemoteException;

    abstract class Stub extends Binder implements ITransportCardOpenService {
        static final String DESCRIPTOR = "com.meizu.mznfcpay.export.service.ITransportCardOpenService";
        /**
         * Codes run consecutively from FIRST_CALL_TRANSACTION: checkIssueConditions is +0 and
         * queryCplc is +7. Inserting or reordering a code shifts every later code and breaks peers
         * that still use the old numbers.
         */
        static final int TRANSACTION_checkIssueConditions = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_checkServiceStatus = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_preIssueCard = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_issueCard = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_recharge = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_deleteCard = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_queryTrafficCardInfo = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_queryCplc = IBinder.FIRST_CALL_TRANSACTION + 7;

        public Stub() {
            // Registering this object lets queryLocalInterface find it in-process, so asInterface
            // skips the Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ITransportCardOpenService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A non-null hit means the service lives in this process, and its methods are then
            // called directly.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ITransportCardOpenService) {
                return (ITransportCardOpenService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the standard interface query with the descriptor so that callers can
                // check which interface they bound.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_checkIssueConditions: {
                    // enforceInterface throws SecurityException when the token differs from
                    // DESCRIPTOR, so a parcel meant for another interface never reaches the
                    // methods.
                    data.enforceInterface(DESCRIPTOR);
                    // The class loader of this class resolves any Parcelable or Serializable
                    // values inside the map; a map written as null reads back as null.
                    Map _params = data.readHashMap(getClass().getClassLoader());
                    String _result = this.checkIssueConditions(_params);
                    // The no-exception marker must come before the string, because the proxy reads
                    // the exception header first and only then the result.
                    reply.writeNoException();
                    // writeString accepts null, and the caller then receives null.
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_checkServiceStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    // Same layout as checkIssueConditions; only the code and the called method
                    // differ.
                    Map _params = data.readHashMap(getClass().getClassLoader());
                    String _result = this.checkServiceStatus(_params);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_preIssueCard: {
                    data.enforceInterface(DESCRIPTOR);
                    Map _params = data.readHashMap(getClass().getClassLoader());
                    String _result = this.preIssueCard(_params);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_issueCard: {
                    data.enforceInterface(DESCRIPTOR);
                    Map _params = data.readHashMap(getClass().getClassLoader());
                    String _result = this.issueCard(_params);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_recharge: {
                    data.enforceInterface(DESCRIPTOR);
                    Map _params = data.readHashMap(getClass().getClassLoader());
                    String _result = this.recharge(_params);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_deleteCard: {
                    data.enforceInterface(DESCRIPTOR);
                    Map _params = data.readHashMap(getClass().getClassLoader());
                    String _result = this.deleteCard(_params);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_queryTrafficCardInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads in the proxy's write order, the string and then the int; swapping them
                    // would misread both values.
                    String _instanceId = data.readString();
                    int _cardInfoType = data.readInt();
                    String _result = this.queryTrafficCardInfo(_instanceId, _cardInfoType);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_queryCplc: {
                    data.enforceInterface(DESCRIPTOR);
                    // No arguments follow the token, so the call starts right after
                    // enforceInterface.
                    String _result = this.queryCplc();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
            }
            // Other codes go to Binder.onTransact, which handles the standard system codes and
            // returns false for any it does not know.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ITransportCardOpenService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public String checkIssueConditions(Map params) throws RemoteException {
                // Parcels come from a shared pool and go back to it in the finally block, whatever
                // transact does.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeMap writes a null map as a -1 size, which the Stub reads back as null.
                    _data.writeMap(params);
                    // Flags 0 make the call synchronous: the calling thread blocks until the
                    // wallet's method returns, so a call from the main thread holds it for the
                    // whole operation.
                    mRemote.transact(TRANSACTION_checkIssueConditions, _data, _reply, 0);
                    // readException rethrows an exception that the wallet side reported in the
                    // reply, such as a SecurityException from a token mismatch; a dead wallet
                    // process makes transact throw DeadObjectException instead.
                    _reply.readException();
                    // The result is the JSON text the wallet wrote, or null if it returned null.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String checkServiceStatus(Map params) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeMap(params);
                    // Same parcel layout as checkIssueConditions; only the transaction code
                    // differs.
                    mRemote.transact(TRANSACTION_checkServiceStatus, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String preIssueCard(Map params) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeMap(params);
                    // Sent under its own code +2; the Stub routes it to preIssueCard by that
                    // number alone.
                    mRemote.transact(TRANSACTION_preIssueCard, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String issueCard(Map params) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeMap(params);
                    // issueCard goes under code +3, after preIssueCard's +2; the Stub tells the
                    // calls apart only by these numbers.
                    mRemote.transact(TRANSACTION_issueCard, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String recharge(Map params) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeMap(params);
                    // recharge is code +4; the map's contents are opaque to this layer and pass
                    // through unchanged in form.
                    mRemote.transact(TRANSACTION_recharge, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String deleteCard(Map params) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeMap(params);
                    // deleteCard is code +5, with the same map-in, string-out layout.
                    mRemote.transact(TRANSACTION_deleteCard, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String queryTrafficCardInfo(String instanceId, int cardInfoType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The string goes first and the int second, matching the Stub's read order.
                    _data.writeString(instanceId);
                    _data.writeInt(cardInfoType);
                    // queryTrafficCardInfo is code +6; it is the only call with two arguments.
                    mRemote.transact(TRANSACTION_queryTrafficCardInfo, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String queryCplc() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token precedes the transaction, because queryCplc has no arguments.
                    mRemote.transact(TRANSACTION_queryCplc, _data, _reply, 0);
                    _reply.readException();
                    // As in the other calls, the string comes after the exception header.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}

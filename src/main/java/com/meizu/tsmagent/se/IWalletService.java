/*
 * Declares a six-call Binder interface in which every call returns one string, and only
 * appletManage and setDefaultCard send a string argument. Clients turn a bound IBinder into an
 * implementation with asInterface. Across processes, the Proxy writes the descriptor token and any
 * argument, transacts with the numbered code, then reads an exception header and the result
 * string. The Stub's onTransact verifies the token, invokes the matching abstract method on the
 * service side, and writes the header and result in that same order. Both halves share only the
 * descriptor and the transaction constants, which must match between client and service.
 */
package com.meizu.tsmagent.se;

import android.os.IInterface;
import android.os.RemoteException;

public interface IWalletService extends IInterface {
    String appletManage(String request) throws RemoteException;

    String getAvailableMemory() throws RemoteException;

    String getCplc() throws RemoteException;

    String getDefaultCard() throws RemoteException;

    String getVersion() throws RemoteException;

    String setDefaultCard(String cardInfo) throws RemoteException;

    public abstract static class Stub extends android.os.Binder implements com.meizu.tsmagent.se.IWalletService {
        /**
         * These are wire codes, not declaration order: getVersion is 1 and getAvailableMemory is
         * 6. The Proxy sends them and onTransact switches on them, so renumbering one breaks any
         * peer built with the old table.
         */
        static final int TRANSACTION_appletManage = 2;
        static final int TRANSACTION_getAvailableMemory = 6;
        static final int TRANSACTION_getCplc = 5;
        static final int TRANSACTION_getDefaultCard = 4;
        static final int TRANSACTION_getVersion = 1;
        static final int TRANSACTION_setDefaultCard = 3;
        /**
         * Written as the interface token by every Proxy call and checked by enforceInterface in
         * every handled case, so both ends must carry the identical string.
         */
        private static final java.lang.String DESCRIPTOR = "com.meizu.tsmagent.se.IWalletService";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null. When the binder lives in this process, queryLocalInterface
         * returns the Stub itself and calls skip marshalling; otherwise a new Proxy is created
         * around the remote binder on each call.
         */
        public static com.meizu.tsmagent.se.IWalletService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.meizu.tsmagent.se.IWalletService))) {
                return ((com.meizu.tsmagent.se.IWalletService) iin);
            }
            return new com.meizu.tsmagent.se.IWalletService.Stub.Proxy(obj);
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Descriptor queries get the bare string, with no exception header and no token
                // check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    // No argument is read for getVersion; the token check is the only step before
                    // the call.
                    java.lang.String _result = this.getVersion();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_appletManage: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    // A null string written by the Proxy comes back as null here and is handed to
                    // appletManage as is.
                    _arg0 = data.readString();
                    java.lang.String _result = this.appletManage(_arg0);
                    // The header must precede the result because the Proxy reads the exception
                    // header first; if appletManage throws, neither write here happens.
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_setDefaultCard: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _result = this.setDefaultCard(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getDefaultCard: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _result = this.getDefaultCard();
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
                case TRANSACTION_getAvailableMemory: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _result = this.getAvailableMemory();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
            }
            // Codes not matched above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Holds the remote binder and turns each interface call into one blocking transact with
         * flag 0.
         */
        private static class Proxy implements com.meizu.tsmagent.se.IWalletService {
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

            public java.lang.String getVersion() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    // The token goes first so the Stub's enforceInterface can check it before
                    // anything else is read.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getVersion, _data, _reply, 0);
                    // readException rethrows an exception the Stub side reported, so the result
                    // string is read only after a clean header.
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public java.lang.String appletManage(java.lang.String apduCmds) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // apduCmds is written after the token, matching the single readString in the
                    // Stub's appletManage case.
                    _data.writeString(apduCmds);
                    mRemote.transact(TRANSACTION_appletManage, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public java.lang.String setDefaultCard(java.lang.String cardInfo) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same layout as appletManage: token, then one string, sent with code 3.
                    _data.writeString(cardInfo);
                    mRemote.transact(TRANSACTION_setDefaultCard, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public java.lang.String getDefaultCard() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // getDefaultCard, getCplc and getAvailableMemory send only the token; their
                    // codes 4, 5 and 6 alone select the handler.
                    mRemote.transact(TRANSACTION_getDefaultCard, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public java.lang.String getCplc() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getCplc, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public java.lang.String getAvailableMemory() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getAvailableMemory, _data, _reply, 0);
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

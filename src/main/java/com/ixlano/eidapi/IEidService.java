/*
 * Defines a Binder IPC contract of eighteen calls, together with both ends of it. Stub is extended
 * on the service side and turns incoming transactions back into calls on its own abstract methods.
 * Proxy is used by a client: it packs each call's arguments into a Parcel, sends it under a
 * numeric code and unpacks the reply. Both ends share DESCRIPTOR and the TRANSACTION_ codes, and
 * each call's arguments and result must be written and read with the same types in the same order
 * on both sides. asInterface decides whether a caller gets the local Stub or a new Proxy.
 */
package com.ixlano.eidapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Each method declares RemoteException because a call through Proxy crosses a process boundary and
 * can fail in transit. A call on a local Stub is just a plain Java call.
 */
public interface IEidService extends IInterface {
    int getVersion() throws RemoteException;

    boolean haseIDCertificate() throws RemoteException;

    int geteIDState() throws RemoteException;

    String getSecureFaceData() throws RemoteException;

    String getSecureFaceData_ex(byte[] param, int bizCode) throws RemoteException;

    String applyeIDCertificate() throws RemoteException;

    String installeIDCertificate(String cert) throws RemoteException;

    byte[] geteIDInfo() throws RemoteException;

    byte[] initSign(String clientTransId) throws RemoteException;

    String finishSign(long timeout, int bizCode) throws RemoteException;

    boolean abortSign(long timeout) throws RemoteException;

    byte[] geteIDIDCard(int bfWithImg) throws RemoteException;

    boolean clear(int bizCode) throws RemoteException;

    byte[] finishSign_ex(long timeout, int bizCode, byte[] param, int bizParam) throws RemoteException;

    String sign(String param) throws RemoteException;

    byte[] getRandomData() throws RemoteException;

    String geteIDSecureIDData(String nonce) throws RemoteException;

    String geteIDDesensitizedIDData(int type) throws RemoteException;
    /**
     * A service implements the eighteen methods by subclassing Stub and hands the instance to
     * clients as its IBinder. onTransact then turns each incoming code into a call on those
     * methods.
     */
    abstract class Stub extends Binder implements IEidService {
        /**
         * Every Proxy call writes this token first, and every Stub case checks it. If the token
         * differs between the two ends, each call fails that check.
         */
        private static final String DESCRIPTOR = "com.ixlano.eidapi.IEidService";
        /**
         * The codes start at 1, which is IBinder.FIRST_CALL_TRANSACTION, and follow the order in
         * which the methods are declared. The receiving side picks the method by code alone, so
         * both ends must use identical numbers. A new method needs a fresh code rather than a
         * reused or shifted one.
         */
        static final int TRANSACTION_getVersion = 1;
        static final int TRANSACTION_haseIDCertificate = 2;
        static final int TRANSACTION_geteIDState = 3;
        static final int TRANSACTION_getSecureFaceData = 4;
        static final int TRANSACTION_getSecureFaceData_ex = 5;
        static final int TRANSACTION_applyeIDCertificate = 6;
        static final int TRANSACTION_installeIDCertificate = 7;
        static final int TRANSACTION_geteIDInfo = 8;
        static final int TRANSACTION_initSign = 9;
        static final int TRANSACTION_finishSign = 10;
        static final int TRANSACTION_abortSign = 11;
        static final int TRANSACTION_geteIDIDCard = 12;
        static final int TRANSACTION_clear = 13;
        static final int TRANSACTION_finishSign_ex = 14;
        static final int TRANSACTION_sign = 15;
        static final int TRANSACTION_getRandomData = 16;
        static final int TRANSACTION_geteIDSecureIDData = 17;
        static final int TRANSACTION_geteIDDesensitizedIDData = 18;
        public Stub() {
            // attachInterface binds this object to DESCRIPTOR. That lets queryLocalInterface in
            // asInterface return the object itself to callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. When the binder is a Stub living in this process,
         * queryLocalInterface yields that object, and calls on it skip parceling altogether. For a
         * binder from another process it yields null, so the binder is wrapped in a Proxy. Each
         * such call builds a new Proxy.
         */
        public static IEidService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iIn = obj.queryLocalInterface(DESCRIPTOR);
            if (iIn != null && iIn instanceof IEidService)
                return (IEidService) iIn;
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Runs for each incoming transaction. For every known code it checks the token and reads
         * the arguments in the order the matching Proxy method wrote them. It then calls the
         * subclass method, writes a no-exception header followed by the result, and returns true
         * to mark the code as handled.
         */
        @Override
        public boolean onTransact(int code, Parcel dataIn, Parcel dataOut, int flags) throws RemoteException {
            // There is one holder per result type, shared by all cases. Each case assigns its
            // holder and writes it before returning, so no value is carried from one transaction
            // to the next.
            int iRet;
            boolean bRet;
            String sRet;
            byte[] arrRet;
            switch (code) {
                case TRANSACTION_getVersion:
                    // enforceInterface reads the token the Proxy wrote with writeInterfaceToken
                    // and throws SecurityException if it is not DESCRIPTOR. This happens before
                    // any argument is read.
                    dataIn.enforceInterface(DESCRIPTOR);
                    iRet = getVersion();
                    // The header has to come before the result because the Proxy's readException
                    // consumes it first. If the int were written before the header, readException
                    // would take the int as the header.
                    dataOut.writeNoException();
                    dataOut.writeInt(iRet);
                    return true;
                case TRANSACTION_haseIDCertificate:
                    dataIn.enforceInterface(DESCRIPTOR);
                    bRet = haseIDCertificate();
                    dataOut.writeNoException();
                    // The boolean travels as an int: true is 1 and false is 0. The Proxy side
                    // turns any nonzero int back into true.
                    dataOut.writeInt(bRet ? 1 : 0);
                    return true;
                case TRANSACTION_geteIDState:
                    dataIn.enforceInterface(DESCRIPTOR);
                    iRet = geteIDState();
                    dataOut.writeNoException();
                    dataOut.writeInt(iRet);
                    return true;
                case TRANSACTION_getSecureFaceData:
                    dataIn.enforceInterface(DESCRIPTOR);
                    sRet = getSecureFaceData();
                    dataOut.writeNoException();
                    dataOut.writeString(sRet);
                    return true;
                case TRANSACTION_getSecureFaceData_ex:
                    dataIn.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so createByteArray reads param
                    // before readInt reads bizCode. That matches Proxy.getSecureFaceData_ex, which
                    // writes param and then bizCode.
                    sRet = getSecureFaceData_ex(dataIn.createByteArray(), dataIn.readInt());
                    dataOut.writeNoException();
                    dataOut.writeString(sRet);
                    return true;
                case TRANSACTION_applyeIDCertificate:
                    dataIn.enforceInterface(DESCRIPTOR);
                    sRet = applyeIDCertificate();
                    dataOut.writeNoException();
                    dataOut.writeString(sRet);
                    return true;
                case TRANSACTION_installeIDCertificate:
                    dataIn.enforceInterface(DESCRIPTOR);
                    sRet = installeIDCertificate(dataIn.readString());
                    dataOut.writeNoException();
                    dataOut.writeString(sRet);
                    return true;
                case TRANSACTION_geteIDInfo:
                    dataIn.enforceInterface(DESCRIPTOR);
                    arrRet = geteIDInfo();
                    dataOut.writeNoException();
                    // writeByteArray accepts null and writes a length of -1. createByteArray on
                    // the Proxy side turns that back into null, so a null result reaches the
                    // caller as null.
                    dataOut.writeByteArray(arrRet);
                    return true;
                case TRANSACTION_initSign:
                    dataIn.enforceInterface(DESCRIPTOR);
                    arrRet = initSign(dataIn.readString());
                    dataOut.writeNoException();
                    dataOut.writeByteArray(arrRet);
                    return true;
                case TRANSACTION_finishSign:
                    dataIn.enforceInterface(DESCRIPTOR);
                    // The long is read before the int, matching Proxy.finishSign, which writes
                    // timeout and then bizCode. Reading them in the other order would take the
                    // wrong bytes for both values.
                    sRet = finishSign(dataIn.readLong(), dataIn.readInt());
                    dataOut.writeNoException();
                    dataOut.writeString(sRet);
                    return true;
                case TRANSACTION_abortSign:
                    dataIn.enforceInterface(DESCRIPTOR);
                    bRet = abortSign(dataIn.readLong());
                    dataOut.writeNoException();
                    dataOut.writeInt(bRet ? 1 : 0);
                    return true;
                case TRANSACTION_geteIDIDCard:
                    dataIn.enforceInterface(DESCRIPTOR);
                    arrRet = geteIDIDCard(dataIn.readInt());
                    dataOut.writeNoException();
                    dataOut.writeByteArray(arrRet);
                    return true;
                case TRANSACTION_clear:
                    dataIn.enforceInterface(DESCRIPTOR);
                    bRet = clear(dataIn.readInt());
                    dataOut.writeNoException();
                    dataOut.writeInt(bRet ? 1 : 0);
                    return true;
                case TRANSACTION_finishSign_ex:
                    dataIn.enforceInterface(DESCRIPTOR);
                    // The four reads run left to right: long timeout, int bizCode, byte array
                    // param, int bizParam. This is exactly the order in which Proxy.finishSign_ex
                    // writes them.
                    arrRet = finishSign_ex(dataIn.readLong(), dataIn.readInt(), dataIn.createByteArray(),
                            dataIn.readInt());
                    dataOut.writeNoException();
                    dataOut.writeByteArray(arrRet);
                    return true;
                case TRANSACTION_sign:
                    dataIn.enforceInterface(DESCRIPTOR);
                    sRet = sign(dataIn.readString());
                    dataOut.writeNoException();
                    dataOut.writeString(sRet);
                    return true;
                case TRANSACTION_getRandomData:
                    dataIn.enforceInterface(DESCRIPTOR);
                    arrRet = getRandomData();
                    dataOut.writeNoException();
                    dataOut.writeByteArray(arrRet);
                    return true;
                case TRANSACTION_geteIDSecureIDData:
                    dataIn.enforceInterface(DESCRIPTOR);
                    sRet = geteIDSecureIDData(dataIn.readString());
                    dataOut.writeNoException();
                    dataOut.writeString(sRet);
                    return true;
                case TRANSACTION_geteIDDesensitizedIDData:
                    dataIn.enforceInterface(DESCRIPTOR);
                    sRet = geteIDDesensitizedIDData(dataIn.readInt());
                    dataOut.writeNoException();
                    dataOut.writeString(sRet);
                    return true;

                // INTERFACE_TRANSACTION is a reserved code that asks a binder for its descriptor.
                // The caller sends no token with it, so it is answered without enforceInterface.
                case INTERFACE_TRANSACTION:
                    dataOut.writeString(DESCRIPTOR);
                    return true;
            }
            // Codes not matched above go to Binder.onTransact, which handles the remaining
            // reserved system codes and returns false for any other code.
            return super.onTransact(code, dataIn, dataOut, flags);
        }

        /**
         * Client side of the contract. Every method follows one pattern: obtain request and reply
         * parcels, write the token and the arguments, transact, read the exception header and then
         * the result, and recycle both parcels in finally.
         */
        public static class Proxy implements IEidService {
            /**
             * Set only by the constructor. Every call transacts through it, and asBinder returns
             * it, so the Proxy can be passed on as the same remote binder.
             */
            private IBinder mRemote;

            public Proxy(IBinder obj) {
                mRemote = obj;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Not part of IEidService. It returns the same descriptor that every call writes as
             * its token.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public int getVersion() throws RemoteException {
                // dataIn carries the request and dataOut receives the reply. Both come from
                // Parcel's pool, and the finally block returns them even when transact or
                // readException throws.
                Parcel dataIn = Parcel.obtain();
                Parcel dataOut = Parcel.obtain();
                // The 0 is only an initializer. When transact or readException throws, the method
                // exits before the return, so 0 never stands for a failed call.
                int iRet = 0;
                try {
                    dataIn.writeInterfaceToken(DESCRIPTOR);
                    // Flags of 0 make the call two-way. The calling thread blocks until the Stub's
                    // onTransact has filled dataOut, so a slow service method holds up the caller
                    // for that long.
                    mRemote.transact(TRANSACTION_getVersion, dataIn, dataOut, 0);
                    // readException consumes the header written by writeNoException. If the
                    // service side wrote an exception instead, readException rethrows it here,
                    // before any result is read.
                    dataOut.readException();
                    iRet = dataOut.readInt();
                } finally {
                    dataOut.recycle();
                    dataIn.recycle();
                }
                return iRet;
            }

            @Override
            public boolean haseIDCertificate() throws RemoteException {
                Parcel dataIn = Parcel.obtain();
                Parcel dataOut = Parcel.obtain();
                boolean bRet = false;
                try {
                    dataIn.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_haseIDCertificate, dataIn, dataOut, 0);
                    dataOut.readException();
                    // Any nonzero int reads as true. The Stub only ever writes 1 or 0.
                    bRet = 0 != dataOut.readInt();
                } finally {
                    dataOut.recycle();
                    dataIn.recycle();
                }
                return bRet;
            }

            @Override
            public int geteIDState() throws RemoteException {
                Parcel dataIn = Parcel.obtain();
                Parcel dataOut = Parcel.obtain();
                int iRet = 0;
                try {
                    dataIn.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_geteIDState, dataIn, dataOut, 0);
                    dataOut.readException();
                    iRet = dataOut.readInt();
                } finally {
                    dataOut.recycle();
                    dataIn.recycle();
                }
                return iRet;
            }

            @Override
            public String getSecureFaceData() throws RemoteException {
                Parcel dataIn = Parcel.obtain();
                Parcel dataOut = Parcel.obtain();
                String sRet = null;
                try {
                    dataIn.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getSecureFaceData, dataIn, dataOut, 0);
                    dataOut.readException();
                    sRet = dataOut.readString();
                } finally {
                    dataOut.recycle();
                    dataIn.recycle();
                }
                return sRet;
            }

            @Override
            public String getSecureFaceData_ex(byte[] param, int bizCode) throws RemoteException {
                Parcel dataIn = Parcel.obtain();
                Parcel dataOut = Parcel.obtain();
                String sRet = null;
                try {
                    dataIn.writeInterfaceToken(DESCRIPTOR);
                    // param must be written before bizCode because the Stub reads with
                    // createByteArray and then readInt. A null param is written as length -1 and
                    // reaches the Stub as null.
                    dataIn.writeByteArray(param);
                    dataIn.writeInt(bizCode);
                    mRemote.transact(TRANSACTION_getSecureFaceData_ex, dataIn, dataOut, 0);
                    dataOut.readException();
                    sRet = dataOut.readString();
                } finally {
                    dataOut.recycle();
                    dataIn.recycle();
                }
                return sRet;
            }

            @Override
            public String applyeIDCertificate() throws RemoteException {
                Parcel dataIn = Parcel.obtain();
                Parcel dataOut = Parcel.obtain();
                String sRet = null;
                try {
                    dataIn.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_applyeIDCertificate, dataIn, dataOut, 0);
                    dataOut.readException();
                    sRet = dataOut.readString();
                } finally {
                    dataOut.recycle();
                    dataIn.recycle();
                }
                return sRet;
            }

            @Override
            public String installeIDCertificate(String cert) throws RemoteException {
                Parcel dataIn = Parcel.obtain();
                Parcel dataOut = Parcel.obtain();
                String sRet = null;
                try {
                    dataIn.writeInterfaceToken(DESCRIPTOR);
                    // writeString accepts a null cert, which the Stub's readString returns as
                    // null.
                    dataIn.writeString(cert);
                    mRemote.transact(TRANSACTION_installeIDCertificate, dataIn, dataOut, 0);
                    dataOut.readException();
                    sRet = dataOut.readString();
                } finally {
                    dataOut.recycle();
                    dataIn.recycle();
                }
                return sRet;
            }

            @Override
            public byte[] geteIDInfo() throws RemoteException {
                Parcel dataIn = Parcel.obtain();
                Parcel dataOut = Parcel.obtain();
                byte[] arrRet = null;
                try {
                    dataIn.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_geteIDInfo, dataIn, dataOut, 0);
                    dataOut.readException();
                    // createByteArray allocates a new array from the reply. It returns null when
                    // the Stub wrote a null result.
                    arrRet = dataOut.createByteArray();
                } finally {
                    dataOut.recycle();
                    dataIn.recycle();
                }
                return arrRet;
            }

            @Override
            public byte[] initSign(String clientTransId) throws RemoteException {
                Parcel dataIn = Parcel.obtain();
                Parcel dataOut = Parcel.obtain();
                byte[] arrRet = null;
                try {
                    dataIn.writeInterfaceToken(DESCRIPTOR);
                    dataIn.writeString(clientTransId);
                    mRemote.transact(TRANSACTION_initSign, dataIn, dataOut, 0);
                    dataOut.readException();
                    arrRet = dataOut.createByteArray();
                } finally {
                    dataOut.recycle();
                    dataIn.recycle();
                }
                return arrRet;
            }

            @Override
            public String finishSign(long timeout, int bizCode) throws RemoteException {
                Parcel dataIn = Parcel.obtain();
                Parcel dataOut = Parcel.obtain();
                String sRet = null;
                try {
                    dataIn.writeInterfaceToken(DESCRIPTOR);
                    // timeout goes in as a long and bizCode as an int. The Stub reads them back
                    // with readLong and then readInt.
                    dataIn.writeLong(timeout);
                    dataIn.writeInt(bizCode);
                    mRemote.transact(TRANSACTION_finishSign, dataIn, dataOut, 0);
                    dataOut.readException();
                    sRet = dataOut.readString();
                } finally {
                    dataOut.recycle();
                    dataIn.recycle();
                }
                return sRet;
            }

            @Override
            public boolean abortSign(long timeout) throws RemoteException {
                Parcel dataIn = Parcel.obtain();
                Parcel dataOut = Parcel.obtain();
                boolean bRet = false;
                try {
                    dataIn.writeInterfaceToken(DESCRIPTOR);
                    dataIn.writeLong(timeout);
                    mRemote.transact(TRANSACTION_abortSign, dataIn, dataOut, 0);
                    dataOut.readException();
                    // The Stub encodes abortSign's boolean as 1 or 0, and any nonzero value
                    // becomes true here.
                    bRet = 0 != dataOut.readInt();
                } finally {
                    dataOut.recycle();
                    dataIn.recycle();
                }
                return bRet;
            }

            @Override
            public byte[] geteIDIDCard(int bfWithImg) throws RemoteException {
                Parcel dataIn = Parcel.obtain();
                Parcel dataOut = Parcel.obtain();
                byte[] arrRet = null;
                try {
                    dataIn.writeInterfaceToken(DESCRIPTOR);
                    dataIn.writeInt(bfWithImg);
                    mRemote.transact(TRANSACTION_geteIDIDCard, dataIn, dataOut, 0);
                    dataOut.readException();
                    arrRet = dataOut.createByteArray();
                } finally {
                    dataOut.recycle();
                    dataIn.recycle();
                }
                return arrRet;
            }

            @Override
            public boolean clear(int bizCode) throws RemoteException {
                Parcel dataIn = Parcel.obtain();
                Parcel dataOut = Parcel.obtain();
                boolean bRet = false;
                try {
                    dataIn.writeInterfaceToken(DESCRIPTOR);
                    dataIn.writeInt(bizCode);
                    mRemote.transact(TRANSACTION_clear, dataIn, dataOut, 0);
                    dataOut.readException();
                    // The result of clear is decoded the same way as the other boolean calls: zero
                    // is false, anything else is true.
                    bRet = 0 != dataOut.readInt();
                } finally {
                    dataOut.recycle();
                    dataIn.recycle();
                }
                return bRet;
            }

            @Override
            public byte[] finishSign_ex(long timeout, int bizCode, byte[] param, int bizParam) throws RemoteException {
                Parcel dataIn = Parcel.obtain();
                Parcel dataOut = Parcel.obtain();
                byte[] arrRet = null;
                try {
                    dataIn.writeInterfaceToken(DESCRIPTOR);
                    // These four writes must stay in this order: long, int, byte array, int. The
                    // Stub reads them back in one left-to-right argument list. For example,
                    // swapping param and bizParam would make the Stub read an int where it expects
                    // an array length.
                    dataIn.writeLong(timeout);
                    dataIn.writeInt(bizCode);
                    dataIn.writeByteArray(param);
                    dataIn.writeInt(bizParam);
                    mRemote.transact(TRANSACTION_finishSign_ex, dataIn, dataOut, 0);
                    dataOut.readException();
                    arrRet = dataOut.createByteArray();
                } finally {
                    dataOut.recycle();
                    dataIn.recycle();
                }
                return arrRet;
            }

            @Override
            public String sign(String param) throws RemoteException {
                Parcel dataIn = Parcel.obtain();
                Parcel dataOut = Parcel.obtain();
                String sRet = null;
                try {
                    dataIn.writeInterfaceToken(DESCRIPTOR);
                    dataIn.writeString(param);
                    mRemote.transact(TRANSACTION_sign, dataIn, dataOut, 0);
                    dataOut.readException();
                    sRet = dataOut.readString();
                } finally {
                    dataOut.recycle();
                    dataIn.recycle();
                }
                return sRet;
            }

            @Override
            public byte[] getRandomData() throws RemoteException {
                Parcel dataIn = Parcel.obtain();
                Parcel dataOut = Parcel.obtain();
                byte[] arrRet = null;
                try {
                    dataIn.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getRandomData, dataIn, dataOut, 0);
                    dataOut.readException();
                    // No arguments are written, only the token. The reply array is freshly
                    // created, and it is null if the Stub wrote null.
                    arrRet = dataOut.createByteArray();
                } finally {
                    dataOut.recycle();
                    dataIn.recycle();
                }
                return arrRet;
            }

            @Override
            public String geteIDSecureIDData(String nonce) throws RemoteException {
                Parcel dataIn = Parcel.obtain();
                Parcel dataOut = Parcel.obtain();
                String sRet = null;
                try {
                    dataIn.writeInterfaceToken(DESCRIPTOR);
                    // nonce is sent as a string. The Stub reads it with readString before calling
                    // geteIDSecureIDData.
                    dataIn.writeString(nonce);
                    mRemote.transact(TRANSACTION_geteIDSecureIDData, dataIn, dataOut, 0);
                    dataOut.readException();
                    sRet = dataOut.readString();
                } finally {
                    dataOut.recycle();
                    dataIn.recycle();
                }
                return sRet;
            }

            @Override
            public String geteIDDesensitizedIDData(int type) throws RemoteException {
                Parcel dataIn = Parcel.obtain();
                Parcel dataOut = Parcel.obtain();
                String sRet = null;
                try {
                    dataIn.writeInterfaceToken(DESCRIPTOR);
                    // type is the only argument and travels as an int, which the Stub reads with
                    // readInt.
                    dataIn.writeInt(type);
                    mRemote.transact(TRANSACTION_geteIDDesensitizedIDData, dataIn, dataOut, 0);
                    dataOut.readException();
                    sRet = dataOut.readString();
                } finally {
                    // Both parcels go back to the pool here, whether the call succeeded or threw.
                    dataOut.recycle();
                    dataIn.recycle();
                }
                return sRet;
            }

        }
    }
}

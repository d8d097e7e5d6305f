// Stand-in for the digital currency (DCEP) SE SDK's service interface (AIDL cn.gov.pbc.dcep.semanager.SeSdkOpenService),
// which the wallet serves to the DCEP wallet apps: a Binder interface with its Stub (served side) and Proxy (caller side).
package cn.gov.pbc.dcep.semanager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SeSdkOpenService extends IInterface {
    int addHardwareWallet(String contextId, String cardAid, String cardNo, String issuerCode, String sign, String completeData, String payExtra) throws RemoteException;

    int createSSD(String aid, String version, String sign, String extraAid, String extraData) throws RemoteException;

    int deleteSSD(String aid, String version, String sign, String extraAid, String extraData) throws RemoteException;

    int doesSupportHardwareWallet() throws RemoteException;

    String getAvailableModes() throws RemoteException;

    String getCplc() throws RemoteException;

    String getSeid() throws RemoteException;

    String getVersion() throws RemoteException;

    int notifyBalanceChange(String contextId, String changeType, long changedValue) throws RemoteException;

    int queryHardwareWallet(String contextId) throws RemoteException;

    int removeHardwareWallet(String contextId, String cardAid, String cardNum, String issuerCode, String sign, String completeData, String payExtra) throws RemoteException;

    int resolveHardwareWalletConstraints() throws RemoteException;

    int supportEsimOrEse() throws RemoteException;

    abstract class Stub extends Binder implements SeSdkOpenService {
        private static final String DESCRIPTOR = "cn.gov.pbc.dcep.semanager.SeSdkOpenService";
        static final int TRANSACTION_addHardwareWallet = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_createSSD = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_deleteSSD = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_doesSupportHardwareWallet = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getAvailableModes = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getCplc = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getSeid = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_getVersion = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_notifyBalanceChange = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_queryHardwareWallet = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_removeHardwareWallet = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_resolveHardwareWalletConstraints = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_supportEsimOrEse = IBinder.FIRST_CALL_TRANSACTION + 12;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static SeSdkOpenService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof SeSdkOpenService) {
                return (SeSdkOpenService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_addHardwareWallet || code > TRANSACTION_supportEsimOrEse) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            Object result;
            switch (code) {
                case TRANSACTION_addHardwareWallet:
                    result = addHardwareWallet(data.readString(), data.readString(), data.readString(), data.readString(),
                            data.readString(), data.readString(), data.readString());
                    break;
                case TRANSACTION_createSSD:
                    result = createSSD(data.readString(), data.readString(), data.readString(), data.readString(), data.readString());
                    break;
                case TRANSACTION_deleteSSD:
                    result = deleteSSD(data.readString(), data.readString(), data.readString(), data.readString(), data.readString());
                    break;
                case TRANSACTION_doesSupportHardwareWallet:
                    result = doesSupportHardwareWallet();
                    break;
                case TRANSACTION_getAvailableModes:
                    result = getAvailableModes();
                    break;
                case TRANSACTION_getCplc:
                    result = getCplc();
                    break;
                case TRANSACTION_getSeid:
                    result = getSeid();
                    break;
                case TRANSACTION_getVersion:
                    result = getVersion();
                    break;
                case TRANSACTION_notifyBalanceChange:
                    result = notifyBalanceChange(data.readString(), data.readString(), data.readLong());
                    break;
                case TRANSACTION_queryHardwareWallet:
                    result = queryHardwareWallet(data.readString());
                    break;
                case TRANSACTION_removeHardwareWallet:
                    result = removeHardwareWallet(data.readString(), data.readString(), data.readString(), data.readString(),
                            data.readString(), data.readString(), data.readString());
                    break;
                case TRANSACTION_resolveHardwareWalletConstraints:
                    result = resolveHardwareWalletConstraints();
                    break;
                default:
                    result = supportEsimOrEse();
                    break;
            }
            reply.writeNoException();
            if (result instanceof Integer) {
                reply.writeInt((Integer) result);
            } else {
                reply.writeString((String) result);
            }
            return true;
        }

        /** The caller's side: each call is a transaction carrying its arguments; the reply holds the answer. */
        private static class Proxy implements SeSdkOpenService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private Parcel call(int code, Long last, String... args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    for (String arg : args) {
                        data.writeString(arg);
                    }
                    if (last != null) {
                        data.writeLong(last);
                    }
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private int callInt(int code, Long last, String... args) throws RemoteException {
                Parcel reply = call(code, last, args);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            private String callString(int code) throws RemoteException {
                Parcel reply = call(code, null);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int addHardwareWallet(String contextId, String cardAid, String cardNo, String issuerCode, String sign, String completeData, String payExtra) throws RemoteException {
                return callInt(TRANSACTION_addHardwareWallet, null, contextId, cardAid, cardNo, issuerCode, sign, completeData, payExtra);
            }

            @Override
            public int createSSD(String aid, String version, String sign, String extraAid, String extraData) throws RemoteException {
                return callInt(TRANSACTION_createSSD, null, aid, version, sign, extraAid, extraData);
            }

            @Override
            public int deleteSSD(String aid, String version, String sign, String extraAid, String extraData) throws RemoteException {
                return callInt(TRANSACTION_deleteSSD, null, aid, version, sign, extraAid, extraData);
            }

            @Override
            public int doesSupportHardwareWallet() throws RemoteException {
                return callInt(TRANSACTION_doesSupportHardwareWallet, null);
            }

            @Override
            public String getAvailableModes() throws RemoteException {
                return callString(TRANSACTION_getAvailableModes);
            }

            @Override
            public String getCplc() throws RemoteException {
                return callString(TRANSACTION_getCplc);
            }

            @Override
            public String getSeid() throws RemoteException {
                return callString(TRANSACTION_getSeid);
            }

            @Override
            public String getVersion() throws RemoteException {
                return callString(TRANSACTION_getVersion);
            }

            @Override
            public int notifyBalanceChange(String contextId, String changeType, long changedValue) throws RemoteException {
                return callInt(TRANSACTION_notifyBalanceChange, changedValue, contextId, changeType);
            }

            @Override
            public int queryHardwareWallet(String contextId) throws RemoteException {
                return callInt(TRANSACTION_queryHardwareWallet, null, contextId);
            }

            @Override
            public int removeHardwareWallet(String contextId, String cardAid, String cardNum, String issuerCode, String sign, String completeData, String payExtra) throws RemoteException {
                return callInt(TRANSACTION_removeHardwareWallet, null, contextId, cardAid, cardNum, issuerCode, sign, completeData, payExtra);
            }

            @Override
            public int resolveHardwareWalletConstraints() throws RemoteException {
                return callInt(TRANSACTION_resolveHardwareWalletConstraints, null);
            }

            @Override
            public int supportEsimOrEse() throws RemoteException {
                return callInt(TRANSACTION_supportEsimOrEse, null);
            }
        }
    }
}

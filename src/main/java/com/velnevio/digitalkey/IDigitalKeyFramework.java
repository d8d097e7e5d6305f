/*
 * Defines a Binder IPC contract for digital-key operations and supplies both ends of it. Proxy
 * turns each call into a Parcel sent under a fixed transaction code, and Stub.onTransact reads
 * that Parcel back in the same order and calls the matching method on a local implementation.
 * Every method returns void, and each reply carries only the exception status, so any result has
 * to come back through the callback binder passed in. Stub.asInterface chooses between the local
 * object and a Proxy. A process-wide default implementation, set once, receives calls whose
 * transact returns false, and Default is an implementation whose methods all do nothing.
 */
package com.velnevio.digitalkey;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Each method maps to one transaction code in Stub. A parameter's type or position is part of the
 * wire format, so any change must be made in both the Proxy write order and the onTransact read
 * order, or the two sides will read each other's bytes as the wrong fields.
 */
public interface IDigitalKeyFramework extends IInterface {
    /**
     * Through Proxy the caller blocks only until the receiving method returns. Beyond a thrown
     * exception, any outcome can reach the caller only through callback, which is sent as a binder
     * or as null.
     */
    void activateBluetoothLE(String digitalKeyId, IDigitalKeyCallback callback) throws RemoteException;

    void cancelRemoteSharingSession(String digitalKeyId, String sharingSessionId, IDigitalKeyCallback callback) throws RemoteException;

    /**
     * The second argument crosses the process boundary as a raw int through writeInt and readInt,
     * unlike the string identifiers around it, so no null value is possible for it.
     */
    void cancelSharingSession(String digitalKeyId, int keyType, IDigitalKeyCallback callback) throws RemoteException;

    void checkBleTransactionStatus(String digitalKeyId, IDigitalKeyCallback callback) throws RemoteException;

    void confirmDigitalKeySharing(String digitalKeyId, IDigitalKeyCallback callback) throws RemoteException;

    void createDigitalKey(String digitalKeyId, String nonce, IDigitalKeyCallback callback) throws RemoteException;

    void getSharingSession(String sharingSessionId, IDigitalKeyCallback callback) throws RemoteException;

    /**
     * Through Proxy the array is written with writeByteArray and rebuilt with createByteArray. The
     * receiver therefore works on its own array, and later changes by the caller do not reach it.
     */
    void getSignature(String digitalKeyId, byte[] digest, IDigitalKeyCallback callback) throws RemoteException;

    void getVehicleProprietaryData(String bleAddress, IDigitalKeyCallback callback) throws RemoteException;

    void listSharingSessionIds(IDigitalKeyCallback callback) throws RemoteException;

    void performUserAuthentication(String digitalKeyId, IDigitalKeyCallback callback) throws RemoteException;

    void redeemSharingSession(String digitalKeyId, String payload, IDigitalKeyCallback callback) throws RemoteException;

    void reEnteredDevicePin(String digitalKeyId, String pin, IDigitalKeyCallback callback) throws RemoteException;

    void setUserAuthenticationPolicy(String digitalKeyId, String certificate, IDigitalKeyCallback callback) throws RemoteException;

    /**
     * Takes no arguments and no callback, so a caller going through Proxy learns only whether the
     * receiving side threw.
     */
    void startBleScan() throws RemoteException;

    /**
     * The event callback is a different binder type from the other methods' callbacks. On the
     * receiving side it is rebuilt with IDigitalKeyEventCallback.Stub.asInterface, not with
     * IDigitalKeyCallback's.
     */
    void registerDigitalKeyEventCallback(String keyType, IDigitalKeyEventCallback callback) throws RemoteException;

    /**
     * Sends a single string and no binder; onTransact case 14 reads exactly one string back.
     */
    void unregisterDigitalKeyEventCallback(String callerPackage) throws RemoteException;

    void terminateDigitalKey(String digitalKeyId, IDigitalKeyCallback callback) throws RemoteException;

    void listDigitalKeyIds(IDigitalKeyCallback callback) throws RemoteException;

    void getDigitalKey(String digitalKeyId, IDigitalKeyCallback callback) throws RemoteException;

    /**
     * config may be null. The proxy writes a presence flag of 1 or 0 ahead of it, and the stub
     * rebuilds a KeyConfigurationData only when that flag is non-zero.
     */
    void requestDigitalKeySharing(String digitalKeyId, KeyConfigurationData config, String listenerType, IDigitalKeyCallback callback) throws RemoteException;

    /**
     * The callback crosses as a binder and is rebuilt with ISharingEventCallback.Stub.asInterface
     * on the receiving side.
     */
    void registerSharingEventCallback(String listenerType, ISharingEventCallback callback) throws RemoteException;

    void unregisterSharingEventCallback(String listenerType) throws RemoteException;

    void launchDkManagePage(String channelType, IDigitalKeyCallback callback) throws RemoteException;

    void launchDkSharePage(String channelType, IDigitalKeyCallback callback) throws RemoteException;

    void launchDkFunctionPage(String channelType, IDigitalKeyCallback callback) throws RemoteException;

    void queryDeviceCapability(IDigitalKeyCallback callback) throws RemoteException;

    /**
     * Like startBleScan, this sends only the interface token and carries no callback.
     */
    void exitOwnerPairing() throws RemoteException;

    void getAllFunctionStatus(String channelType, IDigitalKeyCallback callback) throws RemoteException;

    void rkeConnectionCheck(String key, IDigitalKeyCallback callback) throws RemoteException;

    /**
     * All three leading values travel as strings, including outputSize, so a numeric value here
     * has to be given in string form by the caller and interpreted by the implementation.
     */
    void rkeRq(String keyId, String inputData, String outputSize, IDigitalKeyCallback callback) throws RemoteException;

    void rkeRqGetStatus(String keyId, String requestId, IDigitalKeyCallback callback) throws RemoteException;

    void rkeRqStopEnduring(String keyId, String functionId, String action, IDigitalKeyCallback callback) throws RemoteException;

    void rkeRqSubscribe(String signature, String key, String timeout, IDigitalKeyCallback callback) throws RemoteException;

    /**
     * The receiving side of the contract. An implementation extends Stub, the constructor
     * registers it as the local interface for its descriptor, and onTransact unpacks each incoming
     * Parcel by transaction code and calls the matching abstract method on this same object.
     */
    abstract class Stub extends Binder implements IDigitalKeyFramework {
        private static final String DESCRIPTOR = "com.velnevio.digitalkey.IDigitalKeyFramework";
        /**
         * Transaction codes, one per method. Together they cover 1 through 34 with each value used
         * once. Proxy sends these and onTransact switches on them, so both ends must agree;
         * reusing or renumbering a code breaks any peer compiled with the other numbering.
         */
        static final int TRANSACTION_activateBluetoothLE = 25;
        static final int TRANSACTION_cancelRemoteSharingSession = 33;
        static final int TRANSACTION_cancelSharingSession = 7;
        static final int TRANSACTION_checkBleTransactionStatus = 34;
        static final int TRANSACTION_confirmDigitalKeySharing = 12;
        static final int TRANSACTION_createDigitalKey = 2;
        static final int TRANSACTION_exitOwnerPairing = 30;
        static final int TRANSACTION_getAllFunctionStatus = 31;
        static final int TRANSACTION_getDigitalKey = 3;
        static final int TRANSACTION_getSharingSession = 9;
        static final int TRANSACTION_getSignature = 19;
        static final int TRANSACTION_getVehicleProprietaryData = 17;
        static final int TRANSACTION_launchDkFunctionPage = 28;
        static final int TRANSACTION_launchDkManagePage = 26;
        static final int TRANSACTION_launchDkSharePage = 27;
        static final int TRANSACTION_listDigitalKeyIds = 4;
        static final int TRANSACTION_listSharingSessionIds = 10;
        static final int TRANSACTION_performUserAuthentication = 24;
        static final int TRANSACTION_redeemSharingSession = 11;
        static final int TRANSACTION_reEnteredDevicePin = 8;
        static final int TRANSACTION_registerDigitalKeyEventCallback = 13;
        static final int TRANSACTION_registerSharingEventCallback = 15;
        static final int TRANSACTION_requestDigitalKeySharing = 6;
        static final int TRANSACTION_setUserAuthenticationPolicy = 18;
        static final int TRANSACTION_startBleScan = 1;
        static final int TRANSACTION_terminateDigitalKey = 5;
        static final int TRANSACTION_unregisterDigitalKeyEventCallback = 14;
        static final int TRANSACTION_unregisterSharingEventCallback = 16;

        /**
         * These six codes fill the rest of the 1 to 34 range. Their position in the declaration
         * list has no effect on the wire values.
         */
        static final int TRANSACTION_queryDeviceCapability = 29;
        static final int TRANSACTION_rkeConnectionCheck = 32;
        static final int TRANSACTION_rkeRq = 20;
        static final int TRANSACTION_rkeRqSubscribe = 21;
        static final int TRANSACTION_rkeRqGetStatus = 22;
        static final int TRANSACTION_rkeRqStopEnduring = 23;

        /**
         * Client-side implementation that wraps an IBinder. Each method marshals its arguments
         * into a Parcel and performs a blocking transact. It then either checks the reply for a
         * recorded exception or, when transact returns false and a default implementation is
         * installed, calls that implementation with the same arguments.
         */
        public static class Proxy implements IDigitalKeyFramework {
            /**
             * Process-wide fallback, read through Stub.getDefaultImpl. It is static, so it is
             * shared by every Proxy instance whatever binder each one wraps. setDefaultImpl
             * refuses to replace it once it is non-null.
             */
            public static IDigitalKeyFramework sDefaultImpl;
            /**
             * The binder every transact goes through. asBinder also returns it, so a Proxy written
             * into another Parcel is sent as the same remote object.
             */
            private IBinder mRemote;

            /**
             * The binder is not checked here. asInterface builds a Proxy only for a non-null
             * binder; a Proxy built directly with null would throw NullPointerException at the
             * first transact.
             */
            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public void activateBluetoothLE(String digitalKeyId, IDigitalKeyCallback callback) throws RemoteException {
                // Both parcels come from the platform pool and are returned with recycle in the
                // finally block, even when writing, transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The interface token must come first. The stub's enforceInterface checks it
                    // before any argument is read and rejects the call when the descriptor
                    // differs.
                    _data.writeInterfaceToken("com.velnevio.digitalkey.IDigitalKeyFramework");
                    // Arguments are written in declaration order. onTransact case 25 reads a
                    // string and then a binder, so this order is part of the protocol.
                    _data.writeString(digitalKeyId);
                    // A null callback is sent as a null binder instead of failing here. Otherwise
                    // the callback's own binder is sent, so the receiver can call back into this
                    // process.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);

                    // Flags 0 makes this a blocking two-way call. If transact returns true, or
                    // returns false with no default installed, readException rethrows any
                    // exception the stub recorded in the reply. Only a false return with a default
                    // installed diverts the call, and the default then receives the original Java
                    // arguments, not the parcel.
                    if (mRemote.transact(Stub.TRANSACTION_activateBluetoothLE, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        // On this path the reply parcel is never read. The default gets the very
                        // same callback object the caller passed.
                        Stub.getDefaultImpl().activateBluetoothLE(digitalKeyId, callback);
                    }
                } finally {
                    // Neither parcel may be used after recycling, since the pool can hand them to
                    // another call.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Returns the wrapped remote binder rather than this. Passing a Proxy through another
             * Parcel therefore forwards the original remote reference instead of wrapping a
             * wrapper.
             */
            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Sends code 33 with two strings and then the callback binder. Case 33 reads two
             * strings and then the binder in the same order, so swapping the two string writes
             * would swap digitalKeyId and sessionId on the receiving side.
             */
            @Override
            public void cancelRemoteSharingSession(String digitalKeyId, String sessionId, IDigitalKeyCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.velnevio.digitalkey.IDigitalKeyFramework");
                    _data.writeString(digitalKeyId);
                    _data.writeString(sessionId);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);

                    if (mRemote.transact(Stub.TRANSACTION_cancelRemoteSharingSession, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().cancelRemoteSharingSession(digitalKeyId, sessionId, callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The int is written between the string and the binder, matching case 7's readString,
             * readInt, readStrongBinder sequence. For example, a value of 2 arrives as 2 with no
             * conversion.
             */
            @Override
            public void cancelSharingSession(String digitalKeyId, int sessionId, IDigitalKeyCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.velnevio.digitalkey.IDigitalKeyFramework");
                    _data.writeString(digitalKeyId);
                    _data.writeInt(sessionId);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);

                    if (mRemote.transact(Stub.TRANSACTION_cancelSharingSession, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().cancelSharingSession(digitalKeyId, sessionId, callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 34 is the highest code in use. Its payload is one string followed by the
             * callback binder, the same layout as confirmDigitalKeySharing,
             * performUserAuthentication, terminateDigitalKey and others, so on the wire only the
             * code tells these calls apart.
             */
            @Override
            public void checkBleTransactionStatus(String digitalKeyId, IDigitalKeyCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.velnevio.digitalkey.IDigitalKeyFramework");
                    _data.writeString(digitalKeyId);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);

                    if (mRemote.transact(Stub.TRANSACTION_checkBleTransactionStatus, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().checkBleTransactionStatus(digitalKeyId, callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Uses code 12. A payload sent under the wrong code would still parse, because many
             * methods share this string-plus-binder layout, and it would run a different operation
             * without any error.
             */
            @Override
            public void confirmDigitalKeySharing(String digitalKeyId, IDigitalKeyCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.velnevio.digitalkey.IDigitalKeyFramework");
                    _data.writeString(digitalKeyId);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);

                    if (mRemote.transact(Stub.TRANSACTION_confirmDigitalKeySharing, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().confirmDigitalKeySharing(digitalKeyId, callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 2 with two strings, digitalKeyId first and nonce second. Java evaluates the
             * argument expressions in onTransact left to right, so the first readString there
             * yields digitalKeyId and the second yields nonce.
             */
            @Override
            public void createDigitalKey(String digitalKeyId, String nonce, IDigitalKeyCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.velnevio.digitalkey.IDigitalKeyFramework");
                    _data.writeString(digitalKeyId);
                    _data.writeString(nonce);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);

                    if (mRemote.transact(Stub.TRANSACTION_createDigitalKey, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().createDigitalKey(digitalKeyId, nonce, callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Returns the same literal that is written as the interface token, answered for
             * INTERFACE_TRANSACTION, and passed to attachInterface and queryLocalInterface. Every
             * copy has to stay identical for the two ends to match.
             */
            public String getInterfaceDescriptor() {
                return "com.velnevio.digitalkey.IDigitalKeyFramework";
            }

            /**
             * Code 9 sends only the session identifier and the callback; unlike most methods, no
             * digital key identifier goes in front.
             */
            @Override
            public void getSharingSession(String sessionId, IDigitalKeyCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.velnevio.digitalkey.IDigitalKeyFramework");
                    _data.writeString(sessionId);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);

                    if (mRemote.transact(Stub.TRANSACTION_getSharingSession, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().getSharingSession(sessionId, callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 19. writeByteArray writes a length followed by the bytes, and a null array is
             * written as length -1, which createByteArray turns back into null. An empty array
             * arrives as an empty array, not as null.
             */
            @Override
            public void getSignature(String digitalKeyId, byte[] keyData, IDigitalKeyCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.velnevio.digitalkey.IDigitalKeyFramework");
                    _data.writeString(digitalKeyId);
                    _data.writeByteArray(keyData);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);

                    if (mRemote.transact(Stub.TRANSACTION_getSignature, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().getSignature(digitalKeyId, keyData, callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 17. writeString writes null in a form that readString turns back into null, so
             * a null argument reaches the implementation as null rather than as an empty string.
             */
            @Override
            public void getVehicleProprietaryData(String vehicleId, IDigitalKeyCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.velnevio.digitalkey.IDigitalKeyFramework");
                    _data.writeString(vehicleId);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);

                    if (mRemote.transact(Stub.TRANSACTION_getVehicleProprietaryData, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().getVehicleProprietaryData(vehicleId, callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 28. The three launch methods share one layout and differ only in codes 26, 27
             * and 28, so another method of this shape needs a new code, not one of these.
             */
            @Override
            public void launchDkFunctionPage(String deviceId, IDigitalKeyCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.velnevio.digitalkey.IDigitalKeyFramework");
                    _data.writeString(deviceId);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);

                    if (mRemote.transact(Stub.TRANSACTION_launchDkFunctionPage, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().launchDkFunctionPage(deviceId, callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 26, read back by case 26 as one string and one binder.
             */
            @Override
            public void launchDkManagePage(String deviceId, IDigitalKeyCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.velnevio.digitalkey.IDigitalKeyFramework");
                    _data.writeString(deviceId);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);

                    if (mRemote.transact(Stub.TRANSACTION_launchDkManagePage, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().launchDkManagePage(deviceId, callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 27, read back by case 27 as one string and one binder.
             */
            @Override
            public void launchDkSharePage(String deviceId, IDigitalKeyCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.velnevio.digitalkey.IDigitalKeyFramework");
                    _data.writeString(deviceId);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);

                    if (mRemote.transact(Stub.TRANSACTION_launchDkSharePage, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().launchDkSharePage(deviceId, callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * No identifier is sent. The parcel holds only the token and the callback binder, and
             * case 4 reads just the binder.
             */
            @Override
            public void listDigitalKeyIds(IDigitalKeyCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.velnevio.digitalkey.IDigitalKeyFramework");
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);

                    if (mRemote.transact(Stub.TRANSACTION_listDigitalKeyIds, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().listDigitalKeyIds(callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 10. It has the same token-plus-binder layout as listDigitalKeyIds and
             * queryDeviceCapability, so only the code separates them.
             */
            @Override
            public void listSharingSessionIds(IDigitalKeyCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.velnevio.digitalkey.IDigitalKeyFramework");
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);

                    if (mRemote.transact(Stub.TRANSACTION_listSharingSessionIds, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().listSharingSessionIds(callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 24, read back as one string and one binder. In the onTransact switch its case
             * comes last, which has no effect on dispatch.
             */
            @Override
            public void performUserAuthentication(String digitalKeyId, IDigitalKeyCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.velnevio.digitalkey.IDigitalKeyFramework");
                    _data.writeString(digitalKeyId);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);

                    if (mRemote.transact(Stub.TRANSACTION_performUserAuthentication, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().performUserAuthentication(digitalKeyId, callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 29 sends only the token and the callback binder.
             */
            @Override
            public void queryDeviceCapability(IDigitalKeyCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.velnevio.digitalkey.IDigitalKeyFramework");
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);

                    if (mRemote.transact(Stub.TRANSACTION_queryDeviceCapability, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().queryDeviceCapability(callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 8. The pin is written as an ordinary string after digitalKeyId, and case 8
             * reads digitalKeyId first and then the pin.
             */
            @Override
            public void reEnteredDevicePin(String digitalKeyId, String pin, IDigitalKeyCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.velnevio.digitalkey.IDigitalKeyFramework");
                    _data.writeString(digitalKeyId);
                    _data.writeString(pin);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);

                    if (mRemote.transact(Stub.TRANSACTION_reEnteredDevicePin, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().reEnteredDevicePin(digitalKeyId, pin, callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 11. Both strings are written in parameter order and read back the same way by
             * case 11.
             */
            @Override
            public void redeemSharingSession(String digitalKeyId, String encryptedData, IDigitalKeyCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.velnevio.digitalkey.IDigitalKeyFramework");
                    _data.writeString(digitalKeyId);
                    _data.writeString(encryptedData);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);

                    if (mRemote.transact(Stub.TRANSACTION_redeemSharingSession, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().redeemSharingSession(digitalKeyId, encryptedData, callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 13. The callback's asBinder result is sent, so the receiving side gets a binder
             * it can rebuild as an IDigitalKeyEventCallback.
             */
            @Override
            public void registerDigitalKeyEventCallback(String keyType, IDigitalKeyEventCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.velnevio.digitalkey.IDigitalKeyFramework");
                    _data.writeString(keyType);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);

                    if (mRemote.transact(Stub.TRANSACTION_registerDigitalKeyEventCallback, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().registerDigitalKeyEventCallback(keyType, callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 15. The ISharingEventCallback binder follows the string and is rebuilt on the
             * receiving side with ISharingEventCallback.Stub.asInterface.
             */
            @Override
            public void registerSharingEventCallback(String deviceId, ISharingEventCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.velnevio.digitalkey.IDigitalKeyFramework");
                    _data.writeString(deviceId);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);

                    if (mRemote.transact(Stub.TRANSACTION_registerSharingEventCallback, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().registerSharingEventCallback(deviceId, callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 6. For a non-null keyConfig the parcel holds digitalKeyId, then the int 1, then
             * the config's own fields from writeToParcel with flags 0, then sesionId and the
             * binder. For null, only the int 0 sits between the two strings, and case 6 skips
             * createFromParcel, so its next readString lands on sesionId.
             */
            @Override
            public void requestDigitalKeySharing(String digitalKeyId, KeyConfigurationData keyConfig, String sesionId, IDigitalKeyCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.velnevio.digitalkey.IDigitalKeyFramework");
                    _data.writeString(digitalKeyId);
                    if (keyConfig != null) {
                        _data.writeInt(1);
                        keyConfig.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(sesionId);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);

                    if (mRemote.transact(Stub.TRANSACTION_requestDigitalKeySharing, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().requestDigitalKeySharing(digitalKeyId, keyConfig, sesionId, callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 32, read back by case 32 as one string and one binder.
             */
            @Override
            public void rkeConnectionCheck(String key, IDigitalKeyCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.velnevio.digitalkey.IDigitalKeyFramework");
                    _data.writeString(key);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);

                    if (mRemote.transact(Stub.TRANSACTION_rkeConnectionCheck, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().rkeConnectionCheck(key, callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 20 with three strings in parameter order: keyId, inputData, outputSize. Case 20
             * reads them back in that order before the binder.
             */
            @Override
            public void rkeRq(String keyId, String inputData, String outputSize, IDigitalKeyCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.velnevio.digitalkey.IDigitalKeyFramework");
                    _data.writeString(keyId);
                    _data.writeString(inputData);
                    _data.writeString(outputSize);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);

                    if (mRemote.transact(Stub.TRANSACTION_rkeRq, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().rkeRq(keyId, inputData, outputSize, callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 22. keyId is written before requestId, and case 22 reads them in that order.
             */
            @Override
            public void rkeRqGetStatus(String keyId, String requestId, IDigitalKeyCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.velnevio.digitalkey.IDigitalKeyFramework");
                    _data.writeString(keyId);
                    _data.writeString(requestId);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);

                    if (mRemote.transact(Stub.TRANSACTION_rkeRqGetStatus, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().rkeRqGetStatus(keyId, requestId, callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 23 with three strings, keyId, functionId and action, followed by the binder.
             */
            @Override
            public void rkeRqStopEnduring(String keyId, String functionId, String action, IDigitalKeyCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.velnevio.digitalkey.IDigitalKeyFramework");
                    _data.writeString(keyId);
                    _data.writeString(functionId);
                    _data.writeString(action);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);

                    if (mRemote.transact(Stub.TRANSACTION_rkeRqStopEnduring, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().rkeRqStopEnduring(keyId, functionId, action, callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 21. signature is written first and key second, the reverse of the key-first
             * order in the other rke calls, so arguments must be passed in exactly this declared
             * order.
             */
            @Override
            public void rkeRqSubscribe(String signature, String key, String timeout, IDigitalKeyCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.velnevio.digitalkey.IDigitalKeyFramework");
                    _data.writeString(signature);
                    _data.writeString(key);
                    _data.writeString(timeout);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);

                    if (mRemote.transact(Stub.TRANSACTION_rkeRqSubscribe, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().rkeRqSubscribe(signature, key, timeout, callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 18. The two strings are written in parameter order and read back the same way
             * by case 18.
             */
            @Override
            public void setUserAuthenticationPolicy(String digitalKeyId, String policy, IDigitalKeyCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.velnevio.digitalkey.IDigitalKeyFramework");
                    _data.writeString(digitalKeyId);
                    _data.writeString(policy);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);

                    if (mRemote.transact(Stub.TRANSACTION_setUserAuthenticationPolicy, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().setUserAuthenticationPolicy(digitalKeyId, policy, callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 1. Only the token is written; case 1 reads nothing after enforceInterface.
             */
            @Override
            public void startBleScan() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.velnevio.digitalkey.IDigitalKeyFramework");

                    if (mRemote.transact(Stub.TRANSACTION_startBleScan, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().startBleScan();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 14 sends one string and no binder.
             */
            @Override
            public void unregisterDigitalKeyEventCallback(String callerPackage) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.velnevio.digitalkey.IDigitalKeyFramework");
                    _data.writeString(callerPackage);

                    if (mRemote.transact(Stub.TRANSACTION_unregisterDigitalKeyEventCallback, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().unregisterDigitalKeyEventCallback(callerPackage);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 16 sends one string and no binder, matching case 16.
             */
            @Override
            public void unregisterSharingEventCallback(String deviceId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.velnevio.digitalkey.IDigitalKeyFramework");
                    _data.writeString(deviceId);

                    if (mRemote.transact(Stub.TRANSACTION_unregisterSharingEventCallback, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().unregisterSharingEventCallback(deviceId);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 5 with one string and the callback binder.
             */
            @Override
            public void terminateDigitalKey(String digitalKeyId, IDigitalKeyCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.velnevio.digitalkey.IDigitalKeyFramework");
                    _data.writeString(digitalKeyId);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);

                    if (mRemote.transact(Stub.TRANSACTION_terminateDigitalKey, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().terminateDigitalKey(digitalKeyId, callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 30 sends only the token, like startBleScan.
             */
            @Override
            public void exitOwnerPairing() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.velnevio.digitalkey.IDigitalKeyFramework");

                    if (mRemote.transact(Stub.TRANSACTION_exitOwnerPairing, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().exitOwnerPairing();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 31 with one string and the callback binder.
             */
            @Override
            public void getAllFunctionStatus(String deviceId, IDigitalKeyCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.velnevio.digitalkey.IDigitalKeyFramework");
                    _data.writeString(deviceId);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);

                    if (mRemote.transact(Stub.TRANSACTION_getAllFunctionStatus, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().getAllFunctionStatus(deviceId, callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 3 with one string and the callback binder, read back by case 3.
             */
            @Override
            public void getDigitalKey(String digitalKeyId, IDigitalKeyCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.velnevio.digitalkey.IDigitalKeyFramework");
                    _data.writeString(digitalKeyId);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);

                    if (mRemote.transact(Stub.TRANSACTION_getDigitalKey, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().getDigitalKey(digitalKeyId, callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Installs the process-wide fallback at most once. A call made while a fallback is already
         * present throws IllegalStateException, even if impl is null. A first call with null
         * returns false and leaves the slot empty, so a later call can still install one.
         */
        public static boolean setDefaultImpl(IDigitalKeyFramework impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = impl;
                return true;
            }
        }

        /**
         * attachInterface records this object and its descriptor, so queryLocalInterface on this
         * binder returns this. That lets asInterface hand back the object itself within the same
         * process.
         */
        public Stub() {
            attachInterface(this, "com.velnevio.digitalkey.IDigitalKeyFramework");
        }

        /**
         * Returns null for a null binder. If the binder is local and was attached under this
         * descriptor, the implementation itself is returned, and calls then run directly on the
         * caller's thread with no Parcel. Otherwise a new Proxy is built on each call; none are
         * cached.
         */
        public static IDigitalKeyFramework asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.velnevio.digitalkey.IDigitalKeyFramework");
            // The instanceof check covers a local interface registered under the same descriptor
            // but of another type; such a binder is also wrapped in a Proxy.
            return (iin == null || !(iin instanceof IDigitalKeyFramework)) ? new Proxy(obj) : (IDigitalKeyFramework) iin;
        }

        /**
         * Returns null until setDefaultImpl has installed a fallback.
         */
        public static IDigitalKeyFramework getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Stub is itself a Binder, so the object is its own binder.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Handles every transaction that reaches this object. For known codes it checks the token,
         * reads the arguments in the order Proxy wrote them, calls the implementation, writes the
         * success marker and returns true. Remote calls arrive on Binder pool threads, so the
         * implementation can be entered by several calls at once.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the platform's descriptor query without enforcing a token, because the
                // query parcel does not carry one.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.velnevio.digitalkey.IDigitalKeyFramework");
                    return true;
                case Stub.TRANSACTION_startBleScan /*1*/:
                    // enforceInterface throws SecurityException when the token does not match this
                    // descriptor, before any argument is read.
                    data.enforceInterface("com.velnevio.digitalkey.IDigitalKeyFramework");
                    startBleScan();
                    // Written only after the method returns normally. Proxy's readException reads
                    // this marker and finds no exception to rethrow.
                    reply.writeNoException();
                    return true;
                case Stub.TRANSACTION_createDigitalKey /*2*/:
                    data.enforceInterface("com.velnevio.digitalkey.IDigitalKeyFramework");
                    // Java evaluates method arguments left to right, so the reads happen in
                    // parameter order: the first string becomes digitalKeyId, the second nonce,
                    // and then the binder is converted to a callback.
                    createDigitalKey(data.readString(), data.readString(), IDigitalKeyCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case Stub.TRANSACTION_getDigitalKey /*3*/:
                    data.enforceInterface("com.velnevio.digitalkey.IDigitalKeyFramework");
                    getDigitalKey(data.readString(), IDigitalKeyCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case Stub.TRANSACTION_listDigitalKeyIds /*4*/:
                    data.enforceInterface("com.velnevio.digitalkey.IDigitalKeyFramework");
                    listDigitalKeyIds(IDigitalKeyCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case Stub.TRANSACTION_terminateDigitalKey /*5*/:
                    data.enforceInterface("com.velnevio.digitalkey.IDigitalKeyFramework");
                    terminateDigitalKey(data.readString(), IDigitalKeyCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case Stub.TRANSACTION_requestDigitalKeySharing /*6*/:
                    data.enforceInterface("com.velnevio.digitalkey.IDigitalKeyFramework");
                    // The reads run in order: readString for the key identifier, readInt for the
                    // presence flag, createFromParcel only when that flag is non-zero, then
                    // readString and the binder. With a flag of 0 no config bytes are consumed,
                    // which matches what Proxy writes for a null config.
                    requestDigitalKeySharing(data.readString(), data.readInt() != 0 ? KeyConfigurationData.CREATOR.createFromParcel(data) : null, data.readString(), IDigitalKeyCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case Stub.TRANSACTION_cancelSharingSession /*7*/:
                    data.enforceInterface("com.velnevio.digitalkey.IDigitalKeyFramework");
                    // readInt sits between the string and the binder, mirroring the writeInt in
                    // Proxy's cancelSharingSession.
                    cancelSharingSession(data.readString(), data.readInt(), IDigitalKeyCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case Stub.TRANSACTION_reEnteredDevicePin /*8*/:
                    data.enforceInterface("com.velnevio.digitalkey.IDigitalKeyFramework");
                    reEnteredDevicePin(data.readString(), data.readString(), IDigitalKeyCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case Stub.TRANSACTION_getSharingSession /*9*/:
                    data.enforceInterface("com.velnevio.digitalkey.IDigitalKeyFramework");
                    getSharingSession(data.readString(), IDigitalKeyCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case Stub.TRANSACTION_listSharingSessionIds /*10*/:
                    data.enforceInterface("com.velnevio.digitalkey.IDigitalKeyFramework");
                    listSharingSessionIds(IDigitalKeyCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case Stub.TRANSACTION_redeemSharingSession /*11*/:
                    data.enforceInterface("com.velnevio.digitalkey.IDigitalKeyFramework");
                    redeemSharingSession(data.readString(), data.readString(), IDigitalKeyCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case Stub.TRANSACTION_confirmDigitalKeySharing /*12*/:
                    data.enforceInterface("com.velnevio.digitalkey.IDigitalKeyFramework");
                    confirmDigitalKeySharing(data.readString(), IDigitalKeyCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case Stub.TRANSACTION_registerDigitalKeyEventCallback /*13*/:
                    data.enforceInterface("com.velnevio.digitalkey.IDigitalKeyFramework");
                    // The binder is rebuilt as an IDigitalKeyEventCallback, matching the type
                    // Proxy's registerDigitalKeyEventCallback sends.
                    registerDigitalKeyEventCallback(data.readString(), IDigitalKeyEventCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case Stub.TRANSACTION_unregisterDigitalKeyEventCallback /*14*/:
                    data.enforceInterface("com.velnevio.digitalkey.IDigitalKeyFramework");
                    // One string and no binder, matching the unregister proxy, which writes
                    // nothing after the string.
                    unregisterDigitalKeyEventCallback(data.readString());
                    reply.writeNoException();
                    return true;
                case Stub.TRANSACTION_registerSharingEventCallback /*15*/:
                    data.enforceInterface("com.velnevio.digitalkey.IDigitalKeyFramework");
                    // The binder is rebuilt as an ISharingEventCallback, not as an
                    // IDigitalKeyCallback.
                    registerSharingEventCallback(data.readString(), ISharingEventCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case Stub.TRANSACTION_unregisterSharingEventCallback /*16*/:
                    data.enforceInterface("com.velnevio.digitalkey.IDigitalKeyFramework");
                    unregisterSharingEventCallback(data.readString());
                    reply.writeNoException();
                    return true;
                case Stub.TRANSACTION_getVehicleProprietaryData /*17*/:
                    data.enforceInterface("com.velnevio.digitalkey.IDigitalKeyFramework");
                    getVehicleProprietaryData(data.readString(), IDigitalKeyCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case Stub.TRANSACTION_setUserAuthenticationPolicy /*18*/:
                    data.enforceInterface("com.velnevio.digitalkey.IDigitalKeyFramework");
                    setUserAuthenticationPolicy(data.readString(), data.readString(), IDigitalKeyCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case Stub.TRANSACTION_getSignature /*19*/:
                    data.enforceInterface("com.velnevio.digitalkey.IDigitalKeyFramework");
                    // createByteArray returns a fresh array, or null when Proxy wrote a null
                    // array.
                    getSignature(data.readString(), data.createByteArray(), IDigitalKeyCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                // Case 25 comes before cases 20 to 24 in this switch. A switch dispatches by
                // value, so this order has no effect.
                case Stub.TRANSACTION_activateBluetoothLE /*25*/:
                    data.enforceInterface("com.velnevio.digitalkey.IDigitalKeyFramework");
                    activateBluetoothLE(data.readString(), IDigitalKeyCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case Stub.TRANSACTION_launchDkManagePage /*26*/:
                    data.enforceInterface("com.velnevio.digitalkey.IDigitalKeyFramework");
                    launchDkManagePage(data.readString(), IDigitalKeyCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case Stub.TRANSACTION_launchDkSharePage /*27*/:
                    data.enforceInterface("com.velnevio.digitalkey.IDigitalKeyFramework");
                    launchDkSharePage(data.readString(), IDigitalKeyCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case Stub.TRANSACTION_launchDkFunctionPage /*28*/:
                    data.enforceInterface("com.velnevio.digitalkey.IDigitalKeyFramework");
                    launchDkFunctionPage(data.readString(), IDigitalKeyCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case Stub.TRANSACTION_queryDeviceCapability /*29*/:
                    data.enforceInterface("com.velnevio.digitalkey.IDigitalKeyFramework");
                    queryDeviceCapability(IDigitalKeyCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case Stub.TRANSACTION_exitOwnerPairing /*30*/:
                    data.enforceInterface("com.velnevio.digitalkey.IDigitalKeyFramework");
                    exitOwnerPairing();
                    reply.writeNoException();
                    return true;
                case Stub.TRANSACTION_getAllFunctionStatus /*31*/:
                    data.enforceInterface("com.velnevio.digitalkey.IDigitalKeyFramework");
                    getAllFunctionStatus(data.readString(), IDigitalKeyCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case Stub.TRANSACTION_rkeConnectionCheck /*32*/:
                    data.enforceInterface("com.velnevio.digitalkey.IDigitalKeyFramework");
                    rkeConnectionCheck(data.readString(), IDigitalKeyCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case Stub.TRANSACTION_cancelRemoteSharingSession /*33*/:
                    data.enforceInterface("com.velnevio.digitalkey.IDigitalKeyFramework");
                    cancelRemoteSharingSession(data.readString(), data.readString(), IDigitalKeyCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case Stub.TRANSACTION_checkBleTransactionStatus /*34*/:
                    data.enforceInterface("com.velnevio.digitalkey.IDigitalKeyFramework");
                    checkBleTransactionStatus(data.readString(), IDigitalKeyCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                // Codes 20 to 23 belong to the rke calls. Each reads its strings in the order the
                // matching proxy method wrote them, then the callback binder.
                case Stub.TRANSACTION_rkeRq /*20*/:
                    data.enforceInterface("com.velnevio.digitalkey.IDigitalKeyFramework");
                    rkeRq(data.readString(), data.readString(), data.readString(),
                            IDigitalKeyCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case Stub.TRANSACTION_rkeRqSubscribe /*21*/:
                    data.enforceInterface("com.velnevio.digitalkey.IDigitalKeyFramework");
                    // Case 21 reads signature first, then key and timeout, matching
                    // rkeRqSubscribe's write order.
                    rkeRqSubscribe(data.readString(), data.readString(), data.readString(),
                            IDigitalKeyCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case Stub.TRANSACTION_rkeRqGetStatus /*22*/:
                    data.enforceInterface("com.velnevio.digitalkey.IDigitalKeyFramework");
                    // Only two strings precede the binder here, unlike the three in cases 20, 21
                    // and 23.
                    rkeRqGetStatus(data.readString(), data.readString(),
                            IDigitalKeyCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case Stub.TRANSACTION_rkeRqStopEnduring /*23*/:
                    data.enforceInterface("com.velnevio.digitalkey.IDigitalKeyFramework");
                    rkeRqStopEnduring(data.readString(), data.readString(), data.readString(),
                            IDigitalKeyCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                // The last case in the switch handles code 24, one string followed by the callback
                // binder.
                case Stub.TRANSACTION_performUserAuthentication /*24*/:
                    data.enforceInterface("com.velnevio.digitalkey.IDigitalKeyFramework");
                    performUserAuthentication(data.readString(), IDigitalKeyCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                // Any code not listed above goes to Binder.onTransact, which handles the
                // platform's built-in transactions.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * Implementation whose interface methods all do nothing and whose asBinder returns null. An
     * instance can be installed with setDefaultImpl, after which proxy calls whose transact
     * returns false end in these no-ops.
     */
    public static class Default implements IDigitalKeyFramework {
        @Override
        public void activateBluetoothLE(String digitalKeyId, IDigitalKeyCallback callback) throws RemoteException {

        }

        /**
         * Has no binder of its own. writeStrongBinder would send a null binder for it, so it
         * cannot stand in for a live object across processes.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void cancelRemoteSharingSession(String digitalKeyId, String sessionId, IDigitalKeyCallback callback) throws RemoteException {

        }

        @Override
        public void cancelSharingSession(String digitalKeyId, int keyType, IDigitalKeyCallback callback) throws RemoteException {

        }

        @Override
        public void checkBleTransactionStatus(String digitalKeyId, IDigitalKeyCallback callback) throws RemoteException {

        }

        @Override
        public void confirmDigitalKeySharing(String digitalKeyId, IDigitalKeyCallback callback) throws RemoteException {

        }

        @Override
        public void createDigitalKey(String digitalKeyId, String nonce, IDigitalKeyCallback callback) throws RemoteException {

        }

        @Override
        public void getSharingSession(String sharingSessionId, IDigitalKeyCallback callback) throws RemoteException {

        }

        @Override
        public void getSignature(String digitalKeyId, byte[] digest, IDigitalKeyCallback callback) throws RemoteException {

        }

        @Override
        public void getVehicleProprietaryData(String bleAddress, IDigitalKeyCallback callback) throws RemoteException {

        }

        @Override
        public void listSharingSessionIds(IDigitalKeyCallback callback) throws RemoteException {

        }

        @Override
        public void performUserAuthentication(String digitalKeyId, IDigitalKeyCallback callback) throws RemoteException {

        }

        @Override
        public void redeemSharingSession(String digitalKeyId, String payload, IDigitalKeyCallback callback) throws RemoteException {

        }

        @Override
        public void reEnteredDevicePin(String digitalKeyId, String pin, IDigitalKeyCallback callback) throws RemoteException {

        }

        @Override
        public void setUserAuthenticationPolicy(String digitalKeyId, String certificate, IDigitalKeyCallback callback) throws RemoteException {

        }

        @Override
        public void startBleScan() throws RemoteException {

        }

        @Override
        public void registerDigitalKeyEventCallback(String keyType, IDigitalKeyEventCallback callback) throws RemoteException {

        }

        @Override
        public void unregisterDigitalKeyEventCallback(String callerPackage) throws RemoteException {

        }

        @Override
        public void terminateDigitalKey(String digitalKeyId, IDigitalKeyCallback callback) throws RemoteException {

        }

        @Override
        public void listDigitalKeyIds(IDigitalKeyCallback callback) throws RemoteException {

        }

        @Override
        public void getDigitalKey(String digitalKeyId, IDigitalKeyCallback callback) throws RemoteException {

        }

        @Override
        public void requestDigitalKeySharing(String digitalKeyId, KeyConfigurationData config, String listenerType, IDigitalKeyCallback callback) throws RemoteException {

        }

        @Override
        public void registerSharingEventCallback(String listenerType, ISharingEventCallback callback) throws RemoteException {

        }

        @Override
        public void unregisterSharingEventCallback(String listenerType) throws RemoteException {

        }

        @Override
        public void launchDkManagePage(String channelType, IDigitalKeyCallback callback) throws RemoteException {

        }

        @Override
        public void launchDkSharePage(String channelType, IDigitalKeyCallback callback) throws RemoteException {

        }

        @Override
        public void launchDkFunctionPage(String channelType, IDigitalKeyCallback callback) throws RemoteException {

        }

        @Override
        public void queryDeviceCapability(IDigitalKeyCallback callback) throws RemoteException {

        }

        @Override
        public void exitOwnerPairing() throws RemoteException {

        }

        @Override
        public void getAllFunctionStatus(String channelType, IDigitalKeyCallback callback) throws RemoteException {

        }

        /**
         * Like the other methods here, the rke calls ignore every argument, including the
         * callback, so nothing is ever delivered back through it.
         */
        @Override
        public void rkeConnectionCheck(String key, IDigitalKeyCallback callback) throws RemoteException {
        }

        @Override
        public void rkeRq(String keyId, String inputData, String outputSize, IDigitalKeyCallback callback) throws RemoteException {
        }

        @Override
        public void rkeRqGetStatus(String keyId, String requestId, IDigitalKeyCallback callback) throws RemoteException {

        }

        @Override
        public void rkeRqStopEnduring(String keyId, String functionId, String action, IDigitalKeyCallback callback) throws RemoteException {

        }

        @Override
        public void rkeRqSubscribe(String signature, String key, String timeout, IDigitalKeyCallback callback) throws RemoteException {

        }
    }
}

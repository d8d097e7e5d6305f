/*
 * Carries the vendor TSM calls across Binder. A caller gets an IVendorTsmService from asInterface,
 * which is either the local service object or a Proxy. Each Proxy method writes the interface
 * token, its callback binders and an optional Bundle into a Parcel, then transacts with a fixed
 * code. On the service side, Stub.onTransact checks the token, reads the same fields in the same
 * order and calls the matching method. The reply carries only a possible exception, so results
 * travel back through the passed callbacks. Both sides must agree on the codes, the descriptor and
 * the field order.
 */
package com.unionpay.tsm.vendorservice;

/**
 * The card network's "vendor TSM" contract: the card network's TSM app binds the phone maker's
 * wallet and asks it for the SE's CPLC, its trust id, the default card, the pay status, card adding
 * and online-payment checks. Each call answers through the caller's IVendorTsmCallback (progress
 * through IVendorTsmProgressCallback). Implemented by this app's VendorTsmService.
 */
public interface IVendorTsmService extends android.os.IInterface {
    /**
     * Like every call here, it returns void, and the outcome reaches the caller through callback.
     * On the service side, callback is rebuilt from the binder the caller sent.
     */
    void createSSD(com.unionpay.tsm.vendorservice.IVendorTsmCallback callback) throws android.os.RemoteException;

    void getCPLC(com.unionpay.tsm.vendorservice.IVendorTsmCallback callback) throws android.os.RemoteException;

    /**
     * cardType travels as a plain string and may be null, since Parcel.writeString and readString
     * carry null through.
     */
    void getDefaultCard(com.unionpay.tsm.vendorservice.IVendorTsmCallback callback, java.lang.String cardType) throws android.os.RemoteException;

    /**
     * params is optional: a null Bundle is sent as a 0 marker and arrives as null.
     */
    void setDefaultCard(com.unionpay.tsm.vendorservice.IVendorTsmCallback callback, java.lang.String cardType, android.os.Bundle params) throws android.os.RemoteException;

    void getStatus(com.unionpay.tsm.vendorservice.IVendorTsmCallback callback) throws android.os.RemoteException;

    void activateVendorPay(com.unionpay.tsm.vendorservice.IVendorTsmCallback callback) throws android.os.RemoteException;

    void onlinePaymentVerify(com.unionpay.tsm.vendorservice.IVendorTsmCallback callback, android.os.Bundle params) throws android.os.RemoteException;

    /**
     * The only call with two callbacks. progressCallback is written as a second binder right after
     * callback.
     */
    void addCard(com.unionpay.tsm.vendorservice.IVendorTsmCallback callback, com.unionpay.tsm.vendorservice.IVendorTsmProgressCallback progressCallback, android.os.Bundle params) throws android.os.RemoteException;

    void getVersion(com.unionpay.tsm.vendorservice.IVendorTsmCallback callback) throws android.os.RemoteException;

    void getTrustId(com.unionpay.tsm.vendorservice.IVendorTsmCallback callback) throws android.os.RemoteException;

    public abstract static class Stub extends android.os.Binder implements com.unionpay.tsm.vendorservice.IVendorTsmService {
        /**
         * Codes start at FIRST_CALL_TRANSACTION, which is 1, so createSSD is 1 and getTrustId is
         * 10. Both sides switch on these numbers, so renumbering or reordering them breaks calls
         * from a peer that uses the existing numbers.
         */
        static final int TRANSACTION_createSSD = android.os.IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_getCPLC = android.os.IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getDefaultCard = android.os.IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setDefaultCard = android.os.IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getStatus = android.os.IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_activateVendorPay = android.os.IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_onlinePaymentVerify = android.os.IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_addCard = android.os.IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_getVersion = android.os.IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_getTrustId = android.os.IBinder.FIRST_CALL_TRANSACTION + 9;
        /**
         * Interface token: every Proxy call writes it first, onTransact checks it, and
         * INTERFACE_TRANSACTION answers with it.
         */
        private static final java.lang.String DESCRIPTOR = "com.unionpay.tsm.vendorservice.IVendorTsmService";

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it, so
            // asInterface in the same process gets the object back directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null in gives null out. A binder living in this process yields the service object
         * itself, so calls are plain method calls with no parceling. Any other binder is wrapped
         * in a new Proxy on each call of this method.
         */
        public static com.unionpay.tsm.vendorservice.IVendorTsmService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.unionpay.tsm.vendorservice.IVendorTsmService))) {
                return ((com.unionpay.tsm.vendorservice.IVendorTsmService) iin);
            }
            return new com.unionpay.tsm.vendorservice.IVendorTsmService.Stub.Proxy(obj);
        }

        public android.os.IBinder asBinder() {
            // The Stub is its own binder, so handing it out lets remote callers reach onTransact.
            return this;
        }

        /**
         * Runs for each incoming call in the service process, and each case unpacks arguments in
         * the exact order the matching Proxy method packed them.
         */
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers a descriptor query without a token check; the framework uses this
                    // code to learn the interface name.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_createSSD: {
                    // enforceInterface reads the token and throws SecurityException if it is not
                    // DESCRIPTOR, so a parcel meant for another interface never reaches createSSD.
                    data.enforceInterface(DESCRIPTOR);
                    // The callback binder is turned back into an IVendorTsmCallback, so the
                    // service can answer the caller through it.
                    com.unionpay.tsm.vendorservice.IVendorTsmCallback _arg0 = com.unionpay.tsm.vendorservice.IVendorTsmCallback.Stub.asInterface(data.readStrongBinder());
                    this.createSSD(_arg0);
                    // The reply holds only the no-exception marker, which the Proxy's
                    // readException consumes. An exception thrown by createSSD skips this line and
                    // is left to Binder's own handling.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getCPLC: {
                    data.enforceInterface(DESCRIPTOR);
                    com.unionpay.tsm.vendorservice.IVendorTsmCallback _arg0 = com.unionpay.tsm.vendorservice.IVendorTsmCallback.Stub.asInterface(data.readStrongBinder());
                    this.getCPLC(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getDefaultCard: {
                    data.enforceInterface(DESCRIPTOR);
                    com.unionpay.tsm.vendorservice.IVendorTsmCallback _arg0 = com.unionpay.tsm.vendorservice.IVendorTsmCallback.Stub.asInterface(data.readStrongBinder());
                    // Read after the callback, matching the Proxy's write order; swapping these
                    // reads would hand the binder data to readString.
                    java.lang.String _arg1 = data.readString();
                    this.getDefaultCard(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setDefaultCard: {
                    data.enforceInterface(DESCRIPTOR);
                    com.unionpay.tsm.vendorservice.IVendorTsmCallback _arg0 = com.unionpay.tsm.vendorservice.IVendorTsmCallback.Stub.asInterface(data.readStrongBinder());
                    java.lang.String _arg1 = data.readString();
                    // A nonzero int means a Bundle follows. For example, the marker 1 written by
                    // the Proxy leads to createFromParcel, while 0 gives null without reading
                    // further.
                    android.os.Bundle _arg2 = (0 != data.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(data) : null;
                    this.setDefaultCard(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    com.unionpay.tsm.vendorservice.IVendorTsmCallback _arg0 = com.unionpay.tsm.vendorservice.IVendorTsmCallback.Stub.asInterface(data.readStrongBinder());
                    this.getStatus(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_activateVendorPay: {
                    data.enforceInterface(DESCRIPTOR);
                    com.unionpay.tsm.vendorservice.IVendorTsmCallback _arg0 = com.unionpay.tsm.vendorservice.IVendorTsmCallback.Stub.asInterface(data.readStrongBinder());
                    this.activateVendorPay(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onlinePaymentVerify: {
                    data.enforceInterface(DESCRIPTOR);
                    com.unionpay.tsm.vendorservice.IVendorTsmCallback _arg0 = com.unionpay.tsm.vendorservice.IVendorTsmCallback.Stub.asInterface(data.readStrongBinder());
                    // Same marker rule as setDefaultCard, but here the Bundle is the second
                    // argument, since no card type comes first.
                    android.os.Bundle _arg1 = (0 != data.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(data) : null;
                    this.onlinePaymentVerify(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addCard: {
                    data.enforceInterface(DESCRIPTOR);
                    com.unionpay.tsm.vendorservice.IVendorTsmCallback _arg0 = com.unionpay.tsm.vendorservice.IVendorTsmCallback.Stub.asInterface(data.readStrongBinder());
                    // The second binder is the progress callback; its position right after the
                    // result callback is fixed by the Proxy's write order.
                    com.unionpay.tsm.vendorservice.IVendorTsmProgressCallback _arg1 = com.unionpay.tsm.vendorservice.IVendorTsmProgressCallback.Stub.asInterface(data.readStrongBinder());
                    // The Bundle comes last, after both binders.
                    android.os.Bundle _arg2 = (0 != data.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(data) : null;
                    this.addCard(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    com.unionpay.tsm.vendorservice.IVendorTsmCallback _arg0 = com.unionpay.tsm.vendorservice.IVendorTsmCallback.Stub.asInterface(data.readStrongBinder());
                    this.getVersion(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getTrustId: {
                    data.enforceInterface(DESCRIPTOR);
                    com.unionpay.tsm.vendorservice.IVendorTsmCallback _arg0 = com.unionpay.tsm.vendorservice.IVendorTsmCallback.Stub.asInterface(data.readStrongBinder());
                    this.getTrustId(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes outside this list go to Binder's default handling instead of being treated as
            // an error here.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Caller-side implementation that turns each method call into one transaction on mRemote;
         * it keeps no other state.
         */
        private static class Proxy implements com.unionpay.tsm.vendorservice.IVendorTsmService {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            public android.os.IBinder asBinder() {
                // Returns the remote binder, so passing this Proxy on sends the original binder,
                // not a new one.
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void createSSD(com.unionpay.tsm.vendorservice.IVendorTsmCallback callback) throws android.os.RemoteException {
                // Parcels come from a pool and must go back through recycle, which the finally
                // block does even when transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    // The token must be written first, since onTransact's enforceInterface reads
                    // it first.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder rather than failing here.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    // Flag 0 makes this a two-way call: the thread waits until the service's
                    // onTransact returns, though the answer itself still comes through the
                    // callback.
                    mRemote.transact(TRANSACTION_createSSD, _data, _reply, 0);
                    // Rethrows an exception the service side wrote into the reply; after
                    // writeNoException it returns quietly.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void getCPLC(com.unionpay.tsm.vendorservice.IVendorTsmCallback callback) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    // Same pattern as createSSD with only the code changed; the code alone tells
                    // the service which method to run.
                    mRemote.transact(TRANSACTION_getCPLC, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void getDefaultCard(com.unionpay.tsm.vendorservice.IVendorTsmCallback callback, java.lang.String cardType) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    // Written after the callback binder, the order in which onTransact reads it
                    // back.
                    _data.writeString(cardType);
                    mRemote.transact(TRANSACTION_getDefaultCard, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void setDefaultCard(com.unionpay.tsm.vendorservice.IVendorTsmCallback callback, java.lang.String cardType, android.os.Bundle params) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    _data.writeString(cardType);
                    // Writes the presence marker 1 and then the Bundle, or only 0 for null;
                    // onTransact reads the marker before deciding whether to unpack.
                    if ((params != null)) {
                        _data.writeInt(1);
                        params.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_setDefaultCard, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void getStatus(com.unionpay.tsm.vendorservice.IVendorTsmCallback callback) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    mRemote.transact(TRANSACTION_getStatus, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void activateVendorPay(com.unionpay.tsm.vendorservice.IVendorTsmCallback callback) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    mRemote.transact(TRANSACTION_activateVendorPay, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onlinePaymentVerify(com.unionpay.tsm.vendorservice.IVendorTsmCallback callback, android.os.Bundle params) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    // Marker and Bundle follow the callback directly, since this call has no card
                    // type.
                    if ((params != null)) {
                        _data.writeInt(1);
                        params.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_onlinePaymentVerify, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void addCard(com.unionpay.tsm.vendorservice.IVendorTsmCallback callback, com.unionpay.tsm.vendorservice.IVendorTsmProgressCallback progressCallback, android.os.Bundle params) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    // The progress binder goes second, then the Bundle marker, matching the order
                    // in onTransact's addCard case.
                    _data.writeStrongBinder((((progressCallback != null)) ? (progressCallback.asBinder()) : (null)));
                    if ((params != null)) {
                        _data.writeInt(1);
                        params.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Returns once the service's addCard has returned; progress and the result
                    // reach the caller through the two callbacks, not the reply.
                    mRemote.transact(TRANSACTION_addCard, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void getVersion(com.unionpay.tsm.vendorservice.IVendorTsmCallback callback) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    mRemote.transact(TRANSACTION_getVersion, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void getTrustId(com.unionpay.tsm.vendorservice.IVendorTsmCallback callback) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    mRemote.transact(TRANSACTION_getTrustId, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}

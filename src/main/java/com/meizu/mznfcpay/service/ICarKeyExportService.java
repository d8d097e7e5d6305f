/*
 * Binder interface through which a caller sends a Bundle request, gets a String back, and
 * registers an ICarKeyServiceCallback. Stub.asInterface returns the local implementation when the
 * binder lives in this process, and wraps a remote one in Proxy otherwise. Proxy writes the
 * interface token and then the arguments, and sends transaction 1 or 2. Stub.onTransact checks the
 * token and reads the arguments in that same order, then calls the implementation and writes an
 * exception header before any result. ParcelableUtils carries the Bundle behind a presence flag,
 * so a null Bundle arrives as null.
 */
package com.meizu.mznfcpay.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ICarKeyExportService extends IInterface {
    /**
     * Proxy writes this as the interface token and Stub checks it, so both sides must use the same
     * string or the call is refused.
     */
    public static final String DESCRIPTOR = "com.meizu.mznfcpay.service.ICarKeyExportService";

    String request(Bundle bundle) throws RemoteException;

    void setCallback(ICarKeyServiceCallback iCarKeyServiceCallback) throws RemoteException;

    public static class ParcelableUtils {
        /**
         * Uses the same wire format as readNullableParcelable. The raw Creator makes the result an
         * untyped Object, which callers cast.
         */
        public static Object readParcelable(Parcel in, Parcelable.Creator creator) {
            return readNullableParcelable(in, creator);
        }

        public static void writeParcelable(Parcel out, Parcelable value, int flags) {
            writeNullableParcelable(out, value, flags);
        }

        // A leading int flag tells whether a value follows.
        public static <T> T readNullableParcelable(Parcel in, Parcelable.Creator<T> creator) {
            if (in.readInt() != 0) {
                return creator.createFromParcel(in);
            }
            return null;
        }

        /**
         * Writes 1 and then the value, or a lone 0 for null, matching the check in
         * readNullableParcelable.
         */
        public static <T extends Parcelable> void writeNullableParcelable(Parcel out, T value, int flags) {
            if (value != null) {
                out.writeInt(1);
                value.writeToParcel(out, flags);
            } else {
                out.writeInt(0);
            }
        }
    }

    public static abstract class Stub extends Binder implements ICarKeyExportService {
        /**
         * These codes match the literals used by Proxy and onTransact. Changing one side alone
         * would send calls to the wrong method.
         */
        static final int TRANSACTION_request = 1;
        static final int TRANSACTION_setCallback = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, and the local object when queryLocalInterface finds one
         * of this type. Otherwise it returns a Proxy around obj, so callers in the same process
         * skip parceling.
         */
        public static ICarKeyExportService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof ICarKeyExportService)) {
                return (ICarKeyExportService) iin;
            }
            return new Proxy(obj);
        }

        public static class Proxy implements ICarKeyExportService {
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return ICarKeyExportService.DESCRIPTOR;
            }

            @Override // com.meizu.mznfcpay.service.ICarKeyExportService
            public String request(Bundle params) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ICarKeyExportService.DESCRIPTOR);
                    ParcelableUtils.writeParcelable(_data, params, 0);
                    // Flags of 0 make this a two-way call, so it blocks until the other side has
                    // written the reply.
                    this.mRemote.transact(1, _data, _reply, 0);
                    // Rethrows any exception the remote side wrote into the reply, before the
                    // result is read.
                    _reply.readException();
                    String _result = _reply.readString();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.meizu.mznfcpay.service.ICarKeyExportService
            public void setCallback(ICarKeyServiceCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ICarKeyExportService.DESCRIPTOR);
                    // Sends the callback's binder so the other side can call back into the
                    // caller's process.
                    _data.writeStrongInterface(callback);
                    this.mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Calls in this code range must begin with this interface's token. enforceInterface
            // throws if the token is missing or different.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(ICarKeyExportService.DESCRIPTOR);
            }
            // This code asks for the interface descriptor and is answered without a token check.
            if (code == 1598968902) {
                reply.writeString(ICarKeyExportService.DESCRIPTOR);
                return true;
            } else if (code == 1) {
                // Arguments are read in the order Proxy wrote them: the presence flag first, then
                // the Bundle.
                Bundle _arg0 = (Bundle) ParcelableUtils.readParcelable(data, Bundle.CREATOR);
                String _result2 = request(_arg0);
                // The no-exception header goes before the result, because Proxy calls
                // readException before readString.
                reply.writeNoException();
                reply.writeString(_result2);
                return true;
            } else if (code == 2) {
                // The raw binder is wrapped as an ICarKeyServiceCallback before it reaches the
                // implementation.
                setCallback(ICarKeyServiceCallback.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            } else {
                // Unknown codes fall through to Binder's own handling.
                return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * No-op implementation: request returns null, setCallback does nothing and asBinder returns
     * null.
     */
    public static class Default implements ICarKeyExportService {
        @Override // com.meizu.mznfcpay.service.ICarKeyExportService
        public String request(Bundle params) throws RemoteException {
            return null;
        }

        @Override // com.meizu.mznfcpay.service.ICarKeyExportService
        public void setCallback(ICarKeyServiceCallback callback) throws RemoteException {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}

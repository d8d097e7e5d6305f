package com.meizu.mznfcpay.common;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * A one-call answer that can cross to another component or process: the asker passes a Stub (a
 * binder, e.g. in an intent's extras) and the answering side calls onCallback with the result.
 */
public interface IpcCallback extends IInterface {

    void onCallback(Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements IpcCallback {

        @Override
        public IBinder asBinder() {
            // A Stub is its own binder, so putting it in a Bundle or intent carries this very
            // object.
            return this;
        }

        /** The callback behind a binder received from the asker (null when none came). */
        public static IpcCallback asInterface(IBinder binder) {
            // Only a binder that is itself an IpcCallback is recognised; a binder proxy from
            // another process is not one and gives null.
            return binder instanceof IpcCallback ? (IpcCallback) binder : null;
        }
    }
}

/*
 * Stand-in for the maker's app-update SDK binder interface com.meizu.update.iresponse.IMzUpdateResponse
 * (not served by any registry): the update service's progress (onStatusChanged) and result (onResult)
 * callbacks to a display; the older SDK version in the tree names them onResponse (an action code) and
 * onError. Only the in-process form is here; Stub answers each callback with nothing, a display
 * overrides the ones it uses.
 */
package com.meizu.update.iresponse;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMzUpdateResponse extends IInterface {
    void onStatusChanged(int resultCode, Bundle bundle) throws RemoteException;

    void onResult(int resultCode, Bundle bundle) throws RemoteException;

    void onResponse(int code, Bundle data) throws RemoteException;

    void onError(int errorCode, Bundle data) throws RemoteException;

    abstract class Stub extends Binder implements IMzUpdateResponse {
        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public void onStatusChanged(int resultCode, Bundle bundle) throws RemoteException {
        }

        @Override
        public void onResult(int resultCode, Bundle bundle) throws RemoteException {
        }

        @Override
        public void onResponse(int code, Bundle data) throws RemoteException {
        }

        @Override
        public void onError(int errorCode, Bundle data) throws RemoteException {
        }
    }
}

// Stand-in for the system smart card service's AIDL interface com.alnovia.smartcard.ISmartCardSwitch
// (the service app is not here): the binder the app binds to start or stop card switching.
package com.alnovia.smartcard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISmartCardSwitch extends IInterface {

    void registerCallback(ISmartCardSwitchCallback callback) throws RemoteException;

    void start() throws RemoteException;

    void stop() throws RemoteException;

    abstract class Stub extends Binder implements ISmartCardSwitch {
        public static final String DESCRIPTOR = "com.alnovia.smartcard.ISmartCardSwitch";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service in this process; a remote service cannot be reached here (null). */
        public static ISmartCardSwitch asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // Generated AIDL code wraps a remote binder in a Proxy instead of null.
            return local instanceof ISmartCardSwitch ? (ISmartCardSwitch) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

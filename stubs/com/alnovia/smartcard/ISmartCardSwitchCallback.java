// Stand-in for the system smart card service's AIDL callback com.alnovia.smartcard.ISmartCardSwitchCallback
// (the service app is not here): the service calls it with the AID of the card to switch to.
package com.alnovia.smartcard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISmartCardSwitchCallback extends IInterface {

    void doSmartCardSwitch(String aid) throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this one has no onTransact or asInterface, so a binder call
     * never reaches doSmartCardSwitch.
     */
    abstract class Stub extends Binder implements ISmartCardSwitchCallback {
        public static final String DESCRIPTOR = "com.alnovia.smartcard.ISmartCardSwitchCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

// Stand-in for the maker's NFC service AIDL callback android.nfc.IMzNfcCallback (part of the maker's
// system framework, which no registry serves): the NFC service calls it with a Bundle whose "_method"
// names the event (for example "method_nfc_shutdown").
package android.nfc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMzNfcCallback extends IInterface {

    void onCallback(Bundle bundle) throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this one has no onTransact or asInterface, so a call through
     * a remote binder never reaches onCallback.
     */
    abstract class Stub extends Binder implements IMzNfcCallback {
        public static final String DESCRIPTOR = "android.nfc.IMzNfcCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

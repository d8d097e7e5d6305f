// Stand-in for the UnionPay TSM SDK's callback interface (com.unionpay.tsmservice.ITsmCallback):
// the TSM service reports a call's result bundle or its error code and message through it.
package com.unionpay.tsmservice;

import android.os.Binder;
import android.os.Bundle;
import android.os.RemoteException;

public interface ITsmCallback {

    void onResult(Bundle result) throws RemoteException;

    void onError(String errorCode, String errorDesc) throws RemoteException;

    /** Base for callbacks handed to the TSM service. */
    abstract class Stub extends Binder implements ITsmCallback {
    }
}

/*
 * Stand-in for the maker's app-update SDK class com.meizu.update.iresponse.MzUpdateResponse (not served by
 * any registry): the response handle passed to the update service; it hands the service's result and
 * status on to the display's callback.
 */
package com.meizu.update.iresponse;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

public class MzUpdateResponse {
    private final IMzUpdateResponse callback;

    public MzUpdateResponse(IMzUpdateResponse callback) {
        this.callback = callback;
    }

    /** The service's answer, under both SDK versions' names (a display implements one of them). */
    public void onResult(int resultCode, Bundle bundle) {
        try {
            callback.onResult(resultCode, bundle);
            callback.onResponse(resultCode, bundle);
        } catch (RemoteException e) {
            Log.w("MzUpdateResponse", "onResult: " + e);
        }
    }

    public void onStatusChanged(int resultCode, Bundle bundle) {
        try {
            callback.onStatusChanged(resultCode, bundle);
        } catch (RemoteException e) {
            Log.w("MzUpdateResponse", "onStatusChanged: " + e);
        }
    }
}

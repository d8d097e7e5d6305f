/*
 * Exposes an Android bound service whose binder implements the UnionPay vendor TSM interface, and
 * every call replies through the IVendorTsmCallback passed in rather than through a return value.
 * onBind hands the same binder object to every client, so the stub keeps no per-client state. Only
 * CPLC lookup, default-card selection and SSD creation invoke the callback; the other operations
 * return without calling it. Replies are Bundles with string keys, and "0000" under resultCode
 * marks success.
 */
package com.meizu.tsm.upay;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.meizu.cardwallet.Constants;
import com.meizu.cardwallet.error.ErrorCode;
import com.unionpay.tsm.vendorservice.IVendorTsmCallback;
import com.unionpay.tsm.vendorservice.IVendorTsmProgressCallback;
import com.unionpay.tsm.vendorservice.IVendorTsmService;

@Deprecated
public class UpayTsmService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (Constants.V) {
            // Dereferences intent, so this runs only when the verbose flag is on; with it off a
            // null intent is not touched here.
            Log.d("UpayTsmService", "onBind: action = " + intent.getAction());
        }
        // Every bind gets the same instance; the field is initialised when the service object is
        // constructed, which is before onBind can run.
        return binder;
    }

    /**
     * Each method runs on a binder thread and reports its outcome only by invoking the callback,
     * so a RemoteException from the callback propagates back to the caller.
     */
    private IBinder binder = new IVendorTsmService.Stub() {

        @Override
        public void getVersion(IVendorTsmCallback callback) throws RemoteException {
        }

        @Override
        public void getStatus(IVendorTsmCallback callback) throws RemoteException {
        }

        @Override
        public void getCPLC(IVendorTsmCallback callback) throws RemoteException {
            if (Constants.V) {
                Log.d("UpayTsmService", "getCPLC");
            }
            String cplcCode = "";
            // A result is delivered only when the CPLC string is exactly 84 characters long;
            // anything else, including null, is reported through onError instead.
            if (cplcCode != null && cplcCode.length() == 84) {
                Bundle result = new Bundle();
                // The CPLC text is returned under the key "cplcData".
                result.putString("cplcData", cplcCode);
                callback.onResult(result);
            } else {
                callback.onError("", "get cplc failed, unknown reason...");
            }
        }

        @Override
        public void getTrustId(IVendorTsmCallback callback) throws RemoteException {
        }

        @Override
        public void activateVendorPay(IVendorTsmCallback callback) throws RemoteException {
        }


        @Override
        public void onlinePaymentVerify(IVendorTsmCallback callback, Bundle
                parameters) throws RemoteException {
        }

        @Override
        public void addCard(IVendorTsmCallback callback,
                            IVendorTsmProgressCallback callbackProgress, Bundle paramBundle) throws
                RemoteException {
        }

        @Override
        public void getDefaultCard(IVendorTsmCallback callback, String cardType) throws
                RemoteException {
            if (Constants.V) {
                Log.d("UpayTsmService", "getDefaultCard: cardType = " + cardType);
            }
            Log.d("UpayTsmService", "Currently, getDefaultCard is not implemented");
        }

        @Override
        public void setDefaultCard(IVendorTsmCallback callback, String cardType, Bundle paramExtra)
                throws RemoteException {
            if (Constants.V) {
                Log.d("UpayTsmService",
                        "setDefaultCard: cardType = " + cardType + ", aid = " + (paramExtra ==
                                null ? null : paramExtra.getString("extraCardAid")));
            }
            // Three outcomes: a present AID is echoed back as defaultCardAid with resultCode
            // "0000", while a missing AID or a null Bundle both report ERR_CODE_NULL_POINTER_EX.
            // Nothing besides the reply is changed by this method.
            if (paramExtra != null) {
                String aid = paramExtra.getString("extraCardAid");
                if (aid != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("resultCode", "0000");
                    bundle.putString("defaultCardAid", aid);
                    callback.onResult(bundle);
                    return;
                } else {
                    String errorMsg = "Input params error: EXTRA_CARD_AID is null";
                    Log.w("UpayTsmService", errorMsg);
                    // The numeric error code is sent as its decimal string, because onError takes
                    // the code as a String.
                    callback.onError(Integer.toString(ErrorCode.ERR_CODE_NULL_POINTER_EX), errorMsg);
                    return;
                }
            } else {
                String errorMsg = "Input params error: paramExtra is null";
                Log.w("UpayTsmService", errorMsg);
                callback.onError(Integer.toString(ErrorCode.ERR_CODE_NULL_POINTER_EX), errorMsg);
                return;
            }
        }

        @Override
        public void createSSD(IVendorTsmCallback callback) throws RemoteException {
            if (Constants.V) {
                Log.d("UpayTsmService", "createSSD");
            }
            // Always answers success with resultCode "0000" and does no other work.
            Bundle result = new Bundle();
            result.putString("resultCode", "0000");
            callback.onResult(result);
        }
    };
}

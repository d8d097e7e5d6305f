/*
 * Exposes a UnionPay vendor TSM binder interface from an Android service. Some calls are answered
 * directly through the callback, and others are relayed by broadcast to receivers in the app's own
 * package. getCPLC and getTrustId read the singletons fetched in onCreate, which Android runs
 * before onBind hands out the binder. Relayed calls put the caller's callback binder into the
 * broadcast so the receiver can answer later; those methods return without calling the callback
 * themselves.
 */
package com.meizu.tsmagent.upay;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.meizu.cardwallet.Constants;
import com.meizu.tsmagent.identity.IdentityProvider;
import com.meizu.tsmagent.se.SEManager;
import com.unionpay.tsm.vendorservice.IVendorTsmCallback;
import com.unionpay.tsm.vendorservice.IVendorTsmProgressCallback;
import com.unionpay.tsm.vendorservice.IVendorTsmService;

public class VendorTsmService extends Service {
    private static final String TAG = VendorTsmService.class.getSimpleName();
    /**
     * This and teeManager stay null until onCreate assigns them, so binder methods that read them
     * rely on the service having been created first.
     */
    private SEManager seManager = null;
    private IdentityProvider teeManager = null;

    /**
     * One stub instance is shared by every bound client, since onBind returns this same object for
     * any intent.
     */
    private IBinder binder = new IVendorTsmService.Stub() {
        @Override
        public void createSSD(IVendorTsmCallback callback) throws RemoteException {
            Log.d(TAG, "createSSD");
            Bundle bundle = new Bundle();
            // Success code 0000 is reported at once; no secure element work happens here.
            bundle.putString("resultCode", "0000");
            callback.onResult(bundle);
        }

        @Override
        public void getCPLC(final IVendorTsmCallback callback) throws RemoteException {
            Log.d(TAG, "getCPLC");
            String cplc = seManager.getCplc();
            // The CPLC is accepted only when it is exactly 84 characters long; a null or
            // other-length value goes to onError with that value, possibly null, as the first
            // argument.
            if (cplc == null || cplc.length() != 84) {
                callback.onError(cplc, "get cplc failed, unknown reason...");
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("cplcData", cplc);
                callback.onResult(bundle);
            }
        }

        @Override
        public void getDefaultCard(final IVendorTsmCallback callback, String cardType) throws RemoteException {
            Log.d(TAG, "getDefaultCard: cardType = " + cardType);
        }

        @Override
        public void setDefaultCard(final IVendorTsmCallback callback, String cardType, Bundle bundle) throws RemoteException {
            String aid = bundle == null ? null : bundle.getString("extraCardAid");
            Log.d(TAG, "setDefaultCard: cardType = " + cardType + ", aid = " + aid);
        }

        @Override
        public void getStatus(final IVendorTsmCallback callback) throws RemoteException {
            Log.d(TAG, "getStatus");
            // setPackage limits delivery to receivers in this app's package, and the callback
            // binder travels under "callback" so the receiver can reply to the original caller;
            // the methods below follow the same pattern.
            Intent intent = new Intent("com.meizu.mznfcpay.UPAY_TSM_GET_STATUS");
            Bundle bundle = new Bundle();
            bundle.putBinder("callback", callback.asBinder());
            intent.putExtras(bundle);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }

        @Override
        public void activateVendorPay(final IVendorTsmCallback callback) throws RemoteException {
            Log.d(TAG, "activateVendorPay");
            Intent intent = new Intent("com.meizu.mznfcpay.UPAY_TSM_ACTIVATE_PAY");
            Bundle bundle = new Bundle();
            bundle.putBinder("callback", callback.asBinder());
            intent.putExtras(bundle);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }

        @Override
        public void onlinePaymentVerify(final IVendorTsmCallback callback, Bundle params) throws RemoteException {
            Log.d(TAG, "onlinePaymentVerify");
            Intent intent = new Intent("com.meizu.mznfcpay.UPAY_TSM_PAY_VERIFY");
            Bundle bundle = new Bundle();
            bundle.putBinder("callback", callback.asBinder());
            // The caller's params are nested unchanged under "result" rather than merged into the
            // extras.
            bundle.putBundle("result", params);
            intent.putExtras(bundle);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }

        @Override
        public void addCard(final IVendorTsmCallback callback, IVendorTsmProgressCallback progressCallback, Bundle params) throws RemoteException {
            Log.d(TAG, "addCard");
            Intent intent = new Intent("com.meizu.mznfcpay.UPAY_TSM_ADD_CARD");
            Bundle bundle = new Bundle();
            bundle.putBinder("callback", callback.asBinder());
            // A null progressCallback throws NullPointerException here, before any broadcast is
            // sent.
            bundle.putBinder("progress_callback", progressCallback.asBinder());
            bundle.putBundle("result", params);
            intent.putExtras(bundle);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }

        @Override
        public void getVersion(final IVendorTsmCallback callback) throws RemoteException {
            Log.d(TAG, "getVersion");
            Bundle bundle = new Bundle();
            bundle.putString("version", "01.00.02");
            callback.onResult(bundle);
        }

        @Override
        public void getTrustId(final IVendorTsmCallback callback) throws RemoteException {
            Log.d(TAG, "getTrustId");
            String teeId = teeManager.getIdentity();
            // A null identity is reported as error code 0012 with the message "Tee id = null".
            if (teeId == null) {
                callback.onError("0012", "Tee id = " + teeId);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("resultCode", "0000");
                bundle.putString("teeIdData", teeId);
                bundle.putString("cplcData", teeId);
                bundle.putString("deviceModelAdditional", "MEIZU|TEE|00|00");
                callback.onResult(bundle);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        // These run here rather than in field initializers because getApplicationContext needs the
        // service to be attached to its context, which has happened by onCreate.
        seManager = SEManager.getInstance(getApplicationContext(), null);
        teeManager = IdentityProvider.getInstance();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The action is only logged; it does not change which binder is returned.
        if (Constants.V) {
            Log.d(TAG, "onBind: action = " + intent.getAction());
        }
        return binder;
    }

}

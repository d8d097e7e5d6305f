/*
 * Reacts to a change of the default NFC payment app by reconfiguring the NXP adapter proxy. When
 * this app counts as the default, it resets the proxy to its defaults, except on rooted phones,
 * where it only logs. Otherwise it sets the ABF mask to 7.
 */
package com.meizu.mznfcpay.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.meizu.cloud.base.utils.RootUtils;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.nfcmode.NxpNfcAdapterProxy;

public class DefaultPaymentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (isDefaultPayment(context)) {
            if (RootUtils.isRooted(context)) {
                Logger.get("DefaultPaymentReceiver").warn("On receive default payment changed on a rooted phone, bye...");
            } else {
                Logger.get("DefaultPaymentReceiver").debug("On receive default payment changed");
                NxpNfcAdapterProxy.resetToDefault();
            }
        } else {
            Logger.get("DefaultPaymentReceiver").debug("On receive default payment , not default app.");
            NxpNfcAdapterProxy.setAbfMask(7);
        }
    }

    private boolean isDefaultPayment(Context context) {
        String defaultComponentName = Settings.Secure.getString(context.getContentResolver(),
                "nfc_payment_default_component");
        // An empty or missing setting counts as default, as does any component name starting with
        // this app's package prefix.
        return TextUtils.isEmpty(defaultComponentName) || defaultComponentName.startsWith("com.meizu.mznfcpay");
    }
}

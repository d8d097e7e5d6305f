/*
 * Reads and writes the system secure setting "nfc_payment_default_component", which names the
 * default NFC payment service, to check whether this app holds that role or to give it that role.
 */
package com.meizu.mznfcpay.util;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;

import com.meizu.payment.PaymentServiceSMX;

public class PaymentDefaultUtils {
    public static boolean isDefaultPaymentApp(Context context)
    {
        ComponentName component = getDefaultPaymentComponent(context);
        boolean isDefault = false;
        // Only the package name is compared, so any component in this app's package counts as
        // default.
        if(component!=null && "com.meizu.mznfcpay".equals(component.getPackageName()))
        {
            isDefault = true;
        }
        return isDefault;
    }

    private static ComponentName getDefaultPaymentComponent(Context context) {
        ComponentName componentName = null;
        if (context != null) {
            String componentString = Settings.Secure.getString(context.getContentResolver(),"nfc_payment_default_component");
            if (componentString != null) {
                // unflattenFromString returns null for a string without a '/', which reads as not
                // default.
                componentName = ComponentName.unflattenFromString(componentString);
            }
        }

        return componentName;
    }

    public static void setDefaultPaymentApp(Context context) {
        // Stored flattened as package/class; writing a Secure setting throws SecurityException
        // unless the app holds WRITE_SECURE_SETTINGS.
        ComponentName componentName = new ComponentName("com.meizu.mznfcpay", PaymentServiceSMX.class.getName());
        if (context != null) {
            Settings.Secure.putString(context.getContentResolver(),"nfc_payment_default_component",(componentName != null) ? componentName.flattenToString() : null);
        }
    }
}

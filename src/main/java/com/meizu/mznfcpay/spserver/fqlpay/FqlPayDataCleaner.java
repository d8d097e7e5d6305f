/*
 * Forwards a call to clear the payment SDK's stored user data.
 */
package com.meizu.mznfcpay.spserver.fqlpay;

import com.ixlelor.core.FqlPaySDK;

@Deprecated
public class FqlPayDataCleaner {
    public static void clearUserData() {
        FqlPaySDK.clearUserData();
    }
}

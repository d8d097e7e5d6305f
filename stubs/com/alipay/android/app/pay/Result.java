// Stand-in for the cashier SDK's com.alipay.android.app.pay.Result: the SDK's switch that reports
// every trade as paid (a test setting of the SDK). It is off, as in a release build, and no setting
// turns it on.
package com.alipay.android.app.pay;

public class Result {
    public static boolean isForceSuccess() {
        return false;
    }
}

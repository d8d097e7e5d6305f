// Stand-in for the cashier SDK's com.alipay.android.app.hardwarepay.base.RequestManager: the kinds
// of hardware-pay (fingerprint, bracelet) request.
package com.alipay.android.app.hardwarepay.base;

public class RequestManager {
    public static final int DEFAULT_REQUEST = 0;
}

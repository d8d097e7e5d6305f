// Stand-in for the cashier SDK's com.alipay.android.app.hardwarepay.base.PayOptEnum: the operations
// of a hardware-pay (bracelet) request a page may ask for.
package com.alipay.android.app.hardwarepay.base;

public enum PayOptEnum {
    query
}

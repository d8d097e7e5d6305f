/*
 * Stand-in for the Alipay "inside" SDK class com.alipay.android.phone.inside.wallet.api.WalletStatusEnum (not served by any
 * registry): whether the Alipay app can serve a call.
 */
package com.alipay.android.phone.inside.wallet.api;

public enum WalletStatusEnum {
    SUCCESS, NOT_INSTALL, SIGN_ERROR, VERSION_UNMATCH
}

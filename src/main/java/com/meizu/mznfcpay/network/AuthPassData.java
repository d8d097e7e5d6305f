package com.meizu.mznfcpay.network;

import androidx.annotation.Keep;

/**
 * The data part of the eID server's auth-pass replies (id card pass, native API pass).
 */
@Keep
public class AuthPassData {
    /**
     * Stays null when the reply's data has no authPass.
     */
    public String authPass;
}

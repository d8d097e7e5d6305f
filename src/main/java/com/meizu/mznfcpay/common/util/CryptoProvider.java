package com.meizu.mznfcpay.common.util;

import java.security.Provider;

/**
 * The "Crypto" provider that older platforms shipped and that API 23 and up no longer register:
 * AesUtil passes an instance of it to SecureRandom.getInstance there, so that a seeded
 * SHA1PRNG can still derive the AES key from a password.
 */
public final class CryptoProvider extends Provider {

    public CryptoProvider() {
        super("Crypto", 1.0, "HARMONY (SHA1 digest; SecureRandom; SHA1withDSA signature)");
        // Only the class name is registered; getInstance fails unless that class can be loaded on
        // the device.
        put("SecureRandom.SHA1PRNG", "org.apache.harmony.security.provider.crypto.SHA1PRNG_SecureRandomImpl");
        put("SecureRandom.SHA1PRNG ImplementedIn", "Software");
    }
}

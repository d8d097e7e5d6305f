package com.meizu.mznfcpay.eid.model;

import androidx.annotation.Keep;

/**
 * The server's reply to the second key-agreement phase of opening an eID: the ciphertext that
 * installs the certificate in the applet.
 */
@Keep
public class EIDOpenPhase2Result {
    /**
     * Handed unchanged to the applet's installCertificate() in create().
     */
    public String ph2Resp;
}

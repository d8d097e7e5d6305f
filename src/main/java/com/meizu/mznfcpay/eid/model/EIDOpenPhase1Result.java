package com.meizu.mznfcpay.eid.model;

import androidx.annotation.Keep;

/**
 * The server's reply to the first key-agreement phase of opening an eID: the ciphertext for the
 * applet, the ticket (idcarrier) and its expiry, both sent back in phase 2.
 */
@Keep
public class EIDOpenPhase1Result {
    /**
     * ticket and expiryTime are sent back unchanged, as strings, in doPhase22.
     */
    public String ph1Resp;
    public String ticket;
    public String expiryTime;
}

package com.meizu.mznfcpay.eid.model;

import androidx.annotation.Keep;

/**
 * The eID the server has on record for this device: status 1 or 2 means one is opened (or being
 * opened) and still needs a revoke when the eID is deleted.
 */
@Keep
public class EIDInstalledResult {
    /**
     * A reply without status reads as 0, so no revoke is asked for.
     */
    public int status;
    public String idcarrier;
}

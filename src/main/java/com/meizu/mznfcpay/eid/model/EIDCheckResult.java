package com.meizu.mznfcpay.eid.model;

import androidx.annotation.Keep;

/**
 * The server's pre-check of a user about to open an eID, answered for the request id sent.
 */
@Keep
public class EIDCheckResult {
    /**
     * Field names are the server's JSON keys; renaming one loses that value.
     */
    public String request_id;
    public int status;
}

package com.meizu.mznfcpay.eid.model;

import androidx.annotation.Keep;

/**
 * The server's expiry check of the opened eID: the kind of expiry (0 none) and when it ends, in
 * milliseconds.
 */
@Keep
public class EIDExpireCheckResult {
    /**
     * A reply without expireType reads as 0, which means no expiry.
     */
    public int expireType;
    public long expireTime;
}

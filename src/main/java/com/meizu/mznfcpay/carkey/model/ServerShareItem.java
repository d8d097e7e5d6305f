package com.meizu.mznfcpay.carkey.model;

import androidx.annotation.Keep;

/**
 * One share of a car key as the car key server keeps it (the owner's share list): the friend and
 * the key shared, its mailbox and session, its function area, expiry and status (2: received).
 */
@Keep
public class ServerShareItem {
    private String sessionId;
    private String mailboxIdentifier;
    private String ownerKeyId;
    private String shareKeyId;
    private String friendKeyId;
    private String shareKeyName;
    private String sharePhone;
    /**
     * Held as the server's text.
     */
    private String pinCode;
    /** yyyy-MM-dd'T'HH:mm:ss */
    private String expireDate;
    private int functionArea;
    /**
     * Only 2 (received) has a meaning here; other values are left to callers.
     */
    private int shareStatus;

    public String getSessionId() {
        return sessionId;
    }

    public String getMailboxIdentifier() {
        return mailboxIdentifier;
    }

    public String getOwnerKeyId() {
        return ownerKeyId;
    }

    public String getShareKeyId() {
        return shareKeyId;
    }

    public String getFriendKeyId() {
        return friendKeyId;
    }

    public String getShareKeyName() {
        return shareKeyName;
    }

    public String getSharePhone() {
        return sharePhone;
    }

    public String getPinCode() {
        return pinCode;
    }

    public String getExpireDate() {
        // This is the raw text in the pattern above; nothing here parses it.
        return expireDate;
    }

    public int getFunctionArea() {
        return functionArea;
    }

    public int getShareStatus() {
        return shareStatus;
    }
}

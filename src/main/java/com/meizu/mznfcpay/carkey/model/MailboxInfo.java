package com.meizu.mznfcpay.carkey.model;

import android.text.TextUtils;

import androidx.annotation.Keep;

/**
 * A share's mailbox as the car key server describes it to the friend who opens the share link:
 * whose share it is (the owner's phone), and its state: expired (the owner cancelled it or its
 * time ran out), disabled (not meant for this account), or open.
 */
@Keep
public class MailboxInfo {
    /** status: 0 open, 1 expired or cancelled, 2 not allowed for this account. */
    public static final int STATUS_OPEN = 0;
    /**
     * Any value other than 1 or 2 reads as neither expired nor disabled.
     */
    public static final int STATUS_EXPIRED = 1;
    public static final int STATUS_DISABLED = 2;

    private String mailboxIdentifier;
    private String ownerPhone;
    private String shareKeyName;
    private int status;

    public String getMailboxIdentifier() {
        return mailboxIdentifier;
    }

    public String getOwnerPhone() {
        return ownerPhone;
    }

    public String getShareKeyName() {
        return shareKeyName;
    }

    public boolean isExpired() {
        return status == STATUS_EXPIRED;
    }

    public boolean isDisabled() {
        return status == STATUS_DISABLED;
    }

    /** A mailbox the server named. */
    public boolean isValid() {
        // A null or empty identifier counts as no mailbox.
        return !TextUtils.isEmpty(mailboxIdentifier);
    }

    @Override
    public String toString() {
        // The owner's phone and the share name are left out of this text.
        return "MailboxInfo{" + mailboxIdentifier + ", status=" + status + "}";
    }
}

package com.meizu.mznfcpay.carkey.model;

import androidx.annotation.Keep;

/**
 * The content of a digital key push from the car key server (a "digital_key_type" message's
 * value, JSON): what happened (event), to which key (bzId, the key id), of which car maker
 * (oemId), and the message id the app confirms it with.
 */
@Keep
public class DkPushPayload {
    /** The owner's key was deleted remotely (by the server or the car). */
    public static final String EVENT_REMOTE_DELETE = "REMOTE_DELETE";
    /** A friend deleted the key the owner shared with them. */
    public static final String EVENT_FRIEND_DELETE_SELF = "FRIEND_DELETE_SELF";
    /** A friend's shared key was accepted by the car (key tracking server). */
    public static final String EVENT_FRIEND_KTS_SUCCESS = "FRIEND_KTS_SUCCESS";
    /** The owner deleted a friend's shared key remotely. */
    public static final String EVENT_REMOTE_DELETE_SHARE_FRIEND = "REMOTE_DELETE_SHARE_FRIEND";
    /** The relay server holds a message for the digital key framework. */
    public static final String EVENT_READ_RELAY_SERVER = "READ_RELAY_SERVER";
    /** BYD NFC keys: deleted remotely, by the car's administrator, or by a device clean-up. */
    public static final String EVENT_BYD_REMOTE_DELETE = "BYD_REMOTE_DELETE";
    /**
     * These and BYD_REMOTE_DELETE are the BYD NFC key events; each deletion cause has its own
     * value.
     */
    public static final String EVENT_BYD_ADMIN_DELETE = "BYD_ADMIN_DELETE";
    public static final String EVENT_BYD_DEVICE_CLEAN = "BYD_DEVICE_CLEAN";
    /** Events the app takes no action on (they only inform the server's other clients). */
    public static final String EVENT_IGNORED_FIRST = "KEY_CREATED";
    /**
     * Events other than the constants here match none of them.
     */
    public static final String EVENT_IGNORED_SECOND = "SHARE_CREATED";
    public static final String EVENT_IGNORED_THIRD = "SHARE_REDEEMED";

    /**
     * Stays 0 when the message carried no id.
     */
    private int msgId;
    private String event;
    private String bzId;
    private String oemId;

    public int getMsgId() {
        return msgId;
    }

    public String getEvent() {
        return event;
    }

    public String getBzId() {
        return bzId;
    }

    public String getOemId() {
        return oemId;
    }

    @Override
    public String toString() {
        // All four fields are printed, with the event last seen for tracing.
        return "DkPushPayload{msgId=" + msgId + ", event=" + event + ", bzId=" + bzId + ", oemId=" + oemId + "}";
    }
}

package com.meizu.cardwallet.data.flymedata;

/** Reply of the account data sync server; code 200 means the data was stored or read. */
public class FlymeRespEntity {
    private int code;
    private String message;
    private String value;

    /**
     * With no setters, fields keep their defaults (code 0, null strings) unless filled
     * reflectively.
     */
    public final int get_code() {
        return code;
    }

    public final String get_message() {
        return message;
    }

    public final String get_value() {
        return value;
    }
}

/*
 * Base for replies whose outer status is a numeric code plus a message, with each subclass adding
 * its own value payload.
 */
package com.meizu.cardwallet.data.uptoken2;

public abstract class BaseResp implements IResp {
    protected int code;
    protected String message;

    @Override
    public final int getCode() {
        return code;
    }

    @Override
    public final String getMessage() {
        return message;
    }

    @Override
    public final boolean isSuccess() {
        // Only code 200 counts as success. An unset code stays 0 and reads as failure.
        return code == 200;
    }

    public final void setCode(int code) {
        this.code = code;
    }

    public final void setMessage(String message) {
        this.message = message;
    }
}

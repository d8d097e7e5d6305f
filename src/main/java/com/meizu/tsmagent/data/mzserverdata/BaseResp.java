/*
 * Abstract holder for a server reply's numeric code and message, set and read through final
 * accessors; @Keep stops shrinking from removing or renaming these members.
 */
package com.meizu.tsmagent.data.mzserverdata;

import androidx.annotation.Keep;

@Keep
abstract class BaseResp {

    @Keep
    protected int code;
    @Keep
    protected String message;


    public BaseResp() {

    }

    @Keep
    public final int getCode() {
        return code;
    }

    @Keep
    public final void setCode(int code) {
        this.code = code;
    }

    @Keep
    public final String getMessage() {
        return message;
    }

    @Keep
    public final void setMessage(String message) {
        this.message = message;
    }

}

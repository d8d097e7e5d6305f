/*
 * Abstract base for the value part of a server reply, holding a string result code and message
 * next to an int HTTP status. Every accessor is final, so subclasses can add fields but cannot
 * change these.
 */
package com.meizu.tsmagent.data.mzserverdata;

import androidx.annotation.Keep;

@Keep
abstract class BaseValue {

    @Keep
    protected String resultCode;
    @Keep
    protected String resultMsg;

    /**
     * Stays 0 until setHttpCode is called.
     */
    @Keep
    protected int httpCode;

    public BaseValue() {

    }

    @Keep
    public final int getHttpCode() {
        return httpCode;
    }

    @Keep
    public final void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    @Keep
    public final String getResultCode() {
        return resultCode;
    }

    @Keep
    public final void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    @Keep
    public final String getResultMsg() {
        return resultMsg;
    }

    @Keep
    public final void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

}

/*
 * Server reply whose value carries only the result code, message and HTTP status from BaseValue.
 */
package com.meizu.tsmagent.data.mzserverdata;

import androidx.annotation.Keep;

@Keep
public class HttpCodeResp extends BaseResp {

    @Keep
    private Value value;

    @Keep
    public HttpCodeResp() {
        super();
    }

    @Keep
    public final Value getValue() {
        return value;
    }

    @Keep
    public final void setValue(Value value) {
        this.value = value;
    }

    /**
     * Non-static inner class, so building one directly needs an enclosing HttpCodeResp instance.
     */
    @Keep
    public class Value extends BaseValue {

        @Keep
        public Value() {
            super();
        }

    }
}

/*
 * Base for results handed back to callers, holding a string result code and message behind final
 * accessors. toString renders the object through GsonUtils with the flag false, and each result
 * subclass overrides it with the same call.
 */
package com.meizu.tsmagent.data.result;

import androidx.annotation.Keep;

import com.meizu.tsmagent.buscard.snbutils.GsonUtils;

@Keep
public class BaseResult {

    /**
     * The underscore in the field names is kept in the accessor names too, as in getResult_code.
     */
    @Keep
    protected String result_code;
    @Keep
    protected String result_msg;

    public BaseResult() {
    }

    @Keep
    public final String getResult_code() {
        return result_code;
    }

    @Keep
    public final void setResult_code(String result_code) {
        this.result_code = result_code;
    }

    @Keep
    public final String getResult_msg() {
        return result_msg;
    }

    @Keep
    public final void setResult_msg(String result_msg) {
        this.result_msg = result_msg;
    }

    @Keep
    @Override
    public String toString() {
        return GsonUtils.toJson(this, false);
    }
}

/*
 * Result that adds one string to the base code and message. It is read and written through
 * getSEMemory and setSEMemory, but the stored field is named data.
 */
package com.meizu.tsmagent.data.result;

import androidx.annotation.Keep;

import com.meizu.tsmagent.buscard.snbutils.GsonUtils;

@Keep
public class SEMemoryResult extends BaseResult {

    @Keep
    private String data;

    @Keep
    public SEMemoryResult() {
        super();
    }

    @Keep
    public final String getSEMemory() {
        return data;
    }

    @Keep
    public final void setSEMemory(String data) {
        this.data = data;
    }

    @Keep
    @Override
    public String toString() {
        return GsonUtils.toJson(this, false);
    }
}

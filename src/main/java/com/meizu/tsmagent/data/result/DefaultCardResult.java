package com.meizu.tsmagent.data.result;

import androidx.annotation.Keep;

import com.meizu.tsmagent.buscard.snbutils.GsonUtils;

/**
 * Result that adds an InstanceId object to the base code and message. The accessors are named
 * getInstanceId and setInstanceId, but the stored field is named data.
 */
@Keep
public class DefaultCardResult extends BaseResult {

    @Keep
    private InstanceId data;

    @Keep
    public DefaultCardResult() {
        super();
    }

    @Keep
    public final InstanceId getInstanceId() {
        return data;
    }

    @Keep
    public final void setInstanceId(InstanceId data) {
        this.data = data;
    }

    @Keep
    @Override
    public String toString() {
        return GsonUtils.toJson(this, false);
    }
}

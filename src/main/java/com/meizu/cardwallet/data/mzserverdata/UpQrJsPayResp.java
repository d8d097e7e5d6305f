/*
 * Holds the reply to a pay request. Its Value adds no fields, so all its status fields come from
 * UnionQrJsBaseValue.
 */
package com.meizu.cardwallet.data.mzserverdata;

public class UpQrJsPayResp extends UnionResp {
    private Value value;

    @Override
    public final Value getValue() {
        return value;
    }

    public final void setValue(Value value) {
        this.value = value;
    }

    public static class Value extends UnionQrJsBaseValue {
    }
}

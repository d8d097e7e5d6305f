/*
 * Holds a reply whose value adds no fields, so its outcome rests only on the status fields of
 * BaseResp and BaseValue.
 */
package com.meizu.cardwallet.data.uptoken2;

import androidx.annotation.Keep;

public class FaceVerifyResp extends BaseResp {
    private Value value;

    public final Value getValue() {
        return value;
    }
    public final void setValue(Value value) {
        this.value = value;
    }

    @Keep
    public static class Value extends BaseValue {
    }
}

/*
 * Holds a reply carrying redirectUrl. hasSuccessValue needs a successful status, a non-null value
 * and a non-empty redirectUrl, so a successful reply without a URL still counts as unusable.
 */
package com.meizu.cardwallet.data.mzserverdata;

import android.text.TextUtils;

public class UpQrJsGetUserAuthCodeResp extends UnionResp {
    private Value value;

    @Override
    public final Value getValue() {
        return value;
    }

    @Override
    public boolean hasSuccessValue() {
        return isSuccess() && getValue() != null && !TextUtils.isEmpty(getValue().redirectUrl);
    }

    public final void setValue(Value value) {
        this.value = value;
    }

    public static class Value extends UnionQrJsBaseValue {
        public String redirectUrl;
    }
}

/*
 * Holds a deeplink string; valid() is true only when it is non-null and non-empty.
 */
package com.meizu.mznfcpay.alipaycode.model;

import androidx.annotation.Keep;
import android.text.TextUtils;

@Keep
public class AlibusDeeplinkModel {
    public String deeplink;

    public boolean valid() {
        return !TextUtils.isEmpty(deeplink);
    }
}

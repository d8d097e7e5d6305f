/*
 * Carries token fields as plain strings under their wire names. valid() passes once access_token
 * is non-empty, whatever the other fields hold.
 */
package com.meizu.mznfcpay.alipaycode.model;

import androidx.annotation.Keep;
import android.text.TextUtils;

@Keep
public class AlipayTokenModel {
    public String access_token;
    public String user_id;
    public String expires_in;
    public String re_expires_in;
    public String refresh_token;

    public boolean valid() {
        return !TextUtils.isEmpty(access_token);
    }
}

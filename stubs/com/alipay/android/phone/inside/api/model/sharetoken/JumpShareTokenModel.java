/*
 * Stand-in for the Alipay "inside" SDK request model com.alipay.android.phone.inside.api.model.sharetoken.JumpShareTokenModel (not served by any registry).
 */
package com.alipay.android.phone.inside.api.model.sharetoken;

import com.alipay.android.phone.inside.api.model.BaseModel;
import com.alipay.android.phone.inside.api.result.sharetoken.JumpShareTokenCode;

public class JumpShareTokenModel extends BaseModel<JumpShareTokenCode> {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

/*
 * Stand-in for the Alipay "inside" SDK request model com.alipay.android.phone.inside.api.model.request.AuthRequestModel (not served by any registry).
 */
package com.alipay.android.phone.inside.api.model.request;

import com.alipay.android.phone.inside.api.model.BaseModel;
import com.alipay.android.phone.inside.api.result.code.AuthCode;

public class AuthRequestModel extends BaseModel<AuthCode> {
    private String authBizData;

    public String getAuthBizData() {
        return authBizData;
    }

    public void setAuthBizData(String authBizData) {
        this.authBizData = authBizData;
    }
}

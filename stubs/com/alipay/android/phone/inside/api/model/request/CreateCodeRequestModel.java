/*
 * Stand-in for the Alipay "inside" SDK request model com.alipay.android.phone.inside.api.model.request.CreateCodeRequestModel (not served by any registry).
 */
package com.alipay.android.phone.inside.api.model.request;

import com.alipay.android.phone.inside.api.model.BaseModel;
import com.alipay.android.phone.inside.api.result.code.GenerateCodeCode;

public class CreateCodeRequestModel extends BaseModel<GenerateCodeCode> {
    private String policy;

    public String getPolicy() {
        return policy;
    }

    public void setPolicy(String policy) {
        this.policy = policy;
    }
}

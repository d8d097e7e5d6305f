/*
 * Stand-in for the Alipay "inside" SDK request model com.alipay.android.phone.inside.api.model.request.PushRequestModel (not served by any registry).
 */
package com.alipay.android.phone.inside.api.model.request;

import com.alipay.android.phone.inside.api.model.BaseModel;
import com.alipay.android.phone.inside.api.result.code.QueryPayCode;

public class PushRequestModel extends BaseModel<QueryPayCode> {
    private String pushContext;
    private java.util.List<String> dynamicIds;

    public String getPushContext() {
        return pushContext;
    }

    public void setPushContext(String pushContext) {
        this.pushContext = pushContext;
    }

    public java.util.List<String> getDynamicIds() {
        return dynamicIds;
    }

    public void setDynamicIds(java.util.List<String> dynamicIds) {
        this.dynamicIds = dynamicIds;
    }
}

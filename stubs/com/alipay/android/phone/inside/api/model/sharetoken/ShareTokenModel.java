/*
 * Stand-in for the Alipay "inside" SDK request model com.alipay.android.phone.inside.api.model.sharetoken.ShareTokenModel (not served by any registry).
 */
package com.alipay.android.phone.inside.api.model.sharetoken;

import com.alipay.android.phone.inside.api.model.BaseModel;
import com.alipay.android.phone.inside.api.result.sharetoken.ShareTokenCode;

public class ShareTokenModel extends BaseModel<ShareTokenCode> {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

/*
 * Stand-in for the Alipay "inside" SDK request model com.alipay.android.phone.inside.api.model.request.ScanCodeV2Model (not served by any registry).
 */
package com.alipay.android.phone.inside.api.model.request;

import com.alipay.android.phone.inside.api.model.BaseModel;
import com.alipay.android.phone.inside.api.result.code.ScanCodeV2;

public class ScanCodeV2Model extends BaseModel<ScanCodeV2> {
    private String code;
    private com.alipay.android.phone.inside.api.model.scan.CodeTypeEnum codeType;
    private boolean useInsideMode;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public com.alipay.android.phone.inside.api.model.scan.CodeTypeEnum getCodeType() {
        return codeType;
    }

    public void setCodeType(com.alipay.android.phone.inside.api.model.scan.CodeTypeEnum codeType) {
        this.codeType = codeType;
    }

    public boolean isUseInsideMode() {
        return useInsideMode;
    }

    public void setUseInsideMode(boolean useInsideMode) {
        this.useInsideMode = useInsideMode;
    }
}

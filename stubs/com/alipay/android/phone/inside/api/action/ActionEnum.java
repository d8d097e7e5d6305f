/*
 * Stand-in for the Alipay "inside" SDK class com.alipay.android.phone.inside.api.action.ActionEnum (not served by any
 * registry): the named operations an SdkAction answers to.
 */
package com.alipay.android.phone.inside.api.action;

public enum ActionEnum {
    UN_AUTH("UN_AUTH"),
    UNI_CODE_AUTH_ACTION("UNI_CODE_AUTH_ACTION"),
    UNI_CODE_CAPTURE_ACTION("UNI_CODE_CAPTURE_ACTION"),
    REPORT_DEVICE_ENV("REPORT_DEVICE_ENV"),
    SMART_SELL_PAY_AUTH_PRELOAD("SMART_SELL_PAY_AUTH_PRELOAD"),
    ALIPAY_CERTIFY_OAUTH("ALIPAY_CERTIFY_OAUTH"),
    QRCODE_INIT_ACTION("QRCODE_INIT_ACTION"),
    ALIPAY_TRANSFER_LOGIN_INFO("ALIPAY_TRANSFER_LOGIN_INFO"),
    ALIPAY_TRANSFER_INIT_INFO_STATUS("ALIPAY_TRANSFER_INIT_INFO_STATUS"),
    ALIPAY_TRANSFER_SSOTOKEN_CREAT("ALIPAY_TRANSFER_SSOTOKEN_CREAT");

    private final String actionName;

    ActionEnum(String actionName) {
        this.actionName = actionName;
    }

    public String getActionName() {
        return actionName;
    }
}

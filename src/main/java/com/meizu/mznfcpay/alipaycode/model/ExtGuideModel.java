/*
 * Holds a guide's minimum version code, action and detail as plain strings, without any checks.
 */
package com.meizu.mznfcpay.alipaycode.model;

import androidx.annotation.Keep;

@Keep
public class ExtGuideModel {
    public String minVersionCode;

    public String action;
    public String detail;
}

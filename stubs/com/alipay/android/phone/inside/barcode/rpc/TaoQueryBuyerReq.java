/*
 * Stand-in for the Alipay barcode RPC request com.alipay.android.phone.inside.barcode.rpc.TaoQueryBuyerReq (not served by
 * any registry): the Tao channel's form of QueryBuyerReq.
 */
package com.alipay.android.phone.inside.barcode.rpc;

import java.util.Map;

public class TaoQueryBuyerReq {
    public String havanaId;
    public String dynamicId;
    public Map<String, String> extInfo;

    public void setHavanaId(String havanaId) {
        this.havanaId = havanaId;
    }

    public void setDynamicId(String dynamicId) {
        this.dynamicId = dynamicId;
    }

    public void setExtInfo(Map<String, String> extInfo) {
        this.extInfo = extInfo;
    }
}

/*
 * Stand-in for the Alipay barcode RPC request com.alipay.android.phone.inside.barcode.rpc.QueryBuyerReq (not served by any
 * registry): which pay code's trade to ask for.
 */
package com.alipay.android.phone.inside.barcode.rpc;

public class QueryBuyerReq {
    public String dynamicId;
    public String userId;
    public String extInfos;
}

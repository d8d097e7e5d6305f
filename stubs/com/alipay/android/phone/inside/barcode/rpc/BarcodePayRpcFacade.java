/*
 * Stand-in for the Alipay barcode RPC facade com.alipay.android.phone.inside.barcode.rpc.BarcodePayRpcFacade (not served
 * by any registry): the gateway calls of the pay code (see BarcodePayRpcFacadeForSdk for the operation types).
 */
package com.alipay.android.phone.inside.barcode.rpc;

import com.alipay.android.phone.inside.barcode.rpc.unauth.InsideSdkCloseResult;

public interface BarcodePayRpcFacade {
    void payResultAck(String dynamicId);

    QueryBuyerResWrapper queryPayResult(QueryBuyerReq req);

    QueryBuyerResWrapper queryTaoPayResult(TaoQueryBuyerReq req);

    void taoPayResultAck(TaoQueryBuyerReq req);

    GetServerTimeResPB getServerTime();

    InvalidRpcResultPB codeInvalid(InvalidRpcRequestPB req);

    InsideSdkCloseResult closeSdk();
}

/*
 * Stand-in for the Alipay barcode RPC facade com.alipay.android.phone.inside.barcode.rpc.BarcodePayRpcFacadeForAlipay (not
 * served by any registry): the operation type of each gateway call.
 */
package com.alipay.android.phone.inside.barcode.rpc;

import com.alipay.android.phone.inside.barcode.rpc.unauth.InsideSdkCloseResult;
import com.alipay.mobile.framework.service.annotation.OperationType;

public interface BarcodePayRpcFacadeForAlipay extends BarcodePayRpcFacade {
    @OperationType("alipay.mobilecodec.payResultAck")
    void payResultAck(String dynamicId);

    @OperationType("alipay.mobilecodec.queryBuyer")
    QueryBuyerResWrapper queryPayResult(QueryBuyerReq req);

    @OperationType("alipay.mobilecodec.queryTaoBuyer")
    QueryBuyerResWrapper queryTaoPayResult(TaoQueryBuyerReq req);

    @OperationType("alipay.mobilecodec.taoPayResultAck")
    void taoPayResultAck(TaoQueryBuyerReq req);

    @OperationType("alipay.mobilecodec.getServerTime.pb")
    GetServerTimeResPB getServerTime();

    @OperationType("alipay.mobilecodec.codeInvalid.pb")
    InvalidRpcResultPB codeInvalid(InvalidRpcRequestPB req);

    @OperationType("alipay.mobilecodec.insideSdkClose")
    InsideSdkCloseResult closeSdk();
}

/*
 * Part of the stand-in for the Alipay "inside" SDK's card-center RPC (ScardCenterRpcProvider; not served by any
 * registry): the gateway calls of the card center. The SDK's operation types are not in the tree; these are our names.
 */
package com.alipay.android.phone.inside.offlinecode.rpc;

import com.alipay.android.phone.inside.offlinecode.rpc.model.ScardCenterReq;
import com.alipay.android.phone.inside.offlinecode.rpc.model.ScardCenterRes;
import com.alipay.inside.mobile.framework.service.annotation.OperationType;

public interface ScardCenterRpcFacade {
    @OperationType("alipay.offlinecode.scardcenter.queryCardDetail")
    ScardCenterRes queryCardDetail(ScardCenterReq req);

    @OperationType("alipay.offlinecode.scardcenter.unifyGenCode")
    ScardCenterRes unifyGenCode(ScardCenterReq req);

    @OperationType("alipay.offlinecode.scardcenter.unifyQueryScript")
    ScardCenterRes unifyQueryScript(ScardCenterReq req);
}

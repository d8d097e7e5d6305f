/*
 * Stand-in for the Alipay "inside" SDK's M2 code RPC facade (package com.alipay.android.phone.inside.barcode.rpc.mobilecodec;
 * not served by any registry; BarcodeFacadeFactory hands it out): key registration, batch fetch and shown-code report.
 * The SDK's operation types for these calls are not in the tree; these are our names beside the other mobilecodec calls.
 */
package com.alipay.android.phone.inside.barcode.rpc.mobilecodec;

import com.alipay.inside.mobile.framework.service.annotation.OperationType;

public interface MobileCodecFacade {
    @OperationType("alipay.mobilecodec.syncEncryptKey")
    SyncEncryptKeyResult syncEncryptKey(SyncEncryptKeyRequest request);

    @OperationType("alipay.mobilecodec.fetchBatchM2Codes")
    FetchBatchM2CodesResult fetchBatchM2Codes(FetchBatchM2CodesRequest request);

    @OperationType("alipay.mobilecodec.sendCtu")
    SendCtuResult sendCtu(SendCtuRequest request);
}

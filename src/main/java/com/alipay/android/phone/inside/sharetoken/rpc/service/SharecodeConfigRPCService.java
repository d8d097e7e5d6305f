/*
 * Declares one RPC call, bound by OperationType to the share-code loadconfig operation and marked
 * with SignCheck, that returns a ShareCodeConfigPbResultPB.
 */
package com.alipay.android.phone.inside.sharetoken.rpc.service;

import com.alipay.android.phone.inside.sharetoken.rpc.req.ShareCodeConfigPbRequestPB;
import com.alipay.android.phone.inside.sharetoken.rpc.res.ShareCodeConfigPbResultPB;
import com.alipay.inside.mobile.framework.service.annotation.OperationType;
import com.alipay.inside.mobile.framework.service.annotation.SignCheck;

public interface SharecodeConfigRPCService {
    @OperationType("alipay.mobilecodec.shareCode.pb.loadconfig")
    @SignCheck
    ShareCodeConfigPbResultPB refreshConfig(ShareCodeConfigPbRequestPB shareCodeConfigPbRequestPB);
}

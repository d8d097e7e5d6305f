/*
 * Stand-in for the Alipay "inside" SDK's card-center RPC com.alipay.android.phone.inside.offlinecode.rpc.ScardCenterRpcProvider
 * (not served by any registry): asks the card center (through the SDK's gateway, RpcService) for a card's detail, a
 * unified transit card's code data, or a code script. A call the gateway does not answer gives the code "FAILED".
 */
package com.alipay.android.phone.inside.offlinecode.rpc;

import android.content.Context;

import com.alipay.android.phone.inside.commonservice.CommonServiceFactory;
import com.alipay.android.phone.inside.log.api.LoggerFactory;
import com.alipay.android.phone.inside.offlinecode.rpc.model.ScardCenterReq;
import com.alipay.android.phone.inside.offlinecode.rpc.model.ScardCenterRes;
import com.alipay.android.phone.inside.offlinecode.utils.UnifyScriptManager;

public class ScardCenterRpcProvider {

    private static ScardCenterRpcFacade facade() {
        return CommonServiceFactory.getInstance().getRpcService().getRpcProxy(ScardCenterRpcFacade.class);
    }

    private static ScardCenterRes answer(ScardCenterRes res) {
        return res == null ? new ScardCenterRes("FAILED") : res;
    }

    private static ScardCenterRes failed(String call, RuntimeException e) {
        LoggerFactory.getExceptionLogger().addException("scardcenter", call + "Ex", e);
        return new ScardCenterRes("FAILED");
    }

    public ScardCenterRes queryCardDetail(Context context, String cardType, String cardNo) {
        ScardCenterReq req = new ScardCenterReq();
        req.cardType = cardType;
        req.cardNo = cardNo;
        try {
            return answer(facade().queryCardDetail(req));
        } catch (RuntimeException e) {
            return failed("queryCardDetail", e);
        }
    }

    public ScardCenterRes unifyGenCode(Context context, String aimedChannelModel, String userId, String cardType,
                                       String cardNo, String platformBizContent, String platformAuthSign) {
        ScardCenterReq req = new ScardCenterReq();
        req.aimedChannelModel = aimedChannelModel;
        req.userId = userId;
        req.cardType = cardType;
        req.cardNo = cardNo;
        req.platformBizContent = platformBizContent;
        req.platformAuthSign = platformAuthSign;
        try {
            return answer(facade().unifyGenCode(req));
        } catch (RuntimeException e) {
            return failed("unifyGenCode", e);
        }
    }

    public ScardCenterRes unifyQueryScript(Context context, String userId, String mobileId, String scriptName,
                                           String scriptVersion) {
        ScardCenterReq req = new ScardCenterReq();
        req.userId = userId;
        req.mobileId = mobileId;
        req.scriptName = scriptName;
        req.scriptVersion = scriptVersion;
        req.clientSdkVersion = UnifyScriptManager.CLIENT_SDK_VERSION;
        try {
            return answer(facade().unifyQueryScript(req));
        } catch (RuntimeException e) {
            return failed("unifyQueryScript", e);
        }
    }
}

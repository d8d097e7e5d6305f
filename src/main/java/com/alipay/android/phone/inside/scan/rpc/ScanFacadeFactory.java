/*
 * Picks the facade proxy for the current host: the SDK variant unless StaticConfig.isAlipay() is
 * true. A proxy is requested from the common RPC service on every call.
 */
package com.alipay.android.phone.inside.scan.rpc;

import com.alipay.android.phone.inside.commonbiz.ids.StaticConfig;
import com.alipay.android.phone.inside.commonservice.CommonServiceFactory;
import com.alipay.android.phone.inside.commonservice.RpcService;

public class ScanFacadeFactory {

    public static PaipaiFacade getPaipaiFacade() {
        RpcService rpcService = CommonServiceFactory.getInstance().getRpcService();
        if (StaticConfig.isAlipay()) {
            return rpcService.getRpcProxy(PaipaiFacadeForAlipay.class);
        }
        return rpcService.getRpcProxy(PaipaiFacadeForSdk.class);
    }
}

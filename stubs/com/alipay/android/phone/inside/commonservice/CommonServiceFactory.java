/*
 * Stand-in for the Alipay "inside" SDK class com.alipay.android.phone.inside.commonservice.CommonServiceFactory (not
 * served by any registry): hands out the SDK's common services (here the RPC service).
 */
package com.alipay.android.phone.inside.commonservice;

public final class CommonServiceFactory {
    private static final CommonServiceFactory INSTANCE = new CommonServiceFactory();
    private final RpcService rpcService = new RpcService();

    private CommonServiceFactory() {
    }

    public static CommonServiceFactory getInstance() {
        return INSTANCE;
    }

    public RpcService getRpcService() {
        return rpcService;
    }
}

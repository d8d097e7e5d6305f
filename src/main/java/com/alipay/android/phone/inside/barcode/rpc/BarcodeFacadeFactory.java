/*
 * Hands out RPC proxies for the barcode facades from the shared RpcService. It picks the
 * Alipay-host interface when StaticConfig reports a wallet host and the SDK interface otherwise.
 */
package com.alipay.android.phone.inside.barcode.rpc;

import com.alipay.android.phone.inside.commonbiz.ids.StaticConfig;
import com.alipay.android.phone.inside.commonservice.CommonServiceFactory;
import com.alipay.android.phone.inside.commonservice.RpcService;
import com.alipay.android.phone.inside.barcode.rpc.mobilecodec.MobileCodecFacade;

public class BarcodeFacadeFactory {

    /**
     * Each call asks the RpcService for a proxy again; nothing is cached in this class.
     */
    public static BarcodePayRpcFacade getBarcodePayRpcFacade() {
        RpcService rpcService = CommonServiceFactory.getInstance().getRpcService();
        return StaticConfig.isWalletHost() ? rpcService.getRpcProxy(BarcodePayRpcFacadeForAlipay.class) : rpcService.getRpcProxy(BarcodePayRpcFacadeForSdk.class);
    }

    public static MobileDeviceFacade getMobileDeviceFacade() {
        RpcService rpcService = CommonServiceFactory.getInstance().getRpcService();
        return StaticConfig.isWalletHost() ? rpcService.getRpcProxy(MobileDeviceFacadeForAlipay.class) : rpcService.getRpcProxy(MobileDeviceFacadeForSdk.class);
    }

    /**
     * The codec facade has a single interface, so no host check is made here.
     */
    public static MobileCodecFacade getMobileCodecFacade() {
        return CommonServiceFactory.getInstance().getRpcService().getRpcProxy(MobileCodecFacade.class);
    }

}

// Stand-in for the login SDK's com.alipay.user.mobile.context.AliuserLoginContext: holds the inside
// caller's callback while a login screen runs.
package com.alipay.user.mobile.context;

import com.alipay.android.phone.inside.framework.service.IInsideServiceCallback;
import com.alipay.mobile.common.rpc.RpcException;
import com.alipay.user.mobile.rpc.vo.mobilegw.register.RegMixRes;
import com.alipay.user.mobile.service.UserRegisterService;

public class AliuserLoginContext {
    private static volatile IInsideServiceCallback sInsideCallback;
    /** No register gateway is here: every call fails as a network error. */
    private static final UserRegisterService sUserRegisterService = new UserRegisterService() {
        @Override
        public RegMixRes countryCodeRes() throws RpcException {
            throw new RpcException(RpcException.NETWORK_ERROR, "no register gateway");
        }
    };

    public static UserRegisterService getUserRegisterService() {
        return sUserRegisterService;
    }

    public static IInsideServiceCallback getInsideCallback() {
        return sInsideCallback;
    }

    public static void setInsideCallback(IInsideServiceCallback callback) {
        sInsideCallback = callback;
    }
}

// Stand-in for the cashier SDK's transport plug-in interface com.alipay.android.app.plugin.IPbChannel
// (not served by any registry): sends a cashier request over the PB gateway in one of its three versions.
package com.alipay.android.app.plugin;

import com.alipay.android.app.trans.ReqData;
import com.alipay.android.app.trans.ResData;
import com.alipay.android.app.trans.config.RequestConfig;

public interface IPbChannel {
    ResData requestByPbv1(ReqData reqData, RequestConfig requestConfig) throws Exception;

    ResData requestByPbv2(ReqData reqData, RequestConfig requestConfig) throws Exception;

    ResData requestByPbv3(ReqData reqData, RequestConfig requestConfig) throws Exception;
}

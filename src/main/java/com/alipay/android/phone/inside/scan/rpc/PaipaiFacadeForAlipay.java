/*
 * Facade variant used when StaticConfig.isAlipay() holds. It annotates only route, with its
 * operation type and SignCheck, and inherits consultRoute unannotated.
 */
package com.alipay.android.phone.inside.scan.rpc;

import com.alipay.mobile.framework.service.annotation.OperationType;
import com.alipay.mobile.framework.service.annotation.SignCheck;

public interface PaipaiFacadeForAlipay extends PaipaiFacade {

    @OperationType(value = "alipay.mobilecodec.route")
    @SignCheck
    RouteRes route(RouteCommandReq request);
}

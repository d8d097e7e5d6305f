/*
 * Facade variant used otherwise, annotated from the inside framework package. Both operations
 * carry an operation type; only route also carries SignCheck.
 */
package com.alipay.android.phone.inside.scan.rpc;

import com.alipay.android.phone.inside.scan.rpc.req.ConsultRoutePbReqPB;
import com.alipay.android.phone.inside.scan.rpc.res.ConsultRoutePbResPB;
import com.alipay.inside.mobile.framework.service.annotation.OperationType;
import com.alipay.inside.mobile.framework.service.annotation.SignCheck;

public interface PaipaiFacadeForSdk extends PaipaiFacade {

    @OperationType(value = "alipay.mobilecodec.consultRoute.pb")
    ConsultRoutePbResPB consultRoute(ConsultRoutePbReqPB consultRoutePbReq);

    @OperationType(value = "alipay.mobilecodec.route")
    @SignCheck
    RouteRes route(RouteCommandReq request);
}

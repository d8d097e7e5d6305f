/*
 * Declares the two route RPCs: consultRoute serves ScanCodeV2Service and route serves
 * CodeRouteRequest.
 */
package com.alipay.android.phone.inside.scan.rpc;

import com.alipay.android.phone.inside.scan.rpc.req.ConsultRoutePbReqPB;
import com.alipay.android.phone.inside.scan.rpc.res.ConsultRoutePbResPB;

public interface PaipaiFacade {

    ConsultRoutePbResPB consultRoute(ConsultRoutePbReqPB consultRoutePbReq);

    RouteRes route(RouteCommandReq request);
}

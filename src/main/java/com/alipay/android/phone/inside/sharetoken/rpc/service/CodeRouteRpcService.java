/*
 * Declares the two calls of the code-route RPC service, each bound by OperationType to a remote
 * operation name and marked with SignCheck: consult sends a consult request and returns a consult
 * result, and route sends a route command and returns a RoutePbRepPB.
 */
package com.alipay.android.phone.inside.sharetoken.rpc.service;

import com.alipay.android.phone.inside.sharetoken.rpc.model.CodeRouteConsultRequestPB;
import com.alipay.android.phone.inside.sharetoken.rpc.model.CodeRouteConsultResultPB;
import com.alipay.android.phone.inside.sharetoken.rpc.req.RouteCommandPbReqPB;
import com.alipay.android.phone.inside.sharetoken.rpc.res.RoutePbRepPB;
import com.alipay.inside.mobile.framework.service.annotation.OperationType;
import com.alipay.inside.mobile.framework.service.annotation.SignCheck;

public interface CodeRouteRpcService {

    @OperationType("alipay.mobilecodec.codeRoute.pb.consultRoute")
    @SignCheck
    CodeRouteConsultResultPB consult(
                                     CodeRouteConsultRequestPB consultRequest);

    @OperationType("alipay.mobilecodec.codeRoute.pb.route")
    @SignCheck
    RoutePbRepPB route(
                       RouteCommandPbReqPB routeCommandPbRep);

}

/*
 * Declares the remote operations that the request helpers reach through a proxy from
 * RpcService.getRpcProxy; each method's OperationType annotation names the remote operation it
 * invokes. Protocol versions v1, v2 and v3 each have a general dispatch and a login-check variant,
 * and v1 also has a security dispatch.
 */
package com.alipay.android.app.pb.rpc;

import com.alipay.android.app.pb.rpc.v1.MspReq;
import com.alipay.android.app.pb.rpc.v1.MspRes;
import com.alipay.android.app.pb.rpc.v2.MspReqV2;
import com.alipay.android.app.pb.rpc.v2.MspResV2;
import com.alipay.android.app.pb.rpc.v3.MspReqV3;
import com.alipay.android.app.pb.rpc.v3.MspResV3;
import com.alipay.inside.android.phone.mrpc.core.RpcException;
import com.alipay.inside.mobile.framework.service.annotation.OperationType;

public interface MspDispatcherService {
    /**
     * Pbv1DataRequest picks this when its dispatchtype entry equals this operation name exactly.
     */
    @OperationType("alipay.msp.cashier.dispatch.logincheck")
    MspRes dispatchLoginV1(MspReq mspReq) throws RpcException;

    /**
     * Pbv2DataRequest picks this when its dispatchType entry equals this name; any other value
     * goes to dispatchV2.
     */
    @OperationType("alipay.msp.cashier.dispatch.logincheck.v2")
    MspResV2 dispatchLoginV2(MspReqV2 mspReqV2) throws RpcException;

    @OperationType("alipay.msp.cashier.dispatch.logincheck.v3")
    MspResV3 dispatchLoginV3(MspReqV3 mspReqV3) throws RpcException;

    /**
     * Pbv1DataRequest picks this when dispatchtype is alipay.security.security.dispatch, a value
     * that lacks the .pb suffix of this operation name.
     */
    @OperationType("alipay.security.security.dispatch.pb")
    MspRes dispatchSecurityV1(MspReq mspReq);

    @OperationType("alipay.msp.cashier.dispatch.pb")
    MspRes dispatchV1(MspReq mspReq) throws RpcException;

    @OperationType("alipay.msp.cashier.dispatch.pb.v2")
    MspResV2 dispatchV2(MspReqV2 mspReqV2) throws RpcException;

    @OperationType("alipay.msp.cashier.dispatch.pb.v3")
    MspResV3 dispatchV3(MspReqV3 mspReqV3) throws RpcException;
}

/*
 * Routes a request's content map to one of three protobuf RPC helpers and wraps the outcome in a
 * ResData. Each requestByPbvN method takes the content map from the ReqData and calls the matching
 * static helper. An RpcException is turned into a NetErrorException with error code 306, and the
 * elapsed milliseconds are logged.
 */
package com.alipay.android.app.pb.api;

import com.alipay.android.app.exception.NetErrorException;
import com.alipay.android.app.pb.rpc.request.Pbv1DataRequest;
import com.alipay.android.app.pb.rpc.request.Pbv2DataRequest;
import com.alipay.android.app.pb.rpc.request.Pbv3DataRequest;
import com.alipay.android.app.plugin.IPbChannel;
import com.alipay.android.app.trans.ReqData;
import com.alipay.android.app.trans.ResData;
import com.alipay.android.app.trans.config.RequestConfig;
import com.alipay.android.app.util.LogUtils;
import com.alipay.inside.android.phone.mrpc.core.RpcException;

import java.util.Map;

public class PbTransportChannel implements IPbChannel {
    @Override
    public ResData requestByPbv1(ReqData reqData, RequestConfig requestConfig) throws Exception {
        long currentTimeMillis = System.currentTimeMillis();
        // The cast in buildSendData is unchecked, so reqData.content must already hold a map of
        // strings; a non-Map value fails here with ClassCastException.
        Map<String, String> buildSendData = buildSendData(reqData);
        Map<String, String> map = null;
        try {
            new Pbv1DataRequest();
            map = Pbv1DataRequest.requestMspData(buildSendData);
        } catch (RpcException e) {
            // throwRpcExcetion always throws, so the timing log and return below run only when the
            // RPC call succeeded.
            throwRpcExcetion(e);
        }

        // Measures from before the content map is read to after the reply is mapped, so it covers
        // the whole round trip and not just the network call.
        LogUtils.record(2, "", "PbTransportChannel::requestByPbv1", "time:" + (System.currentTimeMillis() - currentTimeMillis));
        return new ResData(map);
    }

    @Override
    public ResData requestByPbv2(ReqData reqData, RequestConfig requestConfig) throws Exception {
        long currentTimeMillis = System.currentTimeMillis();
        Map<String, String> buildSendData = buildSendData(reqData);
        Map<String, String> map = null;
        try {
            new Pbv2DataRequest();
            map = Pbv2DataRequest.requestMspDataV2(buildSendData);
        } catch (RpcException e) {
            throwRpcExcetion(e);
        }

        LogUtils.record(2, "", "PbTransportChannel::requestByPbv2", "time:" + (System.currentTimeMillis() - currentTimeMillis));
        return new ResData(map);
    }

    @Override
    public ResData requestByPbv3(ReqData reqData, RequestConfig requestConfig) throws Exception {
        long currentTimeMillis = System.currentTimeMillis();
        buildSendData(reqData);
        try {
            new Pbv3DataRequest();
        } catch (RpcException e) {
            throwRpcExcetion(e);
        }

        LogUtils.record(2, "", "PbTransportChannel::requestByPbv3", "time:" + (System.currentTimeMillis() - currentTimeMillis));
        return new ResData(null);
    }

    /**
     * Hands back the request content itself rather than a copy, so the helper reads the caller's
     * map directly.
     */
    private Map<String, String> buildSendData(ReqData reqData) {
        return (Map) reqData.content;
    }

    /**
     * Declared void but always throws, wrapping the RpcException as the cause of a
     * NetErrorException tagged with error code 306.
     */
    private void throwRpcExcetion(RpcException rpcException) throws NetErrorException {
        NetErrorException netErrorException = new NetErrorException(false, rpcException);
        netErrorException.setErrorCode(306);
        throw netErrorException;
    }
}

/*
 * Stand-in for the Alipay code-route RPC request com.alipay.android.phone.inside.sharetoken.rpc.req.RouteCommandPbReqPB
 * (not served by any registry): the route command of a share token (its token text).
 */
package com.alipay.android.phone.inside.sharetoken.rpc.req;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class RouteCommandPbReqPB extends Message {
    @ProtoField(tag = 1, type = Datatype.STRING)
    public String token;
}

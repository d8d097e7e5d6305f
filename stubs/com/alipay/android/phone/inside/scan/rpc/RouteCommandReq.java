/*
 * Stand-in for the Alipay code-route RPC request com.alipay.android.phone.inside.scan.rpc.RouteCommandReq (not served by
 * any registry): the fields CodeRouteRequest fills.
 */
package com.alipay.android.phone.inside.scan.rpc;

import java.io.Serializable;
import java.util.Map;

public class RouteCommandReq implements Serializable {
    public String paiType;
    public Map<String, String> decodeData;
    public Map<String, String> extData;
    public Map<String, String> productContext;
}

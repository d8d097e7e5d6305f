// Stand-in for the cashier SDK's com.alipay.android.app.pb.rpc.request.Pbv3DataRequest (not in the tree):
// the v3 request; the PB channel only makes one and sends nothing, and no v3 fields are known
// (MspReqV3 and MspResV3 have none here).
package com.alipay.android.app.pb.rpc.request;

public class Pbv3DataRequest {
}

// Stand-in for the cashier's gateway request com.alipay.android.app.pb.rpc.v3.MspReqV3 (a protobuf
// message of the cashier SDK, not served by any registry). No code in the tree fills one.
package com.alipay.android.app.pb.rpc.v3;

public class MspReqV3 {
}

// Stand-in for the cashier's gateway reply com.alipay.android.app.pb.rpc.v3.MspResV3 (a protobuf
// message of the cashier SDK, not served by any registry). No code in the tree reads one.
package com.alipay.android.app.pb.rpc.v3;

public class MspResV3 {
}

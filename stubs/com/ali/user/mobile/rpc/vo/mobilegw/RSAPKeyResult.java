// Stand-in for the login SDK's gateway result com.ali.user.mobile.rpc.vo.mobilegw.RSAPKeyResult
// (the answer to alipay.client.getRSAKey); no code reads its fields.
package com.ali.user.mobile.rpc.vo.mobilegw;

public class RSAPKeyResult {
}

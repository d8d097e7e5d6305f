// Stand-in for the register gateway's reply com.alipay.mobileapp.biz.rpc.unifyregister.vo.pb.UnifyRegisterAllResPb
// (a protobuf message, not served by any registry): its result status (200 = done).
package com.alipay.mobileapp.biz.rpc.unifyregister.vo.pb;

public class UnifyRegisterAllResPb {
    public Integer resultStatus;
}

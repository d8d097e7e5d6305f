/*
 * Stand-in for Alipay's log-upload request com.alipay.mobileapp.biz.rpc.mdap.vo.pb.UnifyCustomMdapReqPb (a
 * protobuf message, not served by any registry): one behaviour record as the gateway takes it.
 */
package com.alipay.mobileapp.biz.rpc.mdap.vo.pb;

import java.util.Map;

public class UnifyCustomMdapReqPb {
    public String userCaseId;
    public String seedId;
    public String behaviorType;
    public String param1;
    public String param2;
    public String param3;
    public Map<String, String> extParams;
    public String parallelTag;
}

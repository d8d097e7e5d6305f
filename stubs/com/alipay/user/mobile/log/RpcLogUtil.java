// Stand-in for the login SDK's com.alipay.user.mobile.log.RpcLogUtil: turns a behaviour record into
// the log-upload request (its alias, seed id, type, parameters, extra values and the parallel tag).
package com.alipay.user.mobile.log;

import com.alipay.android.phone.inside.log.api.behavior.Behavior;
import com.alipay.mobileapp.biz.rpc.mdap.vo.pb.UnifyCustomMdapReqPb;

import java.util.HashMap;

public final class RpcLogUtil {
    private RpcLogUtil() {
    }

    public static UnifyCustomMdapReqPb fromBehavor(Behavior behavior, String parallelTag) {
        UnifyCustomMdapReqPb req = new UnifyCustomMdapReqPb();
        req.userCaseId = behavior.group;
        req.seedId = behavior.name;
        req.behaviorType = behavior.type == null ? null : behavior.type.name();
        req.param1 = behavior.param1;
        req.param2 = behavior.param2;
        req.param3 = behavior.param3;
        req.extParams = new HashMap<>(behavior.extParams);
        req.parallelTag = parallelTag;
        return req;
    }
}

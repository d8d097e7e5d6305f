/*
 * Stand-in for Alipay's log-upload RPC facade com.alipay.mobileapp.biz.rpc.mdap.UnifyCustomMdapFacade (not
 * served by any registry): sends one behaviour record (MDAP) to the gateway.
 */
package com.alipay.mobileapp.biz.rpc.mdap;

import com.alipay.mobile.framework.service.annotation.OperationType;
import com.alipay.mobileapp.biz.rpc.mdap.vo.pb.UnifyCustomMdapReqPb;

public interface UnifyCustomMdapFacade {

    @OperationType("alipay.mobileapp.mdap.unifyCustom.pb")
    void mobileUnifyRegister(UnifyCustomMdapReqPb request);
}

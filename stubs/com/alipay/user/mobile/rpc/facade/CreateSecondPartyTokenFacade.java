/*
 * Stand-in for the login SDK's gateway facade com.alipay.user.mobile.rpc.facade.CreateSecondPartyTokenFacade
 * (not served by any registry): asks the gateway for a trust token that a second party (the partner app)
 * can log in with.
 */
package com.alipay.user.mobile.rpc.facade;

import com.alipay.mobile.framework.service.annotation.OperationType;
import com.alipay.mobile.framework.service.annotation.SignCheck;
import com.alipay.user.mobile.rpc.vo.trusttoken.CreateSecondPartyTokenRequestPB;
import com.alipay.user.mobile.rpc.vo.trusttoken.CreateSecondPartyTokenResultPB;

public interface CreateSecondPartyTokenFacade {

    @OperationType("alipay.user.trusttoken.createSecondPartyToken.pb")
    @SignCheck
    CreateSecondPartyTokenResultPB createSecondPartyToken(CreateSecondPartyTokenRequestPB request);
}

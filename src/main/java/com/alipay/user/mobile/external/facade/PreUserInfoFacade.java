package com.alipay.user.mobile.external.facade;

import com.alipay.mobile.framework.service.annotation.OperationType;
import com.alipay.mobile.framework.service.annotation.SignCheck;
import com.alipay.user.mobile.external.model.SuggestLoginUserResPb;

/**
 * 预获取用户信息
 * 
 */
public interface PreUserInfoFacade {

    /**
     * 预取LOGIN相关信息,通过PB格式返回
     */
    @OperationType("ali.user.gw.suggestLoginUser.pb")
    @SignCheck
    SuggestLoginUserResPb suggestLoginUserPb(Object suggestLoginUserReqPb);
}

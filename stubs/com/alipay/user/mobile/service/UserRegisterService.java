// Stand-in for the login SDK's com.alipay.user.mobile.service.UserRegisterService: the register
// gateway's calls (here the region list).
package com.alipay.user.mobile.service;

import com.alipay.mobile.common.rpc.RpcException;
import com.alipay.user.mobile.rpc.vo.mobilegw.register.RegMixRes;

public interface UserRegisterService {
    RegMixRes countryCodeRes() throws RpcException;
}

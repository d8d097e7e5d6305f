/*
 * Declares a gateway RPC, called with signature checking, that returns an RSAPKeyResult.
 */
package com.ali.user.mobile.rpc.vo.mobilegw;

import com.alipay.inside.mobile.framework.service.annotation.OperationType;
import com.alipay.inside.mobile.framework.service.annotation.SignCheck;

public interface GetRSAPKeyApi {
	@OperationType("alipay.client.getRSAKey")
	@SignCheck
	RSAPKeyResult getRsaKey();
}

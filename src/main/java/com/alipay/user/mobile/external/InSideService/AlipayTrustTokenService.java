/*
 * Asks the server for a second-party trust token for the app id in the input Bundle, and reports
 * the outcome in a Bundle. The callback form of start builds a request from that app id and the
 * product id in AppInfo. It calls createSecondPartyToken through an RPC proxy that carries
 * open-auth flags in its context. The reply is mapped to resultCode RESULT_SUCCESS with
 * alipayTrustToken, or to RESULT_FAILED. The other two entry points throw
 * UnsupportedOperationException.
 */
package com.alipay.user.mobile.external.InSideService;

import android.os.Bundle;

import com.alipay.android.phone.inside.commonservice.CommonServiceFactory;
import com.alipay.android.phone.inside.commonservice.RpcService;
import com.alipay.android.phone.inside.framework.service.IInsideService;
import com.alipay.android.phone.inside.framework.service.IInsideServiceCallback;
import com.alipay.android.phone.inside.log.api.LoggerFactory;
import com.alipay.mobile.common.rpc.RpcException;
import com.alipay.user.mobile.info.AppInfo;
import com.alipay.user.mobile.rpc.facade.CreateSecondPartyTokenFacade;
import com.alipay.user.mobile.rpc.vo.trusttoken.CreateSecondPartyTokenRequestPB;
import com.alipay.user.mobile.rpc.vo.trusttoken.CreateSecondPartyTokenResultPB;

import java.util.HashMap;

public class AlipayTrustTokenService implements IInsideService<Bundle, Bundle> {

	private static final String TAG = "AlipayTrustTokenService";

	@Override
	public Bundle startForResult(Bundle extraData) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public void start(Bundle extraData) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public void start(IInsideServiceCallback<Bundle> insideHandler, Bundle extraData) {
		Bundle bundle = new Bundle();
		try {
			CreateSecondPartyTokenRequestPB createSecondPartyTokenRequestPB = buildRequestParams(extraData);
			RpcService rpcService = CommonServiceFactory.getInstance()
					.getRpcService();
			HashMap context = new HashMap();
			// Both flags go to the proxy as RPC context, with the same YES values on every call.
			context.put("OpenAuthLogin", "YES");
			context.put("needOpenAuth", "YES");
			CreateSecondPartyTokenResultPB createSecondPartyTokenResultPB = rpcService.getRpcProxy(
					CreateSecondPartyTokenFacade.class, context)
					.createSecondPartyToken(createSecondPartyTokenRequestPB);
			if (createSecondPartyTokenResultPB != null) {
				// Only code 1000 counts as success. For example, 1001 gives RESULT_FAILED with no
				// token. A null code throws here and is caught below as a failure.
				if (createSecondPartyTokenResultPB.code.intValue() != 1000) {
					bundle.putString("resultCode", "RESULT_FAILED");
				} else {
					bundle.putString("alipayTrustToken", createSecondPartyTokenResultPB.token);
					bundle.putString("resultCode", "RESULT_SUCCESS");
				}
			} else {
				bundle.putString("resultCode", "RESULT_FAILED");
			}
		} catch (RpcException e) {
			LoggerFactory.getTraceLogger().error(TAG, "create trust token rpc error", e);
			bundle.putString("resultCode", "RESULT_FAILED");
		} catch (Throwable e) {
			LoggerFactory.getTraceLogger().error(TAG, "create trust token rpc error", e);
			bundle.putString("resultCode", "RESULT_FAILED");
		}
		insideHandler.onComplted(bundle);
	}
	
	private CreateSecondPartyTokenRequestPB buildRequestParams(Bundle extraData) {
		// site falls back to "unknown" when there is no Bundle, and is written to the trace log.
		String site = "unknown";
		if(extraData != null){
			site = extraData.getString("site");
		}
		LoggerFactory.getTraceLogger().info(TAG, "site = " + site);
		CreateSecondPartyTokenRequestPB createSecondPartyTokenRequestPB = new CreateSecondPartyTokenRequestPB();
		createSecondPartyTokenRequestPB.appId = extraData.getString("appId");
		createSecondPartyTokenRequestPB.productId = AppInfo.getInstance().getProductId();
		return createSecondPartyTokenRequestPB;
	}
}

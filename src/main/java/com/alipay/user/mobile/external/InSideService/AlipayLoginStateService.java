/*
 * Reports whether a single sign-on login is present on the device, as the string "1" or "0". Both
 * startForResult and the callback form of start get this value from the SSO login info that
 * SsoServiceImpl fetches. The one-argument start is not supported and throws
 * UnsupportedOperationException.
 */
package com.alipay.user.mobile.external.InSideService;

import android.text.TextUtils;

import com.alipay.android.phone.inside.framework.LauncherApplication;
import com.alipay.android.phone.inside.framework.service.IInsideService;
import com.alipay.android.phone.inside.framework.service.IInsideServiceCallback;
import com.alipay.user.mobile.login.sso.impl.SsoServiceImpl;
import com.alipay.user.mobile.login.sso.info.SsoLoginInfo;

public class AlipayLoginStateService implements IInsideService<Void, String> {

	private final static String HAS_LOGIN = "1";
	private final static String HAS_NOT_LOGIN = "0";

	@Override
	public void start(Void params) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public void start(IInsideServiceCallback<String> insideHandler, Void params)
			throws Exception {
		if(insideHandler != null) {
			// The callback form works out the same value right away and hands it over at once.
			// With a null handler, nothing is looked up.
			insideHandler.onComplted(startForResult(null));
		}
	}

	@Override
	public String startForResult(Void params) throws Exception {
		return getLoginState();
	}
	
	/**
	 * 是否已经登录
	 */
	private String getLoginState(){
		
		SsoServiceImpl ssoService = SsoServiceImpl.getInstance(LauncherApplication.getContext().getApplicationContext());
		
		SsoLoginInfo loginInfo = ssoService.fetchSsoLoginInfo();
		
		
		if(loginInfo != null ) {
			// It counts as logged in only when both the token and the login id are non-empty. For
			// example, a token with an empty id still gives "0".
			if(!TextUtils.isEmpty(loginInfo.loginToken) && !TextUtils.isEmpty(loginInfo.loginId)){
				return HAS_LOGIN;
			}else{
				return HAS_NOT_LOGIN;
			}
		}else{
			return HAS_NOT_LOGIN;
		}
	}

}

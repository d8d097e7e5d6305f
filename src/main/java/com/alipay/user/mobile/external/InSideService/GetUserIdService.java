/*
 * Returns the id of the currently logged-in user, read from SecurityShareStore under the key
 * currentUserId. It can be read directly or through the callback form of start. The one-argument
 * start throws UnsupportedOperationException.
 */
package com.alipay.user.mobile.external.InSideService;

import com.alipay.android.phone.inside.framework.LauncherApplication;
import com.alipay.android.phone.inside.framework.service.IInsideService;
import com.alipay.android.phone.inside.framework.service.IInsideServiceCallback;
import com.alipay.user.mobile.accountbiz.sp.SecurityShareStore;

public class GetUserIdService implements IInsideService<Void, String> {

	@Override
	public String startForResult(Void params) throws Exception {
		//获取当前登录用户ID
		return SecurityShareStore.getString(LauncherApplication.getContext(), "currentUserId");
	}

	@Override
	public void start(Void params) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public void start(IInsideServiceCallback<String> insideHandler, Void params)
			throws Exception {
		// With a null handler, nothing is read from the store.
		if(insideHandler != null) {
			insideHandler.onComplted(startForResult(null));
		}
	}
}

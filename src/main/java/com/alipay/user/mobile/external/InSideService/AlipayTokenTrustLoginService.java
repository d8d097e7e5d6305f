/*
 * Starts a trust login that passes an open-auth token and user id on to
 * AlipayTokenTrustLoginActivity. Only the callback form of start does real work. It writes an init
 * behavior log, copies the token, user id and origin from the Bundle into fields, and stores the
 * callback in AliuserLoginContext. It then launches the activity, sending those field values as
 * Intent extras. The other two entry points only write a debug log, and startForResult returns
 * null.
 */
package com.alipay.user.mobile.external.InSideService;

import android.content.Intent;
import android.os.Bundle;

import com.alipay.android.phone.inside.framework.LauncherApplication;
import com.alipay.android.phone.inside.framework.service.IInsideService;
import com.alipay.android.phone.inside.framework.service.IInsideServiceCallback;
import com.alipay.user.mobile.context.AliuserLoginContext;
import com.alipay.user.mobile.external.AlipayTokenTrustLoginActivity;
import com.alipay.user.mobile.log.AliUserLog;
import com.alipay.user.mobile.log.LoggerUtils;

public class AlipayTokenTrustLoginService implements IInsideService<Bundle, String> {

	private static final String TAG = "AlipayTokenTrustLoginService";
	
	private String mTrustToken;
	private String mTrustUid;
	private String mTrustFrom;
	
	@Override
	public String startForResult(Bundle extraData) throws Exception {
		AliUserLog.d(TAG, "AlipayTokenTrustLoginService start 3");
		return null;
	}

	@Override
	public void start(Bundle extraData) throws Exception {
		AliUserLog.d(TAG, "AlipayTokenTrustLoginService start 1");
	}

	@Override
	public void start(IInsideServiceCallback<String> insideHandler, Bundle extraData)
			throws Exception {
		
		AliUserLog.d(TAG, "AlipayTokenTrustLoginService start 2.0");
		
		LoggerUtils.writeUpdateBehaviorLog("event",
				"inside_login_init", "UC-INSIDE-LOGIN-INIT-170401-1",
				"");
		
		doLogin(insideHandler, extraData);
	}

	public AlipayTokenTrustLoginService() {
		AliUserLog.d(TAG, "AlipayTokenTrustLoginService service constructor");
	}
	
	private void doLogin(IInsideServiceCallback<String> insideHandler, Bundle extraData) {
		// With a null Bundle, the fields are left as they were (null on a new instance), and those
		// values are still sent to the activity.
		if (extraData != null) {
			mTrustToken = extraData.getString("openAuthToken");
			mTrustUid = extraData.getString("openAuthUserId");
			mTrustFrom = extraData.getString("openAuthFrom");
			AliUserLog.d(TAG, "mInsideLoginType = AlipayTokenTrustLogin" + ",mTrustUid" + mTrustUid);
		}
		
		LoggerUtils.writeUpdateBehaviorLog("event",
				"pre_no_token_no_session", "UC-INSIDE-LOG-170401-5", "");
		
		// The callback goes into the shared login context before the activity is launched, so it
		// is already in place when the activity starts.
		AliuserLoginContext.setInsideCallback(insideHandler);
		doTrustLogin();
	}
	
	private void doTrustLogin() {
		Intent intent = new Intent(LauncherApplication.getContext(), AlipayTokenTrustLoginActivity.class);
	    intent.putExtra("openAuthToken", mTrustToken);
	    intent.putExtra("openAuthUserId", mTrustUid);
	    intent.putExtra("openAuthFrom", "taobao");
	    // NEW_TASK is needed because the launch is made from the application context, not from an
	    // activity.
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	    LauncherApplication.getContext().startActivity(intent);
	}
}

/*
 * Runs a one-shot login with an open-auth token passed in through the launching Intent, then
 * reports the result to the inside-service callback and closes itself. onCreate reads the token,
 * user id and source extras, then doAlipayTokenTrustLogin waits on a background thread for the
 * apdid token, builds a LoginParam on the main thread and hands it to doUnifyLogin. The RPC-error,
 * login-error and verify-failure hooks each send a loginStatus bundle; these and the success hook
 * all dismiss progress and schedule finish after 200 ms.
 */
package com.alipay.user.mobile.external;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alipay.android.phone.inside.framework.LauncherApplication;
import com.alipay.android.phone.inside.framework.service.IInsideServiceCallback;
import com.alipay.mobile.common.rpc.RpcException;
import com.alipay.user.mobile.biz.AliUserSdkLoginBiz;
import com.alipay.user.mobile.context.AliuserLoginContext;
import com.alipay.user.mobile.info.AppInfo;
import com.alipay.user.mobile.log.AliUserLog;
import com.alipay.user.mobile.log.LoggerUtils;
import com.alipay.user.mobile.login.LoginParam;
import com.alipay.user.mobile.rpc.vo.mobilegw.login.UnifyLoginRes;
import com.alipay.user.mobile.security.ui.R;

/**
 * @Function 处理支付宝信任登录的Activity
 */
public class AlipayTokenTrustLoginActivity extends BaseExternalActivity {

	private final static String TAG = "AlipayTokenTrustLoginActivity";
	
	/**
	 * Passed as the last argument of the behavior log written when the trust login starts.
	 */
	private final static String ALIPAY_TOKEN_TRUST_LOGIN_OPENAUTHTOKEN = "ALIPAY_TOKEN_TRUST_LOGIN_OPENAUTHTOKEN";
	

	/**
	 * Set from Intent extras in onCreate; any of these stays null when the Intent or that extra is
	 * missing.
	 */
	String mTrustToken;
	String mTrustUid;
	String mTrustFrom;

    /*
     * 支付宝信任登录回调
     */
	private void callback(String resaultState) {
		Bundle b = new Bundle();
		b.putString("loginStatus", resaultState);
		IInsideServiceCallback insideCallback = AliuserLoginContext.getInsideCallback(); 
		if (insideCallback != null) {
			insideCallback.onComplted(b);
			AliuserLoginContext.setInsideCallback(null);
		}
	}

	private void delayFinishCurrentPage() {
        // Posted to the main looper because dismissProgress and finish touch the UI; a Throwable
        // from them is only logged.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    dismissProgress();
                    finish();
                } catch (Throwable throwable) {
                    AliUserLog.w(TAG, "AlipayTokenTrustLoginActivity finish error", throwable);
                }
            }
        }, 200);
	}
	
	private void doAlipayTokenTrustLogin() {
		AliUserLog.d(TAG, "method doAlipayTokenTrustLogin");
        LoggerUtils.writeUpdateBehaviorLog("clicked", "trustlogin_by_openauthtoken",
                "UC-OAT_TRUSTLOGIN-LOG-170401-2", ALIPAY_TOKEN_TRUST_LOGIN_OPENAUTHTOKEN);
		showProgress("");
		// 直接使用TokenLogin传进来的Token登录
		new Thread(new Runnable() {
			public void run() {
				// 确保apdid生成
				for (int i = 0; i < 5; i++) {
					if (!TextUtils.isEmpty(AppInfo.getInstance().getApdidToken())) {
						AliUserLog.d(TAG, "等待apdid生成：i=" + i);
						break;
					}
					SystemClock.sleep(800);
				}
				// Switches back to the main thread before building the request and calling
				// doUnifyLogin.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						AliUserLog.d(TAG, "doOpenAuthLogin start");
						LoginParam param = new LoginParam();
						// Base fields are filled first, so the token and validateTpye set next
						// override anything getLoginParams wrote there.
						getLoginParams(param);
						param.token = mTrustToken;
						param.validateTpye = "withopenauthtoken";
						param.addExternalParam("openAuthUserId", mTrustUid);
						param.addExternalParam("openAuthFrom", mTrustFrom);
						doUnifyLogin(param);
					}
				});
			}
		}).start();

	}

	@Override
    public void handleRpcException(RpcException rpcException) {
	    // 打点-通过支付宝信任登录回调
        LoggerUtils.writeUpdateBehaviorLog(
                "clicked", "login_action_callback", "UC-ACTION-CALLBACK-170401-5", "rpc_error");

        toast(getResources().getString(R.string.alipay_security_connect_network_fail), 0);
        Bundle b = new Bundle();
        // A network failure is reported as "cancel", and the callback is cleared after one
        // delivery as in callback().
        b.putString("loginStatus", "cancel");
        IInsideServiceCallback insideCallback = AliuserLoginContext.getInsideCallback(); 
        if (insideCallback != null) {
            insideCallback.onComplted(b);
            AliuserLoginContext.setInsideCallback(null);
        }
        delayFinishCurrentPage();
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without an application context the SDK calls below cannot run, so the page closes before
		// reading the Intent.
		if(LauncherApplication.getContext() == null){
			AliUserLog.d(TAG, "LauncherApplication.getInstance() == null finish");
		    finish();
		    return;
		}

		Intent intent = getIntent();
		if (intent != null) {

			mTrustToken = intent.getStringExtra("openAuthToken");
			mTrustUid = intent.getStringExtra("openAuthUserId");
			mTrustFrom = intent.getStringExtra("openAuthFrom");
		}
		AliUserLog.d(TAG, "mTrustToken empty = " + TextUtils.isEmpty(mTrustToken) + " , mTrustUid = " + mTrustUid);
		AliUserSdkLoginBiz.getInstance(LauncherApplication.getContext());
		LoggerUtils.writeUpdateBehaviorLog("", "OpenAuthTokenLogin", "login", "");
		initRdsPage("");
		doAlipayTokenTrustLogin();

	}

	@Override
    public void onLoginResponseError(UnifyLoginRes logRes) {
        toast(this.getResources().getString(R.string.alipay_login_rds_suspect));
        dismissProgress();
        // Null-safe: a null response, or any code other than "6603", is reported as
        // "login_failed".
        if (null != logRes && "6603".equals(logRes.code)) {
            // Token过期
            callback("alipayTokenTrustTokenInvalid");
        } else {
            callback("login_failed");
        }
        delayFinishCurrentPage();
    }

    @Override
    public void onLoginResponseSuccess(UnifyLoginRes webLoginRes) {
        // No loginStatus is sent from here; delivery of the success result is left to the
        // superclass.
        super.onLoginResponseSuccess(webLoginRes);
        dismissProgress();
        delayFinishCurrentPage();
    }

    @Override
    public void onProcessVerifyUnSuccessResult(String verifyResult) {
        AliUserLog.d(TAG, " onProcessVerifyUnSuccessResult resultState:" + verifyResult);
        toast(this.getResources().getString(R.string.alipay_login_rds_suspect));
        dismissProgress();
        // The verify result string itself becomes the loginStatus value.
        callback(verifyResult);
        delayFinishCurrentPage();

    }

}

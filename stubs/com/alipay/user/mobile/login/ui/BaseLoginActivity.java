// Stand-in for the login SDK's base screen com.alipay.user.mobile.login.ui.BaseLoginActivity: the
// SDK's progress dialog and toasts, the login call through AliUserSdkLoginBiz (the gateway stand-in) and
// the default handling of its answer. A successful login stores the account (SecurityShareStore:
// currentUserId, currentLoginToken) and tells the inside caller "success".
package com.alipay.user.mobile.login.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.alipay.android.phone.inside.framework.service.IInsideServiceCallback;
import com.alipay.mobile.common.rpc.RpcException;
import com.alipay.user.mobile.accountbiz.sp.SecurityShareStore;
import com.alipay.user.mobile.biz.AliUserSdkLoginBiz;
import com.alipay.user.mobile.context.AliuserLoginContext;
import com.alipay.user.mobile.login.LoginParam;
import com.alipay.user.mobile.rpc.vo.mobilegw.login.UnifyLoginRes;
import com.alipay.user.mobile.ui.widget.APGenericProgressDialog;

public abstract class BaseLoginActivity extends Activity {
    private APGenericProgressDialog progressDialog;
    protected String rdsPage;

    public abstract void setAppId();

    public abstract void onNewAccount(String account, int usedCount);

    public abstract String getLoginAccount();

    public abstract String getLoginPassword();

    public abstract String getShownAccount();

    public abstract void clearAccount();

    public abstract void clearPassword();

    public void showProgress(String message) {
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new APGenericProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setProgressVisiable(true);
            progressDialog.setIndeterminate(true);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void toast(String message) {
        toast(message, Toast.LENGTH_SHORT);
    }

    public void toast(String message, int duration) {
        Toast.makeText(this, message, duration).show();
    }

    public void initRdsPage(String page) {
        rdsPage = page;
    }

    public void getLoginParams(LoginParam param) {
        setAppId();
        param.loginAccount = getLoginAccount();
        param.loginPassword = getLoginPassword();
    }

    public void doUnifyLogin(LoginParam param) {
        try {
            UnifyLoginRes res = AliUserSdkLoginBiz.getInstance(this).unifyLogin(param);
            if (res != null && AliUserSdkLoginBiz.CODE_SUCCESS.equals(res.code)) {
                onLoginResponseSuccess(res);
            } else {
                onLoginResponseError(res);
            }
        } catch (RpcException e) {
            handleRpcException(e);
        }
    }

    public void handleRpcException(RpcException rpcException) {
        dismissProgress();
    }

    public void onLoginResponseError(UnifyLoginRes res) {
        dismissProgress();
    }

    @SuppressWarnings("unchecked")
    public void onLoginResponseSuccess(UnifyLoginRes res) {
        SecurityShareStore.putString(this, "currentUserId", res.userId);
        SecurityShareStore.putString(this, "currentLoginToken", res.token);
        IInsideServiceCallback callback = AliuserLoginContext.getInsideCallback();
        if (callback != null) {
            Bundle b = new Bundle();
            b.putString("loginStatus", "success");
            b.putString("userId", res.userId);
            callback.onComplted(b);
            AliuserLoginContext.setInsideCallback(null);
        }
    }

    public void onProcessVerifyUnSuccessResult(String verifyResult) {
        dismissProgress();
    }

    @Override
    protected void onDestroy() {
        dismissProgress();
        super.onDestroy();
    }
}

/*
 * Gives external login activities no-op bodies and empty-string returns for the BaseLoginActivity
 * account and password hooks, so subclasses such as the token trust login page need not implement
 * them.
 */
package com.alipay.user.mobile.external;

import com.alipay.user.mobile.login.ui.BaseLoginActivity;

/** 
 * 
 * @FileName BaseExternalActivity.java
 * @Function 此Activity种包含一些公用的函数的实现
 */ 
public class BaseExternalActivity extends BaseLoginActivity {

    @Override
    public void setAppId() {

    }
    
    @Override
    public void onNewAccount(String account, int usedCount) {
    	
    }
    @Override
	public String getLoginAccount() {
		return "";
	}

	@Override
	public String getLoginPassword() {
		return "";
	}
    @Override
    public String getShownAccount() {
        return "";
    }
	@Override
	public void clearAccount() {
		
	}

	@Override
	public void clearPassword() {
		
	}
}

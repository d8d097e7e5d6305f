// Stand-in for the login SDK's single-sign-on record com.alipay.user.mobile.login.sso.info.SsoLoginInfo.
package com.alipay.user.mobile.login.sso.info;

public class SsoLoginInfo {
    public String loginId;
    public String loginToken;
}

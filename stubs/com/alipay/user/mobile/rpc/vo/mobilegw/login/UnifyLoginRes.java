// Stand-in for the login gateway's reply com.alipay.user.mobile.rpc.vo.mobilegw.login.UnifyLoginRes.
package com.alipay.user.mobile.rpc.vo.mobilegw.login;

public class UnifyLoginRes {
    public String code;
    public String msg;
    public String userId;
    public String token;
}

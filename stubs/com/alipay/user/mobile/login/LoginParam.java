// Stand-in for the login SDK's request model com.alipay.user.mobile.login.LoginParam.
package com.alipay.user.mobile.login;

import java.util.HashMap;
import java.util.Map;

public class LoginParam {
    public String loginAccount;
    public String loginPassword;
    public String token;
    public String validateTpye;
    public Map<String, String> externParams;

    public void addExternalParam(String key, String value) {
        if (externParams == null) {
            externParams = new HashMap<>();
        }
        externParams.put(key, value);
    }
}

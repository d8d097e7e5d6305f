package com.meizu.mznfcpay.model;

import androidx.annotation.Keep;

/**
 * The signed-in account as the backend gives it for a factory reset: the account name shown to the
 * user and the recover password (a token the backend accepts in place of the account's sign-in,
 * sent as the "recover-pwd" header once the account is gone).
 */
@Keep
public class RecoverPwdModel {
    public String account;
    public String recover_pwd;

    @Override
    public String toString() {
        // recover_pwd is left out, so printing this model never shows the token.
        return "RecoverPwdModel{account=" + account + "}";
    }
}

/*
 * Holds the Flyme account fields read by AccountUtils.getAccountEntry. Every field starts as "" so
 * that missing columns stay empty. The two checks report whether a user id exists and whether an
 * account name or phone number exists.
 */
package com.meizu.mznfcpay.account;

import androidx.annotation.Keep;
import android.text.TextUtils;

/**
 * 账户实体类，包含账户各个字段信息.
 */
@Keep
public class AccountEntry {
    public String userId;
    public String account;
    public String phone;
    public String nickName;
    public String icon;

    public AccountEntry() {
        userId = "";
        account = "";
        phone = "";
        nickName = "";
        icon = "";
    }

    public boolean isAccountLive() {
        return !TextUtils.isEmpty(userId);
    }

    public boolean isAccountInfoAvailable() {
        return !TextUtils.isEmpty(account) || !TextUtils.isEmpty(phone);
    }
}

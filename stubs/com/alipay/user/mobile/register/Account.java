// Stand-in for the login SDK's com.alipay.user.mobile.register.Account: the phone number being
// registered with its area code ("86" or "+86") and region name.
package com.alipay.user.mobile.register;

import android.text.TextUtils;

public class Account {
    private String areaCode;
    private String phoneNumber;
    private String areaName;

    public Account() {
    }

    public Account(String areaCode, String phoneNumber, String areaName) {
        update(areaCode, phoneNumber, areaName);
    }

    public Account(Account other) {
        this(other.areaCode, other.phoneNumber, other.areaName);
    }

    public void update(String areaCode, String phoneNumber, String areaName) {
        this.areaCode = areaCode;
        this.phoneNumber = phoneNumber;
        this.areaName = areaName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getAreaName() {
        return areaName;
    }

    /** The area code with its leading "+" ("86" gives "+86"); "" when there is none. */
    public String getFullAreaCode() {
        if (TextUtils.isEmpty(areaCode)) {
            return "";
        }
        return areaCode.startsWith("+") ? areaCode : "+" + areaCode;
    }

    /** The account name the server knows: the bare number in mainland China, else "code-number". */
    public String asAccount() {
        String full = getFullAreaCode();
        if (TextUtils.isEmpty(full) || "+86".equals(full)) {
            return phoneNumber;
        }
        return full.substring(1) + "-" + phoneNumber;
    }

    /** "+86 13800000000", or the number alone when no area code is known. */
    public String accountForDisplay() {
        String full = getFullAreaCode();
        String number = phoneNumber == null ? "" : phoneNumber;
        return TextUtils.isEmpty(full) ? number : full + " " + number;
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(areaCode) && TextUtils.isEmpty(phoneNumber) && TextUtils.isEmpty(areaName);
    }
}

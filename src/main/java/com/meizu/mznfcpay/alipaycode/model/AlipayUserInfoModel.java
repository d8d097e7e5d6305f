/*
 * Carries user profile fields as plain strings under their wire names. valid() checks only that
 * user_id is non-empty, so a record with every other field null still passes.
 */
package com.meizu.mznfcpay.alipaycode.model;

import androidx.annotation.Keep;
import android.text.TextUtils;

@Keep
public class AlipayUserInfoModel {
    public String user_id;
    public String nick_name;
    public String avatar;
    public String is_certified;
    public String is_student_certified;
    public String user_type;
    public String user_status;
    public String gender;
    public String province;
    public String city;
    public String email;
    public String mobile;

    public boolean valid() {
        return !TextUtils.isEmpty(user_id);
    }
}

/*
 * Holds a user's account details as three strings and renders them as a request-style fragment.
 * toString builds "account_info=" followed by a JSON object that holds only the fields that are
 * non-empty.
 */
package com.meizu.cardwallet.data.snbdata;

import androidx.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.JsonObject;

@Keep
public class SnbAccountInfo {

    private String oem_user_id;
    private String mobile_num;
    private String identify_card;

    public String getOem_user_id() {
        return oem_user_id;
    }

    public void setOem_user_id(String oem_user_id) {
        this.oem_user_id = oem_user_id;
    }

    public String getMobile_num() {
        return mobile_num;
    }

    public void setMobile_num(String mobile_num) {
        this.mobile_num = mobile_num;
    }

    public String getIdentify_card() {
        return identify_card;
    }

    public void setIdentify_card(String identify_card) {
        this.identify_card = identify_card;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("account_info=");
        JsonObject jsonObject = new JsonObject();
        // TextUtils.isEmpty drops both null and empty values. For example, with only mobile_num
        // set to "123" the result is account_info={"mobile_num":"123"}, and with no field set it
        // is account_info={}.
        if (!TextUtils.isEmpty(oem_user_id)) {
            jsonObject.addProperty("oem_user_id", oem_user_id);
        }
        if (!TextUtils.isEmpty(mobile_num)) {
            jsonObject.addProperty("mobile_num", mobile_num);
        }
        if (!TextUtils.isEmpty(identify_card)) {
            jsonObject.addProperty("identify_card", identify_card);
        }
        stringBuilder.append(jsonObject.toString());
        return stringBuilder.toString();
    }
}

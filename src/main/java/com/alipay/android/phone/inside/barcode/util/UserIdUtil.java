/*
 * Records which Alipay user id belongs to the current outside user id and later checks a response
 * against it. The value is kept in the encrypted prefs file alipay_inside_auth under user_id_of_
 * plus the outside id, and saveUserId and matchAlipayUserId build that key the same way.
 */
package com.alipay.android.phone.inside.barcode.util;

import android.text.TextUtils;

import com.alipay.android.phone.inside.commonbiz.ids.OutsideConfig;
import com.alipay.android.phone.inside.commonbiz.ids.StaticConfig;
import com.alipay.android.phone.inside.log.api.LoggerFactory;
import com.alipay.android.phone.inside.log.api.behavior.BehaviorType;
import com.alipay.android.phone.inside.storage.pref.EncryptPrefUtil;

import org.json.JSONObject;

public class UserIdUtil {

    /**
     * Overwrites any id saved earlier for the same outside user id.
     */
    public static void saveUserId(String userId, String alipayUserId){
        EncryptPrefUtil.putString("alipay_inside_auth",
                "user_id_of_" + userId, alipayUserId);
    }

    /**
     * 检查alipayUserId
     * 检查查到的alipayUserId和保存的userId比较，看是否一致
     * @param content 包含alipayUserId的JSON
     * @return 一致或无法比较时返回true
     */
    public static boolean matchAlipayUserId(JSONObject content) {
        boolean success = true;
        // Outside the Alipay channel there is nothing to compare, so the check passes.
        if(!StaticConfig.isAlipayChannel()) {
            LoggerFactory.getTraceLogger().info("inside", "UserIdUtil::matchAlipayUserId > InsideChannel.Tao");
            return success;
        }
        String userId = content.optString("alipayUserId", null);
        // Content without an alipayUserId also passes, after logging an event.
        if (TextUtils.isEmpty(userId)) {
            LoggerFactory.getBehaviorLogger().createBehavior("barcode", BehaviorType.EVENT, "MatchAlipayUserIdEmpty");
            return success;
        }

        // 查看保存的数据
        String spKey = "user_id_of_" + OutsideConfig.getUserId();
        String storeAlipayUserId = EncryptPrefUtil.getString("alipay_inside_auth", spKey, null);
        // The id here is non-empty, so if nothing was stored the stored value is null, the
        // comparison fails and the method returns false.
        success = TextUtils.equals(userId, storeAlipayUserId);

        LoggerFactory.getBehaviorLogger().createBehavior("barcode", BehaviorType.EVENT, "MatchAlipayUserId|" + success).addParam("userId:" + userId + ", storeAlipayUserId:" + storeAlipayUserId);

        return success;
    }
}

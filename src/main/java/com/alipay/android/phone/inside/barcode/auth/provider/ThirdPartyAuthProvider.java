/*
 * Authenticates through a wallet plugin cashier service and makes the calls synchronously.
 * authenticate sends the whole auth JSON as args, together with an environment string fetched from
 * the INSIDE_ENV service. processResult then acts only on code SUCCESS: it URL-decodes the memo
 * inside the result JSON, deletes the stored seed, saves the memo as channel info, and strips memo
 * from the returned result.
 */
package com.alipay.android.phone.inside.barcode.auth.provider;

import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.android.phone.inside.barcode.util.OtpSeedUpdate;
import com.alipay.android.phone.inside.framework.service.ServiceExecutor;
import com.alipay.android.phone.inside.log.api.LoggerFactory;

import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * 三方认证实现
 * 
 *
 */
public class ThirdPartyAuthProvider extends AbstractAuthProvider {
    
    /* (non-Javadoc)
     * @see com.alipay.android.phone.inside.barcode.auth.provider.AbstractAuthProvider#authenticate(org.json.JSONObject)
     */
    @Override
    public final Bundle authenticate(JSONObject authData) throws Exception {
        // Unlike the other providers, no account reconciliation runs before this call.
        Bundle parameter = new Bundle();
        parameter.putString("args", authData.toString());
        Bundle envReq = new Bundle();
        envReq.putString("biz", "barCodeAuth");
        String insideEnv = (String) ServiceExecutor.startServiceForResult("com.alipay.android.phone.inside.INSIDE_ENV", envReq);
        parameter.putString("insideEnv", insideEnv);
        // The returned bundle is used without a null check; processResult calls getString on it.
        Bundle result = (Bundle) ServiceExecutor.startServiceForResult("WALLET_PLUGIN_CASHIER_AUTH_SERVICE", parameter);
        result = processResult(result);
        return result;
    }
    
    /**
     * 结果处理
     * @param result
     * @return
     */
    private static Bundle processResult(Bundle result) {
        // Only code SUCCESS triggers seed handling; any other bundle is returned unchanged.
        boolean isSeedUpdate = TextUtils.equals(result.getString("code"), "SUCCESS");
        if (isSeedUpdate) {
            String resultData = result.getString("result");
            try {
                JSONObject resultJSon = new JSONObject(resultData);
                // Defaults to "" when absent, so decoding and the brace check still run.
                String memo = resultJSon.optString("memo", "");
                memo = URLDecoder.decode(memo, "UTF-8");
                
                // Removes one brace at each end; for example "{{a}}" becomes "{a}".
                if (memo.startsWith("{{") && memo.endsWith("}}")) {
                    memo = memo.substring(1, memo.length() - 1);
                }
                
                // 更新二维码种子
                ServiceExecutor.startServiceForResult("BARCODE_PLUGIN_DELETE_SEED", new Bundle());
                OtpSeedUpdate updater = new OtpSeedUpdate("Auth");
                updater.saveChannelInfo(memo);
                resultJSon.remove("memo"); // 去除memo
                result.putString("result", resultJSon.toString());
            } catch (Exception e) {
                LoggerFactory.getTraceLogger().print("inside", e);
            }
        }
        return result;
    }
}

/*
 * Exposes a JavaScript bridge for a WebView page, names its service, and shapes each callback as a
 * call with one quoted string argument. startUserAuth parses the page's JSON parameters and
 * replies with the account uid as openId, the device CPLC and the build manufacturer. It echoes
 * the reserved field and passes the JSON text to the page's onSuccess function through the base
 * callback. A parsing or JSON failure is only printed, and the page then gets no reply.
 */
package com.meizu.mznfcpay.hybrid.js.union;

import android.app.Activity;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.Keep;

import com.meizu.cardwallet.utils.CplcStore;
import com.meizu.mznfcpay.hybrid.js.BaseJsApis;
import com.meizu.mznfcpay.util.FlymeEnviroment;

import jslog.JsLogger;

import org.json.JSONObject;

/**
 * <pre>
 *     desc: 银联 js 接口层.
 * </pre>
 */
@Keep
public class UnionJsApis extends BaseJsApis {

    public static final String TAG = "JsApis";

    public UnionJsApis(Activity activity, WebView webView) {
        super(activity, webView);
    }

    @Override
    public String getServiceName() {
        return "银联+";
    }

    @Override
    public String packJsCallbackScript(String jsFunName, String jsFunParam) {
        // For jsFunName onSuccess and the JSON text {"a":1}, this gives onSuccess('{"a":1}').
        return jsFunName + "('" + jsFunParam + "')";
    }

    @JavascriptInterface
    public void startUserAuth(String params) {
        JsLogger.debug(TAG, "startUserAuth() params: " + params);
        try {
            JSONObject jsonBizParams = new JSONObject(params);
            // optString returns an empty string when reserved is absent, so the reply always has a
            // reserved field.
            String reserved = jsonBizParams.optString("reserved");
            jsonBizParams.optString("channelID");
            JSONObject jsResult = new JSONObject();
            jsResult.putOpt("resultCode", "0");
            jsResult.putOpt("openId", FlymeEnviroment.getInstance().getUid());
            jsResult.putOpt("cplc", CplcStore.getCplc(mContext));
            jsResult.putOpt("manufacturerID", Build.MANUFACTURER);
            JSONObject json = new JSONObject();
            json.putOpt("event", "startUserAuth");
            json.putOpt("resultJson", jsResult);
            json.putOpt("resultCode", "0");
            json.putOpt("reserved", reserved);
            String ret = json.toString();
            JsLogger.debug(TAG, "startUserAuth() ret: " + ret);
            callback(ret, "onSuccess");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

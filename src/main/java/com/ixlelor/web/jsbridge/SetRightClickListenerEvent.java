/*
 * Turns the page's right-button click callback on or off in a WebViewSDKActivity, based on JSON
 * parameters. It runs on the calling thread without posting to the main handler. It does nothing
 * for an empty parameter string or for another activity type.
 */
package com.ixlelor.web.jsbridge;

import android.text.TextUtils;

import com.ixlelor.errorreport.ErrorReporter;
import com.ixlelor.web.base.JsController;
import com.ixlelor.web.debug.DebugDialog;
import com.ixlelor.web.view.WebViewActionBase;
import com.ixlelor.web.view.WebViewSDKActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置右边按钮点击事件监听	请求方式：js请求	action_id：28
 */
public class SetRightClickListenerEvent extends WebViewActionBase {
    public static final String DEFAULT_PARAMS= "{\"listenerFlag\":\"1\", \"callBackName\":\"fqlcustomCallBack\"}";
    
    public SetRightClickListenerEvent( JsController controller) {
        super(controller, 28);
    }
    
    @Override public void execute() {
    	if (TextUtils.isEmpty(tag)) {
			return;
		}
    	try {
            JSONObject obj = new JSONObject(tag);
            // getInt, unlike optInt, throws when listenerFlag is missing or not numeric, and that
            // lands in the catch below. Any value other than 1 switches the callback off.
            boolean isShown= obj.getInt("listenerFlag")==1;
            String callbackName = obj.optString("callBackName");
            if (TextUtils.isEmpty(callbackName)) {
                // Both spellings, callBackName and callbackName, are accepted; the first takes
                // priority.
                callbackName= obj.optString("callbackName");
            }
			if (activity instanceof WebViewSDKActivity) {
				((WebViewSDKActivity) activity).setBackCallback(isShown, callbackName);
				DebugDialog.getInstance().addLog(getClass().getSimpleName(), "已设置右边的点击事件"+tag);
			}
        } catch (JSONException e) {
            ErrorReporter.getInstance().reportThrowable(90041017, e, 0);
            DebugDialog.getInstance().addLog(getClass().getSimpleName(), "JsonString解析异常"+tag);
        }
	}
}

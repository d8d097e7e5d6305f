/*
 * Configures the activity's right title button from the H5 JSON parameters: visibility, type,
 * content text and a red-point flag. The whole job runs on the main handler. Clicking the button
 * sends a message to the JsController under the callback name the page supplied. DEFAULT_PARAMS is
 * a sample parameter string.
 */
package com.ixlelor.web.jsbridge;

import android.view.View;

import com.ixlelor.base.BaseActivity;
import com.ixlelor.web.base.ErrorLogger;
import com.ixlelor.web.base.JsController;
import com.ixlelor.web.debug.DebugDialog;
import com.ixlelor.web.view.WebViewActionBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示右边按钮	请求方式：js请求	action_id：27
 */
public class SetIconEvent extends WebViewActionBase {
    public static final String DEFAULT_PARAMS= "{\"visible\":1,\"type\":\"text\","
                                                       + "\"content\":\"测试按钮\","
                                                       + "\"needRedPoint\":\"1\","
                                                       + "\"callBackName\":\"fqlcustomCallBack\"}";
    
    public SetIconEvent( JsController controller) {
        // 27 is this event's action id.
        super(controller, 27);
    }
    
    @Override public void execute() {
        getMainHandler().post(new Runnable() {
            @Override public void run() {
                // Nothing happens unless the host is a BaseActivity, which provides
                // setRightButton.
                if(null != activity && activity instanceof BaseActivity) {
                    try {
                        JSONObject obj = new JSONObject(tag);
                        // optInt turns a missing key into 0, so visibility and the red point are
                        // on only when the value is 1; a string "1", as in DEFAULT_PARAMS, also
                        // counts.
                        boolean visible = obj.optInt("visible")==1;
                        String type = obj.optString("type");
                        String content = obj.optString("content");
                        boolean needRedPoint = obj.optInt("needRedPoint")==1;
                        final String callBackName= obj.optString("callBackName");
                        View.OnClickListener listener= new View.OnClickListener() {
                            @Override public void onClick( View v) {
                                // The click sends an empty message together with the callback name
                                // captured when this event ran.
                                controller.handleMessage("", callBackName);
                            }
                        };
                        ((BaseActivity) activity).setRightButton(visible, type, content, needRedPoint, listener);
                        DebugDialog.getInstance().addLog(getClass().getSimpleName(), "已设置icon"+tag);
                    } catch (JSONException e) {
                        ErrorLogger.report(90041017, e, 0);
                        DebugDialog.getInstance().addLog(getClass().getSimpleName(), "JsonString解析异常"+tag);
                    }
                }
            }
        });
    }
}

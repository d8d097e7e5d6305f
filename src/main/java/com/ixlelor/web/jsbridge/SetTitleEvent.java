/*
 * Sets a BaseActivity's title from H5 JSON parameters, either as text or as an image, depending on
 * type. Parsing and the change both run inside a runnable posted to the main handler, and parse
 * errors are reported and logged there.
 */
package com.ixlelor.web.jsbridge;

import com.ixlelor.base.BaseActivity;
import com.ixlelor.web.base.ErrorLogger;
import com.ixlelor.web.base.JsController;
import com.ixlelor.web.debug.DebugDialog;
import com.ixlelor.web.view.WebViewActionBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置标题栏（显示文字/图片）
 * 注：action_id：15 请求方式：js请求
 * 实体：SetTitleEvent.java
 * js参数说明
 * { "type": 1, "title":"标题名称" }
 * ---------------------------------------------
 * 1 Number type 1:显示标题，2：显示图片
 * 2 String title
 * type=1时,标题文字
 * type=2时，标题图片的链接
 */
public class SetTitleEvent extends WebViewActionBase {
    public static final String DEFAULT_PARAMS= "{\"type\":1,\"title\":\"标题名称\"}";

    public SetTitleEvent(JsController controller) {
        super(controller, 15);
    }

    @Override public void execute() {
        getMainHandler().post(new Runnable() {
            @Override public void run() {
                try {
                    JSONObject json = new JSONObject(tag);
                    String title = json.optString("title");
                    // Example: {"title":"abc"} without a type gives 1 and shows the text. Type 2
                    // passes the same title string to setTitleImage. Any other number only logs.
                    int type = json.optInt("type", 1);//默认1，显示标题
                    if (activity instanceof BaseActivity) {
                        // This local shadows the activity field. It is cast from getContext()
                        // after the instanceof check on the field.
                        BaseActivity activity = (BaseActivity) getContext();
                        if (type == 1) {
                            //显示标题
                            activity.setTitle(title);
                            DebugDialog.getInstance().addLog("SetTitleEvent", "设置头部为文字类型" + title);
                        } else if (type == 2) {
                            //显示图片
                            activity.setTitleImage(title);
                            DebugDialog.getInstance().addLog("SetTitleEvent", "设置头部为图片类型" + title);
                        } else {
                            //说明type参数不合法，错误提示
                            DebugDialog.getInstance().addLog("SetTitleEvent", "type 类型错误（支持1和2）" + type);
                        }
                    }
                } catch (JSONException e) {
                    ErrorLogger.report(90041017, e, 0);
                    DebugDialog.getInstance().addLog("SetTitleEvent", "解析参数json异常，请检查参数json是否正确\n" + tag);
                }
            }
        });
    }
}

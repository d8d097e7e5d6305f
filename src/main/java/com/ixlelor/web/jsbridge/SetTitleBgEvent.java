/*
 * Sets the title bar background color of a BaseActivity from the title_bg_color value in the H5
 * JSON parameters. An empty parameter string is rejected with a debug log before anything is
 * posted. Parsing and the style change both run on the main handler.
 */
package com.ixlelor.web.jsbridge;

import android.text.TextUtils;

import com.ixlelor.base.BaseActivity;
import com.ixlelor.web.base.ErrorLogger;
import com.ixlelor.web.base.JsController;
import com.ixlelor.web.debug.DebugDialog;
import com.ixlelor.web.view.WebViewActionBase;

import org.json.JSONObject;

/**
 * 设置标题栏背景（文字、颜色）
 * 注：action_id：54 请求方式：js请求
 * 实体：SetTitleBgEvent.java
 * js参数说明：
 * { "title_bg_color": "#E91E63" }
 * ---------------------------------------------
 * 1 String  title_bg_color  十六进制字符串 标题栏背景颜色
 */
public class SetTitleBgEvent extends WebViewActionBase {
    public static final String DEFAULT_PARAMS= "{\"title_bg_color\":\"#E91E63\"}";
    /**
     * Holds the last color read; it is written only inside the posted runnable.
     */
    private String titleBgColor;
    

    public SetTitleBgEvent(JsController controller) {
        super(controller, 54);
    }

    @Override public void execute() {
        if (TextUtils.isEmpty(tag)) {
            DebugDialog.getInstance().addLog("SetTitleBgEvent", "解析参数json异常，请检查参数json是否正确\n" + tag);
            return;
        }
        getMainHandler().post(new Runnable() {
            @Override public void run() {
                try {
                    JSONObject json = new JSONObject(tag);
                    // A missing key yields an empty string, which is still passed on to
                    // setTitleStyle.
                    titleBgColor = json.optString("title_bg_color");
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity) getContext()).setTitleStyle(titleBgColor,true);
                        DebugDialog.getInstance().addLog("SetTitleBgEvent", "titleBgColor：" + titleBgColor);
                    }
                } catch (Exception e) {
                    DebugDialog.getInstance().addLog("SetTitleBgEvent", "解析参数json异常，请检查参数json是否正确\n" + tag);
                    ErrorLogger.report(90041017, e, 0);
                }
            }
        });
    }
}

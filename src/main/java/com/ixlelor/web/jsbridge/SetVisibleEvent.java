/*
 * Shows or hides the left title button for action 78, using the visible key of the H5 JSON
 * parameters. Parsing runs on the calling thread and the view change is posted to the main
 * handler.
 */
package com.ixlelor.web.jsbridge;

import android.text.TextUtils;
import android.view.View;

import com.ixlelor.base.BaseActivity;
import com.ixlelor.web.base.ErrorLogger;
import com.ixlelor.web.base.JsController;
import com.ixlelor.web.debug.DebugDialog;
import com.ixlelor.web.view.WebViewActionBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5调用控制按钮显示/隐藏的接口
 */
public class SetVisibleEvent extends WebViewActionBase {
    public static final String DEFAULT_PARAMS= "{visible: '0'}";
    public SetVisibleEvent( JsController controller) {
        super(controller, 78);
    }

    @Override protected void execute() {
        if (activity == null || TextUtils.isEmpty(tag)) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(tag);
            // optInt maps a missing or non-numeric value to 0 and accepts "1" as a string, so only
            // 1 shows the button. Every other value hides it, whereas SetRightVisibleEvent leaves
            // the button unchanged for such values.
            final boolean visible = obj.optInt("visible") == 1;
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (visible) {
                        ((BaseActivity) activity).setLeftButtonVisible(View.VISIBLE);
                    }else {
                        ((BaseActivity) activity).setLeftButtonVisible(View.GONE);
                    }
                }
            });

        } catch (JSONException e) {
            ErrorLogger.report(90041017, e, 0);
            DebugDialog.getInstance().addLog(getClass().getSimpleName(), "JsonString解析异常" + tag);
            return;
        }
    }
}

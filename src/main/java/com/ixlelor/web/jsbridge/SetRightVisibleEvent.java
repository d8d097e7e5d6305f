/*
 * Shows or hides the left title button of a BaseActivity, reading the visible key from the H5 JSON
 * parameters. Parsing happens on the calling thread and the view change is posted to the main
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
 * 设置左侧按钮显示/隐藏。
 */
public class SetRightVisibleEvent extends WebViewActionBase {
    public static final String DEFAULT_PARAMS= "{visible: '0'}";
    
    public SetRightVisibleEvent( JsController controller) {
        super(controller, 30);
    }
    
    @Override public void execute() {
    	if (activity==null || !(activity instanceof BaseActivity) || TextUtils.isEmpty(tag)) {
			return;
		}
		try {
			JSONObject obj= new JSONObject(tag);
			// Read as a string, so "1" shows the button and "0" hides it. Any other value,
			// including a missing key, leaves it unchanged. Example: {visible: '0'} gives "0", and
			// the button becomes GONE.
			final String visible= obj.optString("visible");
			getMainHandler().post(new Runnable() {
				@Override public void run() {
					if ("1".equals(visible)) {
						((BaseActivity) activity).setLeftButtonVisible(View.VISIBLE);
					}
					if ("0".equals(visible)) {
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

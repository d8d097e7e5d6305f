/*
 * Handles action 11 by posting to the main handler a call that makes a BaseActivity's title bar
 * visible; it reads no parameters and never hides the bar.
 */
package com.ixlelor.web.jsbridge;

import com.ixlelor.base.BaseActivity;
import com.ixlelor.web.base.JsController;
import com.ixlelor.web.view.WebViewActionBase;

/**
 *  显示标题栏。
 */
public class SetTitleBarVisibleEvent extends WebViewActionBase {

    public SetTitleBarVisibleEvent(JsController controller) {
        super(controller, 11);
    }

    @Override public void execute() {
        getMainHandler().post(new Runnable() {
            @Override public void run() {
                if(null != activity && activity instanceof BaseActivity) {
                    ((BaseActivity) activity).setTitleVisible(true);//true为显示，false为隐藏
                }
            }
        });
    }
}

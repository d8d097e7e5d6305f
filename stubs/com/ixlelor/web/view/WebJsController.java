// Stand-in for the instalment-pay SDK's page controller (outside code): hands results back to the page as a JS call.
package com.ixlelor.web.view;

import android.content.Context;

import com.ixlelor.web.base.AbstractWebView;
import com.ixlelor.web.base.JsController;

public class WebJsController extends JsController {
    private final AbstractWebView webView;

    public WebJsController(AbstractWebView webView) {
        this.webView = webView;
    }

    @Override
    public void handleMessage(Object obj, String callbackName) {
        if (callbackName != null && obj != null) {
            webView.evaluateJs(callbackName + "(" + obj + ")", null);
        }
    }

    @Override
    public boolean handleRequest(int actionId, String data) {
        return false;
    }

    @Override
    public Context getContext() {
        return webView.getContext();
    }
}

// Stand-in for the instalment-pay SDK's JS bridge base (outside code): holds the controller the page calls go to.
package com.ixlelor.web.base;

public class JsBridge {
    protected JsController jsController;

    public JsBridge(JsController jsController) {
        this.jsController = jsController;
    }
}

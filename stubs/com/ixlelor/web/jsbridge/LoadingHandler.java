// Stand-in for the instalment-pay SDK's JS call handler LoadingHandler (outside code): the call is logged and
// answers nothing, as on a device without that service.
package com.ixlelor.web.jsbridge;

import com.ixlelor.web.base.JsController;
import com.ixlelor.web.base.WebAction;
import com.ixlelor.web.view.WebViewActionBase;

public class LoadingHandler extends WebViewActionBase {
    public LoadingHandler(JsController controller) {
        super(controller, WebAction.MODE_DEFAULT);
    }
}

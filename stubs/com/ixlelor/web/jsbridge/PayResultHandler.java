// Stand-in for the instalment-pay SDK's JS call handler PayResultHandler (outside code): the pay page reports its
// result as {"retCode": 0|-1|-2, "retInfo": "...", "attach": {...}}; the result is recorded and every SDK page closes,
// which hands it to the pay callback (FqlPaySDK.finishPay, ActivityStack.finishAll, FqlPaySDK.notifyPayFinished).
package com.ixlelor.web.jsbridge;

import com.ixlelor.core.FqlPaySDK;
import com.ixlelor.core.PayResult;
import com.ixlelor.web.base.JsController;
import com.ixlelor.web.base.WebAction;
import com.ixlelor.web.view.WebViewActionBase;

import org.json.JSONObject;

public class PayResultHandler extends WebViewActionBase {
    public PayResultHandler(JsController controller) {
        super(controller, WebAction.MODE_DEFAULT);
    }

    @Override
    protected void execute() {
        try {
            JSONObject json = new JSONObject(tag);
            FqlPaySDK.finishPay(json.optInt("retCode", PayResult.FAIL), json.optString("retInfo"),
                    json.optJSONObject("attach"), true);
        } catch (Exception e) {
            FqlPaySDK.finishPay(PayResult.FAIL, "bad pay result: " + tag, null, true);
        }
    }
}

// Stand-in for the cashier SDK's com.alipay.android.app.flybird.ui.event.impl.WapPayEvent: a page's
// wap-pay action: the pay page (first argument) is opened in the browser; the page stays.
package com.alipay.android.app.flybird.ui.event.impl;

import com.alipay.android.app.flybird.ui.event.BraletroActionType;
import com.alipay.android.app.flybird.ui.window.FlybirdIFormShower;

public class WapPayEvent {
    public void submitWapPay(int bizId, BraletroActionType action, FlybirdIFormShower shower) {
        new OpenWebEvent().submitOpenWeb(action, shower);
    }
}

// Stand-in for the cashier SDK's com.alipay.android.app.flybird.ui.event.impl.OpenWebEvent: a page's
// open-web action: its first argument (the address) is opened in the browser.
package com.alipay.android.app.flybird.ui.event.impl;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alipay.android.app.flybird.ui.event.BraletroActionType;
import com.alipay.android.app.flybird.ui.window.FlybirdIFormShower;

public class OpenWebEvent {
    public void submitOpenWeb(BraletroActionType action, FlybirdIFormShower shower) {
        String[] params = action.getActionParams();
        if (params == null || params.length == 0 || TextUtils.isEmpty(params[0]) || shower == null) {
            return;
        }
        shower.openActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(params[0]))
                .addCategory(Intent.CATEGORY_BROWSABLE), null);
    }
}

// Stand-in for the cashier SDK's com.alipay.android.app.flybird.ui.event.impl.ShareEvent: a page's
// share action: content (with url and title when given) goes to the system's share chooser.
package com.alipay.android.app.flybird.ui.event.impl;

import android.content.Intent;

import com.alipay.android.app.flybird.ui.window.FlybirdIFormShower;
import com.alipay.android.app.json.JSONObject;

public class ShareEvent {
    public void submitShare(int bizId, JSONObject data, FlybirdIFormShower shower) {
        String text = data.optString("content");
        String url = data.optString("url", null);
        if (url != null) {
            text = text + " " + url;
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        String title = data.optString("title", null);
        if (title != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        shower.openActivity(Intent.createChooser(send, title), null);
    }
}

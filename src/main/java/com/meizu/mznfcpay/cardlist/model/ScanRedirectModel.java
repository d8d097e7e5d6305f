package com.meizu.mznfcpay.cardlist.model;

import androidx.annotation.Keep;

/**
 * Where a scanned code goes, as the server answers it: the pay channel ("alipay", "wechat", or
 * empty to tell it from the code) and the uri to open.
 */
@Keep
public class ScanRedirectModel {
    public String action;
    public String uri;

    /**
     * Used when the server gives no answer: the channel is told from the scanned text itself.
     */
    public static ScanRedirectModel getDefault(String uri) {
        ScanRedirectModel model = new ScanRedirectModel();
        // An empty action means the channel is told from the scanned text.
        model.action = "";
        model.uri = uri;
        return model;
    }

    @Override
    public String toString() {
        return "ScanRedirectModel{action=" + action + ", uri=" + uri + "}";
    }
}

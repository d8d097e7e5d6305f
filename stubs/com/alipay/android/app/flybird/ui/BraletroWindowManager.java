// Stand-in for the cashier SDK's com.alipay.android.app.flybird.ui.BraletroWindowManager: the
// template (flybird) window of one trade, for the calling app's id.
package com.alipay.android.app.flybird.ui;

import com.alipay.android.app.base.BaseWindowManager;

public class BraletroWindowManager extends BaseWindowManager {
    private final String appId;

    public BraletroWindowManager(int bizId, String appId) {
        super(bizId);
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}

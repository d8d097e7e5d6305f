/*
 * Passes the result of requireFlymeAuth on to CCCPassiveAddActivity: success continues to
 * checkSync, while a cancel ends the whole task through finishAffinity.
 */
package com.meizu.mznfcpay.carkey.ui.cccAddKey;

import com.meizu.mznfcpay.common.ResultCallback;

public class FlymeCheckCallbackImpl implements ResultCallback {
    private final CCCPassiveAddActivity activity;

    public FlymeCheckCallbackImpl(CCCPassiveAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        activity.finishAffinity();
    }

    @Override
    public void onSuccess() {
        activity.checkSync();
    }
}

/*
 * Confirm handler from openCarKeyOrPrompt; it opens the key for the stored brand through
 * CarKeyModelUpdater only when the feature check passes.
 */
package com.meizu.mznfcpay.carkey.ui;

import com.meizu.mznfcpay.carkey.utils.CarKeyModelUpdater;
import com.meizu.mznfcpay.common.AppConfig;
import com.meizu.mznfcpay.util.DialogUtils;

public class OpenCarKeyListener extends DialogUtils.ConfirmListener {

    private final CarKeyRootActivity carKeyActivity;

    private final int brandId;

    public OpenCarKeyListener(CarKeyRootActivity activity,
                       boolean required, int brandId) {
        super(required);
        this.carKeyActivity = activity;
        this.brandId = brandId;
    }

    @Override
    public void onConfirm() {
        if (AppConfig.isFeatureEnabled("")) {
            // selectedModel is read at confirm time, so a model picked after construction is used.
            CarKeyModelUpdater.openCarKey(carKeyActivity, brandId, carKeyActivity.selectedModel);
        }
    }
}

/*
 * Receives the result of an RKE action started from a widget or plugin and reports it to the
 * wrapped callback. On success it starts a key status refresh, whose RkeStatusRefreshCallback
 * reads this object's public fields and later calls onSuccess. On failure the result is mapped to
 * a user-facing message.
 */
package com.meizu.mznfcpay.carkey.utils;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.common.ResultCallback;

import log.Logger2;

public class RkeWidgetCallback implements ResultCallback {
    public final boolean byWidget;
    public final CarKeyItem keyItem;
    public final ResultCallback callback;

    public RkeWidgetCallback(boolean byWidget, CarKeyItem keyItem, ResultCallback callback) {
        super();
        this.byWidget = byWidget;
        this.keyItem = keyItem;
        this.callback = callback;
    }

    @Override
    public void onResult(Result result) {
        Logger2.info("CCCCarKeyHelper", "doRkeByWidgetAndPlugin <" + byWidget + "> rke result = " + result);
        if (result.isSuccess()) {
            // 重新拉取下状态更新下 keyItem
            CCCCarKeyHelper.refreshKeyStatus(keyItem, new RkeStatusRefreshCallback(this));
        } else {
            String message = MeizuPayApp.getResString(R.string.carkey_control_failure);

            // 如果 keyItem 是关闭状态,可能是钥匙不可用,给个精确的提示
            if (!keyItem.is3cCardActive()) {
                message = MeizuPayApp.getResString(R.string.carkey_expire);
            } else if ("RKE_ACTION_BLE_NOT_CONNECTED".equals(result.getMessage())) {
                message = MeizuPayApp.getResString(R.string.carkey_ble_not_connected);
            } else if ("RKE_ACTION_AUTH_FAIL".equals(result.getMessage())) {
                message = MeizuPayApp.getResString(R.string.carkey_auth_failure);
            }
            Logger2.info("CCCCarKeyHelper", "doRkeByWidgetAndPlugin failure: " + result.getMessage());
            callback.onFailure(message);
        }
    }
}

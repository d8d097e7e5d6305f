/*
 * Second step after a successful RKE action: once CCCCarKeyHelper's status refresh completes,
 * reads the card back from the local store by the key's virtual card ref id and answers the outer
 * RkeWidgetCallback's callback with a control bean built from it. Only onComplete is overridden,
 * and it does not inspect any refresh result.
 */
package com.meizu.mznfcpay.carkey.utils;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.carkey.model.CarKeyCtrlBean;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.common.ResultCallback;
import com.meizu.mznfcpay.model.BaseCardItem;

import log.Logger2;
import com.meizu.mznfcpay.db.BaseCardItemStore;

/**
 * 远程操作车机 success 后, 重新读取卡片状态
 */
public class RkeStatusRefreshCallback implements ResultCallback {
    private final RkeWidgetCallback outer;

    public RkeStatusRefreshCallback(RkeWidgetCallback outer) {
        this.outer = outer;
    }

    // 优先用数据库中更新后的 keyItem 回调,读取不到时用原来的 keyItem
    @Override
    public void onComplete() {
        BaseCardItemStore baseCardItemStore = new BaseCardItemStore(MeizuPayApp.getInstance());
        BaseCardItem result = baseCardItemStore.findCard(outer.keyItem.getVirtualCardRefId());
        // A missing card and a card that is not a CarKeyItem both fall back to the original key
        // item, so this method always ends in onSuccess.
        if (result instanceof CarKeyItem) {
            CarKeyItem newKeyItem = (CarKeyItem) result;
            Logger2.info("CCCCarKeyHelper", "doRkeByWidgetAndPlugin success item update success = "
                    + newKeyItem.getVehicleStatus());
            outer.callback.onSuccess(CarKeyCtrlBean.createByCarKeyItem(newKeyItem));
        } else {
            outer.callback.onSuccess(CarKeyCtrlBean.createByCarKeyItem(outer.keyItem));
        }
    }
}

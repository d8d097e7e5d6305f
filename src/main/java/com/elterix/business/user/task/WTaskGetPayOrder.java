/*
 * Fetches payment order data by setting the operation to "getPayOrder" and delegating to
 * WTaskBase; the network is always reported as needed.
 */
package com.elterix.business.user.task;

import android.content.Context;

import com.meizu.tsmcommon.exception.SnowballException;

/**
 * 获取支付订单信息
 */
public class WTaskGetPayOrder implements IWalletServiceTask {

    private WTaskBase mWTaskBase;

    public WTaskGetPayOrder() {
    }

    @Override
    public String executeTask(TaskParam param) throws SnowballException {
        // WTaskBase is built on first use and reused afterwards.
        if (mWTaskBase == null) {
            mWTaskBase = new WTaskBase();
        }
        param.setOperation("getPayOrder");
        return mWTaskBase.executeTask(param);
    }

    @Override
    public boolean isNeedNetWork(Context context) {
        return true;
    }
}

/*
 * Runs the card coupon query by stamping the operation name "cardCoupon" onto the given TaskParam
 * and delegating to WTaskBase, whose result string is returned unchanged.
 */
package com.elterix.business.user.task;

import android.content.Context;

import com.meizu.tsmcommon.exception.SnowballException;

/**
 * 卡权益查询接口
 */
public class WTaskCardCoupon implements IWalletServiceTask {

    private WTaskBase mWTaskBase;

    public WTaskCardCoupon() {
    }

    /**
     * 执行services Task
     *
     * @param param 输入参数
     * @return {@link String}
     * @throws SnowballException SB异常
     */
    @Override
    public String executeTask(com.elterix.business.user.task.TaskParam param) throws SnowballException {
        if (mWTaskBase == null) {
            mWTaskBase = new com.elterix.business.user.task.WTaskBase();
        }
        // Overwrites any operation already set on param, so the caller's object is changed.
        param.setOperation("cardCoupon");
        return mWTaskBase.executeTask(param);
    }

    @Override
    public boolean isNeedNetWork(Context context) {
        return true;
    }
}

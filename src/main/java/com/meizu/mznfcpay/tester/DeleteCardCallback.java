/*
 * Handles the result of deleting one stored card during the automated test run and keeps the
 * delete chain going on the main thread.
 */
package com.meizu.mznfcpay.tester;

import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.mznfcpay.job.JobCallback;

import java.util.List;

import log.Logger2;

class DeleteCardCallback implements JobCallback<SnbResultModel> {

    public int retryCount;
    private final AutoOpenCardsActivity activity;
    private final List list;
    private final String cardAid;

    public DeleteCardCallback(AutoOpenCardsActivity activity, List list, String cardAid) {
        this.activity = activity;
        this.list = list;
        this.cardAid = cardAid;
    }

    @Override
    public void onResponse(SnbResultModel model) {
        // 删除门卡回调
        Logger2.debug("AutoOpenCardsActivity", "deleteEntranceCard result:" + model);
        // 在主线程继续操作
        activity.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(activity.stopRequested) {
                    activity.finishTest();
                    return;
                }
                // 删除失败最多重试两次
                if (model != null && model.isSuccess()) {
                    list.remove(0);
                    activity.deleteCards(list);
                } else if(retryCount < 2) {
                    retryCount++;
                    activity.deleteFailCount++;
                    activity.appendColoredLog("删除失败，重试 " + retryCount, false);
                    activity.deleteCards(list);
                } else {
                    activity.appendColoredLog("!!删除失败: " + activity.lastFive(cardAid), false);
                }
            }
        }, 500);
    }
}

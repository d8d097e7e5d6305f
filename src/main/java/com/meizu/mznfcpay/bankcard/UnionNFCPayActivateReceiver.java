/*
 * Filters activation broadcasts by looking up the bank card named by the virtual card reference id
 * in the intent. Only when that card exists and still needs activation does it forward the same
 * intent, retargeted, to UnionNFCPayActivateService.
 */
package com.meizu.mznfcpay.bankcard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.bankcard.model.BankCardItem;

import com.meizu.mznfcpay.bankcard.mvp.data.BankCardDao;

/**
 * 检查银联卡nfc是否需要激活功能receiver
 */
public class UnionNFCPayActivateReceiver extends BroadcastReceiver {
    public BankCardItem cardItem;
    public String refIdExtraKey = "VIRTUAL_CARD_REFID";
    public String virtualCardRefId;

    @Override
    public void onReceive(Context context, Intent intent) {
        virtualCardRefId = intent.getStringExtra(refIdExtraKey);
        cardItem = BankCardDao.queryByRefId(MeizuPayApp.getAppContext(), virtualCardRefId);
        if (cardItem != null) {
            if (!cardItem.needActivate()) {
                return;
            }
            // Reusing the received intent keeps every extra it carries, so the service can read
            // the progress, event name and reference id it expects from it.
            intent.setClass(context,UnionNFCPayActivateService.class);
            MeizuPayApp.startServiceCompat(context,intent);
        }
    }
}

package com.meizu.mznfcpay.bankcard.ui.activity;

import com.meizu.mznfcpay.common.util.ActivityUtil;

public class ShowKeyboardTask implements Runnable {

    private final BankCardInfoInputHalfScreenActivity activity;

    public ShowKeyboardTask(BankCardInfoInputHalfScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ActivityUtil.showSoftInput(activity,
                BankCardInfoInputHalfScreenActivity.getExpiryMonthEdit(activity));
    }
}

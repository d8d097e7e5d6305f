/*
 * A Runnable that, when run, opens the soft keyboard on the given activity's expiry month field.
 * The field is looked up at run time, not when the task is built.
 */
package com.meizu.mznfcpay.bankcard.ui.activity;

import com.meizu.mznfcpay.util.InputMethodUtils;

public class ShowKeyboardTask implements Runnable {

    private final BankCardInfoInputHalfScreenActivity activity;

    public ShowKeyboardTask(BankCardInfoInputHalfScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        InputMethodUtils.showKeyboard(
                BankCardInfoInputHalfScreenActivity.getExpiryMonthEdit(activity));
    }
}

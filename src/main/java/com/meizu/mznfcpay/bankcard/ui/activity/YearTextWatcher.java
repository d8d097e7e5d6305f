/*
 * Copies each edit of the expiry year field to the presenter, storing a null editable as an empty
 * string, and refreshes the Next button. Unlike the month watcher, it never moves focus.
 */
package com.meizu.mznfcpay.bankcard.ui.activity;

import android.text.Editable;

public class YearTextWatcher extends BankCardInfoInputHalfScreenActivity.BaseTextWatcher {

    private final BankCardInfoInputHalfScreenActivity activity;

    public YearTextWatcher(BankCardInfoInputHalfScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String expiryYear = editable != null ? editable.toString() : "";

        BankCardInfoInputHalfScreenActivity.getPresenter().setExpiryYear(expiryYear);
        BankCardInfoInputHalfScreenActivity.refreshNextButton(activity);
    }
}

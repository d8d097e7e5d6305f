/*
 * Keeps the presenter's expiry month in step with the month field, moves focus to the year field
 * once two characters are typed, and then refreshes the Next button.
 */
package com.meizu.mznfcpay.bankcard.ui.activity;

import android.text.Editable;

public class MonthTextWatcher extends BankCardInfoInputHalfScreenActivity.BaseTextWatcher {

    private final BankCardInfoInputHalfScreenActivity activity;

    public MonthTextWatcher(BankCardInfoInputHalfScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String expiryMonth = editable != null ? editable.toString() : "";

        BankCardInfoInputHalfScreenActivity.getPresenter().setExpiryMonth(expiryMonth);

        // Exactly two characters, such as "07", jumps to the year field, while deleting back to
        // one character leaves focus here.
        if (expiryMonth.length() == 2) {
            BankCardInfoInputHalfScreenActivity.getExpiryYearEdit(activity).requestFocus();
        }

        BankCardInfoInputHalfScreenActivity.refreshNextButton(activity);
    }
}

package com.meizu.mznfcpay.bankcard.action;

import android.app.Activity;
import android.content.Intent;

import com.meizu.mznfcpay.bankcard.BankCardInfoInputActivity;
import com.meizu.mznfcpay.bankcard.model.BankCardItem;
import com.meizu.mznfcpay.bankcard.mvp.SmsVerificationContract;
import com.meizu.mznfcpay.bankcard.presenter.BankCardSmsVerificationPresenter;
import com.meizu.mznfcpay.model.BaseCardItem;

/**
 * Retries the steps of a bank card that did not finish: opening the card goes through the card
 * info input again, activating it goes through the SMS verification. The results come back to the
 * screen that started them, which hands them here first.
 */
public class BankCardActionHandler {

    /**
     * These codes must not clash with the host screen's own request codes, because the host passes
     * every result here first.
     */
    private static final int REQUEST_OPEN_CARD = 0x71;
    private static final int REQUEST_ACTIVATE_CARD = 0x72;

    private final Activity activity;
    private final BaseCardItem cardItem;

    public BankCardActionHandler(Activity activity, BaseCardItem cardItem) {
        this.activity = activity;
        this.cardItem = cardItem;
    }

    public void openCard() {
        activity.startActivityForResult(new Intent(activity, BankCardInfoInputActivity.class),
                REQUEST_OPEN_CARD);
    }

    public void activateCard() {
        // A card of any other type leaves the presenter with a null card.
        BankCardItem bankCard = cardItem instanceof BankCardItem ? (BankCardItem) cardItem : null;
        Intent intent = SmsVerificationContract.SmsVerificationFactory.createIntent(activity,
                new BankCardSmsVerificationPresenter(null, bankCard));
        activity.startActivityForResult(intent, REQUEST_ACTIVATE_CARD);
    }

    /** True when the result belongs to a step started here; the screen then ignores it. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code is checked; the result code and data are never read.
        return requestCode == REQUEST_OPEN_CARD || requestCode == REQUEST_ACTIVATE_CARD;
    }
}

package com.meizu.mznfcpay.bankcard.contract;

import android.content.Intent;

import com.meizu.mznfcpay.bankcard.model.BankCardItem;

/**
 * Contract of the add-bank-card flow: the host activity is the view, BankCardCreatePresenter the
 * presenter, and each input fragment talks to the presenter only.
 */
public interface BankCardInfoInputContract {

    /** Reports a card check failure to the page that asked for the check. */
    interface CardCheckCallback {
        /**
         * Called only for failures, with the text to show.
         */
        void showError(String error);
    }

    interface CardInputView {
        void onCardCreated(BankCardItem bankCardItemCreated);

        void showLoading(String message);

        void hideLoading();

        void showCardNumberInput(String cardNumber);

        void showCreditCardInfoInput();

        void showDebitCardInfoInput();

        void openUserAgreement(String url);

        String getPageName();

        void showDialog(String title, String content, String positiveButton, ActionCallback positiveCallback,
                        String negativeButton, ActionCallback negativeCallback);
    }

    interface CardInputPresenter {
        void setCardNumber(String number);

        String getCardNumber();

        void checkCard(CardCheckCallback callback);

        void showSupportBanks();

        void openUserAgreement();

        void setPhone(String phone);

        /**
         * The expected length travels with the value, as it does for the cvv.
         */
        void setCardBin(String cardBin, int cardBinLength);

        void setExpiryMonth(String month);

        void setExpiryYear(String year);

        void setCvv(String cvv, int cvvLength);

        void createCard();

        boolean isCardNumberValid();

        boolean isDebitInfoComplete();

        boolean isCreditInfoComplete();

        void onDestroy();

        /**
         * The host activity forwards its results here.
         */
        void onActivityResult(int requestCode, int resultCode, Intent data);

        /**
         * Lets the input fragments reach the host view through the presenter alone.
         */
        CardInputView getView();

        /**
         * The host activity forwards its new intents here.
         */
        void onNewIntent(Intent intent);
    }
}

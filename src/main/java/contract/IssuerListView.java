package contract;

import android.content.Intent;

import com.meizu.mznfcpay.bankcard.contract.ActionCallback;
import com.meizu.mznfcpay.bankcard.contract.BankCardInfoInputContract;
import com.meizu.mznfcpay.bankcard.model.BankCardItem;

/**
 * The issuer list page as the add-card presenter sees it: the card number it was given or read,
 * the card type the check found, and how the add ends. It is also the presenter's card input view:
 * each step of the add flow maps onto the page's own members.
 */
public interface IssuerListView extends BankCardInfoInputContract.CardInputView {

    /** A card number was typed, read from the card, or left empty for manual entry. */
    void onCardNumberEntered(String cardNumber);

    /** The checked card is a debit card. */
    void onAddDebitCard();

    /** The checked card is a credit card. */
    void onAddCreditCard();

    /**
     * Lets the presenter lock the number field, for example while a check is running.
     */
    void setCardNumberInputEnabled(boolean enabled);

    void onAgreementClick(String url);

    void showMessage(String message);

    void hideMessage();

    /** The card network wants the user checked before the card is bound. */
    void onUnionCheckRequired();

    @Override
    void showDialog(String title, String message, String labelLeft, ActionCallback callbackLeft,
                    String labelRight, ActionCallback callbackRight);

    void onBankCardChanged(BankCardItem bankCardItem);

    /** The card is already bound to the wallet. */
    void onCardBound(BankCardItem item);

    /**
     * The page ends the add with this result; onCardCreated is the caller shown here.
     */
    void finishWithResult(Intent data);

    /**
     * Finishes with an empty result Intent when no card came back. Otherwise the result carries
     * the card's virtual_card_ref_id.
     */
    @Override
    default void onCardCreated(BankCardItem bankCardItemCreated) {
        Intent data = new Intent();
        if (bankCardItemCreated != null) {
            data.putExtra("virtual_card_ref_id", bankCardItemCreated.getVirtualCardRefId());
        }
        finishWithResult(data);
    }

    @Override
    default void showCardNumberInput(String cardNumber) {
        onCardNumberEntered(cardNumber);
    }

    @Override
    default void showCreditCardInfoInput() {
        onAddCreditCard();
    }

    @Override
    default void showDebitCardInfoInput() {
        onAddDebitCard();
    }

    @Override
    default void openUserAgreement(String url) {
        // The agreement link is passed unchanged to the page's own click handler.
        onAgreementClick(url);
    }
}

package issuerlist;

import com.meizu.mznfcpay.bankcard.model.BankCardItem;

/**
 * Collects the details of a card the card network already knows (its virtual card ref id): the
 * debit card's password, or the credit card's expiry date and CVV, and hands them in so the card
 * is opened on the phone.
 */
public interface IssuerListPresenter {
    /** The debit card's password, read from the secure keyboard (encrypted), and its length. */
    void onPinChanged(String encryptedPin, int length);

    /** The credit card's CVV, read from the secure keyboard, and its length. */
    void onCvvChanged(String cvv, int length);

    /**
     * Expiry month and year are needed for credit cards only.
     */
    void setExpiryMonth(String month);

    void setExpiryYear(String year);

    /** Whether every detail the card type (2 credit, otherwise debit) needs is there. */
    boolean isInputComplete(int cardType);

    /** "DEBIT" or "CREDIT". */
    void setCardType(String cardType);

    void setCardItem(BankCardItem cardItem);

    /**
     * Hands in the details for the card with this virtual card ref id. pin applies to debit cards
     * and cvv to credit cards.
     */
    void submitCardInfo(String virtualCardRefId, String verifyType, String pin, String cvv, String reserveData);
}

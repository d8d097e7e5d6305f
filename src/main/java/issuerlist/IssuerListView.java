package issuerlist;

import com.meizu.mznfcpay.bankcard.contract.ActionCallback;
import com.meizu.mznfcpay.bankcard.model.BankCardItem;
import com.meizu.mznfcpay.smartcard.SmartCardCallback;

/**
 * The page a card-details presenter (IssuerListPresenter) reports to: its loading state, its
 * dialogs, and the card once the card network has opened it.
 */
public interface IssuerListView {
    void onEmpty();

    /**
     * autoSelected is passed through as given.
     */
    void onSelectionChanged(boolean autoSelected);

    void onCardsEmpty();

    void onError(String message);

    void onMessage(String message);

    void onRefresh();

    /** The card was opened on the phone with the details given. */
    void onCardLoaded(BankCardItem cardItem);

    void onSmartCardCallback(SmartCardCallback callback);

    /**
     * Each button label comes with the callback run when that button is pressed.
     */
    void showDialog(String title, String message, String positiveButtonString, ActionCallback positiveCallback,
                    String negativeButtonString, ActionCallback negativeCallback);

    /**
     * Each showLoading is ended by hideLoading.
     */
    void showLoading(String message);

    void hideLoading();
}

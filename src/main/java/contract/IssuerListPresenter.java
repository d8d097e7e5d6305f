package contract;

import com.meizu.mznfcpay.bankcard.contract.BankCardInfoInputContract;

/**
 * Presenter of the issuer list page: the add-card presenter (card number, check, agreement),
 * reporting to the page as an {@link IssuerListView}.
 */
public interface IssuerListPresenter extends BankCardInfoInputContract.CardInputPresenter {
    /**
     * Narrows the view type, so the presenter reaches the issuer list page's own members without a
     * cast.
     */
    @Override
    IssuerListView getView();
}

package presenter;

import android.app.Activity;

import com.meizu.mznfcpay.bankcard.presenter.BankCardCreatePresenter;

import contract.IssuerListPresenter;
import contract.IssuerListView;

/**
 * The issuer list page's presenter: the add-card presenter's number check, whose result (debit or
 * credit) the page turns into the card details screen.
 */
public class IssuerListPresenterImpl extends BankCardCreatePresenter implements IssuerListPresenter {

    public IssuerListPresenterImpl(Activity activity, IssuerListView view) {
        super(activity, view);
    }

    @Override
    public IssuerListView getView() {
        // The cast holds as long as the base keeps the view given to this constructor, which only
        // takes an IssuerListView.
        return (IssuerListView) super.getView();
    }
}

package tokencontract;

import android.os.Bundle;

import com.meizu.cardwallet.data.uptoken2.GetSpanListResp;
import com.meizu.mznfcpay.bankcard.model.BankCardItem;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;

import java.util.ArrayList;

import tokenpresenter.TokenPresenterImpl;

/** The screen a token flow (TokenPresenter) reports to. */
public interface TokenHandleView {
    void setLoadingVisible(boolean visible);

    /** The cards the token flow got; one goes straight to download, several to the selection. */
    void onCardsLoaded(ArrayList<BankCardItem> cards);

    /** The issuer adds its cards on its own page. */
    void openWebPage(String urlString, String title);

    /** The issuer's cards (spans) to add. */
    void onSpanListResult(ArrayList<GetSpanListResp.Value.SpanInfo> spans);

    /** The issuer wants the add confirmed by an SMS code: certInfo holds phoneNo and expiryTime (seconds). */
    void showTokenDialog(TokenPresenterImpl.Request request, Bundle certInfo);

    /**
     * Like most callbacks here, this can be called from the presenter's worker thread, so the
     * implementation must move to the UI thread itself.
     */
    void onNetworkError();

    /**
     * The presenter posts to the UI thread through this activity, so it must not be null while the
     * flow runs.
     */
    AbsMeizuPayActivity getActivity();

    /** A code the issuer refused (retCode not empty), or another failure. */
    void onCodeError(String retCode, String errorMsg);

    /** The user must be checked (enhanced verification) before the flow goes on. */
    void openUnionCheck();

    /**
     * msg can be null, for example when an issuer has no web page.
     */
    void showError(String msg);

    /**
     * Called when the intent or its card info is missing.
     */
    void exitFlow();
}

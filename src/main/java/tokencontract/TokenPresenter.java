package tokencontract;

import android.content.Intent;

import com.meizu.mznfcpay.bankcard.model.BankCardItem;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.job.JobCallback;

import java.util.ArrayList;

import tokenpresenter.TokenPresenterImpl;

/** Adds bank cards through the card network's token service, from a card, an issuer or spans. */
public interface TokenPresenter {
    /** Starts the flow for the intent the token screen was opened with. */
    void start(Intent data);

    /**
     * The callback is answered on the UI thread: success, or failure with the TSM's message.
     */
    void resendSmsCode(TokenPresenterImpl.Request request, JobCallback<Result> callback);

    /**
     * The outcome comes through the view, as onCardsLoaded or onCodeError.
     */
    void verifySmsCode(String code, TokenPresenterImpl.Request request);

    /** The channel the card came from ("10": a bank app waiting for the card item). */
    String getChannel();

    /**
     * The live list. The flow replaces its contents when a card is issued.
     */
    ArrayList<BankCardItem> getCardItems();

    /** The user check passed: the step that asked for it runs again. */
    void continueAfterVerify();

    /**
     * After this, answers still arriving from the TSM are no longer passed to the view.
     */
    void onDestroy();
}

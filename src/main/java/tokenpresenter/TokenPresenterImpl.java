/*
 * start reads the mode from TokenHandleActivity's static entryMode and sends the intent's extras
 * down one of three paths. For a handed-over card, applyCard calls the TSM on a worker thread and
 * its answer decides the next screen; verifySmsCode and resendSmsCode work on the pending Request
 * the SMS dialog holds. applyCard and verifySmsCode check destroyed after each TSM call, and every
 * view call is posted to the UI thread. continueAfterVerify replays start with the saved intent,
 * so after the user check the apply request is sent again.
 */
package tokenpresenter;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.meizu.cardwallet.Constants;
import com.meizu.cardwallet.data.uptoken2.GetIssuerListResp;
import com.meizu.cardwallet.data.uptoken2.GetSpanListResp;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.account.AccountUtils;
import com.meizu.mznfcpay.bankcard.model.BankCardItem;
import com.meizu.mznfcpay.bankcard.token_v2.view.TokenHandleActivity;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.job.JobCallback;

import java.util.ArrayList;

import bankpresenter.AddBankCardsPresenter;
import bankpresenter.AddBankCardsPresenter.Outcome;
import tokencontract.TokenHandleView;
import tokencontract.TokenPresenter;

/**
 * The token flow behind TokenHandleActivity, by its entry mode: a card a bank app hands over (1)
 * is applied for through the card wallet service (the card network's TSM) like an issuer's span;
 * the TSM may ask for the user check first (needEnhance) or for an SMS code (phoneNo, expiryTime),
 * and the card it gives goes on to download. An issuer (2) adds its cards on its own page; spans
 * (3) go to the span screen that adds them.
 */
public class TokenPresenterImpl implements TokenPresenter {
    private static final String TAG = "TK2-TokenPresenter";

    /** An add waiting for its SMS code: the TSM's transaction id and the card handed over. */
    public static class Request {
        public final String trId;
        public final Bundle cardInfo;

        public Request(String trId, Bundle cardInfo) {
            this.trId = trId;
            this.cardInfo = cardInfo;
        }
    }

    private final TokenHandleView view;
    /**
     * Holds at most the one card issued last; onCardIssued replaces it on the UI thread.
     */
    private final ArrayList<BankCardItem> cardItems = new ArrayList<>();
    /**
     * The intent from the last start call, kept for continueAfterVerify.
     */
    private Intent data;
    private Bundle cardInfo;
    /**
     * Volatile because it is set on the UI thread and read by the worker threads.
     */
    private volatile boolean destroyed;

    public TokenPresenterImpl(TokenHandleView view) {
        this.view = view;
    }

    @Override
    public void start(Intent data) {
        this.data = data;
        // With no intent there is nothing to hand in, so the flow ends at once.
        if (data == null) {
            view.exitFlow();
            return;
        }
        switch (TokenHandleActivity.entryMode) {
            case 2: {
                GetIssuerListResp.Value.IssuerInfo issuer = data.getParcelableExtra("issuerInfo");
                // The URL is picked with the issuer's own cardAttr; a missing issuer or empty URL
                // shows the error with no message.
                String url = issuer == null ? null : issuer.getWebUrl(issuer.cardAttr);
                if (TextUtils.isEmpty(url)) {
                    view.showError(null);
                } else {
                    view.openWebPage(url, issuer.getBankName());
                }
                break;
            }
            case 3: {
                ArrayList<GetSpanListResp.Value.SpanInfo> spans = data.getParcelableArrayListExtra("spanInfoList");
                // A missing list is passed on as an empty list, never as null.
                view.onSpanListResult(spans == null ? new ArrayList<GetSpanListResp.Value.SpanInfo>() : spans);
                break;
            }
            // Any mode other than 2 or 3 is treated as a handed-over card.
            default:
                cardInfo = data.getBundleExtra("cardInfo");
                if (cardInfo == null) {
                    view.exitFlow();
                    return;
                }
                applyCard();
                break;
        }
    }

    private void applyCard() {
        view.getActivity().runOnUiThread(() -> view.setLoadingVisible(true));
        new Thread(() -> {
            Bundle request = new Bundle();
            request.putString("spanRefId", cardInfo.getString("spanRefId"));
            request.putString("span", cardInfo.getString("span"));
            request.putString("bankCode", cardInfo.getString("bankCode"));
            request.putString("cardAttr", cardInfo.getString("cardAttr"));
            // With no account signed in, the user id is sent as an empty string.
            request.putString("userId", userId());
            request.putInt("appletSpTsmOwner", Constants.UPAY_SPTSM_OWNER_ID);
            // The answer comes back in the returned Outcome on this worker thread; a null result
            // means failure, and code and message say why.
            Outcome outcome = AddBankCardsPresenter.call("applyCard", request);
            // After onDestroy the answer is dropped without touching the view.
            if (destroyed) {
                return;
            }
            if (outcome.result == null) {
                view.getActivity().runOnUiThread(() -> {
                    // -1003 goes to the network-error view; every other failure shows the message
                    // from the Outcome.
                    if (outcome.code == -1003) {
                        view.onNetworkError();
                    } else {
                        view.showError(outcome.message);
                    }
                });
                return;
            }
            Bundle result = outcome.result;
            // Checked in order: the user check wins over an SMS step, and only a result asking for
            // neither counts as an issued card. "TRUE" is matched in any case.
            if ("TRUE".equalsIgnoreCase(result.getString("needEnhance"))) {
                view.getActivity().runOnUiThread(view::openUnionCheck);
            } else if (!TextUtils.isEmpty(result.getString("phoneNo"))) {
                Bundle certInfo = new Bundle();
                certInfo.putString("phoneNo", result.getString("phoneNo"));
                // If the result has no expiryTime, the dialog is told 60.
                certInfo.putString("expiryTime", result.getString("expiryTime", "60"));
                // The Request carries the TSM's trId, so resend and verify send the same
                // transaction id.
                Request pending = new Request(result.getString("trId"), cardInfo);
                view.getActivity().runOnUiThread(() -> view.showTokenDialog(pending, certInfo));
            } else {
                onCardIssued(result);
            }
        }, TAG).start();
    }

    /** The TSM gave the card: it goes on to download on the phone. */
    private void onCardIssued(Bundle result) {
        // The card takes its ref id from the TSM result and its name from bankName in the
        // handed-over bundle; status 2 and activate status 0 are set here.
        BankCardItem card = new BankCardItem();
        card.setVirtualCardRefId(result.getString("virtualCardRefId"));
        card.setCardName(cardInfo.getString("bankName"));
        card.setCardStatus(2);
        card.setActivateStatus(0);
        view.getActivity().runOnUiThread(() -> {
            // The list is changed only on the UI thread, and the view gets a copy, so the view's
            // list and the one getCardItems returns stay separate.
            cardItems.clear();
            cardItems.add(card);
            view.onCardsLoaded(new ArrayList<>(cardItems));
        });
    }

    @Override
    public void resendSmsCode(final Request request, final JobCallback<Result> callback) {
        new Thread(() -> {
            Bundle params = new Bundle();
            params.putString("trId", request.trId);
            params.putInt("appletSpTsmOwner", Constants.UPAY_SPTSM_OWNER_ID);
            Outcome outcome = AddBankCardsPresenter.call("getSMSAuthCode", params);
            // Success only means a result came back; a failure carries the message from the
            // Outcome.
            final Result result = outcome.result != null ? Result.newSuccess()
                    : Result.newFailure().setMessage(outcome.message);
            // The callback is always answered on the UI thread.
            view.getActivity().runOnUiThread(() -> callback.onResponse(result));
        }, TAG).start();
    }

    @Override
    public void verifySmsCode(final String code, final Request request) {
        new Thread(() -> {
            Bundle params = new Bundle();
            params.putString("trId", request.trId);
            params.putString("otp", code);
            params.putInt("appletSpTsmOwner", Constants.UPAY_SPTSM_OWNER_ID);
            Outcome outcome = AddBankCardsPresenter.call("activateCard", params);
            if (destroyed) {
                return;
            }
            if (outcome.result == null) {
                // A code the TSM refused carries its result code; no answer at all is a plain error.
                view.getActivity().runOnUiThread(() ->
                        view.onCodeError(outcome.code == -1003 ? "" : String.valueOf(outcome.code), outcome.message));
                return;
            }
            // A verified code issues the card the same way as a direct apply; onCardIssued reads
            // bankName from the cardInfo kept by start, not from the Request.
            onCardIssued(outcome.result);
        }, TAG).start();
    }

    @Override
    public String getChannel() {
        // Null before a card bundle has been read, that is, in issuer or span mode or before
        // start.
        return cardInfo == null ? null : cardInfo.getString("channel");
    }

    @Override
    public ArrayList<BankCardItem> getCardItems() {
        return cardItems;
    }

    @Override
    public void continueAfterVerify() {
        // Replays the whole entry; for a handed-over card this sends the apply request again with
        // the same bundle.
        start(data);
    }

    @Override
    public void onDestroy() {
        destroyed = true;
    }

    private static String userId() {
        Account account = AccountUtils.getMeizuAccount(MeizuPayApp.getContext());
        return account == null ? "" : account.name;
    }
}

/*
 * The view feeds typed input into the presenter's fields through onPinChanged, onCvvChanged and
 * the expiry setters, and calls isInputComplete before it allows a submit. submitCardInfo packs
 * the card details into a Bundle and calls the wallet service on a worker thread. The service
 * answers off the UI thread: a result with callbackType 26 stores the opened card and moves on to
 * the SMS check, and any error becomes a failure dialog. All UI work goes through runOnUi, which
 * drops it once the activity is destroyed. setCardType and setCardItem must come before
 * submitCardInfo, because the request and the opened-card record read those fields.
 */
package issuerpresenter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.meizu.cardwallet.Constants;
import com.meizu.cardwallet.ICardWalletCallback;
import com.meizu.cardwallet.ICardWalletService;
import com.meizu.cardwallet.IProgressCallback;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.WalletServiceHelper;
import com.meizu.mznfcpay.bankcard.model.BankCardItem;
import com.meizu.mznfcpay.bankcard.mvp.data.BankCardDao;
import com.meizu.mznfcpay.bankcard.ui.activity.SmsVerificationHalfScreenActivity;
import com.meizu.mznfcpay.bankcard.util.BankCardApi;

import issuerlist.IssuerListPresenter;
import issuerlist.IssuerListView;
import android.util.Log;

/**
 * Hands in the details of a card the card network already knows (its virtual card ref id): the
 * wallet service's retryOpenCupCard (command 122) opens the card on the phone with them. Once it is
 * open the SMS check follows (request 14), as after applying for a card.
 */
public class IssuerListPresenterImpl implements IssuerListPresenter {
    private static final String TAG = "IssuerListPresenterImpl";

    private final Activity activity;
    private final IssuerListView view;

    /**
     * Set by setCardItem, or built in onCardOpened when none was set. This is the card the view
     * and the SMS page receive.
     */
    private BankCardItem cardItem;
    /**
     * Held as a string; only "CREDIT" adds the expiry fields to the request.
     */
    private String cardType;
    /**
     * The view reports the digit count separately; isInputComplete checks that count, not the
     * string's length.
     */
    private String pin;
    private int pinLength;
    private String cvv;
    private int cvvLength;
    private String expiryMonth;
    private String expiryYear;

    public IssuerListPresenterImpl(Activity activity, IssuerListView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onPinChanged(String encryptedPin, int length) {
        this.pin = encryptedPin;
        this.pinLength = length;
    }

    @Override
    public void onCvvChanged(String cvv, int length) {
        this.cvv = cvv;
        this.cvvLength = length;
    }

    @Override
    public void setExpiryMonth(String month) {
        this.expiryMonth = month;
    }

    @Override
    public void setExpiryYear(String year) {
        this.expiryYear = year;
    }

    @Override
    public boolean isInputComplete(int cardType) {
        // The same lengths as adding a card: a 6-digit password for debit, a 3-digit CVV and both
        // expiry parts for credit.
        if (cardType == 2) {
            // Example: cardType 2 with cvv "123", length 3, and both month and year set gives
            // true. Any other cardType is checked on the PIN only, so pinLength 5 gives false.
            return !TextUtils.isEmpty(cvv) && cvvLength == 3
                    && !TextUtils.isEmpty(expiryMonth) && !TextUtils.isEmpty(expiryYear);
        }
        return !TextUtils.isEmpty(pin) && pinLength == 6;
    }

    @Override
    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    @Override
    public void setCardItem(BankCardItem cardItem) {
        this.cardItem = cardItem;
    }

    @Override
    public void submitCardInfo(final String virtualCardRefId, String verifyType, String pin, String cvv,
                               String reserveData) {
        // pin and cvv come from the arguments, while the card type and expiry come from fields set
        // earlier.
        final Bundle params = new Bundle();
        params.putInt("appletSpTsmOwner", Constants.UPAY_SPTSM_OWNER_ID);
        params.putString("virtualCardRefId", virtualCardRefId);
        params.putString("verifyType", verifyType);
        params.putString("bankCardType", cardType);
        params.putString("pin", pin);
        params.putString("cvv", cvv);
        // Expiry is sent only when the card type is exactly "CREDIT"; any other value, including
        // null, leaves it out.
        if ("CREDIT".equals(cardType)) {
            params.putString("expiryMonth", expiryMonth);
            params.putString("expiryYear", expiryYear);
        }
        params.putString("reserveData", reserveData);

        // The loading view goes up on the calling thread before the worker starts; onCardOpened or
        // showFailure hides it.
        view.showLoading(activity.getString(R.string.is_in_check_bank_card));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The service call runs on its own thread, so its callbacks may arrive off the UI
                // thread and reach the view only through runOnUi.
                ICardWalletService service = WalletServiceHelper.getService();
                if (service == null) {
                    Log.w(TAG, "submitCardInfo: wallet service unavailable");
                    // -1 goes to showFailure like a service error code, together with the
                    // server-busy text.
                    showFailure(-1);
                    return;
                }
                service.retryOpenCupCard(new ICardWalletCallback() {
                    @Override
                    public void onResult(Bundle args) {
                        // Only callbackType 26 is acted on; other results are not handled here.
                        if (args.getInt("callbackType") == 26) {
                            onCardOpened(virtualCardRefId, args.getBundle("result"));
                        }
                    }

                    @Override
                    public void onError(int errCode, String errDesc) {
                        Log.w(TAG, "submitCardInfo error " + Constants.getRealErrCode(errCode) + " " + errDesc);
                        // The code is mapped through getRealErrCode both for the log and for the
                        // dialog.
                        showFailure(Constants.getRealErrCode(errCode));
                    }
                }, (IProgressCallback) null, params);
            }
        }).start();
    }

    /**
     * Runs on the callback's thread: it updates the item and the stored status there, then hands
     * the UI steps to runOnUi.
     */
    private void onCardOpened(String virtualCardRefId, Bundle result) {
        // If no card was set beforehand, a fresh item holding only the ref id is made, so the SMS
        // page always gets a non-null card.
        if (cardItem == null) {
            cardItem = new BankCardItem();
            cardItem.setVirtualCardRefId(virtualCardRefId);
        }
        // Status 1 is set on the item and then written, with the aid, to the stored card keyed by
        // the ref id.
        cardItem.setCardStatus(1);
        if (result != null) {
            // The aid comes from the result's "appletID"; with a null result the item keeps
            // whatever aid it already had.
            cardItem.setCardAid(result.getString("appletID"));
        }
        BankCardDao.updateCardStatus(activity, virtualCardRefId, cardItem.getCardAid(), cardItem.getCardStatus());
        runOnUi(new Runnable() {
            @Override
            public void run() {
                view.hideLoading();
                view.onCardLoaded(cardItem);
                // The phone number is not known here: the SMS check asks the card network for it.
                activity.startActivityForResult(
                        SmsVerificationHalfScreenActivity.createIntent(activity, cardItem, ""), 14);
            }
        });
    }

    /**
     * The dialog has a single confirm button and no callbacks.
     */
    private void showFailure(final int errCode) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                view.hideLoading();
                view.showDialog(activity.getString(R.string.apply_card_failed),
                        BankCardApi.buildResultInfo(errCode, activity.getString(R.string.server_is_bussy)).message,
                        activity.getString(R.string.yes), null, null, null);
            }
        });
    }

    private void runOnUi(Runnable action) {
        // A destroyed activity gets no UI work at all, so a late callback neither touches the view
        // nor starts the SMS page.
        if (!activity.isDestroyed()) {
            activity.runOnUiThread(action);
        }
    }
}

/*
 * Drives adding a bank card from the card-input screen. It collects the card number and the debit
 * or credit details the user types, checks the number with the issuer, then fetches an account
 * token and applies for the card. checkCard has to succeed first: it caches the check result in
 * the apply helper and sets the card type, and that type decides which fields createCard
 * validates. After a successful application it opens the SMS activation screen for a result, and
 * onActivityResult chains that to the finish screen before handing the card back to the view.
 * Callbacks from other threads reach the view through runOnUi, which drops the work once the
 * activity is destroyed.
 */
package com.meizu.mznfcpay.bankcard.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.text.TextUtils;

import com.meizu.cardwallet.Constants;
import com.meizu.cardwallet.ICardWalletCallback;
import com.meizu.cardwallet.ICardWalletService;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.WalletServiceHelper;
import com.meizu.mznfcpay.account.AuthCallback;
import com.meizu.mznfcpay.account.AuthTokenManager;
import com.meizu.mznfcpay.bankcard.BankCardApplyHelper;
import com.meizu.mznfcpay.bankcard.BankCardInfoInputActivity;
import com.meizu.mznfcpay.bankcard.CardPrepareHelper;
import com.meizu.mznfcpay.bankcard.util.BankCardApi;
import com.meizu.mznfcpay.bankcard.util.CardPayloadBuilder;
import com.meizu.mznfcpay.bankcard.model.BankCardItem;
import com.meizu.mznfcpay.bankcard.model.CardInfoHolder;
import com.meizu.mznfcpay.bankcard.contract.BankCardInfoInputContract.CardCheckCallback;
import com.meizu.mznfcpay.bankcard.contract.BankCardInfoInputContract.CardInputPresenter;
import com.meizu.mznfcpay.bankcard.contract.BankCardInfoInputContract.CardInputView;
import com.meizu.mznfcpay.bankcard.mvp.SmsVerificationContract.SmsVerificationFactory;
import com.meizu.mznfcpay.bankcard.mvp.data.BankCardDao;
import com.meizu.mznfcpay.bankcard.ui.activity.BankCardCreatedFinishActivity;
import com.meizu.mznfcpay.bankcard.ui.fragment.BankCardNumberReaderFragment;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.common.util.ListUtils;
import com.meizu.mznfcpay.common.util.NfcModeManager;
import com.meizu.mznfcpay.hybrid.WebActivity;
import com.meizu.mznfcpay.stats.StatsTracker;
import com.meizu.mznfcpay.util.MapEncoder;
import com.mzpay.log.MzPayLog;

import java.util.List;

public class BankCardCreatePresenter implements CardInputPresenter {
    // 参数信息
    private Activity activity;// 上下文
    private CardInputView view;// 界面回调
    private BankCardApplyHelper cardCreator;// 申卡
    private CardPrepareHelper cardChecker;// 核卡
    /**
     * One item object is shared. The apply helper reads it through the provider, and the same
     * reference is later passed to the SMS presenter and the finish screen, so whatever the
     * application writes into it is what those screens see.
     */
    private BankCardItem cardItem = new BankCardItem();// 临时创建的卡
    private AuthTokenManager tokenRequester;
    /**
     * Assigned by startTokenFlow before a token is requested. accountCallback reads it to route
     * the token, and while it is still null it only hides the loading view.
     */
    private TokenCallback tokenCallback;
    /**
     * Built by createCard and read later, when the token arrives, to start the application.
     */
    private CardInfoHolder cardRequest;
    /**
     * True only when card emulation is supported and the reader was off when this presenter was
     * built. onDestroy uses it to switch the reader back off.
     */
    private boolean nfcRestorable;

    private String cardNumber;// 卡号
    private String phone;// 手机号码
    private String cardType;// 卡片类型
    private String issuerId;// issuer id

    private String cardBin;// 有效号
    /**
     * isDebitInfoComplete accepts only a length of exactly 6.
     */
    private int cardBinLength;// 有效位数
    private String cvv;// cvv
    /**
     * isCreditInfoComplete accepts only a length of exactly 3.
     */
    private int cvvLength;// cvv位数
    private String expiryMonth;// 有效期:月
    private String expiryYear;// 有效期:年

    public BankCardCreatePresenter(Activity activity, CardInputView view) {
        this.activity = activity;
        this.view = view;

        // The provider methods read the presenter fields when they are called, not at
        // construction, so values the view sets later are the ones the helper uses.
        cardCreator = new BankCardApplyHelper(activity, new BankCardApplyHelper.CardItemProvider() {
            @Override
            public String getCardNumber() {
                return cardNumber;
            }

            @Override
            public Parcelable[] encryptTransElements(Parcelable[] params) {
                // Combines the given elements with the card number, bin, phone, cvv and expiry as
                // they are at call time.
                return CardPayloadBuilder.encryptElements(//加密过的
                        params, cardNumber, cardBinLength, cardBin, phone,
                        cvv, expiryMonth, expiryYear);
            }

            @Override
            public BankCardItem getCardItem() {
                return cardItem;
            }
        });

        tokenRequester = new AuthTokenManager(accountCallback);

        // nfcRestorable stays false on devices without card emulation, so onDestroy never touches
        // the reader there.
        if (NfcModeManager.getInstance().isCardEmulationSupported())
            nfcRestorable = NfcModeManager.getInstance().isReaderOff(activity);// 是否可以恢复成reader
    }

    @Override
    public void setCardNumber(String number) {
        cardNumber = number;
    }

    @Override
    public String getCardNumber() {
        return cardNumber;
    }

    @Override
    public void checkCard(final CardCheckCallback callback) {
        // An invalid number returns without calling the callback, so the view gets no error here,
        // only a log line.
        if (!isCardNumberValid()) {
            Logger.e("can not check card !!! need more params");
            return;
        }
        // The local duplicate check runs before any network call, so an existing card is rejected
        // at once with an inline error.
        if (BankCardDao.hasCard(activity, cardNumber)) {//是否已经存在此卡
            callback.showError(activity.getString(R.string.have_same_card_message));
            return;
        }

        // A new helper is created on each call, and it is bound to the callback passed to this
        // call.
        cardChecker = new CardPrepareHelper(activity, new CardPrepareHelper.ResultCallback() {
            @Override
            public void onResult(Bundle result) {
                hideLoading();
                // createCard depends on this cached result, so applying without a successful check
                // sends no check data.
                cardCreator.setParams(result); // 缓存核卡后结果
                cardType = result.getString("bankCardType");

                issuerId = result.getString("issuerId");

                // Any type other than DEBIT, including null, shows the credit form.
                if ("DEBIT".equals(cardType)) {
                    view.showDebitCardInfoInput();// 借记卡
                } else {
                    view.showCreditCardInfoInput();// 信用卡
                }
                StatsTracker.getInstance().trackBankCheckBin(true);
            }

            @Override
            public void onError(final int errorCode) {
                hideLoading();
                // Both result paths hide the loading view that is shown just before the check
                // starts.
                handleCheckResult(callback, errorCode);
                StatsTracker.getInstance().trackBankCheckBin(false);
            }
        });
        // The loading view is shown before the check starts so that onResult and onError can both
        // hide it.
        showLoading(activity.getString(R.string.is_in_check_bank_card));
        cardChecker.checkCard(cardNumber);
    }

    @Override
    public void showSupportBanks() {
        // Opens a static page of supported banks in the in-app web screen.
        Intent intent = WebActivity.createIntent(
                "https://static.example/resources/nfc/html/supportBanks.html",
                activity.getString(R.string.support_bank_card_label));
        activity.startActivity(intent);
    }

    @Override
    public void openUserAgreement() {
        showUserAgreement();// 用户协议
    }

    @Override
    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public void setCardBin(String cardBin, int cardBinLength) {
        this.cardBin = cardBin;
        this.cardBinLength = cardBinLength;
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
    public void setCvv(String cvv, int cvvLength) {
        this.cvv = cvv;
        this.cvvLength = cvvLength;
    }

    @Override
    public void createCard() {
        // Only DEBIT and CREDIT are validated; any other cardType, including null before a check,
        // skips both checks and goes on.
        if ("DEBIT".equals(cardType) && !isDebitInfoComplete()) {
            Logger.e("can not create card !!! need more params");
            return;
        }
        if ("CREDIT".equals(cardType) && !isCreditInfoComplete()) {
            Logger.e("can not create card !!! need more params");
            return;
        }
        // The request is built from the current field values and kept in cardRequest until the
        // token arrives.
        cardRequest = new CardInfoHolder();
        cardRequest.setCardNumber(cardNumber);
        cardRequest.setHolderName(phone);
        cardRequest.setBankCode(cardType);
        cardRequest.setSecondaryNumber(cardBin);

        showLoading(activity.getString(R.string.is_in_check_bank_card));
        startTokenFlow();
    }

    private void startTokenFlow() {
        //申卡结果回调
        tokenCallback = new TokenCallback() {

            @Override
            public void onTokenReceived(String strToken) {
                //申卡,获取结果
                cardCreator.startApplyCard(strToken, cardRequest, new BankCardApplyHelper.ApplyCallback() {
                    @Override
                    public void onApplySuccess() {
                        // Application callbacks may arrive off the UI thread, so the screen change
                        // is posted; it is dropped if the activity is already destroyed.
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                //申卡成功,进入下一个页面,即激活页面
                                activity.startActivityForResult(SmsVerificationFactory.createIntent(activity,
                                        new BankCardSmsVerificationPresenter(phone, cardItem)),
                                        14);
                                // Links the phone to the new virtual card id from the item, but
                                // only when both are non-empty.
                                bindVirtualCard(cardItem.getVirtualCardRefId());
                            }
                        });
                    }

                    @Override
                    public void onCardExists() {//卡已经添加至钱包
                        hideLoadingOnUi();
                        showDuplicateCardDialog();
                    }

                    @Override
                    public void onApplyError(int errorCode) {
                        hideLoadingOnUi();
                        handleApplyError(errorCode);
                    }
                });
            }

            @Override
            public void onTokenFailed() {
                // The loading view has already been hidden by onLoginRequired before this runs.
                Logger.e("get token error !!!");
            }
        };
        requestToken();
    }

    private void showUserAgreement() {
        // issuerId is set only by a successful checkCard, so before that the agreement cannot be
        // opened and only a log line is written.
        if (TextUtils.isEmpty(issuerId)) {
            Logger.e("start user agreement error , mIssuerId is null !!!");
            return;
        }
        // Shown with an empty message; each path below hides it, except a result whose callback
        // type is not matched.
        showLoading("");

        //开启线程,向后台提交一次获取当前的发卡的银行协议界面
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a new worker thread, so the service call does not run on the UI thread.
                final ICardWalletService service = WalletServiceHelper.getService();
                if (service != null) {
                    final Bundle params = new Bundle();
                    params.putInt("appletSpTsmOwner", Constants.UPAY_SPTSM_OWNER_ID);
                    params.putString("bankCardType", cardType);
                    params.putString("issuerId", issuerId);

                    service.getIssuersInfo(new ICardWalletCallback() {
                        @Override
                        public void onResult(Bundle result) {
                            final int callbackType = result.getInt("callbackType");
                            // Only this callback type carries the agreement URL; for other types
                            // nothing happens and the loading view stays up.
                            if (callbackType == 35) {// 发卡行信息回调
                                Bundle creditResult = result.getBundle("result");
                                final String serviceTcUrl = creditResult.getString("serviceTcUrl");

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The activity may be gone by the time the service
                                        // replies, so the view is touched only while it is alive.
                                        if (view != null && activity != null && !activity.isDestroyed()) {
                                            hideLoading();
                                            //打开web页面,显示用户协议
                                            view.openUserAgreement(serviceTcUrl);
                                        }
                                    }
                                });

                            }
                        }

                        @Override
                        public void onError(final int errorCode, final String errorDesc) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (view != null && activity != null && !activity.isDestroyed()) {
                                        hideLoading();
                                        view.showDialog(null,
                                                activity.getString(R.string.error_msg_unknow),
                                                activity.getString(R.string.yes),
                                                null, null, null);
                                    }

                                }
                            });
                            Logger.e("getIssuersInfo error , errorCode : " + Constants.getRealErrCode(errorCode)
                                    + " , errorDesc : " + errorDesc);
                        }
                    }, params);
                } else {
                    // With no service connected, the loading view is hidden and the agreement is
                    // not opened.
                    hideLoadingOnUi();
                    Logger.e("BankCardInfoInputHelper getCreateCardNotice cardWalletService is null!");
                }
            }
        }).start();
    }

    @Override
    public boolean isCardNumberValid() {
        // Needs at least 15 characters, so a 16-digit number passes and a 14-digit number fails;
        // digits are not checked here.
        return !TextUtils.isEmpty(getCardNumber()) && getCardNumber().length() >= 15;// 15位的卡,也可以
    }

    @Override
    public boolean isDebitInfoComplete() {
        // All four conditions must hold: a non-empty bin of length exactly 6 and a phone that is
        // non-empty and passes MapEncoder.isValidPhoneNumber.
        return !TextUtils.isEmpty(cardBin) && cardBinLength == 6
                && !TextUtils.isEmpty(phone) && MapEncoder.isValidPhoneNumber(phone);
    }

    @Override
    public boolean isCreditInfoComplete() {
        // cvv length must be exactly 3, and both expiry parts and a valid phone are needed; the
        // bin is not checked for credit cards.
        return !TextUtils.isEmpty(cvv) && cvvLength == 3
                && !TextUtils.isEmpty(expiryMonth) && !TextUtils.isEmpty(expiryYear)
                && !TextUtils.isEmpty(phone) && MapEncoder.isValidPhoneNumber(phone);
    }

    @Override
    public void onDestroy() {
        // Releases the token manager so that it stops delivering to accountCallback.
        if (tokenRequester != null)
            tokenRequester.destroy();
        // Turns the reader off only if it was off at construction and has since been turned on,
        // which restores the earlier state.
        if (nfcRestorable && NfcModeManager.getInstance().isReaderEnabled(activity))
            NfcModeManager.getInstance().disableReader(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.i("BankCardInfoInputActivity onActivityResult requestCode = "
                + requestCode + ", resultCode = " + resultCode);
        // The token manager gets the first chance to handle the result; if it consumes it, the
        // request codes below are not checked.
        if (tokenRequester != null && tokenRequester.onActivityResult(requestCode, resultCode, data)) {
            return;
        }

        switch (requestCode) {
            case 14:// 激活界面回调
                // An OK result opens the finish screen as request 15, a cancel returns the card to
                // the view, and any other result code does nothing.
                if (resultCode == Activity.RESULT_OK) {
                    activity.startActivityForResult(
                            BankCardCreatedFinishActivity.createIntent(activity, cardItem),//跳转完成页面
                            15);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    view.onCardCreated(cardItem);//返回到详情界面
                }
                break;
            // Any result from the finish screen, OK or not, hands the card back to the view.
            case 15://完成申卡/添卡
                view.onCardCreated(cardItem);//返回到详情界面
                break;
        }
    }

    @Override
    public CardInputView getView() {
        return view;
    }

    @Override
    public void onNewIntent(Intent intent) {
        MzPayLog.log("BankCardCreatePresenter", new String[]{"onNewIntent"});
        if (intent != null) {
            // The cast requires the host activity to be a BankCardInfoInputActivity; any other
            // activity would throw here.
            FragmentManager fragmentManager = ((BankCardInfoInputActivity)activity).getSupportFragmentManager();
            if (fragmentManager != null) {
                List<Fragment> fragments = fragmentManager.getFragments();
                if (!ListUtils.isNullOrEmpty(fragments)) {
                    // Only the first fragment is checked, and the intent is passed on only if that
                    // fragment is the number reader.
                    Fragment fragment = fragments.get(0);
                    MzPayLog.log("BankCardCreatePresenter", new String[]{"onNewIntent fragment(0): " + fragment});
                    if (fragment instanceof BankCardNumberReaderFragment) {
                        ((BankCardNumberReaderFragment)fragment).handleNewIntent(intent);
                    }
                }
            }
        }
    }

    private void bindVirtualCard(String virtualCardID) {
        // Nothing is stored when the virtual card id or the phone is empty.
        if (!TextUtils.isEmpty(virtualCardID) && !TextUtils.isEmpty(phone)) {
            BankCardDao.bindPhone(activity, virtualCardID, phone);
        }
    }

    private void requestToken() {
        tokenRequester.requestToken();
    }

    private void showDuplicateCardDialog(){
        runOnUi(new Runnable() {
            @Override
            public void run() {
                view.showDialog(null,
                        activity.getString(R.string.have_same_card_message),
                        activity.getString(R.string.yes),
                        null, null, null);
            }
        });
    }

    private void handleCheckResult(CardCheckCallback callback, int code) {
        // Converts the raw code to a result; code 0 means the message is shown inline through the
        // callback, and anything else opens a failure dialog.
        BankCardApi.CardApiResult r = BankCardApi.buildResultInfo(code,
                activity.getString(R.string.server_is_bussy));
        if (r.code == 0) {
            callback.showError(r.message);
        } else {
            // The dialog rebuilds its message from the raw code rather than reusing r.
            showApplyFailedDialog(code);
        }
    }

    private void handleApplyError(final int errorCode) {
        showApplyFailedDialog(errorCode);
    }

    /**
     * Posted through runOnUi, so it is safe to call from callback threads and is skipped after the
     * activity is destroyed.
     */
    private void showApplyFailedDialog(final int errorCode){
        runOnUi(new Runnable() {
            @Override
            public void run() {
                view.showDialog(
                        activity.getString(R.string.apply_card_failed),
                        BankCardApi.buildResultInfo(errorCode,
                                activity.getString(R.string.server_is_bussy)).message,
                        activity.getString(R.string.yes),
                        null, null, null);
            }
        });
    }

    private void showLoading(String msg) {
        if (view != null) {
            view.showLoading(msg);
        }
    }

    private void hideLoading() {
        if (view != null) {
            view.hideLoading();
        }
    }

    private void hideLoadingOnUi() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                hideLoading();
            }
        });
    }

    private void runOnUi(Runnable action) {
        // Both the null check and the destroyed check must pass; otherwise the action is silently
        // dropped.
        if (activity != null && !activity.isDestroyed()) {
            activity.runOnUiThread(action);
        }
    }

    private interface TokenCallback {
        void onTokenReceived(String strToken);

        void onTokenFailed();

    }

    /**
     * Bridges the token manager to this presenter: a token goes to the current tokenCallback, and
     * error or login-required results hide the loading view.
     */
    private AuthCallback accountCallback = new AuthCallback() {
        @Override
        public void onToken(String authToken) {
            if (tokenCallback != null) {
                tokenCallback.onTokenReceived(authToken);
            } else {
                hideLoading();
            }
        }

        @Override
        public void onError(int errorCode) {
            hideLoading();
        }

        @Override
        public void onCancel() {
        }

        @Override
        public boolean onLoginRequired(Intent intent) {
            // Returning false, after failing the pending flow, does not open the login intent from
            // here.
            hideLoading();
            if (tokenCallback != null) {
                tokenCallback.onTokenFailed();
            }
            return false;
        }
    };
}

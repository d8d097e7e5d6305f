/*
 * Runs the SMS activation step for a card that has just been applied for. It requests a one-time
 * code for the card's virtual reference, checks the code the user enters, and records the
 * activation status in local storage. attach must be called before anything else, since it creates
 * the token manager and loading dialog and at once requests the first code. Sending and checking
 * both need an account token: each action puts its own callback in a shared field and then asks
 * the token manager, whose result comes back through accountCallback. A successful activation, or
 * the already-activated error code, updates the view, stores the status, sends an activation
 * notice and may make the card the default.
 */
package com.meizu.mznfcpay.bankcard.presenter;

import android.app.Activity;
import android.content.Intent;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.account.AuthCallback;
import com.meizu.mznfcpay.account.AuthTokenManager;
import com.meizu.mznfcpay.bankcard.util.BankCardApi;
import com.meizu.mznfcpay.bankcard.model.BankCardItem;
import com.meizu.mznfcpay.bankcard.contract.ActionCallback;
import com.meizu.mznfcpay.bankcard.mvp.SmsVerificationContract.SmsVerificationPresenter;
import com.meizu.mznfcpay.bankcard.mvp.SmsVerificationContract.SmsVerificationView;
import com.meizu.mznfcpay.bankcard.mvp.data.BankCardDao;
import com.meizu.mznfcpay.bankcard.mvp.data.CardActivationNotifier;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.stats.StatsTracker;
import com.meizu.mznfcpay.util.DefaultCardUtils;
import com.meizu.mznfcpay.util.LoadingDialogHelper;
import com.meizu.mznfcpay.util.MapEncoder;
import com.meizu.mznfcpay.util.QuickPayManager;

public class BankCardSmsVerificationPresenter implements SmsVerificationPresenter {
    private Activity activity;// 上下文
    private SmsVerificationView smsView;// 界面视图
    private LoadingDialogHelper loadingDialog;
    private AuthTokenManager tokenRequester;
    /**
     * Holds the latest action's callback. Because sending and confirming share it, a token that
     * arrives after a newer request is used for that newer action.
     */
    private SmsTokenCallback tokenCallback;

    private String phone;
    private BankCardItem cardItem;

    /**
     * Built before any activity exists, so activity, view and token manager stay null until
     * attach.
     */
    public BankCardSmsVerificationPresenter(String phone, BankCardItem cardItem) {
        this.phone = phone;
        this.cardItem = cardItem;
    }

    @Override
    public void attach(Activity activity, SmsVerificationView view) {
        this.activity = activity;
        this.smsView = view;
        // The token manager and dialog must exist before requestSmsCode runs on the next line,
        // since it uses both.
        tokenRequester = new AuthTokenManager(accountCallback);
        loadingDialog = new LoadingDialogHelper(activity);
        requestSmsCode();// 发送短信验证码

        smsView.setPhoneNumber(phone, false);// 填充手机号:不能修改
    }

    @Override
    public void detach() {
        // Releases the token manager; the loading dialog is not touched here.
        if (null != tokenRequester)
            tokenRequester.destroy();
    }

    @Override
    public boolean onBackPressed() {
        // Back is always consumed; leaving happens only through the dialog's positive action.
        showQuitDialog();
        return true;
    }

    @Override
    public void requestSmsCode() {
    	// Proceeds only when MapEncoder.promptWifiSetting returns false; otherwise no loading view
    	// is shown and no code is sent.
    	if (!MapEncoder.promptWifiSetting(activity)) {
            loadingDialog.show(R.string.loading);

            tokenCallback = new SmsTokenCallback() {
                @Override
                public void onTokenReceived(String strToken) {
                    sendSmsCode(strToken);// 获取Token结果
                }

                @Override
                public void onTokenFailed() {
                    showTokenError();
                }
            };

            // The callback above is stored before this call, so accountCallback can route the
            // token to sendSmsCode.
            tokenRequester.requestToken();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (tokenRequester != null)
            tokenRequester.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPhoneChanged(String strText) {
    }

    @Override
    public void onSmsCodeChanged(String smsCode) {
        // Submit is enabled only at exactly 6 characters, so "12345" and "1234567" both leave it
        // disabled.
        smsView.setSubmitEnabled(smsCode.length() == 6);
    }

    @Override
    public void onConfirm(final String smsCode) {
    	if (!MapEncoder.promptWifiSetting(activity)) {
            tokenCallback = new SmsTokenCallback() {
                @Override
                public void onTokenReceived(String authToken) {
                    activateCard(authToken, smsCode);
                }

                @Override
                public void onTokenFailed() {
                    showTokenError();
                }
            };

            tokenRequester.requestToken();
        }
    }

    private void showQuitDialog() {
        smsView.showDialog(
                null,
                activity.getString(R.string.quit_activate_bank_card),
                activity.getString(R.string.activate_later),
                new ActionCallback() {

                    @Override
                    public void onAction() {
                        // The stored status is updated through the application context, and the
                        // card stays saved for activation later.
                        BankCardDao.updateActivateStatus(MeizuPayApp.getInstance(),
                                cardItem.getVirtualCardRefId(),
                                7);// 稍后激活
                        smsView.onVerifyCancelled();
                    }
                }, activity.getString(R.string.cancel),
                new ActionCallback() {

                    @Override
                    public void onAction() {
                    }
                });
    }

    private void sendSmsCode(String authToken) {
        BankCardApi.requestOtp(cardItem.getVirtualCardRefId(), authToken, new BankCardApi.SmsSendCallback() {

            @Override
            public void onSuccess(String expireTimeStr) {
                // The server's expiry string is turned into a duration that drives the view's
                // countdown.
                final long expireTime = MapEncoder.getExpireDuration(expireTimeStr);

                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        smsView.startCountDown(expireTime);
                    }
                });
                Logger.tag("BankCardSmsVerificationPresenter").i("send sms code : expireTime = " + expireTimeStr);
            }

            @Override
            public void onError(int rawErrorCode, String rawErrorMsg) {
                Logger.tag("BankCardSmsVerificationPresenter")
                        .e("send sms code error , errorCode : " + rawErrorCode + " , errorMsg : " + rawErrorMsg);
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                    }
                });
                // This code takes the same success path as a correct code, and the dialog is
                // dismissed first.
                if (rawErrorCode == 1613) {// 已经激活
                    onActivateSuccess();
                } else {
                    // The fallback message is used when the code has no known message.
                    BankCardApi.CardApiResult r = BankCardApi.buildResultInfo(rawErrorCode,
                            activity.getString(R.string.server_is_bussy));
                    smsView.showDialog(
                            activity.getString(R.string.send_sms_error), r.message,
                            activity.getString(R.string.yes), null, null, null);
                }
            }
        });
    }

    private void activateCard(String authToken, String smsCode) {
        // The card is marked in storage as activating before the check is sent, so a failure below
        // has to overwrite it.
        BankCardDao.updateActivateStatus(MeizuPayApp.getInstance(), cardItem.getVirtualCardRefId(),
                1);// 更新正在激活...
        BankCardApi.checkOtp(cardItem.getVirtualCardRefId(), authToken, smsCode,
                new BankCardApi.ActivateCallback() {

                    @Override
                    public void onSuccess(String activateResult) {
                        Logger.tag("BankCardSmsVerificationPresenter")
                                .i("activate result : " + activateResult);
                        onActivateSuccess();
                        StatsTracker.getInstance().trackBankActivate(true);//激活成功
                    }

                    @Override
                    public void onError(int rawErrorCode, String rawErrorDes) {
                        Logger.tag("BankCardSmsVerificationPresenter")
                                .e("error on activate card errorCode : " + rawErrorCode + " , errorDes : " + rawErrorDes);

                        if (rawErrorCode == 1613) {// 已经激活
                            onActivateSuccess();
                        } else {
                            // The failure is written both to the shared item and to storage.
                            cardItem.setActivateStatus(5);// 激活失败
                            BankCardDao.markActivateFailed(MeizuPayApp.getInstance(), cardItem.getVirtualCardRefId());// 激活失败

                            BankCardApi.CardApiResult r = BankCardApi.buildResultInfo(rawErrorCode,
                                    activity.getString(R.string.server_is_bussy));
                            // Code 0 shows the message as an inline code error so the user can
                            // retry, and anything else opens a failure dialog.
                            if (r.code == 0) {
                                smsView.showCodeError(r.message);
                            } else {
                                smsView.showDialog(activity.getString(R.string.activite_fail), r.message,
                                        activity.getString(R.string.yes), null, null,
                                        null);
                            }
                            StatsTracker.getInstance().trackBankActivate(false);
                        }
                    }
                });
    }

    /**
     * The order is: reset the view, set status 2 on the item, persist the item's status, send the
     * notice, then try to make the card the default.
     */
    private void onActivateSuccess() {
        resetSmsView();// 重置界面

        cardItem.setActivateStatus(2);// 激活成功
        BankCardDao.updateActivateStatus(MeizuPayApp.getInstance(), cardItem.getVirtualCardRefId(),
                cardItem.getActivateStatus());
        CardActivationNotifier.notifyActivated(activity, cardItem.getVirtualCardRefId());
        // 将激活成功的普通卡设为默认卡
        setAsDefaultCard();
    }

    private void showTokenError() {
        Logger.tag("BankCardSmsVerificationPresenter").e("get token cancel");
        smsView.showDialog(
                null,
                activity.getString(R.string.get_account_token_failed_message),
                activity.getString(R.string.yes), null,
                null, null);
    }

    private void setAsDefaultCard() {
        // Only a card whose status is 1 is made the default; any other status skips both calls.
        if (cardItem != null && cardItem.getCardStatus() == 1) {
            QuickPayManager.updateDefaultCard(cardItem.getCardAid());
            // The outcome is only logged, so a failure here leaves activation marked as
            // successful.
            DefaultCardUtils.setAsDefaultCardIfNeeded(cardItem.getCardAid(),
                    cardItem.getCardType(), new DefaultCardUtils.SetCardCallback() {

                        @Override
                        public void onSuccess() {
                            Logger.tag("BankCardSmsVerificationPresenter")
                                    .i("set as default card success after sms verify");
                        }

                        @Override
                        public void onFailure() {
                            Logger.tag("BankCardSmsVerificationPresenter")
                                    .i("set as default card fail after sms verify");
                        }
                    });
        }
    }

    /**
     * Routes tokens to the current tokenCallback. Errors and login-required results dismiss the
     * dialog, and only login-required also reports a token failure to the user.
     */
    private AuthCallback accountCallback = new AuthCallback() {
        @Override
        public void onToken(String authToken) {
            if (tokenCallback != null) {
                tokenCallback.onTokenReceived(authToken);
            } else {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onError(int errorCode) {
            Logger.tag("BankCardSmsVerificationPresenter")
                    .d("[onGetTokenFail], error code is: " + errorCode);
            loadingDialog.dismiss();
        }

        @Override
        public void onCancel() {
        }

        @Override
        public boolean onLoginRequired(Intent intent) {
            loadingDialog.dismiss();
            if (tokenCallback != null) {
                tokenCallback.onTokenFailed();
            }
            // Returning false, after reporting the failure, does not open the login intent from
            // here.
            return false;
        }
    };

    private void resetSmsView() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                smsView.onVerifySuccess();
            }
        });
    }

    /**
     * Unlike the card-input presenter, this checks only for null, so actions are still posted
     * after the activity is destroyed.
     */
    private void runOnUi(Runnable action) {
        if (activity != null)
            activity.runOnUiThread(action);
    }

    private interface SmsTokenCallback {
        void onTokenFailed();

        void onTokenReceived(String authToken);
    }

}

package com.meizu.mznfcpay.bankcard.mvp;

import android.app.Activity;
import android.content.Intent;

import com.meizu.mznfcpay.bankcard.contract.ActionCallback;
import com.meizu.mznfcpay.bankcard.ui.activity.SmsVerificationActivity;

/**
 * Contract of the SMS activation screen: SmsVerificationActivity is the view, a presenter such as
 * BankCardSmsVerificationPresenter drives it.
 */
public interface SmsVerificationContract {

    interface SmsVerificationView {
        void showDialog(String title, String message, String showText, ActionCallback showCallback,
                        String cancelText, ActionCallback cancelCallback);

        void setPhoneNumber(String text, boolean isEnable);

        void showCodeError(String s);

        void setSubmitEnabled(boolean enable);

        void startCountDown(long duration);

        void onVerifySuccess();

        void onVerifyCancelled();
    }

    interface SmsVerificationPresenter {
        void attach(Activity activity, SmsVerificationView view);

        void detach();

        boolean onBackPressed();

        void requestSmsCode();

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void onPhoneChanged(String strText);

        void onSmsCodeChanged(String smsCode);

        void onConfirm(String smsCode);
    }

    /**
     * Hands a presenter to the screen it opens: the presenter is kept here until the new activity
     * takes it with obtainPresenter.
     */
    final class SmsVerificationFactory {
        /**
         * There is a single static slot: opening a second screen before the first takes its
         * presenter replaces the first one's.
         */
        private static SmsVerificationPresenter pending;

        private SmsVerificationFactory() {
        }

        /**
         * The intent itself carries no presenter; the screen must call obtainPresenter.
         */
        public static Intent createIntent(Activity activity, SmsVerificationPresenter presenter) {
            setPending(presenter);
            return new Intent(activity, SmsVerificationActivity.class);
        }

        public static synchronized SmsVerificationPresenter obtainPresenter() {
            // Does not clear the slot, so the presenter stays referenced until setPending replaces
            // it.
            return pending;
        }

        public static synchronized void setPending(SmsVerificationPresenter presenter) {
            pending = presenter;
        }
    }
}

/*
 * Half-screen popup that asks for an SMS code to verify a bank card. onCreate reads the card from
 * the intent and finishes at once if it is missing. Otherwise it creates the presenter, builds the
 * views, then attaches the presenter. Code edits, resend taps and confirm taps go to the
 * presenter. The presenter drives the screen back through the view methods: enabling submit,
 * starting the countdown, showing dialogs, and finishing with RESULT_OK or RESULT_CANCELED.
 * onDestroy cancels the countdown and detaches the presenter.
 */
package com.meizu.mznfcpay.bankcard.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.bankcard.model.BankCardItem;
import com.meizu.mznfcpay.bankcard.ui.widget.CountDownText;
import com.meizu.mznfcpay.util.FastClickUtils;
import com.meizu.mznfcpay.util.ThemeUtils;
import com.meizu.mznfcpay.util.DialogUtils;

import codeinput.CodeInputCountDownBinder;

import flyme.support.v7.app.LitePopupActivity;
import flyme.support.v7.app.AlertDialog;

import bottombar.BottomBarView;

import com.meizu.mznfcpay.bankcard.contract.ActionCallback;
import com.meizu.mznfcpay.bankcard.mvp.SmsVerificationContract.SmsVerificationPresenter;
import com.meizu.mznfcpay.bankcard.mvp.SmsVerificationContract.SmsVerificationView;

import applog.AppLogger;

import com.meizu.mznfcpay.bankcard.presenter.BankCardSmsVerificationPresenter;

public class SmsVerificationHalfScreenActivity extends LitePopupActivity implements SmsVerificationView, View.OnClickListener {

    /**
     * These keys are shared by createIntent, which writes them, and loadCardItem, which reads the
     * card back.
     */
    private final static String EXTRA_PHONE_NUMBER = "extra_phone_number";
    private final static String EXTRA_CARD_ITEM = "extra_card_item";

    /**
     * The view fields are assigned in initViews and stay null if loadCardItem finishes early.
     */
    public EditText codeInput;
    // 确定按钮
    public BottomBarView submitButton;
    // 验证码倒计时
    public CountDownText countDownView;

    /**
     * Holds the one dialog currently shown so that showDialog can dismiss it before showing
     * another.
     */
    public AlertDialog dialog;

    /**
     * Stays null when no card arrives; onBackPressed and onDestroy check for that.
     */
    public SmsVerificationPresenter presenter;

    public static Intent createIntent(Context context, BankCardItem cardItem, String phoneNumber) {
        return new Intent(context, SmsVerificationHalfScreenActivity.class)
                .putExtra(EXTRA_PHONE_NUMBER, phoneNumber)
                .putExtra(EXTRA_CARD_ITEM, cardItem);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_verification_half_screen_activity);
        // All view setup happens inside loadCardItem, only when a card is present.
        loadCardItem(getIntent());
    }

    /**
     * 初始化界面。
     */
    private void initViews() {
        setupActionBar();
        codeInput = findViewById(R.id.sms_verification_code);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit forwards the full current text. The empty error passed afterwards
                // shows no dialog.
                presenter.onSmsCodeChanged(codeInput.getText().toString());
                showCodeError("");
            }
        });
        showCodeError("");

        countDownView = findViewById(R.id.sms_verification_count_down);
        countDownView.setOnClickListener(this);
        new CodeInputCountDownBinder().bind(codeInput, false).setCountDownView(countDownView);

        submitButton = new BottomBarView(findViewById(R.id.bottom_button));
        submitButton.setText(getString(R.string.action_continue));
        submitButton.getView().setOnClickListener(this);
        // Submit stays disabled until the presenter calls setSubmitEnabled(true).
        submitButton.setEnabled(false);
    }

    public final void setupActionBar() {
        setTitle(getString(R.string.card_verification));
        // O0().b(2), d/c/a(false): obfuscated calls on the maker's popup base class; the served
        // action bar shows the title with no home or up button.
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }

    @Override
    public void setSubmitEnabled(boolean enabled) {
        submitButton.setEnabled(enabled);
        // A disabled button is dimmed to a quarter of full opacity.
        submitButton.getView().setAlpha(enabled ? 1.0f : 0.25f);
    }

    @Override
    public void onVerifySuccess() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onVerifyCancelled() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void startCountDown(long millSeconds) {
        // After a countdown starts, focus moves to the code input.
        if (countDownView != null) {
            countDownView.startCountDown(millSeconds, null);
        }
        codeInput.requestFocus();
    }

    public void loadCardItem(Intent intent) {
        if (intent == null) {
            AppLogger.of("SmsVerificationHalfScreenActivity").warn("intent is null on SmsVerificationHalfScreenActivity");
            finish();
        } else {
            BankCardItem cardItem = intent.getParcelableExtra(EXTRA_CARD_ITEM);
            if (cardItem == null) {
                AppLogger.of("SmsVerificationHalfScreenActivity").warn("cardItem is null");
                finish();
            } else {
                // The presenter is built before initViews because the text watcher and click
                // handlers call it. It is attached afterwards so the views exist when it calls
                // back.
                presenter = new BankCardSmsVerificationPresenter("", cardItem);
                initViews();
                presenter.attach(this, this);
            }
        }
    }

    @Override
    public void showCodeError(String error) {
        // A null or empty error shows nothing. Otherwise a dialog with only a confirm button and
        // no action is shown.
        if (!TextUtils.isEmpty(error)) {
            showDialog("", error, getResources().getString(R.string.confirm), null, null, null);
        }
    }

    @Override
    public void showDialog(final String title, final String message, final String buttonText, final ActionCallback positiveAction, final String negativeText, final ActionCallback negativeAction) {
        // Posted to the UI thread so the presenter can call from any thread; it is skipped once
        // the activity is destroyed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed()) {
                    return;
                }

                // A showing dialog is dismissed first, so at most one stays on screen.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(SmsVerificationHalfScreenActivity.this);
                if (!TextUtils.isEmpty(title)) {
                    builder.setTitle(title);
                }
                if (!TextUtils.isEmpty(message)) {
                    builder.setMessage(message);
                }

                // The positive button and its style are added only when button text is given; a
                // null action makes the button just close the dialog.
                if (!TextUtils.isEmpty(buttonText)) {
                    DialogUtils.applyStyle(builder);
                    builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (positiveAction != null) {
                                positiveAction.onAction();
                            }
                        }
                    });
                }

                if (!TextUtils.isEmpty(negativeText)) {
                    builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (negativeAction != null) {
                                negativeAction.onAction();
                            }
                        }
                    });
                }
                dialog = builder.show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The presenter sees the result before the superclass handles it.
        presenter.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back is consumed when the presenter returns true; without a presenter the default back
        // runs.
        if (presenter == null || !presenter.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void setPhoneNumber(String text, boolean isValid) {
    }

    // T0(): the popup's obfuscated navigation hook; the served one is onSupportNavigateUp.
    @Override
    public boolean onSupportNavigateUp() {
        // The presenter is told before the superclass runs; its return value is ignored here.
        presenter.onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onClick(View v) {
        // Taps that FastClickUtils judges too fast are dropped before reaching the presenter.
        if (FastClickUtils.isFastClick()) {
            AppLogger.of("SmsVerificationHalfScreenActivity").debug("click too fast !!!");
            return;
        }
        // The tapped view's ID decides the action: the countdown view asks for a new code, and the
        // bottom button confirms the entered code.
        if (v.getId() == R.id.sms_verification_count_down) {
            presenter.requestSmsCode();
        } else if (v.getId() == R.id.bottom_button) {
            presenter.onConfirm(codeInput.getText().toString());
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling the countdown here keeps it from running after the screen is gone.
        super.onDestroy();
        if (countDownView != null) {
            countDownView.cancelCountDown();
        }
        if (presenter != null) {
            presenter.detach();
        }
    }

    @Override
    public void setTheme(int theme) {
        super.setTheme(ThemeUtils.resolveTheme(theme, 4));
    }
}

/*
 * Screen for confirming a phone number and entering an SMS code, acting as a passive view for a
 * presenter taken from SmsVerificationFactory. onCreate takes the pending presenter, clears the
 * factory's pending slot, builds the views and only then attaches, so presenter callbacks find the
 * fields set. Text edits, the count-down button and the submit button are forwarded to the
 * presenter. The presenter answers through the view methods: filling the phone, enabling submit,
 * starting the count-down, showing errors or dialogs, and closing with RESULT_OK or
 * RESULT_CANCELED. Back presses and activity results go to the presenter first.
 */
package com.meizu.mznfcpay.bankcard.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.bankcard.contract.ActionCallback;
import com.meizu.mznfcpay.bankcard.mvp.SmsVerificationContract;
import com.meizu.mznfcpay.bankcard.ui.widget.CountDownText;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;
import com.meizu.mznfcpay.util.FastClickUtils;
import com.meizu.textinputlayout.TextInputLayout;

public class SmsVerificationActivity extends AbsMeizuPayActivity implements View.OnClickListener, SmsVerificationContract.SmsVerificationView{

    /**
     * Lives from onCreate until it is detached in onDestroy.
     */
    private SmsVerificationContract.SmsVerificationPresenter presenter;

    private TextInputLayout phoneLayout;
    private EditText phoneInput;
    private TextInputLayout codeLayout;
    private EditText codeInput;
    private CountDownText countDownButton;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_verification);
        if (getIntent() == null) {
            Logger.forTag("SmsVerificationActivity").error("intent is null on SmsVerificationActivity");
            finish();
            return;
        }

        presenter = SmsVerificationContract.SmsVerificationFactory.obtainPresenter();
        SmsVerificationContract.SmsVerificationFactory.setPending(null);
        setupActionBar();

        initViews();

        presenter.attach(this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownButton != null) {
            // Stops any running count-down before the presenter is detached.
            countDownButton.cancelCountDown();
        }
        presenter.detach();
    }

    @Override
    public void onBackPressed() {
        // The presenter returns true when it handled back itself. Otherwise the normal back
        // handling closes the page.
        if (!presenter.onBackPressed()) {
            super.onBackPressed();
        }
    }

    private void setupActionBar() {
        flyme.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.identify_bank_card_label);
        }
    }

    private void initViews() {
        phoneLayout = (TextInputLayout) findViewById(R.id.til_phone_number);
        //将TextInputLayout上浮的label禁用
        phoneLayout.setLabelEnable(false);
        phoneInput = (EditText) findViewById(R.id.et_phone_number);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reports the full current text on every edit.
                presenter.onPhoneChanged(phoneInput.getText().toString());
            }
        });

        codeLayout = (TextInputLayout) findViewById(R.id.text_input_layout_sms_code);
        codeLayout.setLabelEnable(false);
        codeInput = (EditText) findViewById(R.id.identify_code_et);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                presenter.onSmsCodeChanged(codeInput.getText().toString());
                // Any edit clears a shown code error.
                showCodeError("");
            }
        });
        // Starts with the error area hidden.
        showCodeError("");


        countDownButton = (CountDownText) findViewById(R.id.count_down_btn);
        countDownButton.setOnClickListener(this);

        submitButton = (Button) findViewById(R.id.main_button);
        submitButton.setText(R.string.sms_code_input_submit_button_text);
        submitButton.setOnClickListener(this);
        // Stays off until the presenter calls setSubmitEnabled.
        submitButton.setEnabled(false);
    }

    @Override
    public void showDialog(final String title, final String message, final String showText,
                           final ActionCallback showCallback, final String cancelText,
                           final ActionCallback cancelCallback) {
        // Posted to the UI thread so the presenter may call it from any thread. A destroyed
        // activity shows nothing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isDestroyed()){
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(SmsVerificationActivity.this);
                // The title, the message and each button are optional, and empty text leaves that
                // part out. A button with a null callback only dismisses the dialog.
                if(!TextUtils.isEmpty(title)){
                    builder.setTitle(title);
                }
                if(!TextUtils.isEmpty(message)) {
                    builder.setMessage(message);
                }
                if(!TextUtils.isEmpty(showText)){
                    builder.setPositiveButton(showText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (showCallback != null) {
                                showCallback.onAction();
                            }
                        }
                    });
                }
                if (!TextUtils.isEmpty(cancelText)) {
                    builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (cancelCallback != null) {
                                cancelCallback.onAction();
                            }
                        }
                    });
                }
                builder.show();
            }
        });
    }

    @Override
    public void setPhoneNumber(String text, boolean isEnable) {
        //设置是否可用
        phoneInput.setText(text);
        phoneInput.setEnabled(isEnable);
        // Also made non-focusable, so a disabled field cannot take focus.
        phoneInput.setFocusable(isEnable);
    }

    @Override
    public void showCodeError(final String s) {
        // Posted like showDialog. An empty string also turns the error area off.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                codeLayout.setError(s);
                codeLayout.setErrorEnabled(!TextUtils.isEmpty(s));
            }
        });
    }

    @Override
    public void setSubmitEnabled(boolean enable) {
        // Unlike showCodeError, this is not posted, so callers must be on the UI thread.
        submitButton.setEnabled(enable);
    }

    @Override
    public void startCountDown(long duration) {
        if (countDownButton != null) {
            // Starts the count-down with no finish listener.
            countDownButton.startCountDown(duration, null);
        }
    }

    @Override
    public void onVerifySuccess() {
        // RESULT_OK lets the caller tell a verified return from the RESULT_CANCELED set in
        // onVerifyCancelled.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onVerifyCancelled() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Taps that follow too quickly after the last one are logged and dropped.
        if(FastClickUtils.isFastClick()){
            Logger.forTag("SmsVerificationActivity").error("click too fast !!!");
            return;
        }
        if(v.getId() == R.id.count_down_btn){
            // The latest phone text is sent before the code request, so the presenter uses the
            // number as shown.
            presenter.onPhoneChanged(phoneInput.getText().toString());
            presenter.requestSmsCode();
        }else if(v.getId() == R.id.main_button){
            presenter.onConfirm(codeInput.getText().toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The presenter sees the result before the superclass.
        presenter.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getPageName() {
        return "page_bank_sms_verify";
    }
}

/*
 * Collects the password, phone number and agreement consent for a debit card whose number the
 * presenter already holds. The presenter must be set through newInstance or setPresenter before
 * the view is created, since onCreateView reads the card number from it. Password length changes
 * from the secure keyboard helper, phone edits and checkbox changes all recompute the next button.
 * When the secure keyboard hides, focus moves to the phone field and the system keyboard opens 500
 * ms later through a handler task that onDestroy cancels. The next and agreement taps first check
 * for the wifi prompt.
 */
package com.meizu.mznfcpay.bankcard.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.bankcard.contract.BankCardInfoInputContract;
import com.meizu.mznfcpay.bankcard.ui.SafeKeyboardHelper;
import com.meizu.mznfcpay.bankcard.util.CardNumberFormatter;
import com.meizu.mznfcpay.ui.base.BaseFragment;
import com.meizu.mznfcpay.util.MapEncoder;

/**
 * Input page of a debit card: the card password and the phone number, plus the user
 * agreement which must be accepted before the next step is enabled.
 */

public class DebitCardInfoInputFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Not restored from saved state; only newInstance or setPresenter sets it.
     */
    private BankCardInfoInputContract.CardInputPresenter presenter;

    private TextView cardNumberView;
    private EditText phoneInput;
    private CheckBox agreementCheckBox;
    private Button submitButton;
    private EditText passwordInput;

    /**
     * Main-looper handler that runs the delayed keyboard task.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private SafeKeyboardHelper passwordHelper;
    /**
     * Holds only the most recent task, since each keyboard hide replaces it. onDestroy can cancel
     * just that one, so older tasks rely on their own checks.
     */
    private Runnable hideKeyboardTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_debit_card_info_input, container, false);

        initCardNumberView(view);
        initPasswordInput(view);
        initPhoneInput(view);
        initAgreementCheck(view);
        initSubmitButton(view);
        return view;
    }

    @Override
    public void onDestroy() {
        if(hideKeyboardTask != null){
            handler.removeCallbacks(hideKeyboardTask);
        }
        super.onDestroy();
    }

    private void initCardNumberView(View root) {
        cardNumberView = (TextView) root.findViewById(R.id.card_number_tv);
        cardNumberView.setText(CardNumberFormatter.format(presenter.getCardNumber()));
        // Display only; the number cannot be edited here.
        cardNumberView.setEnabled(false);
    }

    private void initPasswordInput(View root) {
        this.passwordInput = (EditText) root.findViewById(R.id.card_password_et);

        // 2000 is the id this helper passes to the LengthListener, which createPasswordCallback
        // compares against.
        passwordHelper = new SafeKeyboardHelper(passwordInput, getActivity(), 2000);
        passwordHelper.setLengthListener(createPasswordCallback());
        passwordHelper.setVisibilityListener(new SafeKeyboardHelper.VisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                if (!visible) {
                    phoneInput.requestFocus();
                    hideKeyboardTask = new Runnable() {
                        @Override
                        public void run() {
                            Activity activity = getActivity();
                            // The task may run after the page is gone. It stops when the activity
                            // is missing or destroyed, or when the fragment is detached.
                            if (activity == null || activity.isDestroyed() || isDetached()) {
                                return;
                            }

                            if (phoneInput != null) {
                                MapEncoder.focusAndShowKeyboard(getContext(), phoneInput);
                            }
                        }
                    };
                    postDelayed(hideKeyboardTask, 500);
                }
            }
        });

        // The password field takes focus first.
        passwordInput.requestFocus();
    }

    private void initPhoneInput(View root) {
        phoneInput = (EditText) root.findViewById(R.id.phone_number_input);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A null Editable is passed on as null.
                if(s != null) {
                    presenter.setPhone(s.toString());
                }else{
                    presenter.setPhone(null);
                }
                updateSubmitState();
            }
        });
    }

    private void initAgreementCheck(View root) {
        agreementCheckBox = (CheckBox) root.findViewById(R.id.check_box);
        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateSubmitState();
            }
        });

        // setting agreement link
        root.findViewById(R.id.user_agreement_tv).setOnClickListener(this);
    }

    private void initSubmitButton(View root) {
        submitButton = (Button) root.findViewById(R.id.main_button);
        submitButton.setText(R.string.next_step);
        submitButton.setOnClickListener(this);
        submitButton.setEnabled(false);
    }

    private void updateSubmitState() {
        // Both conditions must hold: complete debit info with the box unchecked keeps the button
        // disabled.
        submitButton.setEnabled(presenter.isDebitInfoComplete() && agreementCheckBox.isChecked());
    }

    @Override
    public String getPageName() {
        // No page name for this fragment.
        return null;
    }

    public int getPasswordLength() {
        // The helper's last editor index is used as the password length.
        return passwordHelper.getLastEditorIndex();
    }

    public String maskPassword(String text) {
        return passwordHelper.readSecureInput(text);
    }

    /**
     * Hands the password of input 2000 to the presenter and refreshes the submit button.
     */
    private SafeKeyboardHelper.LengthListener createPasswordCallback() {
        return new SafeKeyboardHelper.LengthListener() {
            @Override
            public void onLengthCheck(boolean invokeFromUser, int inputId) {
                if (inputId == 2000) {
                    // Passes the presenter's card number through readSecureInput, together with
                    // the current length. Inputs with other ids skip this step.
                    presenter.setCardBin(maskPassword(presenter.getCardNumber()), getPasswordLength());
                }
                // Runs for every input id, not only 2000.
                updateSubmitState();
            }
        };
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.main_button) {
            // promptWifiSetting returns true when it showed the wifi prompt, and the action is
            // then skipped.
            if(!MapEncoder.promptWifiSetting(getContext())) {
                presenter.createCard();
            }
        } else if (v.getId() == R.id.user_agreement_tv) {
            if(!MapEncoder.promptWifiSetting(getContext())) {
                presenter.openUserAgreement();
            }
        }
    }

    private void postDelayed(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }

    public void setPresenter(BankCardInfoInputContract.CardInputPresenter presenter) {
        this.presenter = presenter;
    }

    public static DebitCardInfoInputFragment newInstance(BankCardInfoInputContract.CardInputPresenter presenter) {
        DebitCardInfoInputFragment ui = new DebitCardInfoInputFragment();
        // The presenter is set before the fragment is added, so onCreateView can use it.
        ui.setPresenter(presenter);
        return ui;
    }

}

/*
 * Collects a bank card number typed by the user and passes each change to a presenter, which
 * decides whether the submit button is enabled and runs the card check. The number can arrive as
 * the "number" argument before the view exists, or later through setCardNumber. In both cases it
 * is written into the edit text, so the format watcher forwards it to the presenter. The soft
 * keyboard is shown 150 ms after resume and hidden on stop, and softInputShown keeps show and hide
 * requests from repeating. The presenter must be set, normally through newInstance, before
 * onCreateView, because the watcher and the button state both call it.
 */
package com.meizu.mznfcpay.bankcard.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.bankcard.contract.BankCardInfoInputContract;
import com.meizu.mznfcpay.bankcard.contract.BankCardInfoInputContract.CardCheckCallback;
import com.meizu.mznfcpay.bankcard.ui.CardNumberFormatWatcher;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.ui.base.BaseFragment;
import com.meizu.mznfcpay.util.FastClickUtils;
import com.meizu.mznfcpay.util.MapEncoder;
import com.meizu.mznfcpay.util.SoftKeyboardUtil;
import com.mzpay.log.MzPayLog;
import com.meizu.textinputlayout.TextInputLayout;

public class BankCardNumberInputFragment extends BaseFragment implements View.OnClickListener, CardCheckCallback {

    private EditText cardNumberEdit;
    private BankCardInfoInputContract.CardInputPresenter presenter;
    private Button submitButton;
    private TextInputLayout cardNumberLayout;
    private String cardNumber;
    /**
     * Created without a looper, so it runs on the thread that builds the fragment; its only
     * message, what 1, shows the keyboard.
     */
    private ShowKeyboardHandler showKeyboardHandler = new ShowKeyboardHandler();
    /**
     * Last visibility requested from the input method; a request for the same state is ignored.
     */
    private boolean softInputShown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            cardNumber = bundle.getString("number");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bank_card_number_input, container, false);

        submitButton = view.findViewById(R.id.main_button);
        submitButton.setText(R.string.check_bank_card);
        submitButton.setOnClickListener(this);
        view.findViewById(R.id.supported_bank_card_tv).setOnClickListener(this);
        cardNumberLayout = view.findViewById(R.id.text_input_layout_card_number);
        cardNumberLayout.setLabelEnable(false);
        cardNumberEdit = view.findViewById(R.id.card_number_et);
        // Every digit change clears any shown error and re-evaluates the button, so an error from
        // a failed check disappears as soon as the user edits.
        cardNumberEdit.addTextChangedListener(new CardNumberFormatWatcher(new CardNumberFormatWatcher.DigitListener() {
            @Override
            public void onDigitsChanged(int digits, String inputString) {
                presenter.setCardNumber(inputString);
                showError("");
                updateButtonState();
            }
        }));
        cardNumberEdit.setFocusable(true);
        cardNumberEdit.setFocusableInTouchMode(true);
        cardNumberEdit.requestFocus();
        // Setting the text fires the watcher, so an argument number reaches the presenter and the
        // button state with no extra calls; the cursor then goes to the end.
        if (!TextUtils.isEmpty(cardNumber)) {
            cardNumberEdit.setText(cardNumber);
            cardNumberEdit.setSelection(cardNumber.length());
        }
        // Runs even without a number, leaving the error area hidden and the button enabled only if
        // the presenter already accepts its number.
        showError("");
        updateButtonState();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The hint is set only while the field is empty.
        if (cardNumberEdit != null && cardNumberEdit.length() == 0) {
            cardNumberEdit.setHint(getString(R.string.card_number_label));
        }
        showKeyboardHandler.scheduleShowKeyboard();
    }

    @Override
    public void onStop() {
        showKeyboardHandler.hideKeyboard();
        super.onStop();
    }

    private class ShowKeyboardHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            setSoftInputVisible(true);
        }

        void scheduleShowKeyboard() {
            // Dropping a pending message first means several resumes in a row show the keyboard
            // once, 150 ms after the last call.
            if (hasMessages(1)) {
                removeMessages(1);
            }
            sendEmptyMessageDelayed(1, 150);
        }

        void hideKeyboard() {
            // Removing the pending message stops a scheduled show from firing after the fragment
            // has stopped.
            removeMessages(1);
            setSoftInputVisible(false);
        }

    }

    private void setSoftInputVisible(boolean visible) {
        if (softInputShown != visible) {
            softInputShown = visible;
            if (cardNumberEdit != null) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (visible) {
                    imm.showSoftInput(cardNumberEdit, InputMethodManager.SHOW_IMPLICIT);
                } else {
                    imm.hideSoftInputFromWindow(cardNumberEdit.getWindowToken(), 0);
                }
                MzPayLog.log("BankCardNumberInputFragment", new String[]{"showSoftInput() " + visible});
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that FastClickUtils reports as too quick are logged and ignored, so a double tap
        // cannot start two checks.
        if (FastClickUtils.isFastClick()) {
            Logger.log("invoke too fast");
            return;
        }

        if (v.getId() == R.id.main_button) {
            // When promptWifiSetting returns true the click stops there; otherwise the keyboard is
            // hidden and the presenter checks the card, with this fragment passed as the callback.
            if (!MapEncoder.promptWifiSetting(getActivity())) {
                SoftKeyboardUtil.hideSoftInput(cardNumberEdit);
                presenter.checkCard(this);
            }
        } else if (v.getId() == R.id.supported_bank_card_tv) {
            presenter.showSupportBanks();
        }
    }

    final private void updateButtonState() {
        // Enabled exactly when the presenter judges its current number valid.
        submitButton.setEnabled(presenter.isCardNumberValid());
    }

    /** Puts a number (read from the card, or "" to clear) into the field; the watcher hands it on. */
    public void setCardNumber(String number) {
        cardNumber = number;
        // Before the view exists the number is only stored, and onCreateView applies it.
        if (cardNumberEdit != null) {
            cardNumberEdit.setText(number);
            cardNumberEdit.setSelection(cardNumberEdit.length());
        }
    }

    public void setPresenter(BankCardInfoInputContract.CardInputPresenter presenter) {
        this.presenter = presenter;
    }

    public static BankCardNumberInputFragment newInstance(BankCardInfoInputContract.CardInputPresenter presenter) {
        BankCardNumberInputFragment fragment = new BankCardNumberInputFragment();
        fragment.setPresenter(presenter);
        return fragment;
    }

    @Override
    public void showError(String error) {
        // An empty string both clears the message and turns the error area off, which is how every
        // edit resets it.
        cardNumberLayout.setError(error);
        cardNumberLayout.setErrorEnabled(!TextUtils.isEmpty(error));
    }

    @Override
    public String getPageName() {
        return null;
    }
}

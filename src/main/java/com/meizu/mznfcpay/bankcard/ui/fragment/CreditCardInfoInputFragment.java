/*
 * Collects the extra details a credit card needs (expiry month and year, security code, phone and
 * agreement consent) below the card number that the presenter already holds. Every field pushes
 * its value into the presenter on each change. The next button is enabled only when the presenter
 * reports the credit info complete and the agreement box is checked. Focus moves along the form:
 * two month characters jump to the year, and delete at the start of the year goes back to the
 * month. Hiding the security code's secure keyboard moves focus to the phone field and shows its
 * keyboard 500 ms later. The presenter must be set before onCreateView.
 */
package com.meizu.mznfcpay.bankcard.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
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
import com.meizu.mznfcpay.bankcard.util.CardNumberFormatter;
import com.meizu.mznfcpay.bankcard.ui.SafeKeyboardHelper;
import com.meizu.mznfcpay.ui.base.BaseFragment;
import com.meizu.mznfcpay.util.MapEncoder;

public class CreditCardInfoInputFragment extends BaseFragment implements View.OnClickListener {

    private TextView cardNumberView;
    EditText expiryYearEdit;
    private EditText expiryMonthEdit;
    private EditText safeCodeEdit;
    private EditText phoneEdit;
    private CheckBox agreementCheckBox;
    private Button nextButton;

    /**
     * Main-looper handler for the delayed phone focus; onDestroy removes the pending task from it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private SafeKeyboardHelper safeCodeHelper;
    BankCardInfoInputContract.CardInputPresenter presenter;
    private Runnable pendingFocusTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_credit_card_info_input, container, false);
        // The text and checkbox listeners call updateNextButton, which needs nextButton and
        // agreementCheckBox; initAgreement and initNextButton assign both before the user can
        // type.
        initCardNumber(view);
        initExpiryAndSafeCode(view);
        initPhone(view);
        initAgreement(view);
        initNextButton(view);
        return view;
    }

    @Override
    public void onDestroy() {
        if (pendingFocusTask != null) {
            handler.removeCallbacks(pendingFocusTask);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // When promptWifiSetting returns true, neither card creation nor the agreement page goes
        // ahead.
        if (v.getId() == R.id.main_button) {
            if (MapEncoder.promptWifiSetting(getContext())) {
                return;
            }
            presenter.createCard();
        } else {
            if (v.getId() == R.id.user_agreement_tv) {
                if (MapEncoder.promptWifiSetting(getContext())) {
                    return;
                }
                presenter.openUserAgreement();
            }
        }
    }

    private void initCardNumber(View view) {
        cardNumberView = view.findViewById(R.id.card_number_tv);
        // The number is shown formatted and disabled, so it cannot be changed on this page.
        cardNumberView.setText(CardNumberFormatter.format(presenter.getCardNumber()));
        cardNumberView.setEnabled(false);
    }

    private void initExpiryAndSafeCode(View view) {
        expiryMonthEdit = view.findViewById(R.id.expiry_date_month_et);
        expiryMonthEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                String month = "";
                if (editable != null) {
                    month = editable.toString();
                }
                // The month is pushed on every change, even when empty.
                presenter.setExpiryMonth(month);
                // Exactly two characters move focus to the year: "1" stays in the month, while
                // "12" jumps.
                if (month.length() == 2) {
                    expiryYearEdit.requestFocus();
                }
                updateNextButton();
            }
        });
        expiryMonthEdit.requestFocus();
        MapEncoder.focusAndShowKeyboard(getContext(), expiryMonthEdit);
        expiryYearEdit = view.findViewById(R.id.expiry_date_year_et);
        expiryYearEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String year = "";
                if (s != null) {
                    year = s.toString();
                }
                presenter.setExpiryYear(year);
                updateNextButton();
            }
        });
        expiryYearEdit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean shouldFocusMonth = false;
                // Delete on an empty year, or with the cursor at position 0, moves focus to the
                // month and consumes the key. For example, year "2" with the cursor at 1 deletes
                // normally, while the cursor at 0 goes back to the month.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL
                    && v != null && v == expiryYearEdit
                    && (expiryYearEdit.length() == 0
                    || (expiryYearEdit.getSelectionStart() == 0
                    && expiryYearEdit.getSelectionEnd() == 0))) {
                    expiryMonthEdit.requestFocus();
                    shouldFocusMonth = true;
                }
                return shouldFocusMonth;
            }
        });
        safeCodeEdit = view.findViewById(R.id.safe_code_et);
        // 2001 is the editor id the helper reports back, and onLengthCheck filters on that same
        // value.
        safeCodeHelper = new SafeKeyboardHelper(safeCodeEdit, getActivity(),
            2001);
        safeCodeHelper.setLengthListener(createSafeCodeListener());
        safeCodeHelper.setVisibilityListener(new SafeKeyboardHelper.VisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean shown) {
                // Only hiding triggers the move: focus goes to the phone field at once, and the
                // keyboard follows after 500 ms.
                if (!shown) {
                    phoneEdit.requestFocus();
                    pendingFocusTask = new Runnable() {
                        @Override
                        public void run() {
                            // The task runs half a second later, so it shows the keyboard only if
                            // the activity is still alive, the fragment is attached and the field
                            // exists.
                            Activity activity = getActivity();
                            if (activity != null && !activity.isDestroyed()
                                && !isDetached()
                                && phoneEdit != null) {
                                MapEncoder.focusAndShowKeyboard(getContext(), phoneEdit);
                            }
                        }
                    };
                    postDelayed(pendingFocusTask, 500);
                }
            }
        });
    }

    private void initPhone(View view) {
        phoneEdit = (EditText) view.findViewById(R.id.phone_number_input);
        phoneEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Unlike month and year, which fall back to "", a null editable passes null to
                // setPhone.
                if (editable != null) {
                    presenter.setPhone(editable.toString());
                } else {
                    presenter.setPhone(null);
                }
                updateNextButton();
            }
        });
    }

    private void initAgreement(View view) {
        agreementCheckBox = (CheckBox) view.findViewById(R.id.check_box);
        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateNextButton();
            }
        });
        view.findViewById(R.id.user_agreement_tv).setOnClickListener(this);
    }

    private void initNextButton(View view) {
        nextButton = view.findViewById(R.id.main_button);
        nextButton.setText(R.string.next_step);
        nextButton.setOnClickListener(this);
        nextButton.setEnabled(false);
    }

    final void updateNextButton() {
        nextButton.setEnabled(presenter.isCreditInfoComplete() && agreementCheckBox.isChecked());
    }

    public String getSafeCode() {
        // Read from the secure keyboard helper, not from the EditText's text.
        return safeCodeHelper.readSecureInput();
    }

    public int getSafeCodeLength() {
        // The length given to the presenter is the helper's getLastEditorIndex value.
        return safeCodeHelper.getLastEditorIndex();
    }

    private SafeKeyboardHelper.LengthListener createSafeCodeListener() {
        return new SafeKeyboardHelper.LengthListener() {

            @Override
            public void onLengthCheck(boolean completed, int editor) {
                // Only events from editor 2001 update the presenter's code, but the button check
                // runs for every event.
                if (editor == 2001) {
                    presenter.setCvv(getSafeCode(), getSafeCodeLength());
                }
                updateNextButton();
            }
        };
    }

    private void postDelayed(Runnable task, long delay) {
        handler.postDelayed(task, delay);
    }

    public void setPresenter(BankCardInfoInputContract.CardInputPresenter presenter) {
        this.presenter = presenter;
    }

    public static CreditCardInfoInputFragment newInstance(
            BankCardInfoInputContract.CardInputPresenter presenter) {
        CreditCardInfoInputFragment cardInfoInputFragment = new CreditCardInfoInputFragment();
        cardInfoInputFragment.setPresenter(presenter);
        return cardInfoInputFragment;
    }

    /**
     * No-op TextWatcher, so each field overrides only afterTextChanged.
     */
    class SimpleTextWatcher implements TextWatcher {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
        }
    }

    @Override
    public String getPageName() {
        return null;
    }
}

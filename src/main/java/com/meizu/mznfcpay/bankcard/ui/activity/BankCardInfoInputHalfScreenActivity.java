/*
 * Collects the remaining details for one bank card in a half-screen popup and passes them to an
 * issuer-list presenter for submission. onCreate inflates the layout, then readIntentExtras reads
 * the title, card type, card number, reference id and card item, builds the presenter and the
 * loading helper, and wires the views. Card type 2 gets month and year expiry fields plus a secure
 * CVV field; every other type gets a secure PIN field. Each secure field reports length changes to
 * the presenter, which decides whether next is enabled. Tapping next calls
 * presenter.submitCardInfo, and the presenter answers through the IssuerListView callbacks.
 */
package com.meizu.mznfcpay.bankcard.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.meizu.common.widget.MzEditInputView;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.smartcard.SmartCardCallback;
import com.meizu.mznfcpay.bankcard.model.BankCardItem;
import com.meizu.mznfcpay.common.util.DebugFlags;
import com.meizu.mznfcpay.util.DeviceUtils;
import com.meizu.mznfcpay.common.util.PreferenceUtils;
import com.meizu.mznfcpay.common.util.ActivityUtil;
import com.meizu.mznfcpay.util.FastClickUtils;
import com.meizu.mznfcpay.util.DialogUtils;
import com.meizu.mznfcpay.util.LoadingDialogHelper;
import com.meizu.mznfcpay.util.ThemeUtils;
import com.meizu.mznfcpay.common.util.DensityUtils2;
import com.meizu.mznfcpay.bankcard.ui.SafeKeyboardHelper;

import flyme.support.v7.app.AlertDialog;
import flyme.support.v7.app.LitePopupActivity;

import bottombar.BottomBarView;
import task.DelayedTaskHelper;
import com.meizu.mznfcpay.bankcard.contract.ActionCallback;
import issuerlist.IssuerListPresenter;
import issuerlist.IssuerListView;
import issuerpresenter.IssuerListPresenterImpl;

public class BankCardInfoInputHalfScreenActivity extends LitePopupActivity implements IssuerListView,
        View.OnClickListener {

    /**
     * Read once, when the activity object is built. For credit cards, false hides the expiry row
     * and focuses the CVV field at once.
     */
    public boolean supportsCvv = DeviceUtils.isCvvSupported(MeizuPayApp.getInstance());
    public BankCardItem cardItem = new BankCardItem();
    public String title;
    /**
     * Runs the delayed UI work: the 500 ms loading show and the 150 ms keyboard task.
     */
    public DelayedTaskHelper uiHandler = new DelayedTaskHelper();

    public SafeKeyboardHelper pinInputHelper;
    public EditText cardNoEdit;
    public EditText pinEdit;
    public BottomBarView nextButtonHelper;
    /**
     * 2 selects the credit layout. Any other value selects PIN entry, including the default 0 used
     * when the extra is absent.
     */
    public int cardType;
    public String cardNo;
    public EditText expiryMonthEdit;
    public EditText expiryYearEdit;
    public View expiryGroup;
    public EditText cvvEdit;
    public SafeKeyboardHelper cvvInputHelper;

    public LoadingDialogHelper taskHelper;

    /**
     * Static, so every instance shares it. Each readIntentExtras replaces it with a presenter
     * bound to the newest activity, and the static getter hands out whichever one was built last.
     */
    public static IssuerListPresenter presenter;

    public String virtualCardRefId;
    public AlertDialog dialog;
    /**
     * Guards the delayed loading task. showLoading sets it and hideLoading clears it, so a hide
     * that arrives within the 500 ms delay stops the dialog from appearing.
     */
    public boolean active;

    @Override
    public void onIntentReceived(Intent intent) {

    }

    @Override
    public void onDestroy() {
        // A loading runnable that is still pending checks taskHelper for null, so it skips showing
        // once this runs.
        this.taskHelper = null;
        super.onDestroy();
    }

    @Override
    public void setTheme(int theme) {
        super.setTheme(ThemeUtils.resolveTheme(theme, 4));
    }

    /**
     * Despite the name, this passes the given string to the PIN field's secure helper and returns
     * its readSecureInput result. It needs pinInputHelper, which only the non-credit path creates.
     */
    public String encryptCardNo(String cardNo) {
        return pinInputHelper.readSecureInput(cardNo);
    }

    @Override
    public void onEmpty() {

    }

    @Override
    public void onSelectionChanged(boolean autoSelected) {

    }

    @Override
    public void onCardsEmpty() {

    }

    @Override
    public void onError(String paramString) {

    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onCardLoaded(BankCardItem cardItem) {

    }

    @Override
    public void onSmartCardCallback(SmartCardCallback callback) {

    }

    @Override
    public void showDialog(String title, String message,
                           String positiveButtonString, final ActionCallback positiveCallback,
                           String negativeButtonString, final ActionCallback negativeCallback) {
        // Empty title, message or button strings are skipped, so if both button labels are empty
        // the dialog has no buttons. Null callbacks are ignored on click.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        if (!TextUtils.isEmpty(positiveButtonString)) {
            // The shared dialog style is applied only when a positive button exists.
            DialogUtils.applyStyle(builder);
            builder.setPositiveButton(positiveButtonString, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (positiveCallback != null) {
                        positiveCallback.onAction();
                    }
                }
            });
        }
        if (!TextUtils.isEmpty(negativeButtonString)) {
            builder.setNegativeButton(negativeButtonString, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (negativeCallback != null) {
                        negativeCallback.onAction();
                    }
                }
            });
        }

        // A dialog from an earlier call that is still showing is dismissed first, so at most one
        // dialog from this method is on screen.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }

        this.dialog = builder.show();
    }

    @Override
    public void showLoading(String message) {
        // Does nothing once the activity is finishing or destroyed.
        if (!this.isFinishing() && !this.isDestroyed()) {
            active = true;
            if (taskHelper != null) {
                // Because of the 500 ms delay, work that calls hideLoading within half a second
                // never flashes the dialog.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (active && taskHelper != null) {
                            taskHelper.show(message);
                        }
                    }
                }, 500);
            }
        }
    }

    @Override
    public void hideLoading() {
        // Clearing active before dismissing also cancels a show that is still pending.
        active = false;
        if (taskHelper != null) {
            taskHelper.dismiss();
        }
    }

    /**
     * The length comes from the helper's getLastEditorIndex, not from the EditText text.
     */
    public int getPinLength() {
        return this.pinInputHelper.getLastEditorIndex();
    }

    /**
     * Despite the name, this reads the CVV field's secure input; onClick sends it as the cvv
     * value.
     */
    public String getExpiryText() {
        return this.cvvInputHelper.readSecureInput();
    }

    public int getExpiryLength() {
        return this.cvvInputHelper.getLastEditorIndex();
    }

    /**
     * One listener serves both secure fields. viewId is the id each SafeKeyboardHelper was built
     * with: 2000 routes to onPinChanged, and 2001 routes to onCvvChanged. The PIN branch passes
     * the card number through the PIN helper together with the PIN length.
     */
    private SafeKeyboardHelper.LengthListener createInputListener() {
        return new SafeKeyboardHelper.LengthListener() {
            @Override
            public void onLengthCheck(boolean isOverLimit, int viewId) {
                if (viewId == 2000) {
                    // pin
                    presenter.onPinChanged(encryptCardNo(cardNo), getPinLength());
                } else if (viewId == 2001) {
                    // cvv
                    presenter.onCvvChanged(getExpiryText(),
                            getExpiryLength());
                }
                // Runs for every viewId and whatever isOverLimit is, so the button state follows
                // each length report.
                refreshNextButton();
            }
        };
    }

    /**
     * The card number and the next button are always set up first, and the button starts disabled.
     */
    private void initViews() {
        initCardNoInput();
        initNextButton();
        initTitleBar();

        if (cardType == 2) {
            // init expiry and cvv inputs
            initExpiryInputs();

            // Without CVV support the expiry row is hidden and the CVV field is focused at once.
            // Otherwise ShowKeyboardTask is posted 150 ms later.
            if (!supportsCvv) {
                // hide expiry inputs and focus the cvv input
                expiryGroup.setVisibility(View.GONE);
                cvvEdit.requestFocus();
            } else {
                uiHandler.postDelayed(new ShowKeyboardTask(this), 150);
            }
        } else {
            initPinInput();
            // pinEdit is only assigned inside initPinInput, so this focus call must come after it.
            pinEdit.requestFocus();
        }
    }

    private void initTitleBar() {

        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }

        // O0().b(2): an obfuscated call on the maker's popup base class; the served action bar
        // shows the title with no up button.
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    /**
     * Shows the card number from the intent read-only. A missing extra leaves the field empty.
     */
    public final void initCardNoInput() {
        // 卡号
        MzEditInputView cardNoInputView = findViewById(R.id.edit_card_no);
        cardNoEdit = cardNoInputView.getEditText();
        cardNoEdit.setText(cardNo);
        cardNoEdit.setEnabled(false);
    }

    public final void initExpiryInputs() {

        // The static accessors further down expose these two fields and refreshNextButton to code
        // that holds only the activity reference.
        expiryGroup = findViewById(R.id.ll_expiry);
        expiryMonthEdit = findViewById(R.id.et_expiry_month);

        expiryGroup.setVisibility(View.VISIBLE);

        expiryMonthEdit.addTextChangedListener(new MonthTextWatcher(this));

        expiryYearEdit = findViewById(R.id.et_expiry_year);
        expiryYearEdit.addTextChangedListener(new YearTextWatcher(this));

        // handle pressBackspace after empty on yearEdittext
        expiryYearEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Backspace in an empty year field, or with the cursor at position 0, moves focus
                // back to the month field and consumes the key. For example, an empty year plus
                // DEL focuses the month field. Checking ACTION_DOWN only keeps the matching key-up
                // from triggering it a second time.
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_DEL
                        && v != null && v == expiryYearEdit
                        && (expiryYearEdit.length() == 0 ||
                        (expiryYearEdit.getSelectionStart() == 0
                                && expiryYearEdit.getSelectionEnd() == 0))) {
                    expiryMonthEdit.requestFocus();
                    return true;
                }
                return false;
            }
        });

        MzEditInputView cvvInputView = findViewById(R.id.edit_cvv);
        cvvInputView.setVisibility(View.VISIBLE);
        cvvEdit = cvvInputView.getEditText();
        // Numeric password input with the multi-line flag. Turning off single-line mode and
        // horizontal scrolling lets the text wrap instead of scroll.
        cvvEdit.setInputType(
                InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_VARIATION_PASSWORD
                        | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        cvvEdit.setSingleLine(false);
        cvvEdit.setHorizontallyScrolling(false);

        // 2001 is the id createInputListener checks to route reports to onCvvChanged.
        cvvInputHelper = new SafeKeyboardHelper(cvvEdit, this, 2001);
        cvvInputHelper.setLengthListener(createInputListener());
        cvvInputHelper.setVisibilityListener(new SafeKeyboardHelper.VisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean b) {

            }
        });
    }

    public final void initPinInput() {

        MzEditInputView editInputView = findViewById(R.id.edit_input_card_no);
        editInputView.setVisibility(View.VISIBLE);
        pinEdit = editInputView.getEditText();

        // enlarge the input area height
        android.view.ViewGroup.LayoutParams layoutParams = findViewById(R.id.input).getLayoutParams();
        // The input area's height is set to 150 dp, converted to pixels.
        layoutParams.height = DensityUtils2.dp2px(150);
        findViewById(R.id.input).setLayoutParams(layoutParams);

        // 2000 is the id createInputListener routes to onPinChanged.
        pinInputHelper = new SafeKeyboardHelper(pinEdit, this, 2000);
        pinInputHelper.setLengthListener(createInputListener());
        pinInputHelper.setVisibilityListener(new SafeKeyboardHelper.VisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean b) {

            }
        });
    }

    public final void initNextButton() {
        Button nextButton = findViewById(R.id.next_btn);
        nextButtonHelper = new BottomBarView(nextButton);
        nextButtonHelper.setText(getString(R.string.next_step));
        nextButtonHelper.getView().setOnClickListener(this);
        // Starts disabled; only refreshNextButton turns it on.
        nextButtonHelper.setEnabled(false);
    }

    /**
     * Empty before and during callbacks, so subclasses only implement afterTextChanged.
     */
    public static abstract class BaseTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK) {
            // A result of OK for request 14 passes success to the caller and closes the popup.
            // Every result still reaches super.
            if (requestCode == 14) {
                setResult(RESULT_OK);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onClick(View view) {
        // Ignores rapid repeat taps, clicks from other views and clicks when the activity is no
        // longer valid.
        if (FastClickUtils.isFastClick()
                || view.getId() != R.id.next_btn
                || !ActivityUtil.isActivityValid(this)) {
            return;
        }

        String reserveData;
        String cardType;
        String pin;
        String cvv;

        // Credit sends the CVV field's secure input as cvv with an empty pin. Debit sends the
        // stored "fake_pan" preference, run through the PIN helper, as pin.
        if (this.cardType == 2) {
            // credit
            cardType = "CREDIT";
            pin = "";
            cvv = getExpiryText();
            reserveData = "";
        } else {
            // debit
            cardType = "DEBIT";
            // encrypt the stored card number
            pin = encryptCardNo(PreferenceUtils.getString("fake_pan", ""));
            cvv = "";
            reserveData = "";
        }

        // The type and card item are set on the presenter before submitting. "01" is passed as a
        // fixed argument.
        presenter.setCardType(cardType);
        presenter.setCardItem(cardItem);
        presenter.submitCardInfo(virtualCardRefId, "01", pin, cvv, reserveData);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_card_info_input_half_screen);
        // readIntentExtras also builds the views, so it must follow setContentView for
        // findViewById to find them.
        readIntentExtras();
    }

    public static IssuerListPresenter getPresenter() {
        return presenter;
    }

    /**
     * Static accessor that gives callers outside the instance the month field.
     */
    public static EditText getExpiryMonthEdit(BankCardInfoInputHalfScreenActivity activity) {
        return activity.expiryMonthEdit;
    }

    public static EditText getExpiryYearEdit(BankCardInfoInputHalfScreenActivity activity) {
        return activity.expiryYearEdit;
    }

    public static void refreshNextButton(BankCardInfoInputHalfScreenActivity activity) {
        activity.refreshNextButton();
    }

    private void refreshNextButton() {
        // With the debug flag on, next is always enabled and its alpha is left unchanged.
        if (DebugFlags.DEBUG) {
            // debug switch
            nextButtonHelper.setEnabled(true);
            return;
        }

        // enable next button only when the presenter reports the input as complete
        nextButtonHelper.setEnabled(presenter.isInputComplete(this.cardType));
        // Completeness is queried a second time to pair the enabled state with full opacity or a
        // 0.25 dim.
        nextButtonHelper.getView().setAlpha(presenter.isInputComplete(this.cardType) ? 1.0f : 0.25f);
    }

    /**
     * Carries no extras, so callers must add the ones readIntentExtras reads. Without them
     * cardType falls back to 0 and the strings are null.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, BankCardInfoInputHalfScreenActivity.class);
    }

    public void readIntentExtras() {
        title = this.getIntent().getStringExtra(Intent.EXTRA_TITLE);
        cardType = this.getIntent().getIntExtra("bankCardType", 0);
        cardNo = this.getIntent().getStringExtra("bank_card_no");
        // 虚卡refId
        virtualCardRefId = getIntent().getStringExtra("virtual_card_refid");

        // Replaces the item made in the field initializer; it is null when the extra is missing.
        cardItem = this.getIntent().getParcelableExtra("bankcarditem");

        // The presenter is built before initViews so the listeners and refreshNextButton can reach
        // it.
        presenter = new IssuerListPresenterImpl(this, this);

        taskHelper = new LoadingDialogHelper(this);

        initViews();
    }
}

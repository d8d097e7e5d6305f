/*
 * Runs the add-bank-card flow as a stack of fragments and serves as the view that a
 * BankCardCreatePresenter drives. onCreate picks the root page: a number input prefilled from the
 * "number" extra, an NFC card reader when NFC is available, or an empty number input. The
 * presenter then receives the launching intent, and later intents reach it only while NFC is
 * available. The presenter pushes later pages through the show methods and ends the flow through
 * onCardCreated, which hands the created card's virtual ref id back to the caller. Activity
 * results and destruction are forwarded to the presenter.
 */
package com.meizu.mznfcpay.bankcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.bankcard.contract.ActionCallback;
import com.meizu.mznfcpay.bankcard.contract.BankCardInfoInputContract;
import com.meizu.mznfcpay.bankcard.presenter.BankCardCreatePresenter;
import com.meizu.mznfcpay.bankcard.model.BankCardItem;
import com.meizu.mznfcpay.bankcard.ui.activity.FragmentStackActivity;
import com.meizu.mznfcpay.bankcard.ui.activity.UserAgreementActivity;
import com.meizu.mznfcpay.bankcard.ui.fragment.BankCardNumberInputFragment;
import com.meizu.mznfcpay.bankcard.ui.fragment.BankCardNumberReaderFragment;
import com.meizu.mznfcpay.bankcard.ui.fragment.CreditCardInfoInputFragment;
import com.meizu.mznfcpay.bankcard.ui.fragment.DebitCardInfoInputFragment;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.common.util.NfcUtils;
import com.meizu.mznfcpay.util.LoadingDialogHelper;
import com.meizu.mznfcpay.util.SoftKeyboardUtil;

public class BankCardInfoInputActivity extends FragmentStackActivity implements BankCardInfoInputContract.CardInputView {

    private BankCardInfoInputContract.CardInputPresenter presenter;
    private LoadingDialogHelper loadingDialog;
    
    /**
     * Holds the last locked value reported by lockStateListener, which only listens between
     * onResume and onPause; onResume clears it and, if it was true, re-shows the soft keyboard.
     */
    private boolean pendingKeyguardCheck = false;
    /**
     * Main-looper handler used only to post the delayed keyboard show.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private SoftKeyboardUtil.LockStateListener lockStateListener = new SoftKeyboardUtil.LockStateListener() {
        @Override
        public void onLockStateChanged(boolean locked) {
            pendingKeyguardCheck = locked;
        }
    };

    /** The add-card flow for a card of the type (1 debit, 2 credit) whose number was already given. */
    public static Intent createIntent(android.content.Context context, int cardType, String cardNumber) {
        // onCreate reads the "number" extra to prefill the root input page instead of opening the
        // NFC reader.
        return new Intent(context, BankCardInfoInputActivity.class)
                .putExtra("bankCardType", cardType)
                .putExtra("number", cardNumber);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindow()!=null) {
            getWindow().addFlags(6291456);
        }
        setContentView(R.layout.activity_bank_card_info_input);
        loadingDialog = new LoadingDialogHelper(this);

        // The presenter must exist before any fragment is built, because every fragment receives
        // it through newInstance.
        presenter = new BankCardCreatePresenter(this, this);
        initActionBar();
        String givenNumber = getIntent().getStringExtra("number");
        if (!TextUtils.isEmpty(givenNumber)) {
            // A number given by the page that opened the flow (createIntent) starts on its input.
            Bundle number = new Bundle();
            number.putString("number", givenNumber);
            setRootFragment(BankCardNumberInputFragment.newInstance(presenter), number);
        } else if (NfcUtils.isNfcAvailable(this)) {
            // The reader page is prepared before it becomes the root, and is chosen only when no
            // number was passed in.
            BankCardNumberReaderFragment fragment = BankCardNumberReaderFragment.newInstance(presenter);
            fragment.prepare();
            setRootFragment(fragment, null);
        } else {
            setRootFragment(BankCardNumberInputFragment.newInstance(presenter), null);
        }
        // Runs after the root fragment is set, with the same kind of intent that onNewIntent
        // forwards later.
        presenter.onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without NFC, later intents are dropped and never reach the presenter.
        if (NfcUtils.isNfcAvailable(this)) {
            presenter.onNewIntent(intent);
        }
    }

    @Override
    protected int getContainerId() {
        return R.id.fragment_container;
    }

    private void initActionBar() {
        flyme.support.v7.app.ActionBar actionBar = getSupportActionBar();
        // Without an action bar the activity finishes, but onCreate still goes on to build the
        // presenter and root fragment after this returns.
        if (actionBar == null) {
            Logger.error("ActionBar is null in BankCardInfoInputActivity");
            finish();
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.bank_card_info_label);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go only to the presenter, which owns any request codes the flow starts.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here means lock changes while paused are not recorded in
        // pendingKeyguardCheck.
        lockStateListener.unregister();
    }

    @Override
    public void onResume() {
        super.onResume();
        lockStateListener.register();
        // The flag is cleared before the keyboard check, so one lock event triggers at most one
        // delayed show.
        if (pendingKeyguardCheck) {
            pendingKeyguardCheck = false;
            if (!SoftKeyboardUtil.isSoftInputShown()) {
                showKeyboardDelayed();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onDestroy();
        }
    }
    
    /**
     * Waits 250 ms on the main thread, then re-checks that the activity is not finishing and the
     * keyboard is still hidden, since either may change during the delay; with no focused view
     * nothing is shown.
     */
    private void showKeyboardDelayed() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    View focusedView = BankCardInfoInputActivity.this.getCurrentFocus();
                    if (!SoftKeyboardUtil.isSoftInputShown()) {
                        if (focusedView != null) {
                            SoftKeyboardUtil.showSoftInput(focusedView);
                        }
                    }
                }
            }
        }, 250);
    }

    @Override
    public void onCardCreated(BankCardItem bankCardItemCreated) {
        // A null card still yields RESULT_OK, just without the ref id extra.
        String vcRefId = bankCardItemCreated != null ? bankCardItemCreated.getVirtualCardRefId() : null;
        setResultWithCardId(Activity.RESULT_OK, vcRefId);
        finish();
    }

    /** Finishes the flow for the caller with the created card's virtual ref id, if any. */
    private void setResultWithCardId(int resultCode, String virtualCardRefId) {
        // The result intent is always set; only the "virtual_card_ref_id" extra is optional.
        Intent data = new Intent();
        if (virtualCardRefId != null) {
            data.putExtra("virtual_card_ref_id", virtualCardRefId);
        }
        setResult(resultCode, data);
    }

    @Override
    public void showLoading(String message) {
        // Skips the dialog once the activity is destroyed, so late presenter callbacks do not
        // touch a dead window.
        if (loadingDialog != null && !isDestroyed()) {
            loadingDialog.show(message);
        }
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null && !isDestroyed()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showCardNumberInput(String cardNumber) {
        Bundle bundle = null;
        // An empty or null number pushes the input page with no arguments, so it opens blank.
        if (!TextUtils.isEmpty(cardNumber)) {
            bundle = new Bundle();
            bundle.putString("number", cardNumber);
        }
        pushFragment(BankCardNumberInputFragment.newInstance(presenter), bundle);
    }

    @Override
    public void showCreditCardInfoInput() {
        pushFragment(CreditCardInfoInputFragment.newInstance(presenter), null);
    }

    @Override
    public void showDebitCardInfoInput() {
        pushFragment(DebitCardInfoInputFragment.newInstance(presenter), null);
    }

    @Override
    public void openUserAgreement(String url) {
        startActivity(UserAgreementActivity.newIntent(this, url));
    }

    @Override
    public String getPageName() {
        return "page_bank_apply";
    }

    @Override
    public void showDialog(String title, String content, String positiveButton, final ActionCallback positiveCallback,
                           String negativeButton, final ActionCallback negativeCallback)
    {
        // Each part is optional: an empty title, message or button label leaves that part out, and
        // a null callback makes its button only close the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(content)) {
            builder.setMessage(content);
        }
        if (!TextUtils.isEmpty(positiveButton)) {
            builder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (positiveCallback != null) {
                        positiveCallback.onAction();
                    }
                }
            });
        }
        if (!TextUtils.isEmpty(negativeButton)) {
            builder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (negativeCallback != null) {
                        negativeCallback.onAction();
                    }
                }
            });
        }
        builder.show();
    }
}

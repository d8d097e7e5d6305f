/*
 * Runs the entrance card authentication page in two steps: a password check of the signed-in
 * account, then entry of a name and ID number. onActivityCreated picks the starting step, editor
 * listeners store input in HexFieldCodec or the password field and toggle the bottom button, and
 * handleNext either starts the remote password check or lets the caller move on. A verified result
 * from EntranceCardFetcher switches the page to the name and ID step. The soft keyboard is shown
 * through a delayed message on SoftInputHandler and hidden on blur or stop, with softInputShown
 * preventing repeated calls.
 */
package com.meizu.mznfcpay.entrancecard.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.entrancecard.action.EntranceCardFetcher;
import com.meizu.mznfcpay.entrancecard.settings.EntranceCardSettings;
import com.meizu.mznfcpay.entrancecard.model.AccountVerifyResult;
import com.meizu.mznfcpay.entrancecard.model.HexFieldCodec;
import com.meizu.mznfcpay.entrancecard.ui.widget.AccountVerifyLayout;
import com.meizu.mznfcpay.entrancecard.ui.widget.AuthInputProgressLayout;
import com.meizu.mznfcpay.entrancecard.ui.widget.BottomButtonBar;
import com.meizu.mznfcpay.entrancecard.ui.widget.PasswordEditor;
import com.meizu.mznfcpay.entrancecard.ui.widget.SizeLimitEditor;
import com.meizu.mznfcpay.job.ResponseCallback;
import com.meizu.mznfcpay.stats.StatsTracker;
import com.meizu.mznfcpay.util.FlymeEnviroment;

/**
 * Type 7 is the id that BaseCardFragment.createCard uses to build this page.
 */
public class AuthenticatingFragment extends BottomBarFragment {
    private SoftInputHandler softInputHandler;
    private AuthInputProgressLayout progressLayout;
    private ViewGroup rootView;
    private TextView messageView;
    private BottomButtonBar bottomButton;
    private AccountVerifyLayout accountVerifyLayout;
    private ViewGroup nameIdLayout;
    private SizeLimitEditor nameEditor;
    private SizeLimitEditor idEditor;
    /**
     * Set from the last verification result; once true, handleNext no longer starts a password
     * check.
     */
    boolean accountVerified = false;
    /**
     * True after a failed check, so updateNextButton keeps the button off; any new password input
     * clears it.
     */
    boolean verifyPending = false;
    private boolean softInputShown;
    /**
     * Holds the entered password only if it is 8 to 16 characters long, otherwise an empty string;
     * null until the first input.
     */
    private String password;

    public AuthenticatingFragment() {
        // The no-argument Handler uses the Looper of the thread that builds the fragment, so
        // delayed keyboard requests run on that thread.
        softInputHandler = new SoftInputHandler();
    }

    @Override
    public String getName() {
        return "AuthenticatingFragment";
    }

    @Override
    public int getType() {
        return 7;
    }

    @Override
    public int getTitleRes() {
        return R.string.entranceCard_auth_title;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.entrance_card_auth;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass inflates the layout and binds the bottom bar; bindViews must run after it
        // because it looks up every view inside rootView.
        this.rootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        bindViews();
        return this.rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        boolean askNameId = true;
        super.onActivityCreated(savedInstanceState);
        // Only a Boolean argument counts; null or any other type means the name and ID step is not
        // forced.
        boolean forceAuth = (this.cardArgs == null || !(this.cardArgs instanceof Boolean)) ? false : ((Boolean) this.cardArgs).booleanValue();
        // Example: with feature one off and no Boolean argument, askNameId becomes false and the
        // page opens on the password step.
        if (!(EntranceCardSettings.isFeatureOne() || forceAuth)) {
            askNameId = false;
        }
        if (askNameId) {
            showNameIdInput();
        } else {
            showAccountVerify();
        }
        // With feature two the button is enabled whichever step was shown, since handleNext then
        // skips all checks.
        if (EntranceCardSettings.isFeatureTwo()) {
            this.bottomButton.setEnabled(true);
        }
    }

    /**
     * Checks the password, name and ID editors in that order and returns the first focused one, or
     * null if none has focus.
     */
    private EditText getFocusedEditText() {
        EditText editText = this.accountVerifyLayout.getPasswordEditor().getEditText();
        if (editText.isFocused()) {
            return editText;
        }
        editText = this.nameEditor.getEditText();
        if (editText.isFocused()) {
            return editText;
        }
        editText = this.idEditor.getEditText();
        if (editText.isFocused()) {
            return editText;
        }
        return null;
    }

    private void updateSoftInput(boolean show) {
        // The flag flips even when no editor has focus, so a repeated request for the same state
        // does nothing until the opposite one arrives.
        if (this.softInputShown != show) {
            this.softInputShown = show;
            EditText editText = getFocusedEditText();
            CardLog.log(getName(), (show ? "show" : "hide") + "SoftInput() focus editor: " + editText);
            if (editText != null) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService("input_method");
                if (show) {
                    imm.showSoftInput(editText, 1);
                } else {
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The account name is refreshed on each resume, but the keyboard is scheduled only when
        // the page is visible, because hidden fragments also receive onResume.
        this.accountVerifyLayout.setAccountName(FlymeEnviroment.getInstance().getDisplayName());
        if (isVisible()) {
            this.softInputHandler.scheduleShow();
        }
    }

    @Override
    protected void onShown() {
        super.onShown();
        // Unhiding the page brings the keyboard back after the handler's delay.
        this.softInputHandler.scheduleShow();
    }

    @Override
    protected void onBlur() {
        super.onBlur();
        // Blur and stop both cancel a pending show before hiding, so a queued message cannot
        // reopen the keyboard afterwards.
        this.softInputHandler.hideInput();
    }

    @Override
    public void onStop() {
        super.onStop();
        this.softInputHandler.hideInput();
    }

    private void bindViews() {
        this.progressLayout = (AuthInputProgressLayout) this.rootView.findViewById(R.id.auth_progress_layout);
        this.messageView = (TextView) this.rootView.findViewById(R.id.auth_message);
        this.bottomButton = (BottomButtonBar) this.rootView.findViewById(R.id.bottomButton);
        this.accountVerifyLayout = (AccountVerifyLayout) this.rootView.findViewById(R.id.input_pwd_layout);
        this.accountVerifyLayout.setPasswordInputListener(new PasswordEditor.PasswordInputListener() {
            @Override
            public void onPasswordInput(String password) {
                // Any edit clears the failed-check state so the button can be enabled again for a
                // new attempt.
                AuthenticatingFragment.this.verifyPending = false;
                AuthenticatingFragment.this.password = "";
                if (password != null) {
                    int len = password.length();
                    // Example: a 7-character entry leaves password empty and disables the button;
                    // a 12-character entry is kept and enables it.
                    if (8 <= len && len <= 16) {
                        AuthenticatingFragment.this.password = password;
                    }
                }
                AuthenticatingFragment.this.updateNextButton();
            }
        });
        this.nameIdLayout = (ViewGroup) this.rootView.findViewById(R.id.input_nameid_layout);
        this.nameEditor = (SizeLimitEditor) this.nameIdLayout.findViewById(R.id.input_name);
        this.nameEditor.setHint(getString(R.string.entranceCard_auth_name_hint));
        // The editors cap the name at 15 characters and the ID at 18.
        this.nameEditor.setMaxInputSize(15);
        this.nameEditor.setTextChangeListener(new SizeLimitEditor.TextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                // Skips work when the reported text already equals the stored value; spaces are
                // removed before the name is stored, so "a b" is stored as "ab".
                if (!TextUtils.equals(text, HexFieldCodec.getInstance().getPrimary())) {
                    if (text != null) {
                        HexFieldCodec.getInstance().setPrimary(text.replaceAll(" ", ""));
                    }
                    AuthenticatingFragment.this.validateNameId();
                }
            }
        });
        this.idEditor = (SizeLimitEditor) this.nameIdLayout.findViewById(R.id.input_id);
        this.idEditor.setHint(getString(R.string.entranceCard_auth_id_hint));
        this.idEditor.setMaxInputSize(18);
        this.idEditor.setTextChangeListener(new SizeLimitEditor.TextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                if (!TextUtils.equals(text, HexFieldCodec.getInstance().getSecondary())) {
                    // Any error shown on the ID editor is cleared before the new text is stored
                    // and revalidated.
                    AuthenticatingFragment.this.idEditor.setErrorEnabled(false);
                    if (text != null) {
                        HexFieldCodec.getInstance().setSecondary(text);
                    }
                    AuthenticatingFragment.this.validateNameId();
                }
            }
        });
    }

    private void showAccountVerify() {
        StatsTracker.trackCustomEvent("ep_account_verify");
        this.accountVerifyLayout.setVisibility(View.VISIBLE);
        this.nameIdLayout.setVisibility(View.GONE);
        // Step 1 keeps the button disabled until a valid password is entered.
        this.progressLayout.activateStep1();
        this.bottomButton.setEnabled(false);
        this.bottomButton.setText(R.string.btn_next_step);
        this.messageView.setText(R.string.entranceCard_auth_msg_account);
        // Focus goes to the password editor so the delayed keyboard request finds it through
        // getFocusedEditText.
        this.accountVerifyLayout.getPasswordEditor().requestFocusFromTouch();
    }

    private void showNameIdInput() {
        boolean canFinish = true;
        StatsTracker.trackCustomEvent("ep_id_info_auth");
        this.accountVerifyLayout.setVisibility(View.GONE);
        this.nameIdLayout.setVisibility(View.VISIBLE);
        this.progressLayout.activateStep2();
        String name = HexFieldCodec.getInstance().getPrimary();
        String id = HexFieldCodec.getInstance().getSecondary();
        boolean hasName = !TextUtils.isEmpty(name);
        boolean hasId = !TextUtils.isEmpty(id);
        BottomButtonBar bottomButtonBar = this.bottomButton;
        // The button starts enabled only if both stored values are non-empty; this checks presence
        // only, and format is checked once an editor change runs validateNameId.
        if (!(hasName && hasId)) {
            canFinish = false;
        }
        bottomButtonBar.setEnabled(canFinish);
        this.bottomButton.setText(R.string.btn_finish);
        this.messageView.setText(R.string.entranceCard_auth_msg_nameid);
        // Stored values are put back into the editors, for example when the step is shown again,
        // and focus then goes to the name editor.
        if (hasId) {
            this.idEditor.setText(id);
        }
        if (hasName) {
            this.nameEditor.setText(name);
        }
        this.nameEditor.getEditText().requestFocus();
    }

    private void updateNextButton() {
        // Enabled only with a password of valid length and no failed check pending.
        this.bottomButton.setEnabled((TextUtils.isEmpty(this.password) || this.verifyPending) ? false : true);
    }

    private void validateNameId() {
        // Both the name test and the ID card check must pass; either failing keeps the button off.
        this.bottomButton.setEnabled(ChineseName.isChineseName(HexFieldCodec.getInstance().getPrimary()) && new IdCard(HexFieldCodec.getInstance().getSecondary()).isValid());
    }

    /**
     * Returning true means the click was consumed by starting a password check; false lets the
     * caller continue. Feature two stores placeholder values and returns false without any check,
     * and the check runs only before verification while the name and ID step is hidden.
     */
    public boolean handleNext() {
        if (EntranceCardSettings.isFeatureTwo()) {
            HexFieldCodec.getInstance().setPrimary("skip_name");
            HexFieldCodec.getInstance().setSecondary("skip_id");
            return false;
        } else if (!this.accountVerified && this.nameIdLayout.getVisibility() != View.VISIBLE) {
            verifyAccount();
            return true;
        } else {
            onVerifySkipped();
            return false;
        }
    }

    private void onVerifySkipped() {
    }

    private void verifyAccount() {
        // The button stays disabled while the request is in flight, so a second click cannot start
        // another check.
        this.bottomButton.setEnabled(false);
        this.bottomButton.setText(R.string.entranceCard_password_verifying);
        EntranceCardFetcher.verifyPassword(this.password, new ResponseCallback<AccountVerifyResult>() {
            @Override
            public void onResponse(AccountVerifyResult result) {
                AuthenticatingFragment.this.onVerifyResult(result);
            }
        });
    }

    private void onVerifyResult(AccountVerifyResult result) {
        // verifyPending is set to the inverse of the result, so a failure keeps it true until the
        // next password edit. Success moves on to the name and ID step; failure re-enables the
        // button, restores its label and shows the result's error message.
        this.accountVerified = result.isVerified();
        this.verifyPending = !this.accountVerified;
        if (this.accountVerified) {
            StatsTracker.trackCustomEvent("entr_account_verified");
            showNameIdInput();
            return;
        }
        this.bottomButton.setEnabled(true);
        this.bottomButton.setText(R.string.btn_next_step);
        this.accountVerifyLayout.showError(this.verifyPending, result.getErrorMessage());
    }

    private class SoftInputHandler extends Handler {
        private SoftInputHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            // Every message, whatever its what value, means show the keyboard.
            AuthenticatingFragment.this.updateSoftInput(true);
        }

        // Shows the soft input after a short delay, replacing any pending request
        void scheduleShow() {
            if (hasMessages(1)) {
                removeMessages(1);
            }
            sendEmptyMessageDelayed(1, 150);
        }

        void hideInput() {
            removeMessages(1);
            AuthenticatingFragment.this.updateSoftInput(false);
        }
    }
}

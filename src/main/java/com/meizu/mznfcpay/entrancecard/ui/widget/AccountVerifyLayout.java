/*
 * Wraps an inflated verification form: onFinishInflate looks up an account-name label, a
 * PasswordEditor and an error label by id, and the setters write into them. Each text setter
 * checks its view for null, so a layout lacking that id just ignores the call.
 * setPasswordInputListener uses the editor with no such check, so it needs the input_pwd child to
 * exist after inflation.
 */
package com.meizu.mznfcpay.entrancecard.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meizu.mznfcpay.R;

public class AccountVerifyLayout extends RelativeLayout {

    private TextView accountNameText;
    private PasswordEditor passwordEditor;
    private TextView errorText;

    public AccountVerifyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        errorText = (TextView) findViewById(R.id.verify_error);
        passwordEditor = (PasswordEditor) findViewById(R.id.input_pwd);
        accountNameText = (TextView) findViewById(R.id.account_name);
    }

    public void setError(CharSequence error) {
        if (errorText != null) {
            errorText.setText(error);
        }
    }

    /**
     * Unlike setError, this also toggles visibility, and GONE makes the hidden error row take no
     * space. The message text is replaced even when hiding.
     */
    public void showError(boolean show, String msg) {
        if (errorText != null) {
            errorText.setText(msg);
            errorText.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void setAccountName(CharSequence account) {
        if (accountNameText != null) {
            accountNameText.setText(account);
        }
    }

    public PasswordEditor getPasswordEditor() {
        return passwordEditor;
    }

    public void setPasswordInputListener(PasswordEditor.PasswordInputListener listener) {
        passwordEditor.setPasswordInputListener(listener);
    }
}

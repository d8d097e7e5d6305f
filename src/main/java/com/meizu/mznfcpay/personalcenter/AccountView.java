package com.meizu.mznfcpay.personalcenter;

import android.accounts.Account;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.account.AccountUtils;

/**
 * The account line at the top of the personal center: the signed-in account's name, or a note
 * that no account is signed in.
 */
public class AccountView extends TextView {

    public AccountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The account is read anew on each call, so a sign-in or sign-out shows only after the next
     * refresh.
     */
    public void refresh() {
        Account account = AccountUtils.getMeizuAccount(getContext());
        if (account != null) {
            setText(account.name);
        } else {
            setText(R.string.personal_center_not_signed_in);
        }
    }
}

/*
 * Half-screen host for AuthFragment. The fragment is built from the userState, title and target
 * extras each time handleIntent runs. Any activity result is passed back to the caller and the
 * activity closes. A back press goes to the fragment first.
 */
package com.meizu.mznfcpay.bankcard.usermix.view;

import android.content.Intent;

import com.meizu.mznfcpay.bankcard.usermix.model.UnionUserState;
import com.meizu.mznfcpay.ui.activity.HalfScreenActivity;

import log.Logger2;

public class UnionUserAuthActivity extends HalfScreenActivity {

    @Override
    public String getPageName() {
        return "UnionUserAuthActivity";
    }

    @Override
    public void handleIntent(Intent intent) {
        showAuthView();
    }

    public void showAuthView() {
        Logger2.info("UnionUserAuthActivity", "showAuthView()");
        UnionUserState userState = this.getIntent().getParcelableExtra("userState");
        AuthFragment authFragment = AuthFragment.newInstance(getSupportFragmentManager(), userState, getIntent().getStringExtra("title"), getIntent().getStringExtra("target"));
        showFragment(authFragment, "UnionUserAuthActivity");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every request code is treated alike: its result becomes this activity's result, and the
        // activity closes.
        setResult(resultCode, data);
        finish();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Same tag as in showAuthView, so the shown fragment is found here.
        AuthFragment fragment = (AuthFragment)getSupportFragmentManager().findFragmentByTag("UnionUserAuthActivity");
        if(fragment == null || !fragment.consumeBackPress()) {
            super.onBackPressed();
        }
    }
}

/*
 * Hosts EnhanceVerifyFragment inside an empty layout. The user state, title and target arrive as
 * extras set by createIntent. onCreate reads these extras and places the fragment under the tag
 * "UnionEnhanceVerifyActivity". onActivityResult and onBackPressed look the fragment up again by
 * that tag. The activity finishes itself in onStop when the user state requires real-name
 * authentication and a matching activity can be resolved. Results for request code 2001 go to the
 * fragment; any other result is passed back to the caller and the activity closes.
 */
package com.meizu.mznfcpay.bankcard.usermix.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentTransaction;

import com.meizu.cardwallet.utils.SharedPreferenceUtil;
import com.meizu.mznfcpay.bankcard.usermix.model.UnionUserState;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;
import com.elterix.net.R;

import unionview.EnhanceVerifyFragment;

import log.Logger2;

public class UnionEnhanceVerifyActivity extends AbsMeizuPayActivity {

    public UnionUserState userState;

    /**
     * These extra keys must match the ones read in showAuthView.
     */
    public static Intent createIntent(Context context, UnionUserState userState, String title, String target) {
        return new Intent(context, UnionEnhanceVerifyActivity.class)
                .putExtra("userState", userState)
                .putExtra("title", title)
                .putExtra("target", target);
    }

    @Override
    public String getPageName() {
        return "UnionEnhanceVerifyActivity";
    }

    /**
     * True only when userState is set, no intro is needed, deviceStatus and userStatus are both
     * nonzero, nextAction is 2, and the package manager can resolve the target activity.
     */
    public final boolean hasRealNameActivity() {
        boolean hasRealNameActivity = false;
        if(null != userState) {
            if(!userState.needIntro
                    && userState.deviceStatus != 0
                    && userState.userStatus != 0
                    && userState.nextAction == 2) {
                Intent realNameIntent = new Intent();
                String realNameClsName = SharedPreferenceUtil.getInstance(this).getRealNameClsName();
                // A null or empty class name in preferences falls back to a fixed default class
                // name in the same package.
                if(TextUtils.isEmpty(realNameClsName)) {
                    realNameClsName = "com.unionpay.tsmservice.activity.RealNameAuthGuideActivity";
                }
                realNameIntent.setClassName("com.unionpay.tsmservice", realNameClsName);
                PackageManager packageManager = getPackageManager();
                // resolveActivity returns null when nothing matches the explicit class name, and
                // in that case the method returns false.
                ResolveInfo resolveInfo = packageManager.resolveActivity(realNameIntent,0);
                if(resolveInfo != null)  {
                    hasRealNameActivity = true;
                }
            }
        }
        return hasRealNameActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_display_act);
        showAuthView();
    }

    public void showAuthView() {
        Logger2.info("UnionEnhanceVerifyActivity", "showAuthView()");
        // userState is set here, and onStop reads it later through hasRealNameActivity.
        this.userState = this.getIntent().getParcelableExtra("userState");
        EnhanceVerifyFragment authFragment = EnhanceVerifyFragment.newInstance(getSupportFragmentManager(), userState, getIntent().getStringExtra("title"),getIntent().getStringExtra("target"));
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The tag is the key that onActivityResult and onBackPressed use to find this fragment.
        ft.replace(R.id.container, authFragment, "UnionEnhanceVerifyActivity").addToBackStack(null).commit();
    }



    public boolean isSwipeBackEnabled() {
        return true;
    }

    public boolean isNightModeEnabled() {
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving this screen for real-name authentication closes it rather than keeping it on the
        // stack.
        if(hasRealNameActivity()) {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 2001 is handled by the fragment and returns before super. Any other request code
        // becomes this activity's result and closes it.
        if (requestCode == 2001) {
            AuthFragment fragment = (AuthFragment) getSupportFragmentManager().findFragmentByTag("UnionEnhanceVerifyActivity");
            if(null != fragment) {
                fragment.handleActivityResult(requestCode, resultCode, data);
            }
            return;
        } else {
            setResult(resultCode, data);
            finish();
        }
        // Reached only for request codes other than 2001, after finish has been called.
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {
        AuthFragment fragment = (AuthFragment) getSupportFragmentManager().findFragmentByTag("UnionEnhanceVerifyActivity");
        // The fragment handles back first. Default back handling runs only when no fragment is
        // found or it declines the press.
        if(fragment == null || !fragment.consumeBackPress()) {
            super.onBackPressed();
        }
    }

}

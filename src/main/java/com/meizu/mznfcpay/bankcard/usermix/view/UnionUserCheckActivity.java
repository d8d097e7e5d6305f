/*
 * Invisible activity that runs the union user check through a presenter. handleIntent creates the
 * presenter once, reads the extras and starts it. The presenter then calls back
 * startEnhanceVerify, onVerifySuccess or onVerifyCancel. Back presses, activity results, resume
 * and destroy are all handed to the presenter. The factory methods differ only in which title,
 * target, token version ("1" or "2") and intro flag they set.
 */
package com.meizu.mznfcpay.bankcard.usermix.view;

import android.content.Context;
import android.content.Intent;

import com.meizu.mznfcpay.bankcard.usermix.model.UnionUserState;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;
import com.meizu.mznfcpay.ui.activity.NoDisplayActivity;
import com.meizu.mznfcpay.util.PrivacyUtils;

import unionpresenter.UnionCheckPresenter;
import unionpresenter.UnionCheckPresenterImpl;

import unionview.UnionCheckView;

import log.Logger2;

public class UnionUserCheckActivity extends NoDisplayActivity implements UnionCheckView {

    public UnionCheckPresenter presenter;
    public String title;
    public String target;
    public boolean faceVerify;

    /**
     * No title, target "enhanceVerify", token version "2", no intro.
     */
    public static Intent createEnhanceVerifyIntent(Context context) {
        return createIntent(context, null, "enhanceVerify","2", false);
    }

    public static Intent createIntent(Context context, String title, String target, String tokenVersion, boolean showIntro) {
        return new Intent(context, UnionUserCheckActivity.class)
                .putExtra("tokenVersion", tokenVersion)
                .putExtra("showBeginIntro", showIntro)
                .putExtra("title", title)
                .putExtra("target", target);
    }

    public static Intent createVerifyIntent(Context context, String title, String from) {
        return createIntent(context, title, from, "1", false);
    }

    public static Intent createIntroIntent(Context context, String from, boolean faceVerify) {
        return createIntent(context, null, from, "2", faceVerify);
    }

    @Override
    public String getPageName() {
        return "UnionUserCheckActivity";
    }

    @Override
    public void handleIntent(Intent intent) {
        // Later calls reuse the presenter that already exists.
        if(null == presenter) {
            presenter = new UnionCheckPresenterImpl(this);
        }
        // Face verification is on only for token version "2", which createEnhanceVerifyIntent and
        // createIntroIntent set. createVerifyIntent passes "1", so faceVerify becomes false.
        faceVerify = "2".equals(getIntent().getStringExtra("tokenVersion"));
        boolean login = true;

        this.title = getIntent().getStringExtra("title");
        this.target = getIntent().getStringExtra("target");
        presenter.start(login, this.title, this.target);
        PrivacyUtils.checkPrivacy(this);
    }

    @Override
    public void startEnhanceVerify(UnionUserState userInfo, String from) {
        Logger2.info("UnionUserCheckActivity", "showAuthView() " + userInfo.nextAction);
        // nextAction 3 is rewritten to 2, the value UnionEnhanceVerifyActivity.hasRealNameActivity
        // checks.
        if(userInfo.nextAction == 3) {
            userInfo.nextAction = 2;
        }
        userInfo.needIntro = userInfo.needFaceVerify = faceVerify;
        // The intro needs both face verification and the showBeginIntro extra. For example,
        // createIntroIntent(ctx, from, true) gives token "2" with intro true, so needIntro is
        // true. createEnhanceVerifyIntent gives intro false, so needIntro is false while
        // needFaceVerify stays true.
        userInfo.needIntro = userInfo.needIntro && getIntent().getBooleanExtra("showBeginIntro", false);
        // The result for request 100 comes back through onActivityResult to the presenter.
        this.startActivityForResult(UnionEnhanceVerifyActivity.createIntent(this, userInfo, title, from), 100);
        // Opening for an "enhanceVerify" target shows no transition animation.
        if("enhanceVerify".equals(this.target)) {
            this.overridePendingTransition(0,0);
        }
    }

    @Override
    public void onVerifySuccess() {
        notifySuccess();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onVerifyCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    @Override
    public void finish() {
        // Finishing goes ahead only when interceptFinish returns false.
        if(!interceptFinish()) {
            super.finish();
        }
    }

    @Override
    public boolean isDisplayable() {
        return false;
    }

    @Override
    public AbsMeizuPayActivity getActivity() {
        return this;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super runs first, then the presenter sees every result, including request 100.
        presenter.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super is never called here, so the presenter decides what a back press does.
        presenter.handleBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.destroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.resume();
    }
}

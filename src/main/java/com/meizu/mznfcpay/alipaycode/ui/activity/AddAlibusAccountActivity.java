/*
 * Adds an Alibus account by fetching a transport deeplink, making sure a recent enough Alipay app
 * is installed, saving the account and then opening the deeplink. onCreate starts the deeplink
 * request, and its callback always goes on into checkAlipayEnvironment, using a built-in deeplink
 * when the request fails. If Alipay is missing or too old, a confirm dialog leads to the app
 * detail page plus an install listener or package receiver, and the environment check runs again
 * when a result with request code 0x10 comes back. Once the check passes, the account is stored,
 * the finish page may be shown, and the deeplink is launched.
 */
package com.meizu.mznfcpay.alipaycode.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import com.meizu.flyme.appcenter.appcentersdk.AppCenterSdk;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.alipaycode.AlipayConstants;
import com.meizu.mznfcpay.alipaycode.AlipayService;
import com.meizu.mznfcpay.alipaycode.db.PayAccountDao;
import com.meizu.mznfcpay.alipaycode.db.PayAccountInfo;
import com.meizu.mznfcpay.alipaycode.model.AlibusDeeplinkModel;
import com.meizu.mznfcpay.alipaycode.result.DeeplinkResult;
import com.meizu.mznfcpay.alipaycode.result.Outcome;
import com.meizu.mznfcpay.alipaycode.ui.dialog.AddPayAccountErrorDialog;
import com.meizu.mznfcpay.alipaycode.ui.dialog.AlipayConfirmDialog;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.env.AlipayVersions;
import com.meizu.mznfcpay.event.EmptyEvent;
import com.meizu.mznfcpay.event.NewCardEvent;
import com.meizu.mznfcpay.stats.StatsTracker;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;
import com.meizu.mznfcpay.util.ActivityUtils2;
import com.meizu.mznfcpay.util.AlipayInstallHelper;
import com.meizu.mznfcpay.util.LoadingDialogHelper;
import com.meizu.mznfcpay.util.QuickPayManager;
import com.mzpay.log.MzPayLog;
import flyme.support.v7.app.ActionBar;

public class AddAlibusAccountActivity extends AbsMeizuPayActivity implements AddPayAccountErrorDialog.OnAddPayAccountErrorClickListener, AlipayConfirmDialog.OnConfirmListener {

    @Override
    public String getPageName() {
        return "page_alibus_apply";
    }

    private LoadingDialogHelper progressDialog;
    private AlipayService authHelper;
    private DeeplinkResult authResult;
    /**
     * Set from the "extra_reauth" extra. When true, the start stat is skipped and a successful
     * save only finishes instead of opening the finish page.
     */
    private boolean reAuth = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils2.init(this);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.hide();
        }
        AppCenterSdk.getInstance().init(this);
        progressDialog = new LoadingDialogHelper(this);
        authHelper = new AlipayService(this, 11);
        // The loading dialog stays up until saveAccountAndFinish, showErrorMessage or onDestroy
        // dismisses it.
        progressDialog.show(R.string.processing);
        authHelper.getTransportDeeplink(authCallback);
        if(getIntent() != null && getIntent().hasExtra("extra_reauth")) {
            reAuth = getIntent().getBooleanExtra("extra_reauth", false);
        }
        if(!reAuth) {
            StatsTracker.getInstance().trackTransitCardStart();
        }
    }

    @Override
    protected void onDestroy() {
        // installReceiver is non-null only while it is registered, because the receiver clears the
        // field after unregistering itself. The check avoids a second unregister, which Android
        // rejects with an exception.
        authHelper.destroy();
        progressDialog.dismiss();
        AlipayInstallHelper.unregisterListener(this);
        if(installReceiver != null) {
            unregisterReceiver(installReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 0x10 equals 16, the request code passed to openAppDetail, so coming back from the app
        // detail page lands here and re-checks after a 100 ms delay.
        if(requestCode == 0x10) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkAlipayEnvironment();
                }
            }, 100L);

        } else if(requestCode == 17) {
            // 17 is the request code used by openFinishPage, so closing the finish page also
            // closes this activity.
            finish();

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private AlipayService.AlipayCallback authCallback = new AlipayService.AlipayCallback() {
        @Override
        public void onResult(Outcome outcome) {
            if(outcome.isSuccess()) {
                MzPayLog.log("AddAlibusAccountActivity", new String[]{"success"});
                authResult = (DeeplinkResult) outcome;
                checkAlipayEnvironment();
            } else {
                // A failed request does not end the flow. A DeeplinkResult is built around a fixed
                // deeplink, so authResult is set before the environment check in both branches.
                MzPayLog.log("AddAlibusAccountActivity", new String[]{"failure"});
                // Fall back to the default deeplink
                AlibusDeeplinkModel model = new AlibusDeeplinkModel();
                model.deeplink = "alipays://platformapi/startapp?appId=YOUR_APP_ID&source=meizu";
                authResult = new DeeplinkResult(model);
                checkAlipayEnvironment();
            }
        }
    };

    /**
     * Checks run in order: no Alipay, then Alipay older than isAlipayAtLeast126 accepts, then
     * ready. Only the ready case records success and saves. The first two wait for the user's
     * answer in onConfirm.
     */
    private void checkAlipayEnvironment() {
        if(!AlipayVersions.isAlipayInstalled(this)) {
            MzPayLog.log("AddAlibusAccountActivity", new String[]{"!hasAlipayApp"});

            try {
                AlipayConfirmDialog.showInstallConfirm(getSupportFragmentManager());
            } catch(IllegalStateException e) {
                MzPayLog.log("AddAlibusAccountActivity", new String[]{"!hasAlipayApp, confirmInstall err: " + e.getMessage()});
                e.printStackTrace();
                onConfirm(false); // 这里dialog不显示，所以直接按取消安装处理
            }
        } else if(!AlipayVersions.isAlipayAtLeast126(this)) {
            MzPayLog.log("AddAlibusAccountActivity", new String[]{"!isTransportCodeSupport"});
            try {
                AlipayConfirmDialog.showUpdateConfirm(getSupportFragmentManager());
            } catch(IllegalStateException e) {
                // Same handling as the missing-app case: if the update dialog can't be shown, the
                // flow ends as a user cancel.
                onConfirm(false);
            }
        } else {
            MzPayLog.log("AddAlibusAccountActivity", new String[]{"endSuccess"});
            StatsTracker.getInstance().trackTransitCardSuccess();
            saveAccountAndFinish(authResult);
        }
    }

    /**
     * A negative answer ends with Auth_CANCEL, which finishWithAuthResult counts as a cancel. A
     * positive answer opens the app detail page with request code 16 and then waits for the
     * install by one of two routes, chosen by isMstoreVersionSupported.
     */
    @Override
    public void onConfirm(boolean positive) {
        if(!positive) {
            finishWithAuthResult(AlipayConstants.Reason.Auth_CANCEL.value());
        } else {
            AlipayInstallHelper.openAppDetail(this, "com.eg.android.AlipayGphone", 16);

            if(AlipayInstallHelper.isMstoreVersionSupported(this)) {
                AlipayInstallHelper.registerListener(AddAlibusAccountActivity.this, installCallback);

            } else {
                // Fallback route: listen for added or replaced packages. The package scheme is
                // required because these broadcasts carry a package data URI, and a filter with no
                // scheme would not match them.
                IntentFilter installFilter = new IntentFilter();
                installFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
                installFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
                installFilter.addDataScheme("package");
                installReceiver = new AlipayInstallReceiver();
                registerReceiver(installReceiver, installFilter);

            }
        }

    }

    /**
     * Calls finishActivityWithCode with 0x10, the same code that onActivityResult handles by
     * re-running checkAlipayEnvironment.
     */
    private void openAlipayInstaller() {
        AlipayInstallHelper.finishActivityWithCode(this, 0x10);
    }

    private AlipayInstallHelper.InstallListener installCallback = new AlipayInstallHelper.InstallListener() {
        @Override
        public void onProgressEvent(int resultCode, String packageName, int progress) {

        }

        @Override
        public void onPackageEvent(int resultCode, String packageName) {
            // Reacts only to result code 21 for the package opened in onConfirm. The listener is
            // removed right after, so it fires once.
            if(resultCode == 21 && "com.eg.android.AlipayGphone".equals(packageName)) {
                openAlipayInstaller();
                AlipayInstallHelper.unregisterListener(AddAlibusAccountActivity.this);
            }

        }

        @Override
        public void onGenericEvent(int resultCode, String packageName) {

        }

    };

    /**
     * Non-null only between registration in onConfirm and self-unregistration in onReceive.
     */
    private BroadcastReceiver installReceiver;

    private class AlipayInstallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // For package broadcasts, the scheme-specific part of the data URI is the package
            // name, so only the package opened in onConfirm triggers this. Clearing the field
            // after unregistering keeps onDestroy from unregistering it again.
            if("com.eg.android.AlipayGphone".equals(intent.getData().getSchemeSpecificPart())) {
                unregisterReceiver(this);
                installReceiver = null;
                openAlipayInstaller();
            }

        }
    }

    /**
     * Builds and stores an Alibus account from the deeplink model. On success, the UI steps are
     * queued on the main thread, while NewCardEvent is posted from the calling thread straight
     * away.
     */
    private void saveAccountAndFinish(final DeeplinkResult accountResult) {
        final PayAccountDao dao = new PayAccountDao(this);
        final PayAccountInfo accountInfo = dao.buildAlibusAccount(accountResult.getModel());
        boolean saved = dao.saveAccount(accountInfo);
        if(saved) {
            QuickPayManager.refresh("AlibusCard");
            final String deeplink = accountResult.getDeeplink();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    EmptyEvent.post();
                    setResult(RESULT_OK);
                    Uri uri = Uri.parse(deeplink);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                    // The deeplink starts only if some activity resolves it. With none, the
                    // account stays saved but an error dialog appears instead. The finish page is
                    // started before the deeplink, so the deeplink activity opens above it.
                    if(intent.resolveActivity(AddAlibusAccountActivity.this.getPackageManager()) != null) {
                        if(reAuth) {
                            finish();
                        } else {
                            openFinishPage(accountInfo);
                        }
                        startActivity(intent);
                    } else {
                        showErrorMessage(getString(R.string.err_msg_network_error));
                    }
                }
            });
            NewCardEvent.post(31, "");
        } else {
            showErrorMessage(getString(R.string.err_msg_network_error));
        }
    }

    /**
     * Reason -1 records no stat. Auth_CANCEL counts as an open-card cancel with 31, the same value
     * NewCardEvent gets on success. Any other reason counts as a transit card failure. The result
     * is always RESULT_CANCELED.
     */
    private void finishWithAuthResult(int reason) {
        setResult(RESULT_CANCELED);
        if(reason != -1) {
            if(reason == AlipayConstants.Reason.Auth_CANCEL.value()) {
                StatsTracker.getInstance().trackOpenCardCancel(31);
            } else {
                StatsTracker.getInstance().trackTransitCardFail(reason);
            }
        }
        finish();
    }

    /**
     * Answer from the error dialog. Retry requests the deeplink again from the start; anything
     * else ends with Auth_FAIL.
     */
    @Override
    public void onResult(boolean retry) {
        if(retry) {
            authHelper.getTransportDeeplink(authCallback);
        } else {
            finishWithAuthResult(AlipayConstants.Reason.Auth_FAIL.value());
        }
    }

    private void showErrorMessage(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Once the activity is going away, no dialog is shown and the message is only
                // logged.
                if(!isDestroyed() && !isFinishing()) {
                    progressDialog.dismiss();
                    AddPayAccountErrorDialog.AlertDialogHelper.show(msg, getSupportFragmentManager());
                } else {
                    Logger.of("AddAlibusAccountActivity").e("show error msg while destroyed:" + msg);
                }

            }

        });
    }

    private void openFinishPage(PayAccountInfo accountInfo) {
        startActivityForResult(AddAlibusAccountFinishActivity.createIntent(this, accountInfo), 17);
    }
}

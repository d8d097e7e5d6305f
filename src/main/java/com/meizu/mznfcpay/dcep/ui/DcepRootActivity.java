/*
 * An entry screen for adding a DCEP card. A bottom-bar click event first checks the network and
 * auth state, then onAddCardClicked checks that the wallet app is installed and its service is
 * enabled. Depending on the result, it either explains the problem in a dialog or starts an
 * AddCardFlow, which opens the wallet app once the flow is prepared. Activity results are
 * forwarded to that flow. A later DcepOpenEvent with a card sets this screen's result, opens the
 * card's detail screen and finishes.
 */
package com.meizu.mznfcpay.dcep.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.meizu.mznfcpay.account.AccountUtils;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.carddetail.BaseCardDetailActivity;
import com.meizu.mznfcpay.common.AppConfig;
import com.meizu.mznfcpay.common.util.ActivityUtil;
import com.meizu.mznfcpay.common.util.AppInstalledUtils;
import com.meizu.mznfcpay.dcep.eventbus.DcepOpenEvent;
import com.meizu.mznfcpay.entrancecard.ui.widget.BottomButtonBar;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;
import com.meizu.mznfcpay.util.AddCardFlow;
import com.meizu.mznfcpay.util.AuthManager;
import com.meizu.mznfcpay.util.DialogUtils;
import com.meizu.mznfcpay.util.NetworkUtils;
import com.meizu.mznfcpay.widget.reddot.RedDotManager;

import org.greenrobot.eventbus.ThreadMode;

import com.meizu.mznfcpay.util.CardUtils;

import log.Logger2;

import eventbus.EventBusHelper;
import org.greenrobot.eventbus.Subscribe;

public class DcepRootActivity extends AbsMeizuPayActivity {

    /**
     * Created on the first startAddCardFlow and reused afterwards. Until then it is null, and
     * onActivityResult skips forwarding.
     */
    public AddCardFlow addCardFlow;

    @Override
    public String getLogTag() {
        return "DcepRootActivity";
    }

    /**
     * Starts the flow only when the wallet service is enabled; otherwise it shows the app's name
     * followed by a "disabled" suffix.
     */
    public void checkNfcAndAddCard(String issuerId, boolean value) {
        if (CardUtils.isServiceEnabled(this)) {
            startAddCardFlow();
        } else {
            DialogUtils.showMessage(this, CardUtils.getAppName(this)
                    + getString(R.string.dcep_wallet_app_disabled_suffix));
        }
    }

    /**
     * The anonymous flow is built only once. When prepare() returns true the wallet app is opened
     * right here; the flow's onPrepared callback also opens it, but only while the host activity
     * is still valid.
     */
    public final void startAddCardFlow() {
        if (addCardFlow == null) {
            addCardFlow = new AddCardFlow(this) {
                @Override
                public void onFinished() {
                }

                @Override
                public void onPrepared() {
                    if (ActivityUtil.isActivityValid(DcepRootActivity.this.getHostActivity())) {
                        CardUtils.openApp(DcepRootActivity.this, "dcep_root");
                    }
                }

                @Override
                public void startForResult(Intent intent, int requestCode) {
                    if (ActivityUtil.isActivityValid(DcepRootActivity.this.getHostActivity())) {
                        // Launching through this activity makes results come back to
                        // onActivityResult, which hands them to the flow.
                        DcepRootActivity.this.startActivityForResult(intent, requestCode);
                    }
                }
            };
        }
        if (addCardFlow.prepare()) {
            CardUtils.openApp(this, "dcep_root");
        }
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    /**
     * If the app is missing, an install message is shown; if it is installed but the service is
     * off, a settings message is shown; if both checks pass, the flow starts. A message gets a
     * confirm button that jumps to the package only when jumping is supported; otherwise it is
     * shown plain.
     */
    public void onAddCardClicked() {
        Logger2.log(this, "startAddCard...");
        String pkg = CardUtils.getWalletPackage();
        boolean appInstalled = AppInstalledUtils.isInstalled(this, pkg);
        String msg = null;
        boolean goToSetting = false;
        if (!appInstalled) {
            msg = getString(R.string.dcep_wallet_not_installed);
        } else if (!CardUtils.isServiceEnabled(this)) {
            goToSetting = true;
            msg = getString(R.string.dcep_wallet_service_disabled);
        }

        if (msg != null) {
            if (CardUtils.supportsJump()) {
                DialogUtils.showConfirmDialog(this, null, msg,
                        goToSetting ? getString(R.string.dcep_go_to_settings) : getString(R.string.car_key_oem_app_install),
                        new DialogUtils.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                jumpToApp(pkg);
                            }
                        },
                        getString(R.string.car_key_dialog_cancel), null);
            } else {
                DialogUtils.showMessage(this, msg);
            }
        } else {
            startAddCardFlow();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.info(getClass().getSimpleName(), "onActivityResult " + resultCode + " req#"
                + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (addCardFlow != null) {
            addCardFlow.onActivityResult(requestCode, resultCode);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBottomButtonClick(BottomButtonBar.ButtonBarClickEvent event) {
        if (!NetworkUtils.isConnected(this)) {
            AccountUtils.requestLogin();
        } else if (!AuthManager.getInstance().hasMemory(60)) {
            DialogUtils.showConfirmDialog(this, null, AuthManager.getAuthTip(), getString(android.R.string.ok), new DialogUtils.ConfirmListener() {
                @Override
                public void onConfirm() {
                    if (AppConfig.isFeatureEnabled("")) {
                        onAddCardClicked();
                    }
                }
            }, getString(android.R.string.cancel), null);
        } else {
            onAddCardClicked();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dcep_root);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        BottomButtonBar.bind(findViewById(R.id.root_view), null);
        // Hides red dot 4 when this screen opens.
        RedDotManager.setVisible(4, false);

        EventBusHelper.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBusHelper.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * With no thread mode given, EventBus delivers this on the thread that posted the event.
     */
    @Subscribe
    public void onOpenCarKeyResult(DcepOpenEvent event) {
        Logger2.info("DcepRootActivity", "onOpenCarKeyResult " + event.card);
        if (event.card == null) {
            return;
        }
        // The result is RESULT_OK when the opened card is available, and -2 otherwise.
        setResult(event.card.isAvailable() ? RESULT_OK : -2);
        startActivity(BaseCardDetailActivity.buildDetailIntent(this, event.card));
        finish();
    }

    /**
     * Passes the caller's name in the "from" extra.
     */
    public static Intent createIntent(Context context, String returnActivity) {
        return new Intent(context, DcepRootActivity.class).putExtra("from", returnActivity);
    }
}

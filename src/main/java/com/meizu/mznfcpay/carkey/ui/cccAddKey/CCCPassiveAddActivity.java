/*
 * Drives the passive car-key add screen, where the user types an 8-character code. Startup runs a
 * chain: the read permission, then requireFlymeAuth with a FlymeCheckCallbackImpl, then checkSync.
 * After that comes a card sync through CardSyncService, reported back by SyncEvent, then
 * installApplet and finally createCa. Both secure-element jobs are queued on SeJobManager, and
 * each is retried after 1000 ms on result 400002. A complete code enables the button, which starts
 * CCCActiveAddActivity with request 5003; its result either flags a wrong code or clears the box
 * and reruns the applet install. The network listener, checkSync and onWindowFocusChanged share
 * syncDialog, syncTriggered, settingsRequested and caCreated to decide when to rerun the sync
 * check or abort.
 */
package com.meizu.mznfcpay.carkey.ui.cccAddKey;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.mznfcpay.buscard.job.se.SeJobManager;
import com.meizu.mznfcpay.carkey.utils.CCCCarKeyHelper;
import com.meizu.mznfcpay.carkey.widget.CodeEditText;
import com.meizu.mznfcpay.common.ResultCallback;
import com.meizu.mznfcpay.common.util.ActivityUtil;
import com.meizu.mznfcpay.util.DeviceUtils;
import com.meizu.mznfcpay.util.NetworkUtils;
import com.meizu.mznfcpay.common.util.ToastUtils;
import com.meizu.mznfcpay.dk.DKAppletInstallJob;
import com.meizu.mznfcpay.dk.DKCreateCAJob;
import com.meizu.mznfcpay.entrancecard.ui.widget.BottomButtonBar;
import com.meizu.mznfcpay.event.SyncEvent;
import com.meizu.mznfcpay.sync.CardSyncService;
import com.meizu.mznfcpay.sync.CardSyncState;
import com.meizu.mznfcpay.sync.SyncStateStore;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;
import com.meizu.mznfcpay.ui.activity.DismissKeyguardActivity;
import com.meizu.mznfcpay.account.AccountUtils;
import com.meizu.mznfcpay.util.ActivityUtils;
import com.meizu.mznfcpay.util.DialogUtils;
import com.meizu.mznfcpay.util.FlymeEnviroment;
import com.meizu.mznfcpay.util.NetworkStatusManager;
import com.elterix.net.R;

import account.FlymeAccountManager;
import account.FlymeAuthListener;
import com.meizu.mznfcpay.common.util.DebugFlags;
import cardlist.DialogManager;
import eventbus.EventBusHelper;
import org.greenrobot.eventbus.Subscribe;
import androidx.appcompat.app.ActionBar;
import flyme.support.v7.app.AlertDialog;
import pairing.CardKeyIntentFactory;
import log.Logger2;

import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.ThreadMode;

public class CCCPassiveAddActivity extends AbsMeizuPayActivity {
    /**
     * Read from the BRAND_ID extra in onCreate and stays -1 when absent; it is passed to buildUrl
     * and DKCreateCAJob.
     */
    public int brandId = -1;
    public ViewGroup rootLayout;
    public ImageView backButton;
    public TextView titleText;
    public TextView subtitleText;
    public CodeEditText codeEditText;
    public TextView errorText;
    public View divider;
    public TextView tipText;
    public BottomButtonBar bottomBar;

    /**
     * The no-network dialog from checkSync; the network listener checks whether it is showing to
     * decide whether a reconnect should rerun checkSync.
     */
    public AlertDialog syncDialog;
    /**
     * Set only when CA creation succeeds; from then on, losing the network no longer raises the
     * abort dialog.
     */
    public boolean caCreated = false;
    /**
     * Keeps checkSync from starting CardSyncService a second time; onCardSyncComplete also sets it
     * so the next check branches on the synced state.
     */
    public final AtomicBoolean syncTriggered = new AtomicBoolean(false);
    /**
     * Set when the user leaves for system settings from the no-network dialog, and cleared when a
     * reconnect reruns checkSync.
     */
    public final AtomicBoolean settingsRequested = new AtomicBoolean(false);
    public int networkChangeCount = 0;
    public final NetworkStatusManager.NetworkStatusListener networkListener = new NetworkStatusManager.NetworkStatusListener() {
        @Override
        public void onNetworkStatusChanged(boolean connected, int networkType) {
            Logger2.info("CCCPassiveAddActivity", "onNetworkStatusChange: connected=" + connected + ", networkType=" + networkType);
            // Counted before the checks, so a disconnect reported as the very first callback
            // (count 1) is ignored, while any later disconnect is acted on.
            networkChangeCount++;
            if (connected) {
                // A reconnect reruns checkSync only if the user went to settings or the no-network
                // dialog is up; otherwise it is ignored.
                if (settingsRequested.get() || syncDialog != null && syncDialog.isShowing()) {
                    settingsRequested.set(false);
                    checkSync();
                }
            } else if (networkChangeCount != 1) {
                // Before the CA exists, losing the network shows a non-cancelable dialog whose
                // confirm ends the whole task.
                if (!caCreated) {
                    hideLoading();
                    DialogUtils.showConfirmDialog(CCCPassiveAddActivity.this, null, CCCPassiveAddActivity.this.getString(com.meizu.mznfcpay.R.string.ccc_add_network_lost), getString(android.R.string.ok), new DialogUtils.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            CCCPassiveAddActivity.this.finishAffinity();
                        }
                    }, null, null).setCancelable(false);
                }
            }
        }
    };

    /**
     * Returns true only when the result code is -1000008, after showing a dialog that closes this
     * screen; null or any other code returns false, leaving the caller to handle it.
     */
    private boolean handleErrorCode(SnbResultModel model) {
        if (model != null) {
            if (model.getResultCode() == -1000008) {
                hideLoading();
                DialogUtils.showConfirmDialog(this, null, getString(com.meizu.mznfcpay.R.string.ccc_add_session_expired), getString(android.R.string.ok), new DialogUtils.ConfirmListener(true) {
                    @Override
                    public void onConfirm() {
                        CCCPassiveAddActivity.this.finish();
                    }
                }, null, null);
                return true;
            }
        }
        return false;
    }

    private void initViews() {
        // rootLayout is assigned inside the argument, so the code view is inflated into it in the
        // same step.
        View.inflate(this, com.meizu.mznfcpay.R.layout.view_ccc_passive_add_code, rootLayout = findViewById(R.id.rootLayout));

        backButton = findViewById(com.meizu.mznfcpay.R.id.ccc_passive_back);
        backButton.setOnClickListener(v -> finish());
        titleText = findViewById(com.meizu.mznfcpay.R.id.ccc_passive_title);
        subtitleText = findViewById(com.meizu.mznfcpay.R.id.ccc_passive_subtitle);
        codeEditText = findViewById(com.meizu.mznfcpay.R.id.ccc_passive_code);
        errorText = findViewById(com.meizu.mznfcpay.R.id.ccc_passive_error);
        divider = findViewById(com.meizu.mznfcpay.R.id.ccc_passive_divider);
        tipText = findViewById(com.meizu.mznfcpay.R.id.ccc_passive_tip);
        bottomBar = findViewById(com.meizu.mznfcpay.R.id.ccc_passive_button);



        titleText.setText(com.meizu.mznfcpay.R.string.ccc_passive_title);
        subtitleText.setText(com.meizu.mznfcpay.R.string.ccc_passive_subtitle);

        tipText.setVisibility(View.GONE);
        bottomBar.setText(com.meizu.mznfcpay.R.string.ccc_passive_next);
        // The button stays disabled until the code box reports a complete input.
        bottomBar.setEnabled(false);

        codeEditText.setCodeLength(8, 8);
        codeEditText.setListener(new CodeEditText.CodeInputListener() {
            @Override
            public void onInputChanged(String content) {
                // Only a complete input changes state here; disabling again is left to
                // clearCodeInput and updateCodeInputState(false).
                if (codeEditText.isInputComplete()) {
                    updateCodeInputState(true);
                }
            }
        });

        bottomBar.setListener(new BottomButtonBar.BottomButtonListener() {
            @Override
            public void onButtonClick() {
                // On a locked screen, the user is asked to unlock first, and confirming starts
                // DismissKeyguardActivity with 19.
                if (DeviceUtils.isScreenLocked(CCCPassiveAddActivity.this)) {
                    DialogUtils.showConfirmDialog(CCCPassiveAddActivity.this, null, CCCPassiveAddActivity.this.getString(com.meizu.mznfcpay.R.string.ccc_add_unlock_first), CCCPassiveAddActivity.this.getString(com.meizu.mznfcpay.R.string.ccc_add_go_unlock), new DialogUtils.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            DismissKeyguardActivity.start(CCCPassiveAddActivity.this, 19);
                        }
                    }, CCCPassiveAddActivity.this.getString(com.meizu.mznfcpay.R.string.car_key_dialog_cancel), null);
                } else {
                    if (!!ActivityUtil.isActivityValid(CCCPassiveAddActivity.this)) {
                        // The URL combines brandId with the typed code. The box is cleared before
                        // launch, so it is empty on return, and the outcome comes back in
                        // onActivityResult under 5003.
                        Intent intent = CCCActiveAddActivity.newIntent(CCCPassiveAddActivity.this,
                                CardKeyIntentFactory.buildUrl(brandId, String.valueOf(codeEditText.getText()))
                                , "CCCPassiveAddActivity");
                        clearCodeInput();
                        startActivityForResult(intent, 5003);
                    }
                }
            }
        });
    }

    @Override
    public String getPageName() {
        return "CCCPassiveAddActivity";
    }

    @Override
    public boolean isStatusBarEnabled() {
        return false;
    }

    public boolean isNfcRequired() {
        return false;
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    public void initActionBar() {
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null)
            actionBar.setHomeAsUpIndicator(com.meizu.mznfcpay.R.mipmap.ccc_passive_back);
    }

    /**
     * When FlymeEnviroment.isSupported() is false, success is reported at once. Otherwise, a token
     * request reports success, and both cancel and error map to onCancel, so callers only ever see
     * success or cancel.
     */
    public final void requireFlymeAuth(final ResultCallback callback) {
        if (!FlymeEnviroment.isSupported()) {
            callback.onSuccess();
            return;
        }
        FlymeAccountManager.getInstance().requestToken(new FlymeAuthListener() {
            @Override
            public void onSuccess(String accessToken) {
                callback.onSuccess();
            }
            @Override
            public void onCancel() {
                callback.onCancel();
            }
            @Override
            public void onError(int resultCode) {
                callback.onCancel();
            }
            @Override
            public boolean onAuthIntent(Intent intent) {
                // The auth screen is started from this activity before deferring to the listener's
                // default handling.
                FlymeAccountManager.startAuthActivity(CCCPassiveAddActivity.this.getActivity(), intent, this);
                return super.onAuthIntent(intent);
            }
        });
    }

    /**
     * Without network, this shows a settings dialog. With network, it starts the sync at most
     * once, shows loading while syncing, installs the applet once the card is synced, and
     * otherwise shows a failure dialog that ends the task.
     */
    public final void checkSync() {
        Logger2.verbose("CCCPassiveAddActivity", "checkSync() CardSyncService");
        if (!NetworkUtils.isConnected(this)) {//没网络
            // The dialog is non-cancelable, so the user must choose settings or cancel;
            // DialogManager tracks it for this activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert);
            builder.setMessage(R.string.mz_wif_setting_dialog_message).setPositiveButton(R.string.mz_wif_setting_dialog_set, (dialog, which) -> onOpenSettingsClick(dialog, which)).setCancelable(false).setNegativeButton(android.R.string.cancel, (dialog, which) -> onCancelClick(dialog, which));
            syncDialog = builder.show();
            DialogManager.getInstance().track(this, syncDialog);
        } else {
            if (syncDialog != null && syncDialog.isShowing()) {
                syncDialog.dismiss();
            }
            boolean syncing = CardSyncState.isSyncing();
            boolean ready = SyncStateStore.isCardSynced(this);
            // For example, on a first run with nothing synced and no sync running, this starts the
            // sync and sets syncing, so loading shows. When the SyncEvent arrives, syncTriggered
            // is already true, so the check goes to installApplet if synced or to the failure
            // dialog if not.
            if (!syncing && !syncTriggered.get() && !ready) {
                CardSyncService.startSync(this);
                syncTriggered.set(true);
                syncing = true;
            }
            if (syncing) {
                showLoadingMessage("数据同步中，请稍候");
            } else if (ready) {
                installApplet();
            } else {
                // Reached only when no sync is running, one was already triggered, and the card is
                // still not synced.
                DialogUtils.showConfirmDialog(this, null, "数据同步失败，请稍后重试", getString(android.R.string.ok), new DialogUtils.ConfirmListener(true) {
                    @Override
                    public void onConfirm() {
                        CCCPassiveAddActivity.this.finishAffinity();
                    }
                }, null, null);
            }
        }
    }

    /**
     * Opens system settings and sets settingsRequested, so either a reconnect or regaining focus
     * reruns checkSync on return.
     */
    public final void onOpenSettingsClick(DialogInterface dialog, int which) {
        Intent intent = new Intent("android.settings.SETTINGS");
        com.meizu.mznfcpay.util.MapEncoder.startActivitySafely(getActivity(), intent);
        settingsRequested.set(true);
    }

    public final void onCancelClick(DialogInterface dialog, int which) {
        finishAffinity();
    }

    /**
     * Without network, this shows a non-cancelable retry dialog whose confirm calls this method
     * again and whose cancel finishes. With network, it shows loading and queues the install job,
     * whose result lands in onAppletInstalled.
     */
    public final synchronized void installApplet() {
        if (!NetworkUtils.isConnected(this)) {
            DialogUtils.showConfirmDialog(this, null, getString(com.meizu.mznfcpay.R.string.empty_state_load_failed), getString(com.meizu.mznfcpay.R.string.default_card_retry), new DialogUtils.ConfirmListener() {
                @Override
                public void onConfirm() {
                    installApplet();
                }
            }, getString(com.meizu.mznfcpay.R.string.car_key_dialog_cancel), new DialogUtils.CancelListener() {
                @Override
                public void onCancel() {
                    finish();
                }
            }).setCancelable(false);
            hideLoading();
        } else {
            showLoading();
            SeJobManager.getInstance().addJob(new DKAppletInstallJob((resp) -> onAppletInstalled(resp)));
        }
    }

    public final void retryInstallApplet() {
        Logger2.debug("CCCPassiveAddActivity", "initApplet wait for job to be completed");
        installApplet();
    }

    /**
     * On success, the CA is created next. Result -1000008 is handled by handleErrorCode. Result
     * 400002 retries the install after 1000 ms. Any other failure, null included, hides loading,
     * shows a toast and finishes.
     */
    public final void onAppletInstalled(SnbResultModel resp) {
        Logger2.debug("CCCPassiveAddActivity", "initApplet DKAppletInstallJob resp: " + new Gson().toJson(resp));
        if (resp != null && resp.isSuccess()) {
            createCa();
        } else if (!handleErrorCode(resp)) { // handle exception
            if (resp != null && resp.getResultCode() == 400002) { // wait and retry
                runDelayed(() -> retryInstallApplet(), 1000L);
            } else {
                hideLoading();
                ToastUtils.show("Failed to install DK applet");
                finish();
            }
        }
    }

    /**
     * Queued with brandId; the loading shown by installApplet stays up until onCaCreated hides it.
     */
    public final void createCa() {
        SeJobManager.getInstance().addJob(new DKCreateCAJob((resp) -> onCaCreated(resp), brandId));
    }

    public final void retryCreateCa() {
        Logger2.debug("CCCPassiveAddActivity", "initCa wait for job to be completed");
        createCa();
    }

    /**
     * Follows the same branching as onAppletInstalled; only success sets caCreated and hides the
     * loading.
     */
    public final void onCaCreated(SnbResultModel resp) {
        Logger2.debug("CCCPassiveAddActivity", "DKCreateCAJob resp: " + new Gson().toJson(resp));
        if (resp != null && resp.isSuccess()) {
            caCreated = true;
            hideLoading();
        } else if (!handleErrorCode(resp)) { // handle exception
            if (resp != null && resp.getResultCode() == 400002) { // wait for job
                runDelayed(() -> retryCreateCa(), 1000L);
            } else {
                hideLoading();
                ToastUtils.show("Failed create CA");
                finish();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger2.info("CCCPassiveAddActivity", "requestCode=" + requestCode + ", resultCode=" + resultCode);
        // From the add flow started under 5003, result 2001 shows the wrong-code error and empties
        // the box. Result 2002 clears the box and runs installApplet and createCa again.
        if (requestCode == 5003) {
            if (resultCode == 2001) {
                updateCodeInputState(false);
            } else if (resultCode == 2002) {
                clearCodeInput();
                installApplet();
            }
        } else if (requestCode == 21) {
            // Request 21 is handed to the account manager rather than handled here.
            FlymeAccountManager.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardSyncComplete(SyncEvent event) {
        // Marked as triggered so checkSync will not start another sync and will branch on the
        // synced state.
        syncTriggered.set(true);
        checkSync();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.meizu.mznfcpay.R.layout.activity_ccc_passive_add);
        initActionBar();
        // Registered so onCardSyncComplete receives SyncEvent on the main thread; it is
        // unregistered in onDestroy.
        EventBusHelper.getDefault().register(this);

        Intent intent = getIntent();
        if (intent != null) {
            brandId = intent.getIntExtra("BRAND_ID", -1);
            // sourcePage gets its default only when an intent is present and no value is set yet.
            if (TextUtils.isEmpty(sourcePage))
                sourcePage = "CCCPassiveAddActivity";
        }

        initViews();
        // Added here and removed in onDestroy, so callbacks only arrive while the activity exists.
        NetworkStatusManager.getInstance().addListener(networkListener);

        // Starts the chain: permission, then Flyme auth, then checkSync through
        // FlymeCheckCallbackImpl.
        AccountUtils.requestPermission(this, (hasReadPermission) -> onPermissionResult(hasReadPermission), 0);

        // CCCCarKeyHelper.setAddKeyType is called with 0 for this screen.
        CCCCarKeyHelper.setAddKeyType(0);

        if (Logger2.DEBUG) {
            // In debug builds, this replaces the back button's finish listener set in initViews.
            backButton.setOnClickListener(v -> onBackClick(v));
        }
    }

    public final void onPermissionResult(boolean hasReadPermission) {
        if (!hasReadPermission) {
            finishAffinity();
        } else {
            requireFlymeAuth(new FlymeCheckCallbackImpl(this));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NetworkStatusManager.getInstance().removeListener(networkListener);
        EventBusHelper.getDefault().unregister(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger2.debug("CCCPassiveAddActivity", "onNewIntent");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Logger2.debug("CCCPassiveAddActivity", "onWindowFocusChanged: " + hasFocus);
        // Returning from settings still without network reopens the no-network dialog; with
        // network, the listener's reconnect path reruns checkSync instead.
        if (hasFocus && settingsRequested.get() && !NetworkUtils.isConnected(this)) {
            checkSync();
        }
    }

    // debug shortcut: starts the add flow with a fixed code
    public final void onBackClick(View view) {
        // Only acts when DebugFlags.TEST_PAIRING is on, launching the same add flow under 5003
        // with a fixed code.
        if (DebugFlags.TEST_PAIRING) {
            if (!!ActivityUtil.isActivityValid(this)) {
                Intent intent = CCCActiveAddActivity.newIntent(this, CardKeyIntentFactory.buildUrl(brandId, "pleaseletmein"), sourcePage);
                clearCodeInput();
                startActivityForResult(intent, 5003);
            }
        }
    }

    /**
     * Restores the wrong-code text while the error stays hidden, empties the box and disables the
     * button.
     */
    public final void clearCodeInput() {
        errorText.setVisibility(View.GONE);
        errorText.setText(com.meizu.mznfcpay.R.string.ccc_add_wrong_code);
        codeEditText.setText("");
        divider.setVisibility(View.GONE);
        bottomBar.setEnabled(false);
    }

    /**
     * Passing true hides the error and enables the button; passing false shows the wrong-code
     * error, empties the box and disables the button. The divider is hidden in both cases.
     */
    public final void updateCodeInputState(boolean showDivider) {
        errorText.setVisibility(showDivider ? View.GONE : View.VISIBLE);
        if (!showDivider) {
            errorText.setText(com.meizu.mznfcpay.R.string.ccc_add_wrong_code);
            codeEditText.setText("");
        }
        divider.setVisibility(View.GONE);
        bottomBar.setEnabled(showDivider);
    }

}

/*
 * Drives the screen that redeems a shared digital car key from a share link. After permission and
 * login checks it waits for card data sync, offering network settings when offline, then installs
 * the key applet and creates a CA through SeJobManager jobs. Next it reads user info, parses the
 * share URL from the intent and queries the mailbox info; the hasCode parameter decides between
 * asking for an access code and redeeming at once. The redeem session reports status strings that
 * lead to the error, wrong-code or success paths; on success the key is synced, saved with its
 * color and icon, and shown. The state field gates both buttons and the back dialog, and
 * lastSession holds the session released on error, new intent and destroy.
 */
package com.meizu.mznfcpay.carkey.ui.cccKeyCollection;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.activity.OnBackPressedCallback;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;


import com.velnevio.digitalkey.DigitalKeySharingSession;
import com.google.gson.Gson;
import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.buscard.job.se.SeJobManager;
import com.meizu.mznfcpay.carddetail.BaseCardDetailActivity;
import com.meizu.mznfcpay.cardlist.ManageCardsActivity;
import com.meizu.mznfcpay.carkey.job.DKGetMailboxInfo;
import com.meizu.mznfcpay.carkey.job.DKSyncJob;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.model.CarKeyServerInfo;
import com.meizu.mznfcpay.carkey.model.MailboxInfo;
import com.meizu.mznfcpay.carkey.ui.CCCKeyDisplayView;
import com.meizu.mznfcpay.carkey.utils.CCCCarKeyHelper;
import com.meizu.mznfcpay.carkey.utils.CarKeyUtils;
import com.meizu.mznfcpay.carkey.widget.CodeEditText;
import com.meizu.mznfcpay.common.AppConfig;
import com.meizu.mznfcpay.common.ResultCallback;
import com.meizu.mznfcpay.common.util.ActivityUtil;
import com.meizu.mznfcpay.common.util.DebugFlags;
import com.meizu.mznfcpay.util.NetworkUtils;
import com.meizu.mznfcpay.common.util.NumberUtils;
import com.meizu.mznfcpay.common.util.ThreadUtils;
import com.meizu.mznfcpay.dk.DKAppletInstallJob;
import com.meizu.mznfcpay.dk.DKCreateCAJob;
import com.meizu.mznfcpay.entrancecard.ui.widget.BottomButtonBar;
import com.meizu.mznfcpay.event.SyncEvent;
import com.meizu.mznfcpay.job.JobManager;
import com.meizu.mznfcpay.network.MzCarKeyServerAccess;
import com.meizu.mznfcpay.sync.CardSyncService;
import com.meizu.mznfcpay.sync.CardSyncState;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;
import com.meizu.mznfcpay.account.AccountUtils;
import com.meizu.mznfcpay.util.MapEncoder;
import com.meizu.mznfcpay.util.DialogUtils;
import com.meizu.mznfcpay.util.ExecutorHolder;
import com.meizu.mznfcpay.util.FlymeEnviroment;
import com.meizu.mznfcpay.util.InputMethodUtils;
import com.meizu.common.widget.LoadingDialog;
import com.meizu.mznfcpay.util.NetworkStatusManager;
import com.meizu.mznfcpay.common.util.ToastUtils;

import flyme.support.v7.app.AlertDialog;

import cardlist.DialogManager;

import account.FlymeAccountManager;
import account.FlymeAuthListener;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import log.Logger2;

import org.greenrobot.eventbus.ThreadMode;

import com.meizu.mznfcpay.db.BaseCardItemStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CCCKeyCollectActivity extends AbsMeizuPayActivity {
    private static final String TAG = "CCCKeyCollectActivity";
    private static final String EXTRA_SHARE_URL = "share_url";
    private static final String EXTRA_HAS_CODE = "has_code";
    private static final String EXTRA_NEED_SYNC = "need_sync";
    public static final String ACTION_COLLECT_KEY = "com.meizu.mznfcpay.ACTION_CCC_KEY_COLLECT";
    public static final String FROM_CCC_KEY_COLLECT = "CCCKeyCollectActivity";

    /**
     * Defaults to true, so a URL without a hasCode parameter leads to the code input; handleIntent
     * only overwrites it when the parameter is present, so a value from an earlier intent stays
     * when a new intent omits it.
     */
    private boolean hasCode = true;
    private String shareUrl;
    private CCCKeyDisplayView keyDisplayView;
    private BottomButtonBar actionButtonBar;
    private BottomButtonBar successButtonBar;
    private CodeEditText codeEditText;
    private TextView errorText;
    private TextView hintText;
    private View contentView;
    private ViewSwitcher viewSwitcher;
    private TextView titleView;
    private View loadingView;
    private Guideline guideline;
    private CarKeyItem carKeyItem;
    private MailboxInfo mailboxInfo;
    /**
     * Page state read by both button bars and the back handler: showPasswordInput sets 0 and
     * showSuccess sets 2, so the action button redeems only in 0 and the success button opens the
     * key only in 2.
     */
    private int state = 0;
    /**
     * Taken from the share URL's color parameter; stored on the redeemed key and passed to
     * CCCCarKeyHelper.updateVehicleColor.
     */
    private String color = "";
    private String ownerPhone;
    /**
     * Refreshed on each status event; when non-null, startRedeem resends the code on it instead of
     * starting a new redeem.
     */
    private DigitalKeySharingSession lastSession;
    private boolean needSync;
    /**
     * Set when a success status arrives so that a later ERROR or CANCELLED status on the same
     * listener is ignored instead of removing the card; reset each time a new status listener is
     * registered.
     */
    private boolean redeemSucceeded;
    private AlertDialog backDialog;
    private OnBackPressedCallback backPressCallback;
    private LoadingDialog loadingDialog;
    private int brandId;
    private AlertDialog errorDialog;
    /**
     * Counts every network callback, so a disconnect that is the very first event shows no error
     * dialog, while any later disconnect hides the loading and shows one.
     */
    private int networkChangeCount = 0;
    /**
     * On reconnect, checkSync runs again only if the user went to settings from the offline dialog
     * or that dialog is still shown; the flag is cleared first so a later reconnect doesn't repeat
     * it.
     */
    private final NetworkStatusManager.NetworkStatusListener networkListener = new NetworkStatusManager.NetworkStatusListener() {
        @Override
        public void onNetworkStatusChanged(boolean connected, int networkType) {
            Logger2.warn(TAG, "onNetworkStatusChange: connected=" + connected + ", networkType=" + networkType);
            networkChangeCount++;
            if (connected) {
                if (pendingSettingsReturn.get() || (syncDialog != null && syncDialog.isShowing())) {
                    pendingSettingsReturn.set(false);
                    checkSync();
                }
            } else {
                if (networkChangeCount == 1) return;
                hideLoading();
                showErrorDialog(getString(R.string.mz_error_network_connect_result));
            }
        }
    };

    private void focusCodeInput() {
        codeEditText.requestFocus();
        InputMethodUtils.showKeyboard(codeEditText);
    }

    /**
     * Callback of DKGetMailboxInfo. Checks run in the order null, expired, disabled, not valid;
     * the first hit picks the message, and any message ends in a dialog whose OK finishes the task
     * affinity. Because null is checked first, the later mailboxInfo calls never see null.
     */
    private void onMailboxInfo(MailboxInfo info) {
        hideLoading();
        mailboxInfo = info;
        String errorMsg = "";
        if (info == null) {
            errorMsg = getString(R.string.freya_cmn_invalid_share_url);
        } else if (info.isExpired()) {
            errorMsg = getString(R.string.freya_cmn_cancelled_share_url);
        } else if (info.isDisabled()) {
            errorMsg = getString(R.string.freya_cmn_not_allowed_user);
        } else if (!mailboxInfo.isValid()) {
            errorMsg = getString(R.string.freya_cmn_invalid_share_url);
        }

        if (!TextUtils.isEmpty(errorMsg)) {
            showErrorDialog(errorMsg);
            return;
        }

        // The formatted phone text is built only when the mailbox has an owner phone.
        if (!TextUtils.isEmpty(mailboxInfo.getOwnerPhone())) {
            ownerPhone = String.format(getString(R.string.ccc_key_share_to_phone), mailboxInfo.getOwnerPhone());
            Logger2.info(TAG, "redeem owner phone = " + ownerPhone);
        }
        // DKSyncJob runs with a loading dialog, but proceedAfterInfo still runs right away without
        // waiting for its result.
        if (needSync) {
            startDataSync();
        }
        proceedAfterInfo();
    }

    /**
     * Used by the debug mock path: skips the mailbox checks and goes straight to the code input or
     * a direct redeem.
     */
    private void onLocalFallback() {
        hideLoading();
        proceedAfterInfo();
    }

    /**
     * Runs on an executor thread, so the three second sleep doesn't block the UI; the result is
     * handed back with runOnUiThread.
     */
    private void onMockMailbox() {
        ThreadUtils.sleep(3000);
        runOnUiThread(this::onLocalFallback);
    }

    public boolean isTopBarTransparent() {
        return true;
    }

    /**
     * The confirm button is enabled only while the full code is entered; the code value itself is
     * not read here.
     */
    private void onCodeChanged(String code) {
        actionButtonBar.setEnabled(codeEditText.isInputComplete());
    }

    /**
     * Ends the redeem: the session is released and cleared so no later code reuses it, input and
     * button are disabled, and the dialog's OK finishes the task affinity.
     */
    private void onRedeemError(String eventCode, String msg) {
        hideLoading();
        CCCCarKeyHelper.releaseSession(getLastSessionId());
        Logger2.info(TAG, "onRedeemError: " + eventCode);
        lastSession = null;
        ToastUtils.showError(msg);
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(msg);
        codeEditText.setEnabled(false);
        actionButtonBar.setEnabled(false);
        showErrorDialog(getString(R.string.freya_cmn_cancelled_share_url_content));
    }

    /**
     * Runs on the UI thread after a REENTERED status; showPasswordInput resets state to 0 and
     * clears the field before the error text shows the remaining tries.
     */
    private void onPasswordFail(DigitalKeySharingSession session) {
        hideLoading();
        Logger2.warn(TAG, "onRedeemPwdFail: times = " + session.getAttemptEntry());
        showPasswordInput();
        codeEditText.setText("");
        errorText.setVisibility(View.VISIBLE);
        // 最多可尝试 7 次
        int remaining = 7 - session.getAttemptEntry();
        String hint = String.format(getString(R.string.access_code_error_hint_prefix), remaining);

        if (remaining <= 0) {
            hint = getString(R.string.access_code_error_hint_3);
            codeEditText.setEnabled(false);
            actionButtonBar.setEnabled(false);
        }

        errorText.setText(getString(R.string.freya_cmn_access_code_error_hint) + hint);
    }

    /**
     * Final success step on the UI thread; item may be null when the key was not found in the
     * store, which showSuccess handles with defaults.
     */
    private void onRedeemSuccessUi(CarKeyItem item) {
        hideLoading();
        actionButtonBar.setEnabled(true);
        errorText.setVisibility(View.GONE);
        showSuccess(item);
        CCCCarKeyHelper.notifyCarKeyChanged(MeizuPayApp.getInstance(), true);
    }

    /**
     * Runs on an executor thread because fetchSmallIcon calls
     * MzCarKeyServerAccess.queryServerInfo. The key is looked up by the accepted digital key id;
     * when found it gets the session id and color, an icon URL for supported brands, and is saved
     * before the color is pushed to the helper. The UI step runs whether or not the key was found.
     */
    private void saveRedeemedKey(DigitalKeySharingSession session) {
        String keyId = session.getAcceptedDigitalKeyId();
        BaseCardItemStore store = new BaseCardItemStore(MeizuPayApp.getInstance());
        CarKeyItem redeemedKey = (CarKeyItem) store.findCard(keyId);

        if (redeemedKey != null) {
            Logger2.warn(TAG, "onRedeemSuccess: save sessionId = " + session.getSessionId());
            redeemedKey.setSessionId(session.getSessionId());
            redeemedKey.setVehicleColor(color);
            if (CarKeyUtils.isSupportedBrand(redeemedKey.getBrandId())) {
                fetchSmallIcon(redeemedKey);
            }
            CarKeyUtils.saveCarKey(redeemedKey);
            CCCCarKeyHelper.updateVehicleColor(redeemedKey.getCn(), color);
        }

        runOnUiThread(() -> onRedeemSuccessUi(redeemedKey));
    }

    /**
     * The sync result is not checked: saving proceeds whether DKSyncJob succeeded or not, off the
     * UI thread.
     */
    private void onDataSyncForSession(DigitalKeySharingSession session, Boolean result) {
        ExecutorHolder.getInstance().execute(() -> saveRedeemedKey(session));
    }

    @Override
    public String getPageName() {
        return TAG;
    }

    public boolean shouldShowTitleBar() {
        return true;
    }

    /**
     * Same as buildShareIntentFull with needSync true.
     */
    public static Intent buildShareIntent(String url, boolean hasCode) {
        return buildShareIntentFull(url, hasCode, true);
    }

    /**
     * Targets this package's ACTION_COLLECT_KEY with FLAG_ACTIVITY_NEW_TASK, so a non-activity
     * context can start it. The URL may carry hasCode, brandId and color query parameters, read in
     * handleIntent.
     */
    public static Intent buildShareIntentFull(String url, boolean hasCode, boolean needSync) {
        Intent intent = new Intent(ACTION_COLLECT_KEY);
        intent.setPackage("com.meizu.mznfcpay");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_HAS_CODE, hasCode);
        intent.putExtra(EXTRA_NEED_SYNC, needSync);
        intent.putExtra(EXTRA_SHARE_URL, url);
        return intent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger2.warn(TAG, "requestCode=" + requestCode + ", resultCode=" + resultCode);
        // Only request code 21 is forwarded to FlymeAccountManager; other results are just logged.
        if (requestCode == 21) {
            FlymeAccountManager.getInstance().handleActivityResult(requestCode, resultCode, data);
        }
    }

    public boolean isStatusBarVisible() {
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardSyncComplete(SyncEvent event) {
        // Marks the sync as requested before re-checking, so checkSync does not start
        // CardSyncService again after a completed sync event.
        syncRequested.set(true);
        checkSync();
    }

    /**
     * The back handler is created before the permission request because showLoading and the
     * loading dialog listeners read backPressCallback; the permission result starts the whole
     * chain.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ccc_key_collect2);
        EventBus.getDefault().register(this);
        NetworkStatusManager.getInstance().addListener(networkListener);
        initViews();
        initBackPressHandler();
        AccountUtils.requestPermission(this, this::onPermissionResult, 0);
    }

    /**
     * Starts disabled; startRedeem, fallbackRedeem and a declined leave dialog enable it, and each
     * loading dismiss disables it. While enabled, back is intercepted by this handler.
     */
    private void initBackPressHandler() {
        backPressCallback = new OnBackPressedCallback(false) {
            @Override
            public void handleOnBackPressed() {
                Logger2.info(TAG, "handleOnBackPressed");
                // In state 1 or 2 the enabled callback still consumes the press but shows nothing.
                if (state != 1 && state != 2) {
                    backDialog = DialogUtils.showConfirmDialog(CCCKeyCollectActivity.this, getString(R.string.cancel_title),
                            getString(R.string.redeem_back_cancel_content), getString(android.R.string.ok), new DialogUtils.ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    finish();
                                }
                            }, getString(R.string.negative_button), new DialogUtils.CancelListener() {
                                @Override
                                public void onCancel() {
                                    // Staying re-enables the callback, which the loading dismiss
                                    // turned off, and shows the redeem loading again.
                                    backPressCallback.setEnabled(true);
                                    showLoading(MeizuPayApp.getStringById(R.string.ccc_key_redeem_loading));
                                }
                            });
                }
            }
        };
        getOnBackPressedDispatcher().addCallback(this, backPressCallback);
    }

    private void initViews() {
        loadingView = findViewById(R.id.loading_view);
        ActivityUtil.adjustForFontScale(loadingView);
        viewSwitcher = findViewById(R.id.view_switcher);
        contentView = findViewById(R.id.content_view);
        titleView = findViewById(R.id.ccc_title);
        keyDisplayView = findViewById(R.id.key_layout);
        successButtonBar = findViewById(R.id.btn_bbb_key_collect_success);
        codeEditText = findViewById(R.id.key_code_edit);
        errorText = findViewById(R.id.error_text);
        hintText = findViewById(R.id.hint_text);
        actionButtonBar = findViewById(R.id.btn_ccc_key_action);
        guideline = findViewById(R.id.ccc_guideline);
        // Hidden until showPasswordInput or showSuccess shows it, so nothing appears during sync,
        // install and mailbox checks.
        viewSwitcher.setVisibility(View.INVISIBLE);
        viewSwitcher.setInAnimation(this, com.elterix.net.R.anim.mz_activity_to_next_open_enter);
        titleView.setText(R.string.ccc_share_key_redeem_title);

        codeEditText.setListener(this::onCodeChanged);
        initButtonListeners();

        // keypadHeight is the root height minus the bottom of the visible frame: with a 2400 px
        // root and a frame ending at 1600 it is 800, above 500, so the guideline moves to 35%;
        // otherwise it goes back to 41%.
        codeEditText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                codeEditText.getWindowVisibleDisplayFrame(rect);
                int screenHeight = codeEditText.getRootView().getHeight();
                int keypadHeight = screenHeight - rect.bottom;

                ConstraintLayout.LayoutParams params =
                        (ConstraintLayout.LayoutParams) guideline.getLayoutParams();

                // 软键盘弹出时上移引导线
                if (keypadHeight > 500) {
                    // Sets the percent only when it differs, so the layout pass that setting
                    // causes doesn't set it again.
                    if (params.guidePercent != 0.35f) {
                        guideline.setGuidelinePercent(0.35f);
                    }
                } else {
                    if (params.guidePercent != 0.41f) {
                        guideline.setGuidelinePercent(0.41f);
                    }
                }
            }
        });
    }

    private void initButtonListeners() {
        actionButtonBar.setListener(new BottomButtonBar.BottomButtonListener() {
            @Override
            public void onButtonClick() {
                // Only the code input state redeems; taps in other states do nothing.
                if (state == 0) {
                    startRedeem();
                }
            }
        });

        successButtonBar.setListener(new BottomButtonBar.BottomButtonListener() {
            @Override
            public void onButtonClick() {
                // On the success page the button opens the key detail, or the card list when no
                // item was kept, and closes this screen.
                if (state == 2) {
                    MapEncoder.startActivitySafely(CCCKeyCollectActivity.this, buildFinishIntent());
                    CCCKeyCollectActivity.this.finish();
                } else if (state == 1) {
                    showSuccess(carKeyItem);
                }
            }
        });
    }

    /**
     * carKeyItem is null when showSuccess got a null item, such as when the redeemed key wasn't
     * found in the store.
     */
    private Intent buildFinishIntent() {
        if (carKeyItem == null) {
            Logger2.error("In finish Ui but cardItem == null");
            return ManageCardsActivity.createIntent(this, 53);
        }
        return BaseCardDetailActivity.createIntent(this, carKeyItem).putExtra("from", FROM_CCC_KEY_COLLECT);
    }

    /**
     * Releases the last session id and removes the network and EventBus registrations added in
     * onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        hideLoading();
        CCCCarKeyHelper.releaseSession(getLastSessionId());
        NetworkStatusManager.getInstance().removeListener(networkListener);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger2.warn(TAG, "onNewIntent");
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
        setIntent(intent);
        requestUserInfo();
        CCCCarKeyHelper.releaseSession(getLastSessionId());
        lastSession = null;
        errorText.setVisibility(View.GONE);
        codeEditText.setEnabled(true);
        actionButtonBar.setEnabled(true);
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Logger2.info(TAG, "onWindowFocusChanged: " + hasFocus);
        if (hasFocus && pendingSettingsReturn.get() && !NetworkUtils.isConnected(this)) {
            checkSync();
        }
    }

    /**
     * Set once CardSyncService has been started or a sync event has arrived, so checkSync won't
     * start the service twice and treats a later not-syncing, not-finished state as failure.
     */
    private final AtomicBoolean syncRequested = new AtomicBoolean(false);
    /**
     * Set when the user leaves for system settings from the offline dialog; read on focus return
     * and on reconnect.
     */
    private final AtomicBoolean pendingSettingsReturn = new AtomicBoolean(false);
    private AlertDialog syncDialog;

    /**
     * Cases in order: offline shows a non-cancelable settings dialog; not syncing, never requested
     * and not finished starts the service and waits; syncing waits with a loading; finished
     * installs the applet; not syncing, already requested and not finished shows a failure dialog
     * that finishes the task affinity. Re-entered from the sync event, reconnect and focus return.
     */
    private void checkSync() {
        Logger2.debug(TAG, "checkSync() CardSyncService");

        if (!NetworkUtils.isConnected(this)) {
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(this,
                            com.elterix.net.R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert);
            builder
                    .setMessage(com.elterix.net.R.string.mz_wif_setting_dialog_message)
                    .setPositiveButton(
                            com.elterix.net.R.string.mz_wif_setting_dialog_set,
                            this::openSettings)
                    .setCancelable(false)
                    .setNegativeButton(
                            android.R.string.cancel,
                            this::onCancelSettings);

            // A new dialog is built on each offline check and tracked with DialogManager for this
            // activity.
            syncDialog = builder.create();
            DialogManager.getInstance().track(this, syncDialog);
            syncDialog.show();
            return;
        }

        // 网络已连接，关闭弹窗
        if (syncDialog != null && syncDialog.isShowing()) {
            syncDialog.dismiss();
        }

        boolean isSyncing = CardSyncState.isSyncing();
        boolean isFinished = CardSyncState.isTradeSynced(this);
        if (!isSyncing && !syncRequested.get() && !isFinished) {
            // 未同步过，启动
            CardSyncService.start(this);
            syncRequested.set(true);
            // The local flag was false here; setting it sends this pass into the loading branch
            // instead of the failure dialog.
            isSyncing = true;
        }

        if (isSyncing) {
            // 后台同步中，进入loading等待
            showLoading("数据同步中，请稍候");
            return;
        }

        if (isFinished) {
            // 同步已完成
            installApplet();
            return;
        }

        // 同步失败
        DialogUtils.showConfirmDialog(this, null, "数据同步失败，请稍后重试", getString(android.R.string.ok), new DialogUtils.ConfirmListener() {
            @Override
            public void onConfirm() {
                finishAffinity();
            }
        }, null, null);
    }
    /**
     * The flag is set after starting settings so the focus and reconnect handlers know to resume
     * checkSync.
     */
    private void openSettings(DialogInterface dialog, int which) {
        MapEncoder.startActivitySafely(getCurrentActivity(), new Intent(Settings.ACTION_SETTINGS));
        pendingSettingsReturn.set(true);
    }

    private void onCancelSettings(DialogInterface dialog, int which) {
        finishAffinity();
    }

    /**
     * Denied permission, failed or cancelled login all finish the task affinity; success starts
     * checkSync.
     */
    private void onPermissionResult(boolean granted) {
        if (!granted) {
            finishAffinity();
            return;
        }
        runWithLoginCheck(new ResultCallback() {
            @Override
            public void onFailure() {
                finishAffinity();
            }

            @Override
            public void onSuccess() {
                checkSync();
            }
        });
    }

    /**
     * When already logged in the callback runs at once; otherwise it runs from the auth listener's
     * result, and an auth intent is handed to FlymeAccountManager with the current activity.
     */
    private void runWithLoginCheck(ResultCallback callback) {
        if (!AccountUtils.isLoggedIn()) {
            FlymeAuthListener listener = new FlymeAuthListener() {
                @Override
                public void onAuthFailed(int code) {
                    callback.onFailure();
                }

                @Override
                public void onAuthSuccess(String s) {
                    callback.onSuccess();
                }

                @Override
                public void onAuthCancel() {
                    callback.onFailure();
                }

                @Override
                public boolean onAuthIntent(Intent intent) {
                    FlymeAccountManager.handleAuthIntent(getCurrentActivity(), intent, this);
                    return super.onAuthIntent(intent);
                }
            };
            FlymeAccountManager.getInstance().addAuthListener(listener);
        } else {
            callback.onSuccess();
        }
    }

    /**
     * Synchronized since it is re-entered from the retry dialog and the delayed retry. Without a
     * network it posts the retry dialog to the decor view and hides the loading; otherwise it
     * queues the install job behind a loading.
     */
    private synchronized void installApplet() {
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            getWindow().getDecorView().post(this::showSyncRetryDialog);
            hideLoading();
            return;
        }
        showLoading();
        SeJobManager.getInstance().addJob(new DKAppletInstallJob(this::onAppletInstalled));
    }

    private void createCa() {
        SeJobManager.getInstance().addJob(new DKCreateCAJob(this::onCaCreated));
    }

    /**
     * Returns true only for a non-null result with code -1000008, after showing a dialog whose OK
     * finishes this activity; false leaves the result to the caller.
     */
    private boolean handleSnbError(SnbResultModel result) {
        if (result == null || result.getResultCode() != -1000008) {
            return false;
        }
        hideLoading();
        DialogUtils.showConfirmDialog(this, null, getString(R.string.ccc_card_synchronizing),
                getString(android.R.string.ok), new DialogUtils.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        finish();
                    }
                }, null, null);
        return true;
    }

    private void retryInstallApplet() {
        Logger2.info(TAG, "initApplet wait for job to be completed");
        installApplet();
    }

    /**
     * Success goes on to CA creation. Result code 400002 retries the install after one second with
     * the loading left up; any other failure, null included, shows a toast and finishes.
     */
    private void onAppletInstalled(SnbResultModel resp) {
        Logger2.info(TAG, "initApplet DKAppletInstallJob resp: " + new Gson().toJson(resp));
        if (resp != null && resp.isSuccess()) {
            createCa();
        } else if (!handleSnbError(resp)) {
            if (resp != null && resp.getResultCode() == 400002) {
                postDelayed(this::retryInstallApplet, 1000L);
            } else {
                hideLoading();
                ToastUtils.showError("Failed to install DK applet");
                finish();
            }
        }
    }

    private void retryCreateCa() {
        Logger2.info(TAG, "initCa wait for job to be completed");
        createCa();
    }

    /**
     * Success hides the loading and moves on to user info and the share URL; failures follow the
     * same rules as the applet step.
     */
    private void onCaCreated(SnbResultModel resp) {
        Logger2.info(TAG, "initCa DKCreateCAJob resp: " + new Gson().toJson(resp));
        if (resp != null && resp.isSuccess()) {
            hideLoading();
            requestUserInfo();
        } else if (!handleSnbError(resp)) {
            if (resp != null && resp.getResultCode() == 400002) {
                postDelayed(this::retryCreateCa, 1000L);
            } else {
                hideLoading();
                ToastUtils.showError("Failed create CA");
                finish();
            }
        }
    }

    /**
     * Non-cancelable: retry calls installApplet again, the negative button finishes the task
     * affinity.
     */
    private void showSyncRetryDialog() {
        DialogUtils.showConfirmDialog(this, null, getString(R.string.network_unavailable), "重试",
                new RetryListener(), getString(R.string.negative_button), new CancelListener()).setCancelable(false);
    }

    /**
     * Without a code the redeem starts at once, passing the code field's current text.
     */
    private void proceedAfterInfo() {
        if (hasCode) {
            showPasswordInput();
        } else {
            fallbackRedeem();
        }
    }

    private void startDataSync() {
        showLoading();
        SeJobManager.getInstance().addJob(new DKSyncJob(this::onDataSyncResult));
    }

    /**
     * The result is only logged; the loading is hidden either way.
     */
    private void onDataSyncResult(Boolean success) {
        Logger2.warn(TAG, "checkLocalData: DKSyncJob=" + success);
        hideLoading();
    }

    /**
     * Enabling the back handler first makes back during the redeem ask for confirmation. Nothing
     * more happens unless the code is complete; the screen stays on during the redeem. With a held
     * session the code is resent on it and results arrive on the listener already registered.
     */
    public void startRedeem() {
        if (backPressCallback != null) {
            backPressCallback.setEnabled(true);
        }

        if (codeEditText.isInputComplete()) {
            showLoading(MeizuPayApp.getStringById(R.string.ccc_key_redeem_loading));
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // The debug branch builds a local key item with fixed values and shows success without
            // any session.
            if (DebugFlags.DEBUG) {
                hideLoading();
                CarKeyItem carKeyItem = CCCCarKeyHelper.createCarKeyItem("LYCO", brandId, "领克08", 1,
                        true, false, brandId + "frid", 3, false);
                carKeyItem.setVehicleColor(color);
                ExecutorHolder.getInstance().execute(() -> saveCarKeyItem(carKeyItem));
                showSuccess(carKeyItem);
            } else if (lastSession != null) {
                Logger2.info(TAG, "mLastSession not null ");
                CCCCarKeyHelper.redeemWithSession(getLastSessionId(), codeEditText.getText(), null);
            } else {
                requestSessionRedeem();
            }
        }
    }

    /**
     * Same loading and back handling as startRedeem, without the code completeness check.
     */
    private void fallbackRedeem() {
        showLoading(MeizuPayApp.getStringById(R.string.ccc_key_redeem_loading));
        if (backPressCallback != null) {
            backPressCallback.setEnabled(true);
        }
        requestSessionRedeem();
    }

    private void saveCarKeyItem(CarKeyItem carKeyItem) {
        if (CarKeyUtils.isSupportedBrand(carKeyItem.getBrandId())) {
            fetchSmallIcon(carKeyItem);
        }
        CarKeyUtils.saveCarKey(carKeyItem);
    }

    /**
     * Leaves the icon URL unchanged when the server info is null.
     */
    private void fetchSmallIcon(CarKeyItem carKeyItem) {
        CarKeyServerInfo serverInfo = MzCarKeyServerAccess.queryServerInfo(carKeyItem.getCn());
        if (serverInfo != null) {
            carKeyItem.setMzCardIconUrl(serverInfo.getIconUrl());
        }
    }

    private final class CancelListener extends DialogUtils.CancelListener {
        @Override
        public void onCancel() {
            finishAffinity();
        }
    }

    private final class RetryListener extends DialogUtils.ConfirmListener {
        @Override
        public void onConfirm() {
            installApplet();
        }
    }

    /**
     * Returns an empty string with a warning when no session is held; callers pass the result to
     * releaseSession either way.
     */
    private String getLastSessionId() {
        if (lastSession == null) {
            Logger2.warn(TAG, "LastSession null");
            return "";
        }
        return lastSession.getSessionId();
    }

    private void requestMailboxInfo() {
        // Takes the fourth path segment as the mailbox id. A share URL with fewer segments is
        // reported as invalid.
        List<String> pathSegments = Uri.parse(shareUrl).getPathSegments();
        if (pathSegments.size() < 4) {
            showErrorDialog(getString(R.string.freya_cmn_invalid_share_url));
            return;
        }
        String mailBoxId = pathSegments.get(3);
        Logger2.info(TAG, "mailboxId = " + mailBoxId);
        showLoading();

        // 调试模式下不查询server
        if (DebugFlags.DEBUG && mailBoxId.contains("fake")) {
            // In debug, an id containing fake tests the invalid-URL dialog, and any other id takes
            // the mock path that skips the mailbox checks.
            hideLoading();
            showErrorDialog(getString(R.string.freya_cmn_invalid_share_url));
        } else if (DebugFlags.DEBUG) {
            ExecutorHolder.getInstance().execute(this::onMockMailbox);
        } else {
            JobManager.getInstance().addJob(new DKGetMailboxInfo(mailBoxId, this::onMailboxInfo));
        }
    }

    /**
     * Shows a loading until FlymeEnviroment reports user info, then handles the current intent and
     * removes its listener, so each call handles the intent once.
     */
    private void requestUserInfo() {
        showLoading();
        FlymeEnviroment.getInstance().addUserInfoListener(new FlymeEnviroment.UserInfoListener() {
            @Override
            public void onUserInfoChanged(FlymeEnviroment.RequestedUserInfo requestedUserInfo) {
                hideLoading();
                Logger2.info(TAG, "onUserInfoChange: " + requestedUserInfo);
                handleIntent(getIntent());
                FlymeEnviroment.getInstance().removeUserInfoListener(this);
            }
        });
    }

    /**
     * needSync defaults to true. The part before ? becomes shareUrl and each key=value pair fills
     * a map: a/b/c/d?hasCode=0&brandId=5&color=red gives shareUrl a/b/c/d, hasCode false, brandId
     * 5, color red. Pairs without = or with an empty value are skipped, and for k=x=y only x is
     * kept.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            Logger2.warn(TAG, "handleIntent: ERR intent null!!!");
            showErrorDialog(getString(R.string.freya_cmn_invalid_share_url));
            return;
        }
        needSync = intent.getBooleanExtra(EXTRA_NEED_SYNC, true);
        String originalUrl = intent.getStringExtra(EXTRA_SHARE_URL);

        if (TextUtils.isEmpty(originalUrl)) {
            Logger2.warn(TAG, "handleIntent: ERR url parse failed!!!");
            showErrorDialog(getString(R.string.freya_cmn_invalid_share_url));
            return;
        }

        if (originalUrl.contains("?")) {
            originalUrl = originalUrl.substring(0, originalUrl.indexOf("?"));
            String params = intent.getStringExtra(EXTRA_SHARE_URL).substring(intent.getStringExtra(EXTRA_SHARE_URL).indexOf("?") + 1);
            HashMap<String, String> paramMap = new HashMap<>();
            String[] splits = params.split("&");
            for (String split : splits) {
                if (!TextUtils.isEmpty(split) && split.contains("=")) {
                    String[] p = split.split("=");
                    if (p.length >= 2) {
                        paramMap.put(p[0], p[1]);
                    }
                }
            }

            if (paramMap.containsKey("hasCode")) {
                // 1 means true; any other number, or a value read with the fallback 0, means
                // false.
                hasCode = NumberUtils.toInt(paramMap.get("hasCode"), 0) == 1;
            }
            if (paramMap.containsKey("brandId")) {
                // Falls back to 1 when unreadable; used here only by the debug key item.
                brandId = NumberUtils.toInt(paramMap.get("brandId"), 1);
            }
            if (paramMap.containsKey("color")) {
                color = paramMap.get("color");
            }
        }
        shareUrl = originalUrl;
        Logger2.warn(TAG, "handleIntent mHasCode=" + hasCode + ", mBrandId=" + brandId + ", color=" + color);
        Logger2.info(TAG, "handleIntent: shareUrl = " + shareUrl);
        requestMailboxInfo();
    }

    /**
     * Skipped once the activity is finishing or destroyed. The dialog is created once and reused;
     * its dismiss disables the back callback and its cancel runs the back handler. The callback's
     * enabled flag is passed as the second show argument.
     */
    @Override
    public void showLoading(String message) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setOnDismissListener(this::onLoadingDismiss);
            loadingDialog.setOnCancelListener(this::onLoadingCancel);
        }

        loadingDialog.show(message, backPressCallback.isEnabled());
        Logger2.verbose(TAG, "showLoading");
    }

    private void onLoadingDismiss(DialogInterface dialog) {
        Logger2.info(TAG, "Loading dismiss!!!");
        backPressCallback.setEnabled(false);
    }

    /**
     * Cancelling the loading while the back handler is enabled brings up the leave dialog.
     */
    private void onLoadingCancel(DialogInterface dialog) {
        Logger2.info(TAG, "Loading cancel!!!");
        if (backPressCallback.isEnabled()) {
            backPressCallback.handleOnBackPressed();
        }
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            Logger2.verbose(TAG, "hideLoading");
        }
    }

    /**
     * Hands the error to the UI thread, since the redeem callbacks call it directly.
     */
    private void onRedeemFailure(String eventCode, String msg) {
        runOnUiThread(() -> onRedeemError(eventCode, msg));
    }

    private void onPasswordFailed(DigitalKeySharingSession session) {
        runOnUiThread(() -> onPasswordFail(session));
    }

    /**
     * Ignored once the success page is up; otherwise success is marked so later error or cancel
     * statuses are dropped, and the key is synced before saving.
     */
    private void onRedeemSessionSuccess(DigitalKeySharingSession session) {
        if (state == 2) {
            Logger2.warn(TAG, "Already in success page, skip");
            return;
        }
        Logger2.warn(TAG, "onRedeemSuccess: sessionId = " + session.getSessionId());
        redeemSucceeded = true;
        // The session is released before the sync. Because lastSession is not cleared, onDestroy
        // releases the same id again.
        // SeKeyManager.setCardState(7): nothing in the tree gives the SE key manager a card state; left out.
        CCCCarKeyHelper.releaseSession(session.getSessionId());
        SeJobManager.getInstance().addJob(new DKSyncJob(result -> onDataSyncForSession(session, result)));
    }

    /**
     * Starts a redeem from the share URL and the code text; on success the returned session's
     * status listener is attached, and errors take the error path after hiding the loading.
     */
    private void requestSessionRedeem() {
        CCCCarKeyHelper.redeemByShareUrl(shareUrl, codeEditText.getText(), new ResultCallback() {
            @Override
            public void onError(String error) {
                hideLoading();
                onRedeemFailure("Throw Exception", error);
            }

            @Override
            public void onSuccess(Object o) {
                DigitalKeySharingSession session = (DigitalKeySharingSession) o;
                redeemSharingSession(session.getSessionId());
            }
        });
    }

    /**
     * Status strings match case-insensitively: IMPORT or ACTIVATE means success, REENTERED a wrong
     * code, ERROR and CANCELLED remove the card stored under the session id and fail unless
     * success was already seen; others are only logged.
     */
    private void redeemSharingSession(String sessionId) {
        redeemSucceeded = false;
        CCCCarKeyHelper.listenRedeemStatus(CCCKeyCollectActivity.this, sessionId, new ResultCallback() {
            @Override
            public void onResult(Object o) {
                // If the activity is no longer valid the session is released and the event
                // dropped.
                if (!ActivityUtil.isActivityValid(CCCKeyCollectActivity.this)) {
                    Logger2.warn(TAG, "Activity not running!!");
                    CCCCarKeyHelper.releaseSession(sessionId);
                    return;
                }

                String eventCallback = (String) o;
                DigitalKeySharingSession session = CCCCarKeyHelper.getSharingSession(sessionId);
                lastSession = session;

                Logger2.warn(TAG, "redeemStsListener eventCallback = " + eventCallback);
                if ("STATUS_SHARING_SESSION_IMPORT".equalsIgnoreCase(eventCallback)
                        || "STATUS_SHARING_SESSION_ACTIVATE".equalsIgnoreCase(eventCallback)) {
                    onRedeemSessionSuccess(session);
                } else if ("STATUS_SHARING_SESSION_REENTERED".equalsIgnoreCase(eventCallback)) {
                    CCCCarKeyHelper.notifyReentered(sessionId, eventCallback, shareUrl);
                    onPasswordFailed(session);
                } else if ("STATUS_SHARING_SESSION_ERROR".equalsIgnoreCase(eventCallback)) {
                    if (redeemSucceeded) {
                        return;
                    }
                    new BaseCardItemStore(MeizuPayApp.getInstance()).removeCard(sessionId);
                    onRedeemFailure(eventCallback, getString(R.string.ccc_key_redeem_sts_error));
                } else if ("STATUS_SHARING_SESSION_CANCELLED".equalsIgnoreCase(eventCallback)) {
                    if (redeemSucceeded) {
                        return;
                    }
                    new BaseCardItemStore(MeizuPayApp.getInstance()).removeCard(sessionId);
                    onRedeemFailure(eventCallback, getString(R.string.ccc_key_revocation_sts));
                } else {
                    Logger2.info(TAG, "redeemStsListener ignore callback = " + eventCallback);
                }
            }
        });
    }

    /**
     * Shows child 1 with an empty field and a disabled confirm button until the code completes,
     * then focuses the field and opens the keyboard after 500 ms.
     */
    private void showPasswordInput() {
        state = 0;
        viewSwitcher.setVisibility(View.VISIBLE);
        viewSwitcher.setDisplayedChild(1);
        codeEditText.setText("");
        hintText.setVisibility(View.GONE);
        codeEditText.setSoftInputEnable(true);
        actionButtonBar.setEnabled(false);
        actionButtonBar.setText(R.string.redeem_action_bar_btn_confirm);
        codeEditText.postDelayed(this::focusCodeInput, 500);
    }

    /**
     * Empty messages are ignored. An open error dialog is dismissed first so only one is kept. It
     * can't be cancelled, so it closes through OK, which finishes the task affinity, or through
     * onNewIntent.
     */
    private void showErrorDialog(String msg) {
        if (TextUtils.isEmpty(msg)) return;
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
        errorDialog = DialogUtils.showConfirmDialog(this, null, msg, getString(android.R.string.ok), new DialogUtils.ConfirmListener() {
            @Override
            public void onConfirm() {
                finishAffinity();
            }
        }, null, null);
        errorDialog.setCancelable(false);
    }

    /**
     * Calls while state is 2 return early, since state is set before drawing. A null item is still
     * kept as carKeyItem and bound to the display view.
     */
    private void showSuccess(CarKeyItem carKeyItem) {
        if (state == 2) return;
        this.carKeyItem = carKeyItem;
        state = 2;
        viewSwitcher.setVisibility(View.VISIBLE);
        ToastUtils.show(getString(R.string.ccc_key_redeem_success), Toast.LENGTH_SHORT);
        viewSwitcher.setDisplayedChild(0);
        keyDisplayView.alignContentStart();

        String model;
        String color;
        int brandId;

        if (carKeyItem != null) {
            brandId = carKeyItem.getBrandId();
            color = carKeyItem.getVehicleColor();
            model = carKeyItem.getCarModel();
        } else {
            brandId = 1;
            model = "404";
            color = "";
        }
        Logger2.warn(TAG, "showSuccess: model=" + model + ", color=" + color);

        keyDisplayView.bindCarKey(this.carKeyItem);
        keyDisplayView.setTitle(R.string.ccc_key_redeem_success_title);
        // Content text depends on brand support and locale; an unsupported brand with no content
        // info ends with empty content.
        if (CarKeyUtils.isSupportedBrand(brandId)) {
            keyDisplayView.setContent(AppConfig.isChineseLocale()
                    ? R.string.ccc_key_redeem_supported_car_detail
                    : R.string.ccc_key_redeem_supported_car_detail_en);
        } else {
            keyDisplayView.setContent(AppConfig.isChineseLocale()
                    ? R.string.ccc_key_redeem_supported_car_detail2
                    : R.string.ccc_key_redeem_supported_car_detail_en2);
            if (!CarKeyUtils.hasContentInfo(brandId)) {
                keyDisplayView.setContent("");
            }
        }
        successButtonBar.setText(R.string.redeem_action_bar_btn_show_key);
    }
}

/*
 * Shows a delete screen for one transit card passed in through the intent and carries out the
 * deletion. onCreate reads the card, builds the views and fills the text through bindCardInfo.
 * Either bottom button may first query the card, which blocks deletion while a trip is open or the
 * balance is negative. deleteCard then either hands off to a separate delete app, installing it
 * when needed, or queues a DeleteAppJob whose callback returns to the UI thread to finish with
 * RESULT_OK or show the failure state.
 */
package com.meizu.mznfcpay.buscard.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dialogs.TransitDialogs;

import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.cardwallet.data.snbdata.CardQueryEntity;
import com.meizu.common.widget.LoadingTextView;
import com.meizu.mznfcpay.buscard.job.se.DeleteAppJob;
import com.meizu.mznfcpay.buscard.job.se.SeJobManager;
import com.meizu.mznfcpay.buscard.model.BusCardItem;
import com.meizu.mznfcpay.common.ResultCallback;
import com.meizu.mznfcpay.util.MapEncoder;
import com.meizu.mznfcpay.account.AccountUtils;
import com.meizu.mznfcpay.common.util.ActivityUtil;
import com.meizu.mznfcpay.common.util.AppInstalledUtils;
import com.meizu.mznfcpay.common.util.DebugFlags;
import com.meizu.mznfcpay.entrancecard.ui.widget.BottomButtonBar;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;
import com.meizu.mznfcpay.util.AppInstaller;
import com.meizu.mznfcpay.util.ConfirmDialogBuilder;
import com.meizu.mznfcpay.util.LoadingDialogHelper;
import com.meizu.mznfcpay.util.DialogUtils;
import com.meizu.mznfcpay.widget.DotBeginTextListView;
import com.meizu.mznfcpay.widget.view.CardCoverHeaderView;
import com.meizu.mznfcpay.R;

import flyme.support.v7.app.ActionBar;

import applog.AppLogger;

import query.CardQueryHelper;

import report.CardReportLogger;

import log.Logger2;

public class BusCardDeleteActivity extends AbsMeizuPayActivity {
    private static final String TAG = "BusCardDeleteActivity";
    private static final String EXTRA_PARAM_DELETE_CARD_INFO = "card_item";

    /**
     * The card travels as a Parcelable extra under the key that readCardItemFromIntent reads back;
     * it has to be a BusCardItem, since that is the type of the field it is assigned to.
     */
    public static Intent createIntent(Context context, BaseCardItem cardItem) {
        Intent intent = new Intent(context, BusCardDeleteActivity.class);
        intent.putExtra(EXTRA_PARAM_DELETE_CARD_INFO, cardItem);
        return intent;
    }

    public LoadingDialogHelper loadingHelper;
    public CardCoverHeaderView cardHeaderView;
    public BusCardItem cardItem;
    public LoadingTextView loadingView;
    public TextView titleText;
    public TextView summaryText;
    public TextView errorText;
    public DotBeginTextListView textListView;

    public View hintView;

    /**
     * Fee in cents substituted for the applyFee placeholder; nothing in this class changes it from
     * 0, and formatFeeText turns 0 into an empty string.
     */
    public int applyFee = 0;

    public BottomButtonBar primaryButtonBar;
    public BottomButtonBar secondaryButtonBar;
    /**
     * Cached result of the install check for the delete app; it drives the primary button label
     * and whether verifyAndDeleteApp prompts to open the app or starts an install.
     */
    public boolean isAppInstalled;
    /**
     * Dialog shown by onBackPressed while a deletion runs; cleared when the job answers or the
     * activity is destroyed.
     */
    public android.app.Dialog pendingDialog;
    /**
     * True from queuing the DeleteAppJob until its response reaches the UI thread; while set, back
     * presses show a warning instead of leaving.
     */
    public boolean isDeleting;

    public ViewGroup loadingContainer;

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("删除交通卡");
        }
    }

    /**
     * Returns false when the intent or the extra is missing, which onCreate treats as fatal and
     * finishes.
     */
    private boolean readCardItemFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            cardItem = intent.getParcelableExtra(EXTRA_PARAM_DELETE_CARD_INFO);
        }
        return cardItem != null;
    }

    private void initViews() {
        if (loadingHelper == null) {
            loadingHelper = new LoadingDialogHelper(this);
        }
        cardHeaderView = findViewById(R.id.headerview);
        cardHeaderView.bindCard(cardItem);
        hintView = findViewById(R.id.left_hint);
        loadingContainer = findViewById(R.id.loading_container);
        // Inflated without a parent so deleteCard can attach it to loadingContainer at index 0,
        // the slot that showDeleteFailed later removes.
        loadingView = (LoadingTextView) View.inflate(this, R.layout.loading_layout, null);
        loadingView.setLoadingTextColor(getResources().getColor(R.color.fd_sys_color_on_surface_default));
        loadingView.setDotColor(getResources().getColor(R.color.fd_sys_color_on_surface_default));
        titleText = findViewById(R.id.text1);
        textListView = findViewById(R.id.text2);
        textListView.setShowDot(false);
        // Summary and error message share one view: bindCardInfo writes the summary and
        // showDeleteFailed overwrites it with the failure reason.
        summaryText = errorText = findViewById(R.id.content_hint);
        primaryButtonBar = findViewById(R.id.primary_button);
        // With a delete app, the primary button label depends on whether that package is
        // installed; the flag is read here and set again after a successful install.
        if (cardItem.hasDeleteApp()) {
            isAppInstalled = AppInstalledUtils.isInstalled(
                    this, cardItem.getDeletePackageName());
            if (isAppInstalled) {
                primaryButtonBar.setText("去删除");
            } else {
                primaryButtonBar.setText("去安装");
            }
        }
        secondaryButtonBar = findViewById(R.id.secondary_button);
        // Both buttons share the pre-delete query; the primary path goes through confirmDelete and
        // its dialog, while the secondary one, which showDeleteFailed makes visible, calls
        // deleteCard directly.
        primaryButtonBar.setListener(confirmDeleteListener);
        secondaryButtonBar.setListener(directDeleteListener);
    }

    /**
     * Installer for the delete app; verifyAndDeleteApp cancels the previous one before replacing
     * it, and onDestroy cancels it.
     */
    public AppInstaller verifier;

    public BottomButtonBar.ButtonClickListener confirmDeleteListener = new BottomButtonBar.ButtonClickAdapter() {
        @Override
        public void onMainClick() {
            // Cards whose AID needs a live query are checked first; queryAndCheckDelete then calls
            // deleteCard itself, so the confirmation dialog is skipped on that path.
            if (CardQueryHelper.needsQueryBeforeDelete(cardItem.getCardAid())) {
                queryAndCheckDelete();
            } else {
                confirmDelete();
            }
        }
    };

    public BottomButtonBar.ButtonClickListener directDeleteListener = new BottomButtonBar.ButtonClickAdapter() {
        @Override
        public void onMainClick() {
            if (CardQueryHelper.needsQueryBeforeDelete(cardItem.getCardAid())) {
                queryAndCheckDelete();
            } else {
                deleteCard();
            }
        }
    };


    /**
     * Reports the delete first, so it is logged even when the delete app takes over. When
     * verifyAndDeleteApp returns true nothing else changes here; otherwise card text and buttons
     * are hidden behind the loading text and the job is queued.
     */
    private void deleteCard() {
        CardReportLogger.reportDelete(cardItem.getCardAid());
        if (verifyAndDeleteApp()) {
            return;
        }

        titleText.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
        // A view can have only one parent, so adding it again on a retry would throw; the check
        // also keeps index 0 pointing at the loading view.
        if (loadingView.getParent() == null) {
            loadingContainer.addView(loadingView, 0);
        }
        loadingView.setLoadText(
                getString(R.string.card_wallet_delete_card_loading_text));
        loadingView.startLoading();

        textListView.setVisibility(View.GONE);
        summaryText.setVisibility(View.GONE);
        primaryButtonBar.setVisibility(View.GONE);
        secondaryButtonBar.setVisibility(View.GONE);
        DeleteAppJob job = new DeleteAppJob(
                cardItem.getCardAid(),
                cardItem.getAppCode(),
                new JobCallback<SnbResultModel>() {

                    @Override
                    public void onResponse(final SnbResultModel data) {
                        AppLogger.getLogger(TAG).info("delete result:" + data);
                        // View changes must run on the main thread, so the result is posted there;
                        // isDeleting is cleared first so back navigation works again on both
                        // outcomes.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isDeleting = false;
                                if (pendingDialog != null) {
                                    pendingDialog.dismiss();
                                    pendingDialog = null;
                                }
                                loadingView.stopLoading();
                                // A null result counts as failure; showDeleteFailed then receives
                                // null and shows the network error text.
                                if (data != null && data.isSuccess()) {
                                    showMessage(getString(R.string.bus_card_delete_success));
                                    AppLogger.getLogger(TAG).info("delete bus card success.");
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                } else {
                                    showDeleteFailed(data != null ? data.getResultMsg() : null);
                                }
                            }
                        });
                    }
                }).from(TAG);
        SeJobManager.getInstance().addJob(job);
        isDeleting = true;
    }

    @Override
    public String getPageName() {
        return TAG;
    }

    /**
     * Runs an asynchronous card query and decides on the UI thread: an open trip shows dialog 6
     * and stops, otherwise a negative balance shows dialog 7, and only a card with neither calls
     * deleteCard. A balance of exactly 0 still passes. A null result, or one that is not a
     * CardQueryEntity, ends the flow with no feedback.
     */
    public final void queryAndCheckDelete() {
        CardQueryHelper.queryCard(cardItem.getCardAid(), new ResultCallback() {
            @Override
            public void onValue(Object result) {
                if (result == null) {
                    return;
                }
                if (result instanceof CardQueryEntity) {
                    final CardQueryEntity queryEntity = (CardQueryEntity) result;
                    final boolean isInside = queryEntity.isStationInside(); // 行程
                    final boolean overdraw = queryEntity.getBalance() < 0; // 欠费
                    Logger2.debugArray(TAG, " checkIsAllowedDelCard isStationInside：" + isInside + " isBalanceOverdrawn: " + overdraw);
                    runOnUiThread(() -> handleQueryResult(isInside, overdraw));
                }
            }

            public final void handleQueryResult(boolean isInside, boolean overdraw) {
                if (isInside) {
                    TransitDialogs.showDialog(getSupportFragmentManager(), 6);
                } else if (overdraw) {
                    TransitDialogs.showDialog(getSupportFragmentManager(), 7);
                } else {
                    deleteCard();
                }
            }
        });
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    /**
     * Turns a cent amount into a yuan string via MapEncoder.formatCentsAsYuan and the
     * input_amount_mz_pay format, wrapped in full-width parentheses; a zero or negative fee gives
     * an empty string, so its placeholder simply disappears from the text.
     */
    public String formatFeeText(int fee) {
        if (fee > 0) {
            return '（' +
                    getString(R.string.input_amount_mz_pay,
                            MapEncoder.formatCentsAsYuan(fee))
                    + '）';
        } else {
            return "";
        }
    }

    /**
     * Returns true when deletion is left to the separate delete app, telling deleteCard to stop;
     * false when the debug flag skips this or the card has no delete app. An installed app only
     * triggers the open prompt; otherwise an install starts, and on success the cached flag and
     * button label flip before the prompt. A failed install changes nothing.
     */
    public final boolean verifyAndDeleteApp() {
        if (DebugFlags.SKIP_DELETE_APP || !cardItem.hasDeleteApp()) {
            return false;
        }
        if (isAppInstalled) {
            promptOpenApp();
        } else {
            if (verifier != null) {
                verifier.cancel();
            }
            verifier = new AppInstaller(
                    this,
                    new AppInstaller.InstallCallback() {
                        @Override
                        public void onInstallResult(String packageName, boolean success) {
                            // The result may arrive after the activity is gone, so views are
                            // touched only while it is still valid; the installer is cancelled on
                            // either outcome.
                            if (ActivityUtil.isActivityValid(BusCardDeleteActivity.this)) {
                                if (verifier != null) {
                                    verifier.cancel();
                                }
                                if (success) {
                                    isAppInstalled = true;
                                    primaryButtonBar.setText("去删除");
                                    promptOpenApp();
                                }
                            }
                        }
                    });
            verifier.install(cardItem.getDeletePackageName());
        }
        return true;
    }

    /** Whether a process of the package is running (the app has been opened). */
    private boolean isAppOpen(String packageName) {
        android.app.ActivityManager am = (android.app.ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // A missing service or a null process list is treated as no match, and only a process
        // whose name equals the package name exactly counts.
        java.util.List<android.app.ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (android.app.ActivityManager.RunningAppProcessInfo info : processes) {
                if (TextUtils.equals(info.processName, packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shows the open-the-app message only when no matching process is running; if one is running,
     * nothing is shown.
     */
    public final void promptOpenApp() {
        boolean isAppOpen = isAppOpen(cardItem.getDeletePackageName());
        if (!isAppOpen) {
            DialogUtils.showMessage(this,
                    "请打开" + cardItem.getDeleteAppName() + "进行删卡");
        }
    }


    /**
     * Fills the initial screen. The card's own delete title is used when set, with ${balance} and
     * ${applyFee} replaced by formatFeeText output; otherwise a resource format takes the same two
     * values.
     */
    public final void bindCardInfo() {
        loadingHelper.dismiss();
        textListView.setVisibility(View.VISIBLE);
        primaryButtonBar.setVisibility(View.VISIBLE);
        hintView.setVisibility(View.GONE);
        titleText.setText(getResources().getString(R.string.bus_card_delete_text_1, cardItem.getCardName()));
        String msg;
        if (!TextUtils.isEmpty(cardItem.getDeleteTitle())) {
            msg = cardItem.getDeleteTitle()
                    .replace("${balance}", formatFeeText(cardItem.getCardBalance()))
                    .replace("${applyFee}", formatFeeText(applyFee));


        } else {
            msg = getResources().getString(R.string.bus_card_delete_text_info,
                    formatFeeText(cardItem.getCardBalance()),
                    formatFeeText(applyFee));
        }
        // Splits into list rows: real newlines split first; failing that, a literal backslash
        // followed by n splits, so a title written as line1, backslash, n, line2 gives rows line1
        // and line2; with neither, the whole text is one row.
        String[] msgs;
        if (msg.contains("\n")) {
            msgs = msg.split("\\n");
        } else if (msg.contains("\\n")) {
            msgs = msg.split("\\\\n");
        } else {
            msgs = msg.split("\n");
        }
        textListView.setTexts(msgs);

        if (!TextUtils.isEmpty(cardItem.getDeleteSummary())) {
            summaryText.setText(cardItem.getDeleteSummary()
                    .replace("${balance}", formatFeeText(cardItem.getCardBalance()))
                    .replace("${applyFee}", formatFeeText(applyFee)));
        } else {
            summaryText.setText(R.string.bus_card_delete_text_hint);
        }
        summaryText.setGravity(Gravity.LEFT);
        // For activate status 22 or 23 the delete starts straight away and the screen closes
        // without waiting for the result.
        if (cardItem.getActivateStatus() == 22
                || cardItem.getActivateStatus() == 23) {
            deleteCard();
            finish();
        }
    }

    /**
     * Swaps the loading state for the failure layout: the loading view is removed from index 0,
     * the shared error view is centred, and the secondary button appears for a direct retry. A
     * null or empty reason falls back to the network error string.
     */
    public final void showDeleteFailed(String reason) {
        titleText.setText("删除失败");
        titleText.setVisibility(View.VISIBLE);
        loadingContainer.removeViewAt(0);
        loadingContainer.setVisibility(View.GONE);
        textListView.setVisibility(View.GONE);
        primaryButtonBar.setVisibility(View.GONE);
        hintView.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
        errorText.setGravity(Gravity.CENTER_HORIZONTAL);
        secondaryButtonBar.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(reason)) {
            reason = getString(R.string.card_wallet_network_error);
        }
        errorText.setText(reason);
    }

    /**
     * Cards with a delete app skip the dialog, since deleteCard hands them to that app. Otherwise
     * the positive button names the account by nickname, else by account name, padded with spaces
     * when present; deletion runs only when the dialog reports success.
     */
    public final void confirmDelete() {
        if (cardItem.hasDeleteApp()) {
            deleteCard();
            return;
        }
        String nickName = AccountUtils.getAccountEntry(this) == null ? null : AccountUtils.getAccountEntry(this).nickName;
        if (TextUtils.isEmpty(nickName)) {
            nickName = AccountUtils.getAccountEntry(this) == null ? null : AccountUtils.getAccountEntry(this).account;
        }

        if (!TextUtils.isEmpty(nickName)) {
            nickName = " " + nickName + " ";
        }
        String message = TextUtils.isEmpty(cardItem.getDeleteConfirmMsg())
                ? getString(R.string.nfcpay_delete_card_confirm)
                : cardItem.getDeleteConfirmMsg();
        new ConfirmDialogBuilder().
                setTitle(R.string.card_wallet_dialog_confirmTitle).
                setMessage(message).
                setPositiveText(getString(R.string.transit_card_confirm_delete_format, nickName)).
                setListener(new ConfirmDialogBuilder.ConfirmListener() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            deleteCard();
                        }
                    }
                }).show(this);
    }


    /**
     * While a delete job runs, back shows a leave warning instead of closing; the dialog is kept
     * in pendingDialog so the job result or onDestroy can dismiss it.
     */
    @Override
    public void onBackPressed() {
        if (isDeleting) {
            pendingDialog = DialogUtils.showMessage(this,
                    getString(R.string.bus_card_deleting_leave_fmt)
            );
        } else {
            super.onBackPressed();
        }

    }

    /**
     * The intent check must precede initViews and bindCardInfo, which dereference cardItem and the
     * views without null checks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_delete_card);
        if (!readCardItemFromIntent()) {
            AppLogger.warn("init param failed in " + TAG);
            finish();
            return;
        }
        setupActionBar();
        initViews();
        bindCardInfo();
        CardReportLogger.reportPageOpen(cardItem.getCardAid());
    }

    /**
     * Cancels any pending install and dismisses both dialogs before the activity goes.
     */
    @Override
    public void onDestroy() {
        if (verifier != null) {
            verifier.cancel();
            verifier = null;
        }
        if (loadingHelper != null) {
            loadingHelper.dismiss();
        }
        if (pendingDialog != null) {
            pendingDialog.dismiss();
            pendingDialog = null;
        }
        super.onDestroy();
    }
}

/*
 * Runs the eID opening flow as a stack of fragments driven by an EIDOpenPresenter. onCreate builds
 * the presenter, pushes a base fragment and hands the launch intent to the presenter, which calls
 * back through the EIDOpenView methods to show the intro, permission, liveness or failure page.
 * Liveness runs either in place through LivenessFragments or in SilentLivenessActivity under
 * request code 32, whose result returns through onActivityResult into handleLivenessResult. The
 * final open result arrives as an EIDOpenEvent on the EventBus main thread. finish decides the
 * activity result from openEvent, and in export mode (the EIDExportOpenActivity subclass) closes
 * the whole task instead of this screen alone.
 */
package com.meizu.mznfcpay.eid.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.bankcard.ui.activity.FragmentStackActivity;
import com.meizu.mznfcpay.carddetail.BaseCardDetailActivity;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.common.util.DebugFlags;
import com.meizu.mznfcpay.common.util.StringUtils;
import com.meizu.mznfcpay.db.CardDatabase;
import com.meizu.mznfcpay.eid.eventbus.EIDOpenEvent;
import com.meizu.mznfcpay.eid.model.EIDCardItem;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.util.DialogUtils;
import com.meizu.mznfcpay.common.util.ToastUtils;
import com.meizu.mznfcpay.widget.reddot.RedDotManager;
import cn.telvotec.service.EIDService;
import flyme.support.v7.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import com.meizu.nfcpay.cardaid.CardAids;
import com.sensetime.liveness.silent.SilentLivenessActivity;
import com.elterix.net.R;

import com.meizu.mznfcpay.eid.utils.RequestHelper;

import com.meizu.mznfcpay.eid.ui.presenter.EIDOpenPresenter;
import com.meizu.mznfcpay.eid.ui.presenter.EIDOpenPresenterImpl;
import com.meizu.mznfcpay.eid.ui.presenter.EIDOpenView;

import com.meizu.mznfcpay.eid.ui.fragment.EIDBaseFragment;
import com.meizu.mznfcpay.eid.ui.fragment.FailFragments;
import com.meizu.mznfcpay.eid.ui.fragment.IntroFragments;
import com.meizu.mznfcpay.eid.ui.fragment.LivenessFragments;
import com.meizu.mznfcpay.eid.ui.fragment.PermissionFragments;

import com.meizu.mznfcpay.eid.utils.EIDHelper;

import report.CardReportLogger;
import report.PayCheckManager;

import log.Logger2;

import org.greenrobot.eventbus.ThreadMode;

import eventbus.EventBusHelper;
import org.greenrobot.eventbus.Subscribe;

public class EIDOpenActivity extends FragmentStackActivity implements EIDOpenView {

    private static final String TAG = "EIDOpenActivity";

    /**
     * Created in onCreate before any fragment is pushed; every page fragment is built with this
     * same instance, and checkEidReady reads the account from it.
     */
    public EIDOpenPresenter presenter;
    /**
     * Assigned only by onEidOpenResult in export mode; while it stays null, finish reports a
     * cancel to EIDService and sets RESULT_CANCELED.
     */
    public EIDOpenEvent openEvent;
    /** The page the screen was opened from (extra "from"), for the stats. */
    public String fromPage;
    /**
     * The retry dialog from checkEidReady; dismissDialog closes it and clears the reference before
     * a new one is made, so at most one is tracked.
     */
    public AlertDialog dialog;

    /**
     * Used by the retry dialog's confirm callback to build the intent that relaunches this screen
     * after it finishes.
     */
    public static Intent createReturnIntent(EIDOpenActivity activity) {
        return activity.createSelfIntent();
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, EIDOpenActivity.class);
    }

    @Override
    public String getPageName() {
        return "eID_open_page";
    }

    @Override
    public void showStartFragment() {
        setRootFragment(IntroFragments.newInstance(presenter), null);
    }

    /**
     * The toast appears only on success, but the card detail page for the eID AID opens whenever
     * the screen is in the foreground, whatever the result; the activity always finishes
     * afterwards.
     */
    @Override
    public void onPayResult(Result result) {
        if (result.isSuccess()) {
            ToastUtils.show(R.string.toast_open_success, Toast.LENGTH_SHORT);
        }
        if (isForeground()) {
            startActivity(BaseCardDetailActivity.createIntent(this, CardDatabase.queryCard(CardAids.EID_AID), true));
        }
        finish();
    }

    @Override
    public int getContainerId() {
        return R.id.container;
    }

    /**
     * True only for the EIDExportOpenActivity subclass; it changes how finish closes the screen
     * and how onEidOpenResult handles the event.
     */
    public final boolean isExportMode() {
        return this instanceof EIDExportOpenActivity;
    }

    @Override
    public void startLiveness() {
        // checkEidReady has already shown its retry dialog when it returns false, so nothing else
        // is started.
        if (!checkEidReady()) {
            return;
        }

        if (DebugFlags.useSilentLiveness) {
            Bundle arguments = new Bundle();
            // -1 matches Activity.RESULT_OK, so the liveness fragment sees the same "resultCode"
            // extra that onActivityResult adds on the activity path.
            arguments.putInt("resultCode", -1);
            setRootFragment(LivenessFragments.newInstance(presenter), arguments);
        } else {
            Intent intent = new Intent(this, SilentLivenessActivity.class);

            // The result comes back to onActivityResult under request code 32.
            startActivityForResult(intent, 32);
        }
    }

    public final Intent createSelfIntent() {
        // Both branches build an intent for EIDOpenActivity itself, so a relaunch from the export
        // subclass starts the plain class.
        if (isExportMode()) {
            return createIntent(this);
        } else {
            return createIntent(this);
        }
    }

    @Override
    public void showFailureFragment() {
        // A pay check is started before the failure page replaces the root fragment.
        PayCheckManager.getInstance().startCheck(true, "").execute();
        setRootFragment(FailFragments.newInstance(presenter), null);
    }

    @Override
    public void showPermissionFragment() {
        // Falls back to "me" as the source page when the launch intent had no "from" extra.
        PayCheckManager.getInstance().check(fromPage != null ? fromPage : "me").execute();
        CardReportLogger.getInstance().logEnter(51);
        // The permission page is set as root only while permissions are missing; otherwise the
        // current stack is left as it is.
        if (!EIDHelper.hasPermissions(this)) {
            setRootFragment(PermissionFragments.newInstance(presenter), null);
        }
    }

    /**
     * Receives the liveness extras plus the copied "resultCode"; the liveness page is shown only
     * when the eID is still ready, otherwise checkEidReady shows its retry dialog.
     */
    public void handleLivenessResult(Bundle bundle) {
        if (checkEidReady()) {
            setRootFragment(LivenessFragments.newInstance(presenter), bundle);
        }
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    public boolean isFullScreen() {
        return true;
    }

    @Override
    public void finish() {
        // A null openEvent covers every non-export finish as well as an export finish that came
        // before any result event.
        if (openEvent == null) {
            EIDService.getInstance().notifyCancel();
            CardReportLogger.getInstance().logExit(51);
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK);
        }

        if (isExportMode()) {
            Logger2.info(TAG, "finish task");
            // finishAffinity also closes the activities below this one in the task, not just this
            // screen.
            finishAffinity();
        } else {
            super.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.info(TAG, "onActivityResult " + requestCode);
        if (requestCode == 32) {
            // With no data, or when the liveness screen flagged an error it already handled, no
            // liveness page is shown and the result goes only to the superclass.
            if (data == null || data.getBooleanExtra("result_deal_error_inner", false)) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }

            // The activity resultCode is copied into the extras so the liveness fragment reads it
            // from the same bundle key as on the in-place path.
            data.putExtra("resultCode", resultCode);
            handleLivenessResult(data.getExtras());
            return;
        } else if (requestCode == 2010) {
            // For request code 2010 the top fragment is only refreshed and the result goes nowhere
            // else.
            Fragment fragment = findCurrentFragment(getSupportFragmentManager());
            if (fragment instanceof EIDBaseFragment) {
                ((EIDBaseFragment) fragment).refresh();
            }
            return;
        }

        // Any other request code is forwarded first to the top fragment and then to the
        // superclass.
        Fragment fragment = findCurrentFragment(getSupportFragmentManager());
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("\u516c\u6c11\u7f51\u7edc\u7535\u5b50\u8eab\u4efd\u6807\u8bc6");

        // Needed for onEidOpenResult to receive events; onDestroy unregisters.
        EventBusHelper.getInstance().register(this);

        if (getWindow() != null) {
            // These flags let the window dismiss the keyguard and turn the screen on when the
            // activity is shown.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }

        setContentView(R.layout.activity_stack);

        presenter = new EIDOpenPresenterImpl(this);
        fromPage = getIntent().getStringExtra("from");

        // After a process or configuration recreation, a fresh instance is launched from the
        // application context and this one finishes, though the rest of onCreate still runs for
        // it.
        if (savedInstanceState != null) {
            startActivity(createIntent(MeizuPayApp.getAppContext()));
            finish();
        }
        // The base fragment is pushed before the presenter handles the intent, so its callbacks
        // find a stack to replace the root of.
        pushFragment(EIDBaseFragment.newInstance(presenter), null);
        presenter.handleIntent(getIntent());
        RedDotManager.setVisible(0, false);
    }

    @Override
    public void onDestroy() {
        EventBusHelper.getInstance().unregister(this);
        super.onDestroy();
        // The shared helper state is reset after the superclass has torn down the fragments.
        EIDHelper.reset();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A re-delivered intent goes through the same presenter path as the launch intent.
        presenter.handleIntent(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEidOpenResult(EIDOpenEvent event) {
        Logger2.info(TAG, "onEidOpenResult: " + new Gson().toJson(event));
        // In export mode, storing the event makes finish return RESULT_OK; EIDService is told
        // creation completed with true regardless of success, and a failure opens the retry screen
        // for the stored eID card before finishing.
        if (isExportMode()) {
            openEvent = event;
            EIDService.getInstance().notifyCreateComplete(true, null);
            if (event.isSuccess()) {
                ToastUtils.show(R.string.eid_update_success, Toast.LENGTH_SHORT);
            } else {
                ToastUtils.show(com.meizu.mznfcpay.R.string.eid_export_open_failed, Toast.LENGTH_LONG);
                startActivity(EIDExportOpenRetryActivity.newIntent(this, (EIDCardItem) CardDatabase.getCardByAid(CardAids.EID_AID)));
            }
            finish();
            return;
        }
        // Outside export mode, success goes through onPayResult; failure shows a dialog instead of
        // finishing immediately.
        if (event.isSuccess()) {
            onPayResult(Result.newSuccess());
        } else {
            String resultMsg = event.resultMsg;
            // A null or empty message from the event is replaced with the generic open-failure
            // text.
            if (!StringUtils.isNotEmpty(resultMsg)) {
                resultMsg = getString(R.string.eid_open_fail);
            }
            // The confirm button calls RequestHelper.cancel with the event's reqId; cancelling the
            // dialog ends the flow through onPayResult with a failure.
            DialogUtils.showDialog(this, null, resultMsg, true, null,
                    getString(R.string.dialog_retry),
                    new DialogUtils.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            RequestHelper.cancel(event.reqId);
                        }
                    }, null, null, null, new DialogUtils.CancelListener() {
                        @Override
                        public void onCancel() {
                            EIDOpenActivity.this.onPayResult(Result.newFailure());
                        }
                    });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger2.info(TAG, "onRequestPermissionsResult " + requestCode);
        // For request code 2002 the top fragment refreshes itself to re-read permission state;
        // other codes go to the superclass.
        if (requestCode == 2002) {
            Fragment fragment = findCurrentFragment(this.getSupportFragmentManager());
            if (fragment instanceof EIDBaseFragment) {
                ((EIDBaseFragment) fragment).refresh();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Returns true when EIDHelper reports the presenter's account as ready; otherwise it replaces
     * any tracked dialog with a non-cancelable confirm dialog and returns false so callers stop.
     */
    @Override
    public boolean checkEidReady() {
        if (EIDHelper.checkReady(presenter.getAccount())) {
            return true;
        }

        dismissDialog();
        dialog = DialogUtils.createConfirmDialog(this, getString(R.string.eid_update_retry), new DialogUtils.ConfirmCallback() {
            @Override
            public void onConfirm() {
                // finish runs before the relaunch, so in export mode the task closes first; the
                // new intent is still started from this activity's context.
                EIDOpenActivity.this.finish();
                EIDOpenActivity activity = EIDOpenActivity.this;
                activity.startActivity(createReturnIntent(activity));
            }
        });
        dialog.setCancelable(false);
        dialog.show();
        return false;
    }

    /** The page on top of the stack (the last one added to the container). */
    public final Fragment findCurrentFragment(FragmentManager fm) {
        return fm.findFragmentById(getContainerId());
    }

    /**
     * The reference is cleared even when the dialog was not showing, so the field never points at
     * a stale dialog.
     */
    public final void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}

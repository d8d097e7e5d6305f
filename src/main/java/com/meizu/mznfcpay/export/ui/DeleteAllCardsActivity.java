/*
 * onCreate guards against a second run, registers for wipe events and starts a worker thread that
 * runs WipeAllCardJob directly. Events from the job set wipeStatus, which the thread reads
 * afterwards to pick the outcome. onDeleted then sends the result bundle and closes the screen.
 */
package com.meizu.mznfcpay.export.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.event.WipeAllCardEvent;
import com.meizu.mznfcpay.export.SessionManager;
import com.meizu.mznfcpay.job.WipeAllCardJob;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Deletes every card from the phone before a factory reset or an uninstall: it runs the card wipe
 * (forced, even while another is marked running), shows progress meanwhile, and hands the outcome
 * to the app that asked (the callback kept in {@link SessionManager}) as request_action
 * "check_factory_delete_cards" with ret_delete_cards 1 (done) or -1 (failed).
 */
public class DeleteAllCardsActivity extends AbsMeizuPayActivity {
    private static final String TAG = "DeleteAllCardsActivity";
    public static final String EXTRA_RECOVER_PWD = "recover-pwd";
    public static final String EXTRA_IS_RETRY = "factory_is_retry";

    /**
     * -1 means no wipe event was seen. The field is volatile because the subscriber writes it and
     * the worker thread reads it.
     */
    private volatile int wipeStatus = -1;
    /**
     * This is static so it spans activity instances, and only onDeleted clears it.
     */
    private static volatile boolean started;

    public static Intent createIntent(Context context, String recoverPwd, boolean isRetry) {
        return new Intent(context, DeleteAllCardsActivity.class)
                .putExtra(EXTRA_RECOVER_PWD, recoverPwd)
                .putExtra(EXTRA_IS_RETRY, isRetry);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A second launch while a wipe runs closes at once and sends no result.
        if (started) {
            finish();
            return;
        }
        started = true;
        final boolean isRetry = getIntent().getBooleanExtra(EXTRA_IS_RETRY, false);
        Logger.info(TAG, "delete all cards, retry: " + isRetry);
        showLoading();
        // Registering before the thread starts means no event from the job is missed.
        EventBus.getDefault().register(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success;
                try {
                    // The job runs on this thread rather than through a queue, so it returns only
                    // after the wipe. With EventBus's default POSTING mode, an event it posts from
                    // this thread reaches onWipeEvent before doInBackground returns.
                    new WipeAllCardJob(true).doInBackground();
                    // no event at all: there was nothing to wipe
                    success = wipeStatus == -1 || wipeStatus == WipeAllCardEvent.STAUS_SUCCESS;
                } catch (Throwable t) {
                    Logger.warn(TAG, "wipe failed: " + t.getMessage());
                    success = false;
                }
                // This is called on the worker thread, not the UI thread.
                onDeleted(success, isRetry);
            }
        }, TAG).start();
    }

    @Subscribe
    public void onWipeEvent(WipeAllCardEvent event) {
        wipeStatus = event.status;
    }

    private void onDeleted(final boolean success, boolean isRetry) {
        Bundle result = new Bundle();
        result.putString("request_action", "check_factory_delete_cards");
        result.putBoolean(EXTRA_IS_RETRY, isRetry);
        // The caller reads 1 for done and -1 for failed, never 0.
        result.putInt("ret_delete_cards", success ? 1 : -1);
        SessionManager.getInstance().sendResult(result);
        // The flag is cleared before finishing so that a retry can start a new wipe.
        started = false;
        // Loading and finish touch the UI, so they go back to the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // onCreate can finish before registering, so the activity unregisters only when it is
        // registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}

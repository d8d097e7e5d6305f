package com.meizu.mznfcpay.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * An invisible screen (no-display theme) that only acts on the intent it is started with: the
 * launching intent and each new one go to {@link #handleIntent(Intent)}.
 */
public abstract class NoDisplayActivity extends AbsMeizuPayActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before onResume, so isForeground() is still false here. Work passed to
        // runWhenResumed from handleIntent waits for the first resume.
        handleIntent(getIntent());
    }

    /** Acts on the intent the screen was started (or started again) with. */
    public void handleIntent(Intent intent) {
    }

    /** Work that waits for the screen to be in front again (a result that came in the background). */
    private final List<Runnable> pendingWhenResumed = new ArrayList<>();

    /** Runs the action now when the screen is in front, else when it is resumed next. */
    public void runWhenResumed(Runnable action) {
        // The list is not synchronized, so queue work only from the main thread, where onResume
        // drains it.
        if (isForeground()) {
            action.run();
        } else {
            pendingWhenResumed.add(action);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // super.onResume has already marked the screen as in front. The list is copied and cleared
        // first so each action runs once, and a queued action that queues more runs it at once.
        List<Runnable> actions = new ArrayList<>(pendingWhenResumed);
        pendingWhenResumed.clear();
        for (Runnable action : actions) {
            action.run();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    /** The dialog the screen shows (it finishes when the dialog goes). */
    public android.app.Dialog mDialog;

    /** Log tag of the screen. */
    public String getTag() {
        return getLogTag();
    }

    /** Screens that install an app: asks to install the app the intent names. */
    public void showInstallDialog(Intent intent) {
    }

    /** Screens that install an app: installs it. */
    public void installApp(String pkgName) {
    }
}

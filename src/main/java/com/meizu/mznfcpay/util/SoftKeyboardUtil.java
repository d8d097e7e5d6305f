/*
 * Shows and hides the system soft keyboard for a given view, and reports screen lock changes. Each
 * keyboard call fetches the input method manager from the application context and does nothing
 * when it or the view is null. The nested listener registers one broadcast receiver on the
 * application context for screen-off and user-present broadcasts and turns them into locked true
 * or false. Its receiver field makes register and unregister safe to repeat, and lets them run
 * again in turn.
 */
package com.meizu.mznfcpay.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.meizu.mznfcpay.MeizuPayApp;

/**
 * The system soft keyboard, and a listener for the screen lock.
 */
public class SoftKeyboardUtil {

    private SoftKeyboardUtil() {
    }

    /**
     * Looked up from the application context on each call, so no activity is held.
     */
    private static InputMethodManager imm() {
        return (InputMethodManager) MeizuPayApp.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /** Whether a view of this app is the input method's target. */
    public static boolean isSoftInputShown() {
        InputMethodManager imm = imm();
        return imm != null && imm.isActive();
    }

    public static void showSoftInput(View view) {
        InputMethodManager imm = imm();
        if (imm != null && view != null) {
            // Focus comes first because the input method shows only for the view it serves, which
            // the focused view becomes.
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideSoftInput(View view) {
        InputMethodManager imm = imm();
        if (imm != null && view != null) {
            // Only the view's window token is used, so any view in the same window works; flags 0
            // hide the keyboard however it was shown.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Told when the screen locks (screen off) and unlocks (user present) while registered.
     */
    public abstract static class LockStateListener {
        /**
         * Non-null exactly while registered.
         */
        private BroadcastReceiver receiver;

        public abstract void onLockStateChanged(boolean locked);

        public void register() {
            // A second receiver here would replace the field and could never be unregistered.
            if (receiver != null) {
                return;
            }
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Screen off counts as locked; unlock is reported only once the keyguard is
                    // passed, not when the screen turns on.
                    if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                        onLockStateChanged(true);
                    } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                        onLockStateChanged(false);
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            // The screen-off broadcast reaches only receivers registered in code, and this one
            // stays until unregister.
            MeizuPayApp.getAppContext().registerReceiver(receiver, filter);
        }

        public void unregister() {
            if (receiver == null) {
                return;
            }
            // Unregistering a receiver the context does not know throws; it is caught so the field
            // is still cleared.
            try {
                MeizuPayApp.getAppContext().unregisterReceiver(receiver);
            } catch (IllegalArgumentException ignored) {
            }
            receiver = null;
        }
    }
}

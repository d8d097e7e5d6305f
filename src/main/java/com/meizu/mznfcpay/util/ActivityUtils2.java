package com.meizu.mznfcpay.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window and keyguard helpers for screens that can be opened over the lock screen (quick pay,
 * scan code, home page).
 */
public class ActivityUtils2 {

    private static KeyguardManager getKeyguardManager(Context context) {
        return (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
    }

    /** True when the user has set a PIN, pattern or password. */
    public static boolean isDeviceSecure(Context context) {
        KeyguardManager km = getKeyguardManager(context);
        // A missing keyguard service counts as not secure.
        return km != null && km.isDeviceSecure();
    }

    /** True when the lock screen is a plain swipe, i.e. leaving it asks for no credential. */
    public static boolean isSwipeUnlock(Context context) {
        // The plain negation, so a missing keyguard service also counts as a swipe.
        return !isDeviceSecure(context);
    }

    /** While the keyguard is up on a secured device, settings and other apps must not be opened. */
    public static boolean isRestricted(Context context) {
        KeyguardManager km = getKeyguardManager(context);
        // Needs both: a locked swipe keyguard does not restrict, nor does a secured one once
        // unlocked.
        return km != null && km.isKeyguardLocked() && km.isKeyguardSecure();
    }

    /** An entrance-card action that needs auth passes once the device has a screen lock. */
    public static boolean isAuthed(Context context) {
        return isDeviceSecure(context);
    }

    /** Dialogs can be shown over the lock screen from API 27 on (setShowWhenLocked). */
    public static boolean supportsDialogOverLocker(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1;
    }

    public static void showWhenLocked(Activity activity) {
        setShowWhenLocked(activity);
    }

    public static void setShowWhenLocked(Activity activity) {
        // setShowWhenLocked exists from API 27 on; older releases use the window flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            activity.setShowWhenLocked(true);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
    }

    /** Shows the activity over the lock screen and turns the screen on for it. */
    public static void prepareScreenOffWindow(Activity activity) {
        // Both are set: turning the screen on alone would light the lock screen rather than this
        // activity.
        setShowWhenLocked(activity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            activity.setTurnScreenOn(true);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
    }

    /** The card list is hidden behind the keyguard while a secured keyguard is still locked. */
    public static boolean isCardListHidden(Context context) {
        return isRestricted(context);
    }

    /** Asks the keyguard to go so the card list becomes visible. */
    public static void hideCardList(Activity activity) {
        dismissKeyguard(activity);
    }

    /** Lets the content draw under a transparent status bar. */
    public static void setStatusBarTransparent(Activity activity) {
        Window window = activity.getWindow();
        // The translucent-status flag must go, or the status bar color set below does not take.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // LAYOUT_FULLSCREEN puts the content under the status bar; LAYOUT_STABLE keeps the insets
        // steady when bars show or hide.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Prepares the window of a screen that shows no content of its own, only a progress dialog
     * while it works (binding an account): the content draws under a transparent status bar.
     */
    public static void init(Activity activity) {
        setStatusBarTransparent(activity);
    }

    public static void dismissKeyguard(Activity activity) {
        // A null activity is ignored.
        if (activity == null) {
            return;
        }
        KeyguardManager km = getKeyguardManager(activity);
        // requestDismissKeyguard is API 26; without it or without the service, the window flag is
        // used. A secured keyguard still asks for the credential, and with a null callback nothing
        // reports the outcome here.
        if (km != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            km.requestDismissKeyguard(activity, null);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
    }

    /**
     * The system screen that asks for the screen-lock credential, or null when no lock is set.
     */
    public static Intent getConfirmCredentialIntent(Context context) {
        KeyguardManager km = getKeyguardManager(context);
        // The system returns null when no secure lock is set. With null title and description it
        // shows its own texts.
        return km == null ? null : km.createConfirmDeviceCredentialIntent(null, null);
    }
}

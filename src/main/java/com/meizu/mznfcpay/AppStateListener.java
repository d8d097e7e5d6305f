package com.meizu.mznfcpay;

/**
 * Told when the app as a whole comes to the foreground (its first activity starts) or goes to the
 * background (its last started activity stops).
 */
public interface AppStateListener {

    /**
     * Called once per change of state, not once per activity start.
     */
    void onForeground();

    void onBackground();

    /** The app's last activity is gone. */
    void onIdle();
}

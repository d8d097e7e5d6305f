// Stand-in for the instalment-pay SDK's status-bar tint settings (outside code).
package com.ixlelor.tools;

import android.app.Activity;

public class StatusBarConfig {
    private final Activity activity;
    private boolean statusBarTintEnabled;
    private boolean navigationBarTintEnabled;
    private int statusBarTintColor;

    public StatusBarConfig(Activity activity) {
        this.activity = activity;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintEnabled = enabled;
    }

    public void setNavigationBarTintEnabled(boolean enabled) {
        navigationBarTintEnabled = enabled;
    }

    public void setStatusBarTintColor(int color) {
        statusBarTintColor = color;
        if (statusBarTintEnabled && activity.getWindow() != null) {
            activity.getWindow().setStatusBarColor(color);
        }
    }
}

/*
 * Closes an activity when the screen turns off. register starts listening for the screen-off
 * broadcast and picks whether to finish only the activity or every activity of its affinity;
 * unregister stops listening.
 */
package com.meizu.mznfcpay.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

public class ScreenOffStatusManager extends BroadcastReceiver {

    private Activity activity;

    private boolean registered;
    private boolean moveToBackground;

    public ScreenOffStatusManager(Activity activity) {
        this.activity = activity;
    }


    public void register(boolean toBg) {
        moveToBackground = toBg;

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        activity.registerReceiver(this, filter);
        registered = true;
    }

    public void unregister() {
        // The flag keeps a repeated call, or a call before register, from reaching
        // unregisterReceiver, which throws for a receiver that is not registered.
        if (registered) {
            activity.unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (TextUtils.equals(intent.getAction(), Intent.ACTION_SCREEN_OFF)) {
            // Skips an activity that is already finishing or destroyed, so a late broadcast does
            // not finish it twice.
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                if (moveToBackground) {
                    // finishAffinity also closes the activities below it in the task that share
                    // its affinity.
                    androidx.core.app.ActivityCompat.finishAffinity(activity);
                } else {
                    activity.finish();
                }
            }
        }
    }
}

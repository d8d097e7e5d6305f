/*
 * Keeps the default-card AID, stored in the global setting com.meizu.nfc.DEFAULT_CARD_AID, and the
 * SEManager cache in step with two broadcasts. A set-default broadcast carries AIDs and a flag:
 * when the flag is set, the first parsed AID becomes the default; when it is not, the default is
 * removed only if it is among the sent AIDs. A clear broadcast empties the setting and both caches
 * at once.
 */
package com.meizu.tsmagent.se;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.meizu.tsmagent.se.service.SEManagerService;
import com.meizu.tsmagent.util.LogUtils2;

import java.util.List;

/**
 * 默认卡变化的广播接收器
 */
public class SEChangedReceiver extends BroadcastReceiver {

    private static final String TAG = "SEChangedReceiver";

    public static final String ACTION_CLEAR_DEFAULT_CARD = "com.meizu.mzpay.action.CLEAR_DEFAULT_CARD";

    @Override
    public void onReceive(final Context context, Intent intent) {

        String action = intent.getAction();
        LogUtils2.log(TAG, "action = " + action);

        if ("com.meizu.nfc.action.SET_DEFAULT_CARD".equals(action)) {
            // The AID text is uppercased before parsing, so stored defaults and the later contains
            // check compare uppercase strings.
            String aidsStr = intent.getStringExtra("com.meizu.nfc.EXTRA_AID").toUpperCase();
            final boolean isDefault = intent.getBooleanExtra("com.meizu.nfc.EXTRA_IS_DEFAULT_CARD", false);
            LogUtils2.log(TAG, String.format("[aid %s, isDefalut %b]", aidsStr, isDefault));

            final List<String> aids = SEManager.parseAidsContained4F(aidsStr);
            // An empty parse result ends handling here with no settings change.
            if (aids.size() <= 0) {
                Log.w(TAG, "parseAidsContained4F may be occurred exception");
                return;
            }
            // The settings work runs on the thread pool instead of inside onReceive; the final
            // locals are captured by the task.
            new AsyncTask<String, Void, Void>() {
                @Override
                protected Void doInBackground(String... params) {
                    if (isDefault) {
                        // With several AIDs, only the first becomes the default; an extra parsed
                        // into [A, B] stores A.
                        String aid = aids.get(0);
                        Settings.Global.putString(context.getContentResolver(), "com.meizu.nfc.DEFAULT_CARD_AID",
                                aid);
                        SEManager.getInstance(context, null).updateDefaultCardCach(aid);
                    } else {
                        String defaultAid = Settings.Global.getString(context.getContentResolver(),
                                "com.meizu.nfc.DEFAULT_CARD_AID");
                        // A deactivated card clears the default only when it is the stored one; a
                        // missing or different stored value leaves everything and just logs.
                        if (defaultAid != null && aids.contains(defaultAid)) {
                            Settings.Global.putString(context.getContentResolver(), "com.meizu.nfc.DEFAULT_CARD_AID",
                                    null);
                            SEManager.getInstance(context, null).updateDefaultCardCach(null);
                        } else {
                            LogUtils2.log(TAG, String.format("preDefaultAid: %s \nReceived deactived aid: %s", defaultAid,
                                    aidsStr));
                        }
                    }
                    return null;
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else if (ACTION_CLEAR_DEFAULT_CARD.equals(action)) {
            // Unlike the set path, this runs synchronously in onReceive and also resets the
            // SEManagerService cache.
            Settings.Global.putString(context.getContentResolver(), "com.meizu.nfc.DEFAULT_CARD_AID", null);
            SEManager.getInstance(context, null).updateDefaultCardCach(null);
            SEManagerService.getInstance(context, null).updateDefaultCardCach(null);
        } else {
            Log.w(TAG, "unknown action: " + action);
        }
    }

}

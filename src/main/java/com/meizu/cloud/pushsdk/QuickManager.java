/*
 * Reads stored push IDs behind an expiry check, and relays quick notifications to a fixed
 * receiving package as broadcasts. getPushId asks PushIdStore for an expire time in seconds and
 * returns the stored ID only while that time has not passed. showQuickNotification pulls reporting
 * fields out of a JSON extra and broadcasts them together with the message text. Neither method
 * keeps state between calls.
 */
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.log.Logger;
import com.meizu.cloud.pushsdk.store.PushIdStore;

import org.json.JSONObject;

public class QuickManager {
    private static final String tag = QuickManager.class.getSimpleName();

    public static String getPushId(Context context, String packageName) {
        int expireTime = PushIdStore.getExpireTime(context, packageName);
        // An expire time of 0 means no expiry; otherwise the current time is taken in whole
        // seconds, e.g. expireTime 1000 keeps the ID while currentTimeMillis()/1000 is at most
        // 1000, and null comes back from second 1001 on.
        if (expireTime == 0 || System.currentTimeMillis() / 1000 <= expireTime) {
            return PushIdStore.getPushId(context, packageName);
        } else {
            return null;
        }
    }

    public static void showQuickNotification(Context context, String message, String extra) {
        try {
            JSONObject object = new JSONObject(extra);
            // Without a non-null statics object nothing is sent; unparsable extra JSON, or a
            // statics value that is not an object, lands in the catch and is only logged.
            if (object.isNull("statics")) {
                return;
            }
            JSONObject reportObj = object.getJSONObject("statics");
            final String taskId = reportObj.optString("taskId");
            final String timeMillis = reportObj.optString("time");
            // optString and optLong give an empty string and 0 for absent keys, so a statics
            // object with missing fields still broadcasts.
            final Long delayed = reportObj.optLong("delayedReportMillis");

            Intent msgIntent = new Intent();
            msgIntent.setPackage("com.meizu.cloud");
            msgIntent.addCategory("com.meizu.cloud");
            msgIntent.setAction("com.meizu.flyme.push.intent.MESSAGE");

            msgIntent.putExtra("extra_app_push_task_Id", taskId);
            msgIntent.putExtra("extra_app_push_task_timestamp", timeMillis);
            msgIntent.putExtra("message", message);
            msgIntent.putExtra("method", "notification");
            msgIntent.putExtra("msg_delayed_report_millis", delayed);

            context.sendBroadcast(msgIntent);
        } catch (Exception e) {
            Logger.error(tag, "showQuickNotification error, " + e);
            return;
        }
    }
}

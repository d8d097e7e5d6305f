package com.meizu.mznfcpay.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * Activity helpers.
 */
public class ActivityUtil {

    /**
     * True when the top activity of the app's current task has the given class name.
     */
    public static boolean isTopActivity(Activity activity, String className) {
        if (activity == null || className == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.AppTask> tasks = am.getAppTasks();
        if (tasks == null || tasks.isEmpty()) {
            return false;
        }
        ComponentName top = tasks.get(0).getTaskInfo().topActivity;
        return top != null && className.equals(top.getClassName());
    }

    /** True while the activity exists and is neither finishing nor destroyed. */
    public static boolean isActivityValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /** The map as a JSON object's text (JsonUtil.mapToJson). */
    public static String toJson(java.util.Map<String, String> map) {
        return JsonUtil.mapToJson(map);
    }

    /** An amount in yuan as whole cents, rounded to the nearest cent. */
    public static long toCents(float yuan) {
        return Math.round(yuan * 100d);
    }
}

/*
 * Tracks the SDK's live activities in one static ordered list. addActivity appends, so the last
 * element is treated as the top and the first as the oldest. When a removal leaves the list empty,
 * the SDK is notified that the pay flow is finished. finishAll reaches that notification through
 * finishActivity, or calls it directly when the list is already empty. Methods that iterate or
 * finish activities work on a copy of the list, so the loop stays valid if entries are removed
 * while it runs.
 */
package com.ixlelor.base.baseActivity;

import android.app.Activity;

import com.ixlelor.core.FqlPaySDK;

import java.util.LinkedList;
import java.util.List;

/**
 * Activity栈管理类
 * 维护SDK内所有Activity的引用，提供查找、销毁等操作。
 */
public class ActivityStack {

    /** Activity栈 */
    private static LinkedList<Activity> activities = new LinkedList<Activity>();

    /**
     * 获取所有Activity
     */
    public static LinkedList<Activity> getActivities() {
        // Returns a copy, so callers cannot add or remove entries in the tracked list.
        return new LinkedList<Activity>(activities);
    }

    /**
     * 关闭所有指定Activity以外的Activity
     */
    public static void finishOthers(Activity activity) {
        // A copy is iterated so the loop is unaffected if the list changes while activities
        // finish.
        List<Activity> clonedActivities = new LinkedList<Activity>(activities);
        for (Activity a : clonedActivities) {
            // The comparison is by identity, so another instance of the same class is still
            // finished.
            if (a != activity) {
                a.finish();
            }
        }
    }

    /**
     * 关闭所有指定Activity以外的Activity (通过指定Activity类名)
     */
    public static void finishOthersByClassName(String name) {
        List<Activity> clonedActivities = new LinkedList<Activity>(activities);
        for (Activity a : clonedActivities) {
            // The comparison is by class name, so every instance of that class is kept, unlike
            // finishOthers.
            if (!a.getClass().getName().equals(name)) {
                a.finish();
            }
        }
    }

    /**
     * 关闭所有指定Activity以外的Activity（通过指定Activity类）
     *
     * @param cls 需要保留在堆栈中的Activity类
     */
    public static void finishOthersByClass(Class<? extends Activity> cls) {
        // cls must be non-null, because getName() is called on it directly.
        finishOthersByClassName(cls.getName());
    }

    /**
     * 关闭所有Activity
     * 如果当前没有Activity，则直接通知支付流程完成
     */
    public static void finishAll() {
        List<Activity> clonedActivities = new LinkedList<Activity>(activities);
        if (clonedActivities.size() > 0) {
            // 依次关闭所有Activity
            for (Activity a : clonedActivities) {
                // Each activity is removed before it finishes, so the pay-finished notice fires
                // when the last one leaves the list.
                finishActivity(a);
            }
        } else {
            // With nothing to remove, removeActivity would never notify, so the notice is sent
            // here.
            FqlPaySDK.notifyPayFinished();
        }
    }

    /**
     * 结束指定Activity
     */
    private static void finishActivity(Activity activity) {
        removeActivity(activity);
        activity.finish();
    }

    /**
     * 通过类名查找Activity
     */
    public static Activity findActivityByClassName(String name) {
        List<Activity> clonedActivities = new LinkedList<Activity>(activities);
        for (Activity activity : clonedActivities) {
            if (activity.getClass().getName().equals(name)) {
                // Returns the oldest match, because the list is ordered by insertion.
                return activity;
            }
        }
        return null;
    }

    /**
     * 通过类查找Activity
     */
    public static Activity findActivityByClass(Class<? extends Activity> cls) {
        String name = cls.getName();
        return findActivityByClassName(name);
    }

    /**
     * 获取栈顶Activity
     */
    public static Activity getTopActivity() {
        if (activities.size() <= 0) return null;
        // The most recently added activity is the top. For example, after adding A and then B, the
        // top is B at index 1.
        return activities.get(activities.size() - 1);
    }

    /**
     * 移除指定Activity
     * 当栈为空时，通知支付流程完成
     */
    public static void removeActivity(Activity activity) {
        // The emptiness check runs even when the activity was not in the list, so a call on an
        // already empty list notifies again.
        activities.remove(activity);
        if (activities.size() == 0) {
            FqlPaySDK.notifyPayFinished();
        }
    }

    /**
     * 添加Activity到栈
     */
    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * 通过类获取Activity或第一个Activity
     * 如果activity参数为空，则获取第一个Activity
     */
    public static Activity getActivityOrFirst(Class<? extends Activity> activity) {
        // An empty list gives null before the class is looked at.
        if (activities.size() <= 0) return null;
        if (activity == null) {
            // A null class selects the oldest activity, the one added first.
            return activities.get(0);
        } else {
            return findActivityByClass(activity);
        }
    }

    /**
     * activity总数
     */
    public static int getActivityCount() {
        return activities.size();
    }
}

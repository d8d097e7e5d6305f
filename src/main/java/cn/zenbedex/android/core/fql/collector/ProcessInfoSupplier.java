/*
 * Wraps a context and an activity manager so that the running-task lookup in DeviceInfoCollector2
 * can be deferred and run later through the ThrowingSupplier interface.
 */
package cn.zenbedex.android.core.fql.collector;

import android.app.ActivityManager;
import android.content.Context;

import cn.zenbedex.android.core.fql.supplier.function.ThrowingSupplier;

/**
 * 获取任务栈信息
 */
public final class ProcessInfoSupplier implements ThrowingSupplier {

    private final Context mContext;
    private final ActivityManager activityManager;

    public ProcessInfoSupplier(Context context, ActivityManager activityManager) {
        mContext = context;
        this.activityManager = activityManager;
    }

    @Override
    public Object get() {
        // Each call runs the lookup again with the stored objects; no result is cached.
        return DeviceInfoCollector2.getRunningTasks(mContext, activityManager);
    }
}

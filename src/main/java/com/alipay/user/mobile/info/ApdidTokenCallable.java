/*
 * Starts token initialisation and then blocks on AppInfo's semaphore until the SDK callback in
 * ApdidInitTask releases it, and returns the stored apdidToken. If the wait is interrupted or
 * fails, it returns whatever token is stored at that moment, which may be null.
 */
package com.alipay.user.mobile.info;

import com.alipay.android.phone.inside.log.api.LoggerFactory;

import java.util.concurrent.Callable;

/**
 * 返回apdidToken的callable
 */
class ApdidTokenCallable implements Callable<String> {
    public ApdidTokenCallable(AppInfo appInfo) {
        mAppInfo = appInfo;
    }

    final AppInfo mAppInfo;

    @Override
    public String call() {
        try {
            AppInfo.getInstance().initUmidToken(mAppInfo.mContext);
            // 等Sdk初始化结果
            mAppInfo.mSemaphore.acquire();
            return mAppInfo.mApdidToken;
        } catch (Exception exception) { // InterruptedException
            LoggerFactory.getTraceLogger().warn("AppInfo", "acquire exception");
            return mAppInfo.mApdidToken;
        }
    }
}

/*
 * Builds a map of device, tid and user identifiers and asks the security SDK to initialise its
 * tokens, in debug mode when the app is debuggable. The SDK's result callback copies apdid,
 * apdidToken and umidToken into the shared AppInfo. It then releases AppInfo's semaphore, which
 * wakes any thread blocked in ApdidTokenCallable, and finally schedules the delayed cookie setup.
 */
package com.alipay.user.mobile.info;

import android.content.Context;

import com.alipay.apmobilesecuritysdk.face.APSecuritySdk;
import com.alipay.user.mobile.AliUserInit;
import com.alipay.user.mobile.log.AliUserLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 初始化apdid的task
 */
class ApdidInitTask implements Runnable {
    public ApdidInitTask(AppInfo appInfo, Context context) {
        mAppInfo = appInfo;
        mContext = context;
    }

    final AppInfo mAppInfo;
    final Context mContext;

    @Override
    public void run() {
        AliUserLog.d("AppInfo", "start to initUmidToken");
        Map<String, String> extra = new HashMap<String, String>();
        extra.put("utdid", DeviceInfo.getInstance().getUtDid());
        TidInfo tidInfo = mAppInfo.getTidInfo();
        // "tid" is put in the map only when AppInfo has TidInfo; without it the SDK gets no "tid"
        // key at all.
        if (tidInfo != null) {
            extra.put("tid", tidInfo.getMspTid());
        }
        extra.put("userId", AliUserInit.getUid());
        // The SDK environment flag is 1 for a debuggable build and 0 otherwise.
        int env = AliUserInit.isDebugable() ? 1 : 0;
        APSecuritySdk.getInstance(mContext).initToken(env, extra, new APSecuritySdk.InitResultListener() {
            @Override
            public void onResult(APSecuritySdk.TokenResult tokenResult) {
                // token 不直接打印到日志中
                AliUserLog.d("AppInfo", String.format("apdid:%s, apdidToken:%s, umidToken:%s",
                    tokenResult.apdid, tokenResult.apdidToken == null ? null : "***",
                    tokenResult.umidToken == null ? null : "***"));
                // All three token fields are written before the semaphore is released, so a waiter
                // that returns from acquire() reads the new values.
                mAppInfo.mApdid = tokenResult.apdid;
                mAppInfo.mApdidToken = tokenResult.apdidToken;
                mAppInfo.mUmidToken = tokenResult.umidToken;
                mAppInfo.mSemaphore.release();
                // Cookie setup runs only after the tokens are stored, because CookieSetTask skips
                // its work while mApdidToken is empty.
                mAppInfo.setCookieDelayed();
            }
        });
    }
}

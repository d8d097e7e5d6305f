/*
 * Runs one-off start-up work in the background, in this order within a single onRun. It enables
 * the lock-screen HUD setting the first time, registers for push when no push id exists yet, and
 * starts a delayed update check whose positive result goes to an UpdateCallback. A throw from any
 * step cancels the job without retry and skips the steps after it. Cancelling clears the callback,
 * so a later update result is dropped.
 */
package com.meizu.mznfcpay.homepage.job;

import android.content.Context;
import android.text.TextUtils;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.meizu.cloud.pushsdk.PushManager;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.job.JobPriority;
import com.meizu.mznfcpay.util.AppPrefs;
import com.meizu.mznfcpay.util.SettingsUtils;
import com.meizu.update.UpdateInfo;

public class ServiceInitJob extends Job {

    private static final String TAG = "ServiceInitJob";

    private Context mContext;
    private UpdateCallback mCallback;

    public interface UpdateCallback{
        void onUpdateAvailable(UpdateInfo info);
    }

    public ServiceInitJob(Context context, String groupId, UpdateCallback callback) {
        // Unlike the request jobs, there is no network requirement and no deadline.
        super(new Params(JobPriority.PRIORITY_NONE).addTags(groupId, TAG));
        mContext = context.getApplicationContext();
        mCallback = callback;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() {
        initLockScreenHud();
        initPush();
        checkHasUpdate();
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        mCallback = null;
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.CANCEL;
    }

    private void initLockScreenHud() {
        // The pref flag is written only after the setting is enabled. The default is therefore
        // applied once, and a later change to the setting is not overwritten on the next start.
        if (!AppPrefs.isLockScreenHudInit(mContext)) {
            SettingsUtils.LockScreenHud.setEnabled(mContext.getContentResolver(), true);
            AppPrefs.setLockScreenHudInit(mContext);
        }
    }

    private void initPush() {
        // Registration is attempted only while no push id is stored; the app id and key come from
        // string resources.
        if (TextUtils.isEmpty(PushManager.getPushId(mContext))) {
            Logger.forTag(TAG).log("Push id is empty, try register.");
            PushManager.register(mContext.getApplicationContext(),
                    mContext.getString(R.string.COM_MEIZU_UPDATE_KEY_APPID),
                    mContext.getString(R.string.COM_MEIZU_UPDATE_KEY_APPKEY));
        }
    }

    private void checkHasUpdate() {
        com.meizu.update.component.UpdateLauncher.checkUpdateWithDelay(mContext, new com.meizu.update.component.UpdateResultCallback() {
            @Override
            public void onResult(int resultCode, UpdateInfo updateInfo) {
                // Only a zero result code with an existing update reaches the callback. mCallback
                // is read when the result arrives, so a cancel before then suppresses delivery.
                if(resultCode == 0 && updateInfo != null && updateInfo.mExistsUpdate){
                    if(mCallback != null){
                        mCallback.onUpdateAvailable(updateInfo);
                    }
                }
            }
        }, 1L);
    }
}

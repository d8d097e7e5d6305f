/*
 * Runs an OpenCardJob as a cloud card copy, routing its appletManage call through a
 * TaskOperateHelper bound to a HandlerThread's looper. That thread is either supplied by the
 * caller or created and started here. Only a thread created here is quit, in deliverResponse.
 * Cancelling reports a failure to the callback before the inherited cancel runs and pending helper
 * tasks are dropped.
 */
package com.meizu.mznfcpay.entrancecard.cloudSync;

import android.os.HandlerThread;

import com.meizu.business.user.task.TaskOperateHelper;
import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.mznfcpay.entrancecard.job.OpenCardJob;
import com.meizu.mznfcpay.job.JobCallback;

public class AutoCloudCardCopyJob extends OpenCardJob {
    private TaskOperateHelper mTaskOperateHelper;
    private HandlerThread mOuterHandlerThread;
    private HandlerThread mHandlerThread;

    public AutoCloudCardCopyJob(String cardLabel, String cardType, String aid, String userToken, String spOrderNumber,
                                String appletCode, JobCallback<SnbResultModel> response,
                                HandlerThread handlerThread) {
        super(aid, userToken, spOrderNumber, appletCode, false, response);
        // These inherited fields are set after the super constructor, which takes no label or
        // type.
        this.mCardLabel = cardLabel;
        this.mCardType = cardType;
        this.mOuterHandlerThread = handlerThread;
        // The thread created here must be started before getLooper can give the helper a looper.
        if (handlerThread == null) {
            mHandlerThread = new HandlerThread("AutoCloudCardCopy");
            mHandlerThread.start();
        } else {
            mHandlerThread = handlerThread;
        }
        mTaskOperateHelper = new TaskOperateHelper(mHandlerThread.getLooper());
    }

    @Override
    public String appletManage() {
        // The lambda runs through the helper on its looper thread, and the string it returns
        // becomes this method's result.
        return mTaskOperateHelper.run(() -> mSnowballApiProxy.appletManage(
                OpenCardJob.getOtaOperation(),
                this.aid,
                this.getToken(),
                this.spOrderNumber,
                appCode,
                this.getExtraInfo()));
    }

    @Override
    public void cancel() {
        // The failure message says the job yields to other SE tasks; the callback hears it before
        // super.cancel and before queued helper tasks are cancelled.
        SnbResultModel result = SnbResultModel.newFailedInstance("为其他 SE 任务让行，cancel()");
        if (mResponse != null) mResponse.onResponse(result);
        super.cancel();
        mTaskOperateHelper.cancelAll();
    }

    @Override
    public void deliverResponse() {
        // Quits only the thread this job created; a thread passed in stays under its caller's
        // control.
        if (mOuterHandlerThread == null) {
            mHandlerThread.quit();
        }
        super.deliverResponse();
    }

    @Override
    public boolean isCloudCardCopy() {
        return true;
    }
}
